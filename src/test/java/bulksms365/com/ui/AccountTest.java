/*
 * Drives AccountActivity with data stored by SplashScreen's sync: profile fields, balances, client
 * and sign-up counts, the balance request dialog, the call and mail links, logout with and without
 * clearing data, the PIN toggle and uploading phone contacts into a group. Most tests log in, run
 * SplashScreen until it starts its next activity, and only then open the account screen so it
 * shows what the sync stored. Screens are started again after a change to see the new state.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    private AccountActivity syncAndOpen() throws Exception {
        return syncAndOpen("demo", DEMO_KEY);
    }

    /**
     * The sync ends in the background; the wait ends when SplashScreen starts its next activity,
     * and only then is AccountActivity built so it reads the stored data.
     */
    private AccountActivity syncAndOpen(String user, String key) throws Exception {
        loginAs(user, key);
        final SplashScreen splash = start(SplashScreen.class);
        waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
        return start(AccountActivity.class);
    }

    private static String text(AccountActivity account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileBalancesCountsAndOpensTransactionLogs() throws Exception {
        AccountActivity account = syncAndOpen();
        assertEquals("demo", text(account, R.id.user_name));
        assertEquals("Asha Rao", text(account, R.id.full_name));
        assertEquals("+919800000000", text(account, R.id.user_mobile));
        assertEquals("asha.rao@example.com", text(account, R.id.user_email));
        // The demo seed account gives two balance rows.
        assertEquals(2, ((RecyclerView) account.findViewById(R.id.balance_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, account.findViewById(R.id.clients_count_layout).getVisibility());
        // All three seed clients are counted here, while the sign-up count below takes only this
        // month of this year.
        assertEquals("3", text(account, R.id.no_of_clients));
        // The seed clients joined in 2018 and 2019.
        assertEquals("0", text(account, R.id.no_of_signup));

        account.findViewById(R.id.transection_logs_button).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks on this shadow see
        // only newer starts.
        assertEquals(TransectionLogs.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // With user type 3 the clients count is hidden; the screen is opened again to see it.
        Prefs.setUserType(context, "3");
        assertEquals(View.GONE, start(AccountActivity.class).findViewById(R.id.clients_count_layout).getVisibility());
    }

    @Test
    public void signUpsCountThisMonthOfThisYearOnly() throws Exception {
        syncAndOpen();
        // One client dated now and one a year earlier: same month, other year, so only the first
        // counts and a freshly opened screen shows 1. User ids built from the year keep the two
        // clients apart.
        for (DateTime date : new DateTime[]{DateTime.now(), DateTime.now().minusYears(1)}) {
            ClientListDto client = new ClientListDto();
            client.setUserId("6" + date.getYear());
            client.setDate(date.toString("yyyy-MM-dd HH:mm:ss"));
            UserService.getUserServiceInstance(context).addClient(client);
        }
        assertEquals("1", text(start(AccountActivity.class), R.id.no_of_signup));
    }

    @Test
    public void requestBalanceRefusesAnEmptyAmountAndReachesTheServer() throws Exception {
        AccountActivity account = syncAndOpen();
        account.findViewById(R.id.request_balance).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK with no amount only shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(" Please Fill Amount", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((android.widget.Spinner) dialog.findViewById(R.id.route_name)).setSelection(1);
        // Lets the spinner's selection callback run before the amount is typed.
        idle();
        ((EditText) dialog.findViewById(R.id.amount)).setText("500");
        dialog.findViewById(R.id.ok_button).performClick();
        // The request is answered in the background; waiting for the toast also waits for that
        // answer.
        waitUntil(() -> " Request Sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // With a given host there is no stub server whose records can be read, so the test ends
        // after the toast.
        if (server == null) {
            return;
        }
        Map<?, ?> request = (Map<?, ?>) serverList("balanceRequests").get(0);
        assertEquals("4", request.get("route"));
        assertEquals("500", request.get("amount"));
    }

    @Test
    public void requestBalanceWithNoStoredBalancesKeepsTheScreen() throws Exception {
        // No sync runs, so no balances are stored and the list is empty; the button must then
        // leave the activity open.
        loginAs("demo", DEMO_KEY);
        AccountActivity account = start(AccountActivity.class);
        assertEquals(0, ((RecyclerView) account.findViewById(R.id.balance_list)).getAdapter().getItemCount());
        account.findViewById(R.id.request_balance).performClick();
        idle();
        assertFalse(account.isFinishing());
    }

    @Test
    public void callAndMailReachTheResellerShownWithoutAnAccountManager() throws Exception {
        // The solo seed account has no account manager, so the call and mail rows show the
        // reseller's number and address.
        AccountActivity account = syncAndOpen("solo", SOLO_KEY);
        assertEquals("+919800000000", text(account, R.id.acc_number));
        account.findViewById(R.id.acc_number).performClick();
        // Tapping the number starts an intent whose data is a tel: URI of it.
        assertEquals("tel:+919800000000", shadowOf(account).getNextStartedActivity().getDataString());
        account.findViewById(R.id.acc_email).performClick();
        // Mail goes through a chooser: the started intent carries the mail intent in EXTRA_INTENT,
        // and the scheme-specific part of its data URI is the address.
        Intent mail = shadowOf(account).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("asha.rao@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void logoutKeepsOrClearsTheData() throws Exception {
        // Logout without clearing forgets the user name but keeps the token and all three stored
        // clients.
        logout(syncAndOpen(), false);
        assertEquals("", Prefs.getName(context));
        assertEquals(DEMO_KEY, Prefs.getToken(context));
        assertEquals(3, UserService.getUserServiceInstance(context).getAllClientList().size());

        // A second logout from a fresh screen, this time clearing, empties the token, the clients
        // and the groups.
        logout(start(AccountActivity.class), true);
        assertEquals("", Prefs.getToken(context));
        assertEquals(0, UserService.getUserServiceInstance(context).getAllClientList().size());
        assertEquals(0, UserService.getUserServiceInstance(context).getAllGroups().size());
    }

    private void logout(final AccountActivity account, boolean clear) throws Exception {
        account.findViewById(R.id.logout_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(clear);
        dialog.findViewById(R.id.ok_button).performClick();
        // peek leaves the intent in place for getNextStartedActivity below.
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the splash screen starts a new task with no
        // screen left behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void pinToggleTurnsThePinOnAndOff() throws Exception {
        AccountActivity account = syncAndOpen();
        // One click saves the PIN setting at once; a freshly started screen shows it checked, and
        // a second click turns it off.
        account.findViewById(R.id.pin_check).performClick();
        assertTrue(Prefs.getPinCheck(context));
        account = start(AccountActivity.class);
        assertTrue(((android.widget.Checkable) account.findViewById(R.id.pin_check)).isChecked());
        account.findViewById(R.id.pin_check).performClick();
        assertFalse(Prefs.getPinCheck(context));
    }

    /** The phone's contacts: one with a number, one without. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows whatever its projection, selection or order. The
            // columns must stay in the order of the rows; the second row has HAS_PHONE_NUMBER 0.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.HAS_PHONE_NUMBER, Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"1", "Kiran", "+91 98000-00011"});
            cursor.addRow(new Object[]{"0", "Lata", "919800000012"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void syncContactsFillsMyAndroidGroupOnTheServer() throws Exception {
        // Registered under the contacts authority, so queries for the phone's contacts reach this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        AccountActivity account = syncAndOpen();
        account.findViewById(R.id.sync_contacts).performClick();
        // The upload is awaited until CommonClass.dialog is no longer showing.
        waitUntil(() -> !CommonClass.dialog.isShowing());

        String groupId = UserService.getUserServiceInstance(context).getGroupIdFromGroupName("My Android");
        JSONArray groups = new JSONArray(ApisClass.getInstance(context).getGroupList());
        // The new group is expected last in the server's group list, with the id stored locally
        // under the same name.
        JSONObject group = groups.getJSONObject(groups.length() - 1);
        assertEquals("My Android", group.getString("name"));
        assertEquals(groupId, group.getString("id"));
        JSONArray contacts = new JSONArray(ApisClass.getInstance(context).getContactList(groupId));
        // Only the contact flagged as having a number is uploaded, its number reduced to digits
        // with the plus, space and hyphen dropped.
        assertEquals(1, contacts.length());
        assertEquals("919800000011", contacts.getJSONObject(0).getString("number"));
    }
}
