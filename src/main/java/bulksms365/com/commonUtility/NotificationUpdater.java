/*
 * Posts two kinds of status-bar notification under fixed ids: an ongoing, indeterminate "Sending
 * Message" notice and a dismissible notice with a given result message. Each reuses its own id, so
 * a new call replaces the earlier notification of that kind instead of adding another. Tapping
 * either one opens SplashScreen. cancelNotificationOngoing removes only the ongoing notice. Each
 * method fetches the manager again from its own context, so no call order is needed.
 */
package bulksms365.com.commonUtility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import bulksms365.com.R;
import bulksms365.com.ui.SplashScreen;

public class NotificationUpdater {
    /**
     * Reassigned from the context in every method before use, so no value is carried between
     * calls.
     */
    private static NotificationManagerCompat mNotificationManager;
    /**
     * Separate ids let the result notice and the ongoing notice sit side by side.
     */
    private static int notificationID = 916;
    private static int notificationIDOngoing = 917;
    /**
     * Cancels only the ongoing id, so any result notice stays.
     */
    public static void cancelNotificationOngoing(Context context){
        mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.cancel(notificationIDOngoing);
    }
    public static void updateNotificationOngoing(Context context){
        // The flags start SplashScreen in a fresh task and clear the activities already in it.
        Intent intent = new Intent(context, SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for SplashScreen, so Back from there goes through
        // them.
        stackBuilder.addParentStack(SplashScreen.class);
        stackBuilder.addNextIntent(intent);
        // Both methods use request code 0 with FLAG_UPDATE_CURRENT, so a matching existing
        // PendingIntent is reused and updated, not duplicated.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);


        String appName = context.getString(R.string.app_name);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        mBuilder.setContentTitle(appName);
        mBuilder.setTicker("Sending Message");
        mBuilder.setContentText("Sending Message");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Scaled to 128x128 pixels without filtering.
        mBuilder.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false));
        mBuilder.setContentIntent(resultPendingIntent);
        // With indeterminate true, the max and progress values are ignored and an animated bar is
        // shown.
        mBuilder
                .setProgress(100, 100, true);
        // Ongoing means the user cannot swipe it away; the Notification built here is discarded
        // and built again for notify.
        mBuilder
                .setOngoing(true).build();
        mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.notify(notificationIDOngoing, mBuilder.build());


    }

    /**
     * Has a fixed title, and auto-cancel removes it when tapped; the shared id means a newer
     * message replaces the older one.
     */
    public static void updateNotification(Context context,String message){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("MSG91");
        mBuilder.setContentText(message);
        mBuilder.setTicker(message);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        Intent resultIntent = new Intent(context, SplashScreen.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }
}
