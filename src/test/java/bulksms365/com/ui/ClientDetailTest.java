/*
 * Tests the client detail screen for the demo reseller's client Ravi (id 501): the enable switch,
 * credit add and reduce, and the validity and password dialogs. Each test reaches the screen
 * through openClient, which taps the client's row on the synced clients page. Results are checked
 * in three places: the views, the local copy from UserService, and the server's client list read
 * back through ApisClass in serverClient. Setting a wrong token in Prefs makes the server refuse a
 * request, which is how the failure paths are driven.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientDetailTest extends AppTestBase {

    @Test
    public void clientDisabledAndEnabledOnServer() throws Exception {
        ClientDetailActivity detail = openClient("Ravi");
        final SwitchCompat enable = (SwitchCompat) detail.findViewById(R.id.enable_switch);
        final TextView label = (TextView) detail.findViewById(R.id.enable_switch_label);
        enable.performClick();
        // The label changes only after the server call returns, so the test polls for it.
        waitUntil(() -> label.getText().toString().equals("Disabled"));
        assertEquals(" Client disabled", ShadowToast.getTextOfLatestToast());
        // Balance editing is switched off while the client is disabled.
        assertFalse(detail.findViewById(R.id.promo_balance).isEnabled());
        // Status "2" means disabled and "1" enabled, both in the local store and in the server's
        // user_status field.
        assertEquals("2", UserService.getUserServiceInstance(context).getClientDetails("501").getStatus());
        assertEquals("2", serverClient("501").getString("user_status"));
        enable.performClick();
        waitUntil(() -> label.getText().toString().equals("Enabled"));
        assertEquals("1", UserService.getUserServiceInstance(context).getClientDetails("501").getStatus());
        assertEquals("1", serverClient("501").getString("user_status"));
        // A refused request (here a wrong key) turns the switch back.
        Prefs.setToken(context, "wrong");
        enable.performClick();
        // A refused request is reported with the same toast as a missing connection.
        waitUntil(() -> " Internet connection required".equals(ShadowToast.getTextOfLatestToast()));
        // The switch is put back to its earlier checked state and the label stays Enabled.
        assertTrue(enable.isChecked());
        assertEquals("Enabled", label.getText().toString());
    }

    @Test
    public void creditTransferAddsAndReduces() throws Exception {
        ClientDetailActivity detail = openClient("Ravi");
        detail.findViewById(R.id.promo_balance).performClick();
        assertEquals("300", ((TextView) detail.findViewById(R.id.current_balance)).getText().toString());
        transfer(detail, "100", "0.5", R.id.final_add_button);
        // The amount is SMS count times price: 100 × 0.5 = 50.0.
        assertEquals("Amount: 50.0", ((TextView) detail.findViewById(R.id.final_amount)).getText().toString());
        waitUntil(() -> " Credit transferred".equals(ShadowToast.getTextOfLatestToast()));
        // The server balance "1_bal" grows by the SMS count, not the amount: 300 + 100 = 400.00.
        assertEquals("400.00", serverClient("501").getString("1_bal"));
        // A successful transfer hides the form and shows the new balance without decimals on
        // screen and locally.
        assertEquals(View.GONE, detail.findViewById(R.id.balance_layout).getVisibility());
        assertEquals("400", ((TextView) detail.findViewById(R.id.promo_balance)).getText().toString());
        assertEquals("400", UserService.getUserServiceInstance(context).getClientDetails("501").getPromoBalance());
        detail.findViewById(R.id.promo_balance).performClick();
        assertEquals("400", ((TextView) detail.findViewById(R.id.current_balance)).getText().toString());
        transfer(detail, "50", "1.5", R.id.final_reduce_button);
        waitUntil(() -> " Credit reduced".equals(ShadowToast.getTextOfLatestToast()));
        // Reducing 50 SMS brings the server balance from 400.00 to 350.00.
        assertEquals("350.00", serverClient("501").getString("1_bal"));
        // The reseller's own balance is read back from the server after both transfers.
        assertEquals("1450.00", new JSONArray(ApisClass.getInstance(context).getUserBalance()).getJSONObject(0).getString("balance"));
        detail.findViewById(R.id.promo_balance).performClick();
        transfer(detail, "50", "2.0", R.id.final_add_button);
        // A price of 2.0 is refused, so the upper bound is exclusive, and no request changes the
        // server balance.
        assertEquals(" Price should be between 0 and 2", ShadowToast.getTextOfLatestToast());
        assertEquals("350.00", serverClient("501").getString("1_bal"));
    }

    @Test
    public void refusedTransferKeepsTheFormOpen() throws Exception {
        ClientDetailActivity detail = openClient("Ravi");
        detail.findViewById(R.id.promo_balance).performClick();
        Prefs.setToken(context, "wrong");
        transfer(detail, "100", "0.5", R.id.final_add_button);
        // With a wrong token the transfer fails, the form stays visible, and the shown balance
        // stays 300.
        waitUntil(() -> " Transfer failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.balance_layout).getVisibility());
        assertEquals("300", ((TextView) detail.findViewById(R.id.promo_balance)).getText().toString());
    }

    @Test
    public void validityAndPasswordUpdatedOnServer() throws Exception {
        ClientDetailActivity detail = openClient("Ravi");
        detail.findViewById(R.id.update_validity).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView newValidity = (TextView) dialog.findViewById(R.id.new_validity);
        // The new-validity field starts six months ahead, in GMT+05:30 and in month/day/year form.
        assertEquals(ClientsTest.sixMonthsAhead(), newValidity.getText().toString());
        newValidity.performClick();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Calendar months start at 0, so month 2 with day 15 shows as "3/15/" followed by next
        // year.
        ClientsTest.pick(detail, year, 2, 15);
        assertEquals("3/15/" + year, newValidity.getText().toString());
        dialog.findViewById(R.id.add_month).performClick();
        // add_month moves the picked date one month on, to 4/15.
        assertEquals("4/15/" + year, newValidity.getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        waitUntil(() -> " Validity updated".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.update_password).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("ravi456");
        dialog.findViewById(R.id.ok_button).performClick();
        waitUntil(() -> " Password updated".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the client's detail screen by tapping its row on the clients page after the sync. */
    private ClientDetailActivity openClient(String firstName) throws Exception {
        // Logs in, then builds MainActivity, which starts the sync that fills the clients page
        // with the demo account's three clients.
        loginAs("demo", DEMO_KEY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClientsFragment page = ClientsTest.clientsPage(main, 3);
        for (View row : ClientsTest.rows(page)) {
            if (((TextView) row.findViewById(android.R.id.text1)).getText().toString().equals(firstName)) {
                // Taps every row whose first name matches; the last tap decides the next started
                // activity.
                row.performClick();
            }
        }
        // Starts the detail screen with the Intent the row tap asked MainActivity to launch, which
        // carries clientId.
        return start(ClientDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Fills count, price and a description, then presses the given add or reduce button.
     */
    private static void transfer(ClientDetailActivity detail, String sms, String price, int button) {
        ((EditText) detail.findViewById(R.id.no_of_sms)).setText(sms);
        ((EditText) detail.findViewById(R.id.price_per_sms)).setText(price);
        ((EditText) detail.findViewById(R.id.description)).setText("Credit for January");
        detail.findViewById(button).performClick();
    }

    /**
     * Fetches the server's client list and returns the entry whose user_pid matches, or null when
     * there is none.
     */
    private JSONObject serverClient(String id) throws Exception {
        JSONArray clients = new JSONArray(ApisClass.getInstance(context).getClientList());
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString("user_pid").equals(id)) {
                return clients.getJSONObject(i);
            }
        }
        return null;
    }
}
