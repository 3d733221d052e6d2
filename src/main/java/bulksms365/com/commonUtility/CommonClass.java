/*
 * Static helpers used across the app: a non-cancelable progress dialog kept in a shared static
 * field, conversion of "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds, a dark toast that first
 * clears any toast already showing, and a check for a connected mobile or Wi-Fi network. The
 * methods do not call each other, and the dialog field is the only state they share.
 */
package bulksms365.com.commonUtility;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bulksms365.com.R;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonClass {

    /**
     * Public so other code can reach the dialog to dismiss it; each show_PDialog call replaces the
     * reference, so an earlier dialog still on screen is no longer reachable here.
     */
    public static ProgressDialog dialog;

    public static void show_PDialog(Context mcontext, String text) {
        dialog = new ProgressDialog(mcontext, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static long formatDateTime(String date_given) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Stays 0 when parsing fails, so a 0 result cannot be told apart from text that parses to
        // the epoch instant; parsing uses the device's default time zone.
        long timeInMilliseconds = 0;
        try {
            Date mDate = sf.parse(date_given);
            timeInMilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    public static void showSuperToast(Context context, String message) {
        final SuperActivityToast superActivityToast = SuperActivityToast.create(context, new Style(), 1);
        // Clears toasts already showing so repeated calls do not stack behind one another.
        SuperActivityToast.cancelAllSuperToasts();
        superActivityToast.setAnimations(4);
        // Each toast lasts 2750 milliseconds, and every message gets a leading space.
        superActivityToast.setDuration(2750);
        superActivityToast.setText(" " + message);
        superActivityToast.setTextColor(context.getResources().getColor(R.color.white));
        superActivityToast.setColor(context.getResources().getColor(R.color.black_light));
        superActivityToast.show();
    }

    /**
     * Mobile data is checked first and Wi-Fi only if it is not connected. Any other transport
     * counts as offline, and so does a network that is still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean mobileDataEnabled;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A type the device lacks (no mobile radio, no Wi-Fi) has no NetworkInfo.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
            mobileDataEnabled = true;
        } else {
            mobileDataEnabled = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        }
        return mobileDataEnabled;
    }
}
