// Stand-in for SuperToasts' com.github.johnpersano.supertoasts.library.SuperActivityToast (library not
// served here): an android.widget.Toast showing exactly the text set, in the text colour set, over the
// background set, for the duration set (in milliseconds). It works from any Context, a receiver's too.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

public class SuperActivityToast {

    private static final int SHORT_TOAST_MILLIS = 2000;

    // The toast on screen, taken away by cancelAllSuperToasts().
    private static Toast showing;

    private final Context context;
    private int animations;
    private int duration = SHORT_TOAST_MILLIS;
    private String text = "";
    private int textColor = Color.WHITE;
    private int color = Color.DKGRAY;

    private SuperActivityToast(Context context) {
        this.context = context;
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context);
    }

    public static void cancelAllSuperToasts() {
        if (showing != null) {
            showing.cancel();
            showing = null;
        }
    }

    public void setAnimations(int animations) {
        this.animations = animations;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Either a colour or the id of a drawable resource.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void show() {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * padding, padding, 2 * padding, padding);
        view.setText(text);
        view.setTextColor(textColor);
        try {
            // Succeeds only for a resource id; anything else is taken as a colour.
            context.getResources().getResourceTypeName(color);
            view.setBackgroundResource(color);
        } catch (Resources.NotFoundException e) {
            view.setBackgroundColor(color);
        }

        final Toast toast = Toast.makeText(context, text, duration > SHORT_TOAST_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
        showing = toast;
        // A Toast knows only a short and a long time: it is taken away once the set duration is up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
                if (showing == toast) {
                    showing = null;
                }
            }
        }, duration);
    }
}
