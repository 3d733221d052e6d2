/*
 * Robolectric tests for the screen that lists one phonebook group's contacts. They cover paging,
 * copy, move and delete through the list's action mode, and adding a contact. Each test starts
 * with openFriends, which seeds extra guests into group "12" on the server and opens that group
 * from the phonebook page, so the screen gets the intent MainActivity really started. act checks
 * rows and runs a menu item; serverCount and the ApisClass reads check the server, while adapter
 * reads check the screen. The toasts checked here carry a leading space, so toastIs adds one
 * before comparing.
 */
package bulksms365.com.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import bulksms365.com.view.LoadMoreListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactListTest extends AppTestBase {

    /** Logs in as demo, adds guests to "Friends" on the server, then opens the group from the phonebook page. */
    private ContactListActivity openFriends(int guests) throws Exception {
        loginAs("demo", DEMO_KEY);
        // Starting at 10 gives every guest a two-digit suffix, so 25 guests run from "Guest 10" to
        // "Guest 34" and all numbers have the same length.
        for (int i = 10; i < 10 + guests; i++) {
            ApisClass.getInstance(context).addContact("12", "Guest " + i, "9198100000" + i);
        }
        MainActivity main = start(MainActivity.class);
        RecyclerView groups = PhonebookTest.phonebookOf(main).getView().findViewById(R.id.pb_group_list);
        // Row 0 is the group that PhonebookTest shows as "Friends 3", which is group "12", the one
        // seeded above.
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        return start(ContactListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private int serverCount(String groupId) throws Exception {
        // The server answers with the group's contacts as a JSON array string, so its length is
        // the contact count.
        return new JSONArray(ApisClass.getInstance(context).getContactList(groupId)).length();
    }

    /** Checks the rows, then runs the action mode's menu item; a target group is picked by position. */
    private void act(ContactListActivity activity, int menuItem, int targetGroup, int... rows) throws Exception {
        for (int row : rows) {
            // Position and id are both the row index. After the first click the test expects the
            // list's choice action mode to be open.
            activity.list.performItemClick(null, row, row);
        }
        // The mode sits in a private ListView field, so it is read by reflection.
        ActionMode mode = ReflectionHelpers.getField(activity.list, "mChoiceActionMode");
        // The title counts the checked rows, so two rows give "2 Selected".
        assertEquals(rows.length + " Selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(menuItem, 0);
        // A negative target means the action needs no destination group, so no picker dialog is
        // expected.
        if (targetGroup >= 0) {
            ListView groups = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
            groups.performItemClick(null, targetGroup, targetGroup);
        }
    }

    private static boolean toastIs(String text) {
        return (" " + text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsListedAndLoadedInPages() throws Exception {
        final ContactListActivity activity = openFriends(25);
        // groupCount is the server total as a string: 3 seeded contacts plus 25 guests gives 28,
        // while the adapter holds only the first page of 20.
        assertEquals("28", activity.groupCount);
        assertEquals(20, activity.adapter.getCount());
        assertEquals("Ann", activity.adapter.getItem(0).getContactName());

        LoadMoreListView list = activity.list;
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 0, 21 visible of 21 total means the end of the list is on screen after a
        // touch scroll. That loads the next page of 8, for 28 in all.
        list.onScroll(list, 0, 21, 21);
        waitUntil(() -> activity.adapter.getCount() == 28);
        assertEquals("Guest 34", activity.adapter.getItem(27).getContactName());
        // Once every contact is loaded, the loading footer is expected to be gone.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void contactsCopiedMovedAndDeletedOnServer() throws Exception {
        ContactListActivity activity = openFriends(25);

        // Copies Ann to the second group ("13"). Group "12" stays at 28 because a copy does not
        // remove her.
        act(activity, R.id.copy, 1, 0);
        waitUntil(() -> toastIs("Contacts copied"));
        assertTrue(ApisClass.getInstance(context).getContactList("13").contains("Ann"));
        assertEquals(28, serverCount("12"));

        act(activity, R.id.cut, 1, 1);
        waitUntil(() -> toastIs("Contacts moved"));
        // The move takes Bala out: "12" drops from 28 to 27, and "13" grows from its 2 contacts
        // plus Ann and Bala to 4.
        assertEquals(27, serverCount("12"));
        assertEquals(4, serverCount("13"));
        assertTrue(ApisClass.getInstance(context).getContactList("13").contains("Bala"));
        // the resync keeps at most 22 contacts of a group
        assertEquals(22, activity.adapter.getCount());
        // With Bala gone, Chitra moves up to index 1 under Ann.
        assertEquals("Chitra", activity.adapter.getItem(1).getContactName());

        // Rows 0 and 1 are now Ann and Chitra. Deleting both takes "12" from 27 to 25 and leaves
        // Guest 10 first.
        act(activity, R.id.delete, -1, 0, 1);
        waitUntil(() -> toastIs("Contacts deleted"));
        assertEquals(25, serverCount("12"));
        assertFalse(ApisClass.getInstance(context).getContactList("12").contains("Chitra"));
        assertEquals("Guest 10", activity.adapter.getItem(0).getContactName());
    }

    @Test
    public void selectionClosedWithBackIsNotActedOnLater() throws Exception {
        ContactListActivity activity = openFriends(0);
        activity.list.performItemClick(null, 0, 0);
        ((ActionMode) ReflectionHelpers.getField(activity.list, "mChoiceActionMode")).finish();
        // The finished mode must forget its check on row 0. Only row 1 (Bala) is deleted, so the
        // count goes from 3 to 2 and Ann stays.
        act(activity, R.id.delete, -1, 1);
        waitUntil(() -> toastIs("Contacts deleted"));
        assertTrue(ApisClass.getInstance(context).getContactList("12").contains("Ann"));
        assertEquals(2, serverCount("12"));
    }

    @Test
    public void contactAddedAndBadNumbersRefused() throws Exception {
        ContactListActivity list = openFriends(0);
        list.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The add button passes the open group's id to the add screen.
        assertEquals("12", intent.getStringExtra("groupId"));

        final AddContactActivity add = start(AddContactActivity.class, intent);
        ((EditText) add.findViewById(R.id.name)).setText("Farah");
        ((EditText) add.findViewById(R.id.number)).setText("09800000009");
        add.findViewById(R.id.action_approve).performClick();
        waitUntil(add::isFinishing);
        assertTrue(toastIs("Contact added"));
        assertTrue(ApisClass.getInstance(context).getContactList("12").contains("Farah"));
        assertEquals(4, UserService.getUserServiceInstance(context).getContactListOfGroup("12").size());
        // The contact is also stored locally as the fourth entry, with its leading zero kept.
        assertEquals("09800000009", UserService.getUserServiceInstance(context).getContactListOfGroup("12").get(3).getContactNumber());

        final AddContactActivity again = start(AddContactActivity.class, intent);
        EditText name = again.findViewById(R.id.name);
        name.setText("Gita");
        // Pressing done on the name field submits the form, and the empty number is refused at
        // once.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(toastIs("Number cannot be empty"));
        ((EditText) again.findViewById(R.id.number)).setText("98765");
        again.findViewById(R.id.action_approve).performClick();
        // Five digits is below the 10 to 14 range, so the screen stays open.
        waitUntil(() -> toastIs("Number must have 10 to 14 digits"));
        assertFalse(again.isFinishing());
        // The server still holds 4 contacts, so neither refused entry was sent.
        assertEquals(4, serverCount("12"));
    }
}
