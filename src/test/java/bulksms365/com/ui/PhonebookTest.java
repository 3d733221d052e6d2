/*
 * Tests the phonebook page's group list. It covers listing each group with its contact count,
 * creating a group with the floating button and a text field, deleting one by long press and
 * confirmation, and toasting server refusals. phonebookOf is also used by ContactListTest; it
 * waits for MainActivity's sync, turns the pager to page 1 and finds the attached
 * PhonebookFragment. row reads a row's two text lines as "name count".
 */
package bulksms365.com.ui;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhonebookTest extends AppTestBase {

    /** Waits for the sync MainActivity starts and returns its phonebook page. */
    static PhonebookFragment phonebookOf(final MainActivity main) throws Exception {
        // Waiting first means the page is built from the groups the sync stored.
        waitUntil(() -> main.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        main.pager.setCurrentItem(1);
        // idle lets the pager attach the fragment for page 1 before the search below.
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhonebookFragment) {
                return (PhonebookFragment) fragment;
            }
        }
        throw new AssertionError("no phonebook page");
    }

    private static String row(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(android.R.id.text1)).getText() + " "
                + ((TextView) item.findViewById(android.R.id.text2)).getText();
    }

    private void addGroup(PhonebookFragment page, String name) {
        page.getView().findViewById(R.id.fab).performClick();
        EditText editText = page.getView().findViewById(R.id.new_group_ed);
        editText.setText(name);
        // Pressing done on the field submits the new name without another button.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void deleteGroupAt(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_button).performClick();
    }

    private static boolean toastIs(String text) {
        return (" " + text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupsListedCreatedAndDeletedOnServer() throws Exception {
        loginAs("demo", DEMO_KEY);
        PhonebookFragment page = phonebookOf(start(MainActivity.class));
        final RecyclerView list = page.getView().findViewById(R.id.pb_group_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Friends 3", row(list, 0));
        assertEquals("Office 2", row(list, 1));

        addGroup(page, "Family");
        // The input layout is hidden right after submitting, before the server answers.
        assertFalse(PhonebookFragment.getLayoutVisibility());
        waitUntil(() -> toastIs("Group created"));
        assertTrue(ApisClass.getInstance(context).getGroupList().contains("Family"));
        // idle lays out the new row so it has a view holder to read.
        idle();
        assertEquals("Family 0", row(list, 2));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ContactListActivity family = start(ContactListActivity.class, shadowOf(page.getActivity()).getNextStartedActivity());
        // A group with no contacts keeps its contact list hidden.
        assertEquals(View.GONE, family.list.getVisibility());

        // Deletes "Friends" (group "12"), which leaves 2 groups and removes its locally stored
        // contacts.
        deleteGroupAt(list, 0);
        waitUntil(() -> toastIs("Group deleted"));
        assertFalse(ApisClass.getInstance(context).getGroupList().contains("Friends"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, UserService.getUserServiceInstance(context).getContactListOfGroup("12").size());
        idle();
        // "Office" moves up to position 0.
        assertEquals("Office 2", row(list, 0));
    }

    @Test
    public void serverRefusalsAreToastedAndLeaveTheList() throws Exception {
        loginAs("demo", DEMO_KEY);
        PhonebookFragment page = phonebookOf(start(MainActivity.class));
        RecyclerView list = page.getView().findViewById(R.id.pb_group_list);

        // A lowercase copy of an existing name is expected to be refused as a duplicate, and the
        // list keeps 2 rows.
        addGroup(page, "friends");
        waitUntil(() -> toastIs("Group already exists"));
        assertEquals(2, list.getAdapter().getItemCount());

        // Deleting group "13" on the server first makes the app's own delete fail with "Invalid
        // group id".
        ApisClass.getInstance(context).deleteGroup("13");
        deleteGroupAt(list, 1);
        waitUntil(() -> toastIs("Invalid group id"));
        assertEquals(2, list.getAdapter().getItemCount());
        // On a failed delete, the group's 2 locally stored contacts are kept.
        assertEquals(2, UserService.getUserServiceInstance(context).getContactListOfGroup("13").size());
    }
}
