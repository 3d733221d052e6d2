/*
 * Gives the system the binder of the account authenticator, which is created once for each service
 * instance.
 */
package bulksms365.com.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account authenticator to the system.
 */
public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        // Created in onCreate, which the system runs before onBind, so onBind always finds it set.
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
