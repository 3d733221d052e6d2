/*
 * Runs as a foreground service that shows an ongoing "Sending Message" notification for 100
 * seconds after each start, then leaves the foreground and stops itself. Each start loads
 * Prefs.getLastLongCodeMessage into messageDto and restarts the countdown. updateNotification
 * builds the notification, whose tap opens SplashScreen in a fresh task.
 */
package bulksms365.com.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.MessageDto;

public class LongCodeListenerService extends Service {

    MessageDto messageDto;
    CountDownTimer countDownTimer;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    /**
     * Static, so it needs only a Context and no running service instance.
     */
    public static Notification updateNotification(Context context) {

        // NEW_TASK with CLEAR_TASK makes the tap replace any existing task with a fresh
        // SplashScreen.
        Intent notificationIntent = new Intent(context, SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashScreen.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // update its extras.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.app_name);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        Notification mNotification = new NotificationCompat.Builder(context)
                .setContentTitle(title).setTicker("Sending Message")
                .setContentText("Sending Message").setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent).setProgress(100, 100, true).setOngoing(true).build();

        return mNotification;

    }


    public int onStartCommand(Intent intent, int flags, int startId) {

        // The same id, 910, on every start means a repeated start replaces the one notification
        // rather than adding another.
        startForeground(910, updateNotification(getBaseContext()));

        messageDto = Prefs.getLastLongCodeMessage(getApplicationContext());

        // leaves the foreground state and stops after 100 seconds; a new start replaces the
        // earlier start's timer
        if (countDownTimer != null)
            countDownTimer.cancel();
        // 100000 ms is 100 seconds, with a tick every 1000 ms that does nothing.
        countDownTimer = new CountDownTimer(100000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                stopForeground(true);
                stopSelf();
            }

        }.start();

        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }
}
