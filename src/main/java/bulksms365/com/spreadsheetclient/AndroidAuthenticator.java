/*
 * Supplies auth tokens to the com.pras spreadsheet library for one Android account through
 * AccountManager. It remembers the last service and token between calls, and getAuthToken blocks
 * until AccountManager answers.
 */
package bulksms365.com.spreadsheetclient;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pras.auth.Authenticator;

public class AndroidAuthenticator implements Authenticator {
    Activity activity;
    Account account;
    AccountManager manager;
    private final String TAG = "AndroidAuthenticator";
    private String mService = null;
    private String auth_token = "";

    public AndroidAuthenticator(Activity activity, Account account, AccountManager manager) {
        this.activity = activity;
        this.account = account;
        this.manager = manager;
    }

    @Override
    public String getAuthToken(String service) {
        if (service == null) {
            // This is an Error, not an Exception, so callers catching Exception will not catch it.
            throw new IllegalAccessError("No Service name defined, Can't create Auth Token...");
        }

        // Asking for a different service first invalidates the old token under account type
        // "com.google". Asking again for the same service skips this step.
        if (mService != null && !mService.equals(service)) {
            manager.invalidateAuthToken("com.google", auth_token);
        }
        mService = service;

        AccountManagerFuture<Bundle> amf = manager.getAuthToken(account, service, null, activity, null, null);
        try {
            // getResult blocks the calling thread. The activity passed in lets AccountManager show
            // any prompt the account needs.
            auth_token = amf.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            Log.i(TAG, "Auth_Token received");
            return auth_token;
        } catch (Exception e) {
            Log.i(TAG, "Error: " + e.toString());
            Log.i(TAG, "Problem in getting Auth Token...");
            // Failure returns an empty string rather than null. auth_token keeps whatever value it
            // held before the call.
            return "";
        }
    }
}
