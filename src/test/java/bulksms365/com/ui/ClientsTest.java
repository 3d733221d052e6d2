/*
 * Tests the clients page of MainActivity, pager item 2, covering sort tabs, search, row taps and
 * long presses, and adding a client through AddClientActivity. clientsPage waits for the start-up
 * sync and for the page's adapter to hold an expected count. rows and shown then read what is on
 * screen in top-to-bottom order. pick drives the shared date picker, and sixMonthsAhead gives the
 * default date; ClientDetailTest reuses these helpers as well. Assertions compare names as
 * displayed, so they depend on each row's text1 view.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientsTest extends AppTestBase {

    @Test
    public void clientsListedAndSortedByTab() throws Exception {
        loginAs("demo", DEMO_KEY);
        ClientsFragment page = clientsPage(Robolectric.buildActivity(MainActivity.class).setup().get(), 3);
        // Three clients are listed A to Z, and the search box stays hidden below ten clients.
        assertEquals("[John, Meera, Ravi]", shown(page).toString());
        assertEquals(View.GONE, page.getView().findViewById(R.id.search_client).getVisibility());
        // Every tab tap flips the layout direction: normal, reversed, normal, ...
        assertEquals("[Meera, Ravi, John]", tab(page, R.id.tab_balance));
        assertEquals("[Ravi, Meera, John]", tab(page, R.id.tab_last_login));
        assertEquals("[John, Meera, Ravi]", tab(page, R.id.tab_az));
        // A second tap on the A–Z tab gives Z to A, as the direction flips on every tap.
        assertEquals("[Ravi, Meera, John]", tab(page, R.id.tab_az));
        tab(page, R.id.tab_latest);
        // After the latest tab the list is hidden and the empty view shows.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, page.clientList.getVisibility());
    }

    @Test
    public void searchAndTabsOpenTheTappedClient() throws Exception {
        loginAs("demo", DEMO_KEY);
        // The search box shows from 10 clients on.
        for (int i = 0; i < 7; i++) {
            // Seven added clients plus the three synced ones make ten, the count clientsPage waits
            // for and the point where search appears.
            ApisClass.getInstance(context).addClient("Zoe Z" + i, "zoe" + i, "z@x.com", "91", "98000" + i, "Z", "", "1/1/2030");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClientsFragment page = clientsPage(main, 10);
        SearchView search = (SearchView) page.getView().findViewById(R.id.search_client);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The uppercase query "IYER" finds Meera Iyer, so the surname is searched without regard
        // to case.
        search.setQuery("IYER", false);
        idle();
        assertEquals("[Meera]", shown(page).toString());
        rows(page).get(0).performClick();
        assertEquals("502", shadowOf(main).getNextStartedActivity().getStringExtra("clientId"));
        // A long press opens a dialog titled with the client's full name, not a new screen.
        rows(page).get(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Meera Iyer", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.dismiss();
        tab(page, R.id.tab_latest);
        // On the latest tab the top row belongs to one of the Zoe clients added above.
        rows(page).get(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("Zoe", UserService.getUserServiceInstance(context).getClientDetails(next.getStringExtra("clientId")).getFirstName());
    }

    @Test
    @Config(qualifiers = "h640dp") // a phone tall enough to show the fourth row above the page dots
    public void clientAddedOnServerAndListed() throws Exception {
        loginAs("demo", DEMO_KEY);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ClientsFragment page = clientsPage(main.get(), 3);
        page.getView().findViewById(R.id.fab).performClick();
        final AddClientActivity add = start(AddClientActivity.class, shadowOf(main.get()).getNextStartedActivity());
        TextView expiry = (TextView) add.findViewById(R.id.expiry);
        assertEquals(sixMonthsAhead(), expiry.getText().toString());
        expiry.performClick();
        // The test expects picking 1 January 2020 to leave the expiry blank.
        pick(add, 2020, 0, 1);
        assertEquals("", expiry.getText().toString());
        fill(add, R.id.full_name, "Neha Gupta", R.id.user_name, "ravik", R.id.user_country_code, "91",
                R.id.mob_no, "9877777777", R.id.user_email, "neha@example.com", R.id.user_company_name, "Gupta Foods");
        add.findViewById(R.id.done_button).performClick();
        // An empty expiry blocks submission with this toast before any server call.
        assertEquals(" Please fill all details", ShadowToast.getTextOfLatestToast());
        expiry.performClick();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pick(add, year, 2, 5);
        // This field pads the month to two digits but not the day, unlike the detail screen's
        // "3/15" form.
        assertEquals("03/5/" + year, expiry.getText().toString());
        add.findViewById(R.id.done_button).performClick();
        // The server refuses the existing user name "ravik", its JSON error is shown as the toast
        // text, and the screen stays open.
        waitUntil(() -> " {\"user_uname\":\"already exists\"}".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        fill(add, R.id.user_name, "nehag");
        add.findViewById(R.id.done_button).performClick();
        waitUntil(add::isFinishing);
        assertTrue(new JSONArray(ApisClass.getInstance(context).getClientList()).toString().contains("\"user_uname\":\"nehag\""));
        // Pausing and resuming MainActivity reloads the list, which now shows four clients A to Z.
        main.pause().resume();
        assertEquals("[John, Meera, Neha, Ravi]", shown(page).toString());
    }

    static ClientsFragment clientsPage(final MainActivity main, final int count) throws Exception {
        // the sync MainActivity starts refreshes the page when it ends
        waitUntil(() -> main.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        main.pager.setCurrentItem(2);
        idle();
        final ClientsFragment[] page = new ClientsFragment[1];
        // Polls the fragments until a ClientsFragment's adapter holds exactly count items, so a
        // list loaded before a change is not used.
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ClientsFragment && ((ClientsFragment) f).clientListAdapter != null
                        && ((ClientsFragment) f).clientListAdapter.getItemCount() == count) {
                    page[0] = (ClientsFragment) f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** The rows on screen, top to bottom. */
    static List<View> rows(ClientsFragment page) {
        // Idling first lets the list lay out its rows before they are read.
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < page.clientList.getChildCount(); i++) {
            rows.add(page.clientList.getChildAt(i));
        }
        // Child order is not used; sorting by each row's top pixel gives the order seen on screen.
        Collections.sort(rows, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return a.getTop() - b.getTop();
            }
        });
        return rows;
    }

    static List<String> shown(ClientsFragment page) {
        List<String> names = new ArrayList<>();
        for (View row : rows(page)) {
            names.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    private static String tab(ClientsFragment page, int id) {
        page.getView().findViewById(id).performClick();
        return shown(page).toString();
    }

    static void pick(FragmentActivity activity, int year, int month, int day) {
        idle();
        // The picker is found by its "datepicker" tag, so the field tap must already have shown
        // it.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
        assertNotNull(picker);
        // month is zero-based here, as in Calendar.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        idle();
    }

    /** Six months from today in GMT+05:30, as month/day/year. */
    static String sixMonthsAhead() {
        // Uses a fixed GMT+05:30 clock so the expected text matches the app's default date.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0530"));
        c.add(Calendar.MONTH, 6);
        // Calendar.MONTH is zero-based, so March gives 2 and is printed as 3, with no zero
        // padding.
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
    }

    /**
     * Takes alternating view ids and texts, so the argument count must be even.
     */
    private static void fill(android.app.Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }
}
