/*
 * Lets the app register with the Android sync framework. The framework runs onPerformSync on a
 * background thread, and each sync returns at once.
 */
package bulksms365.com.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Sync adapter for the app; syncing itself does nothing.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public final Context context;

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // The context is kept in a public field for outside use; this class never reads it.
        this.context = context;
    }


    /**
     * syncResult is left untouched, so the framework sees each run as successful with no changes.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    }
}
