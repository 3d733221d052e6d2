/*
 * Tests the login screen and the account authenticator. logIn fills in and submits the form. open
 * starts the screen and takes the activity it launches first, so later reads of started activities
 * see what the login starts. Results are checked in Prefs, AccountManager and the sync settings.
 */
package bulksms365.com.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.syncadapter.AccountAuthenticator;
import bulksms365.com.syncadapter.AuthenticatorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private void logIn(RegisterActivity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.user_name)).setText(user);
        ((EditText) screen.findViewById(R.id.user_password)).setText(password);
        screen.findViewById(R.id.register_button).performClick();
    }

    /** The login screen, past its permission request. */
    private RegisterActivity open(Intent intent) {
        RegisterActivity screen = start(RegisterActivity.class, intent);
        // Popping this activity here means a test's next read of started activities gets the one
        // the login launches.
        shadowOf(screen).getNextStartedActivity();
        return screen;
    }

    @Test
    public void seedAccountLogsInAndClearsAnotherAccountsData() throws Exception {
        // Another user's token and user type are stored first, so the test can see the login
        // replace or clear them.
        Prefs.setToken(context, SOLO_KEY);
        Prefs.setUserType(context, "3");
        final RegisterActivity screen = open(new Intent(context, RegisterActivity.class));
        logIn(screen, "demo", "demo123");
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DEMO_KEY, Prefs.getToken(context));
        // The stored password must be neither empty nor contain the typed text.
        assertFalse(Prefs.getPassword(context).equals("") || Prefs.getPassword(context).contains("demo123"));
        // The user type belonged to the previous account and is expected to be cleared.
        assertEquals("", Prefs.getUserType(context));
        Account account = AccountManager.get(context).getAccountsByType("bulksms365.com")[0];
        assertEquals("demo", account.name);
        // A successful login adds the account and turns on automatic sync for it on the provider
        // authority.
        assertTrue(ContentResolver.getSyncAutomatically(account, "bulksms365.com.provider"));
    }

    @Test
    public void loginRefusesWrongPasswordAndBlankField() throws Exception {
        RegisterActivity screen = open(new Intent(context, RegisterActivity.class));
        logIn(screen, "demo", "wrong");
        waitUntil(() -> " Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login stores no token and adds no account.
        assertEquals("", Prefs.getToken(context));
        assertEquals(0, AccountManager.get(context).getAccountsByType("bulksms365.com").length);
        logIn(screen, "demo", "");
        // A blank field is refused at once, with no wait, before any request is made.
        assertEquals(" Username or password should not be blank", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declaredAuthenticatorAddsAccountsThroughLoginScreen() throws Exception {
        PackageManager pm = context.getPackageManager();
        // Finds this package's service that answers the authenticator intent, with its meta-data
        // loaded.
        ServiceInfo service = pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(context.getPackageName()), PackageManager.GET_META_DATA).get(0).serviceInfo;
        assertEquals(AuthenticatorService.class.getName(), service.name);
        XmlResourceParser xml = service.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Skips parser events up to the first start tag, the root element of the authenticator
        // XML, which holds accountType.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("bulksms365.com", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // addAccount does not add an account itself; it returns an intent that leads to the login
        // screen.
        Intent intent = new AccountAuthenticator(context).addAccount(null, "bulksms365.com", null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        loginAs("demo", DEMO_KEY);
        // With an account already present, the login screen opened by that intent finishes at once
        // and explains why in a toast.
        assertTrue(start(RegisterActivity.class, intent).isFinishing());
        assertEquals(" Only one account can be added", ShadowToast.getTextOfLatestToast());
    }
}
