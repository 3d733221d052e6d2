package bulksms365.com.util;

import android.app.Application;

import com.github.omadahealth.lollipin.lib.managers.LockManager;

/**
 * The application class. It sets up the PIN lock with CustomPinActivity as its screen, so the lock
 * manager's AppLock exists from start-up, and switches the PIN on and off for the settings toggle.
 */
public class MSG91Application extends Application {

    private static MSG91Application instance;

    public static MSG91Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LockManager.getInstance().enableAppLock(this, CustomPinActivity.class);
    }

    public void enablePins() {
        LockManager.getInstance().getAppLock().enable();
    }

    public void DesablePins() {
        LockManager.getInstance().getAppLock().disable();
    }

}
