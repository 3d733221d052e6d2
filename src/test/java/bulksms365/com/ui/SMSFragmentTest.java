/*
 * Tests the campaign page. Messages are stored locally before login so the page reads them on its
 * first load. Each row is expected to show "name (count)", where count includes only stored
 * messages with text, and under it the latest message or, if there is none, the saved draft. A
 * long press and confirmation delete a campaign, and the floating button opens the new-campaign
 * screen.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.MessageDto;
import bulksms365.com.userService.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SMSFragmentTest extends AppTestBase {

    private void store(String name, String route, String text, String time) {
        UserService.getUserServiceInstance(context).addMessage(new MessageDto(name, null, null, "9876543210", "BULKSM",
                route, null, text, text == null ? null : "1", null, time));
    }

    private static String row(RecyclerView list, int position, int id) {
        // Uses the laid-out child index, which matches the adapter position while this short list
        // is not scrolled.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsCampaignsWithCountAndLastMessageOrDraftAndLongPressDeletes() throws Exception {
        // Alpha gets one empty entry and two messages. Its row shows a count of 2, and the later
        // timestamp gives "Second offer".
        store("Alpha", "1", null, null);
        store("Alpha", "1", "First offer", "1546300800000");
        store("Alpha", "1", "Second offer", "1546387200000");
        store("Beta", "4", null, null);
        HashMap<String, String> drafts = new HashMap<>();
        drafts.put("Beta", "Unsent draft");
        // Drafts are keyed by campaign name. Beta has no message text, so its draft is shown
        // instead.
        Prefs.setMessageDraftList(context, drafts);
        loginAs("demo", DEMO_KEY);
        final MainActivity main = start(MainActivity.class);
        waitUntil(() -> main.asyncTask.getStatus() == AsyncTask.Status.FINISHED);

        SMSFragment page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SMSFragment) {
                page = (SMSFragment) fragment;
            }
        }
        RecyclerView list = page.getView().findViewById(R.id.campaign_list);
        // Four stored entries are grouped by campaign into 2 rows.
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha (2)", row(list, 0, android.R.id.text1));
        assertEquals("Second offer", row(list, 0, android.R.id.text2));
        assertEquals("Beta (0)", row(list, 1, android.R.id.text1));
        assertEquals("Unsent draft", row(list, 1, android.R.id.text2));

        list.getChildAt(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete campaign Beta?", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        // Unlike other toasts in these tests, this one has no leading space.
        assertEquals("Campaign Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(UserService.getUserServiceInstance(context).checkIfCampaignExists("Beta"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alpha (2)", row(list, 0, android.R.id.text1));

        page.getView().findViewById(R.id.fab).performClick();
        assertEquals(CampaignNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
