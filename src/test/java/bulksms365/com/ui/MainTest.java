/*
 * Tests MainActivity's pager, its page buttons and its background sync for the "demo" and "solo"
 * users. syncedLogin runs the splash screen's first sync so local storage is filled before
 * MainActivity opens, and awaitSync waits for MainActivity's own sync task. The first test holds
 * all AsyncTask background work, changes the server, then releases the work. It checks that Prefs,
 * UserService and the pages already on screen show the new data.
 */
package bulksms365.com.ui;

import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.dtos.MessageDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import stubphone.PhoneNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {

    /** Logs in and runs the first sync from the splash screen, as a user's first start does. */
    private void syncedLogin(String user, String key) throws Exception {
        loginAs(user, key);
        final SplashScreen splash = start(SplashScreen.class);
        // The splash screen counts as done once it starts its next activity.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    private static void awaitSync(final MainActivity main) throws Exception {
        waitUntil(() -> main.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Client 501 as stored by a sync: its company and industry, each in its own field. */
    private void assertRaviStored() {
        ClientListDto ravi = UserService.getUserServiceInstance(context).getClientDetails("501");
        // Joining company and industry with a space checks both in one assertion, and fails if
        // either value lands in the wrong field.
        assertEquals("Kumar Traders Retail", ravi.getCompany() + " " + ravi.getIndustry());
    }

    @Test
    public void resellerPagesMenuAndSyncRefreshingTheShownPages() throws Exception {
        syncedLogin("demo", DEMO_KEY);
        assertRaviStored();
        // the sync waits until the pages show the stored data and the server has changed
        PausedExecutorService background = new PausedExecutorService();
        // Background work of every AsyncTask stays queued until runAll, so MainActivity's sync
        // cannot run before the server changes below.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity main = start(MainActivity.class);
        assertSame(main.refreshLayout, ShadowToast.getLatestToast().getView());
        assertEquals(4, main.adapter.getCount());
        int[] buttons = {R.id.summary_button, R.id.campaign_button, R.id.phonebook_button, R.id.client_button};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The buttons map to page indices: summary 3, campaign 0, phonebook 1, client 2.
            assertEquals(new int[]{3, 0, 1, 2}[i], main.pager.getCurrentItem());
        }
        idle();
        ApisClass api = ApisClass.getInstance(context);
        api.addGroup("Family");
        api.addClient("Nina Das", "ninad", "nina@example.com", "91", "9877777777", "Das Co", "Retail", "12/31/2030");
        Prefs.setLastLongCodeMessage(context, new MessageDto("Promo", "Friends", "12", "12345", "BULKSM", "1", null, "Hi", null, "", "1"));
        // Sends a message to group "12" through the stub phone network, so the sync finds a new
        // campaign summary and delivery report.
        PhoneNetwork.deliver(context, "{\"action\":\"sendsms\",\"data\":{\"authkey\":\"" + DEMO_KEY + "\",\"campaign\":\"Promo\","
                + "\"sender\":\"BULKSM\",\"route\":\"1\",\"unicode\":\"0\",\"contact\":\"12345\",\"group\":\"12\",\"smsmsg\":\"Hi\",\"schedule\":\"\"}}");
        idle();
        // Clearing route 1 settings before the sync runs means that finding "BULKSM" afterwards
        // proves the sync fetched them again.
        Prefs.setRoute1Settings(context, "");
        // runAll frees the queued sync work, and idle then delivers its results on the main
        // thread.
        background.runAll();
        idle();
        assertTrue(Prefs.getRoute1Settings(context).contains("BULKSM"));
        assertTrue(Prefs.getTodaySummary(context).contains("\"total\":\"4\""));
        HashMap<String, String> report = Prefs.getDeliveryReport(context).values().iterator().next();
        assertEquals("3", report.get("Delivered"));
        // The two seeded groups plus "Family" make 3.
        assertEquals(3, UserService.getUserServiceInstance(context).getAllGroups().size());
        assertEquals("09800000003", UserService.getUserServiceInstance(context).getContactListOfGroup("12").get(2).getContactNumber());
        assertRaviStored();
        // The pages created before the sync must show its data: 4 clients and 3 groups.
        assertEquals(4, ((ClientsFragment) main.adapter.instantiateItem(main.pager, 2)).clientList.getAdapter().getItemCount());
        assertEquals(3, ((PhonebookFragment) main.adapter.instantiateItem(main.pager, 1)).groupRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void soloHasThreePagesAndDeniedPermissionsAreExplained() throws Exception {
        syncedLogin("solo", SOLO_KEY);
        MainActivity main = start(MainActivity.class);
        assertEquals(3, main.adapter.getCount());
        // Solo has no clients page, so its button is hidden and summary is the last page, index 2.
        assertEquals(View.GONE, main.clientButton.getVisibility());
        main.summaryButton.performClick();
        assertEquals(2, main.pager.getCurrentItem());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("needs the denied permissions"));
        // Lets the activity's sync finish before the test ends.
        awaitSync(main);
    }
}
