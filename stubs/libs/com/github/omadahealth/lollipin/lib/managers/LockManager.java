// Stand-in for Lollipin's com.github.omadahealth.lollipin.lib.managers.LockManager (library not served
// here): the one holder of the AppLock, which exists once enableAppLock has been called.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager {

    private static LockManager instance;

    private AppLock appLock;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * The app starts its lock screen itself, so the activity class is not kept.
     */
    public void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        appLock = new AppLock(context.getApplicationContext());
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
