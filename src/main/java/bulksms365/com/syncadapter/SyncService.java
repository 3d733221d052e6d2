/*
 * Creates the sync adapter at most once per process and gives its binder to the sync manager.
 */
package bulksms365.com.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the one sync adapter of the process to the sync manager.
 */
public class SyncService extends Service {

    /**
     * Static lock and field, so a newly created service reuses the adapter built by an earlier
     * one.
     */
    private static final Object syncAdapterLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (syncAdapterLock) {
            if (syncAdapter == null) {
                // Built with the application context so the adapter does not keep the service
                // alive.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
