/*
 * Robolectric tests for the new-campaign screen, covering route choice, sender ids, recipients and
 * spreadsheet import. They check the toasts it shows, the extras it hands to
 * CampaignDetailActivity and the campaign stored through UserService. Most tests first log in and
 * run SplashScreen, so synced sender-id and group data exist before CampaignNewActivity starts.
 * Contacts permissions are granted before every test, and the spreadsheet folder property is
 * cleared after every test. The spreadsheet tests wait on CommonClass.dialog to tell the progress
 * dialog apart from the sheet list that follows it.
 */
package bulksms365.com.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.CampaignDto;
import bulksms365.com.dtos.MessageDto;
import bulksms365.com.dtos.Person;
import bulksms365.com.userService.UserService;
import bulksms365.com.view.ContactsCompletionView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CampaignNewActivityTest extends AppTestBase {

    /**
     * Holds the files the spreadsheet test writes; its root path reaches the screen through the
     * "bulksms365.spreadsheets" system property.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The screen asks for these on start; granted, no request screen opens in between. */
    @Before
    public void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void clearSheetFolder() {
        // System properties outlive a test while the temporary folder does not, so the path is
        // dropped to keep it from reaching later tests.
        System.clearProperty("bulksms365.spreadsheets");
    }

    /** Logs in and runs the first sync (SplashScreen), which stores the sender-id settings. */
    private CampaignNewActivity syncedScreen(String user, String key) throws Exception {
        loginAs(user, key);
        final SplashScreen splash = start(SplashScreen.class);
        // The splash screen's launch of its next activity is taken as the sign that the first sync
        // has ended.
        waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
        return start(CampaignNewActivity.class);
    }

    @Test
    public void promotionalRouteOffersItsSenderIdsAndNextStoresCampaignAndOpensDetail() throws Exception {
        CampaignNewActivity screen = syncedScreen("demo", DEMO_KEY);
        screen.findViewById(R.id.promotional_route_layout).performClick();
        Spinner spinner = screen.findViewById(R.id.sender_id_spinner);
        assertEquals(View.GONE, screen.findViewById(R.id.sender_id).getVisibility());
        // With the demo account the promotional route fills a spinner with two synced ids and
        // hides the free-text field; index 1 is the id that later shows up as "PROMOS".
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("BULKSM", spinner.getAdapter().getItem(0));
        spinner.setSelection(1);
        ((EditText) screen.findViewById(R.id.campaign_name)).setText("Diwali");
        screen.findViewById(R.id.contact_picker).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // Group rows read "name (count)", but the extras carry only the id "13" and the bare name
        // "Office".
        assertEquals("Office (2)", groups.getListView().getAdapter().getItem(1));
        shadowOf(groups).clickOnItem(1);
        screen.findViewById(R.id.action_next).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Diwali", next.getStringExtra("campaignName"));
        assertEquals("PROMOS", next.getStringExtra("senderID"));
        // The promotional route is sent as "1", the transactional one as "4" in the next test.
        assertEquals("1", next.getStringExtra("route"));
        assertEquals("13", next.getStringExtra("groupIdList"));
        assertEquals("Office", next.getStringExtra("groupNameList"));
        // Index 0 is read on the assumption that the campaign table holds only the one just saved.
        CampaignDto stored = UserService.getUserServiceInstance(context).getAllCampaignDetails().get(0);
        assertEquals("Diwali PROMOS 1 13", stored.getName() + " " + stored.getSenderId() + " " + stored.getRoute() + " " + stored.getGroupIdList());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void transactionalRouteShowsItsFixedSenderIdAndRefusesBadNames() throws Exception {
        // The seeded message supplies the transactional sender id TRANSX and route "4", and its
        // name "Sale" is what makes the duplicate-name check fail below.
        UserService.getUserServiceInstance(context).addMessage(new MessageDto("Sale", null, null, "9876543210", "TRANSX",
                "4", null, null, null, null, null));
        CampaignNewActivity screen = syncedScreen("demo", DEMO_KEY);
        screen.findViewById(R.id.transactional_route_layout).performClick();
        EditText sender = screen.findViewById(R.id.sender_id);
        assertEquals("TRANSX", sender.getText().toString());
        assertFalse(sender.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.sender_id_spinner).getVisibility());

        EditText name = screen.findViewById(R.id.campaign_name);
        // The checks are met in this order: blank, then length of 2 or less ("ab" fails), then
        // duplicate, then no recipients. Every toast starts with a space, hence the " " prefix.
        String[][] refused = {{"", "Campaign name cannot be blank"},
                {"ab", "Campaign name length should be greater than 2 characters"},
                {"Sale", "Campaign name already exists"}, {"Offers", "Please add recipients to send message"}};
        for (String[] c : refused) {
            name.setText(c[0]);
            screen.findViewById(R.id.action_next).performClick();
            assertEquals(" " + c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the four refusals starts the detail screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.searchView)).setText("9876543210");
        screen.findViewById(R.id.action_next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("TRANSX", next.getStringExtra("senderID"));
        assertEquals("4", next.getStringExtra("route"));
        assertEquals("9876543210", next.getStringExtra("numberList"));
        assertTrue(UserService.getUserServiceInstance(context).checkIfCampaignExists("Offers"));
    }

    @Test
    public void contactChipsLeaveOnlyTypedTextBesideThem() throws Exception {
        CampaignNewActivity screen = syncedScreen("demo", DEMO_KEY);
        screen.findViewById(R.id.transactional_route_layout).performClick();
        ((EditText) screen.findViewById(R.id.campaign_name)).setText("Chips");
        ContactsCompletionView recipients = screen.findViewById(R.id.searchView);
        recipients.addObject(new Person("Ann", "919800000001"));
        recipients.addObject(new Person("Bala", "919800000002"));
        // Lets the two chips settle before raw text is appended after them.
        idle();
        recipients.append("9123400001");
        screen.findViewById(R.id.action_next).performClick();
        // The chip numbers and the typed text are joined with ", " in the order they appear.
        assertEquals("919800000001, 919800000002, 9123400001", shadowOf(screen).getNextStartedActivity().getStringExtra("numberList"));
    }

    @Test
    public void typedSenderIdIsPrefilledFilteredAndLengthChecked() throws Exception {
        // A message from the solo account with sender SUNILM seeds the prefilled sender id; the
        // trailing values are only stored, not checked.
        UserService.getUserServiceInstance(context).addMessage(new MessageDto("Old", null, null, "9876543210", "SUNILM",
                "1", null, "Hi", "1", null, "1546300800000"));
        CampaignNewActivity screen = syncedScreen("solo", SOLO_KEY);
        screen.findViewById(R.id.promotional_route_layout).performClick();
        EditText sender = screen.findViewById(R.id.sender_id);
        assertEquals("SUNILM", sender.getText().toString());
        // The counter reads current length over the six-character limit.
        assertEquals("6/6", ((TextView) screen.findViewById(R.id.sender_id_count)).getText().toString());
        sender.setText("AB-1");
        // Input with a hyphen and a digit leaves the field empty.
        assertEquals("", sender.getText().toString());
        sender.setText("SUNILMEHTA");
        // A ten-letter value is cut to its first six letters.
        assertEquals("SUNILM", sender.getText().toString());

        ((EditText) screen.findViewById(R.id.campaign_name)).setText("Promo");
        // Blank is refused before length, and "ABC" fails because the id must be exactly six
        // characters.
        String[][] refused = {{"", "Sender Id cannot be blank"}, {"ABC", "Sender Id should be 6 characters long"}};
        for (String[] c : refused) {
            sender.setText(c[0]);
            screen.findViewById(R.id.action_next).performClick();
            assertEquals(" " + c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void contactsReadAfterTheGrantAreSuggested() throws Exception {
        String[] contacts = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(contacts);
        CampaignNewActivity screen = start(CampaignNewActivity.class);
        // With contacts denied, the screen asks for READ_CONTACTS first as soon as it starts.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The contacts provider is registered only after the request, so the suggestion of "Kiran"
        // can only come from a read done after the grant.
        Robolectric.buildContentProvider(AccountTest.Contacts.class).create("com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(contacts);
        // The grant is delivered by hand with request code 0, as the system would after the
        // request screen.
        screen.onRequestPermissionsResult(0, contacts, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Filtering runs off the main thread, so the looper is idled before the count is read.
        screen.adapter.getFilter().filter("98000");
        idle();
        assertEquals(1, screen.adapter.getCount());
        assertEquals("Kiran", screen.adapter.getItem(0).getName());
    }

    private void sheet(String name, String text) throws Exception {
        // Writes the given text as UTF-8 into the temporary folder the screen scans.
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the list of spreadsheets, which follows the progress dialog. */
    private static ListView sheetList() throws Exception {
        // CommonClass.dialog is the progress dialog; a newer latest dialog means the sheet list
        // has replaced it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != CommonClass.dialog);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spreadsheets);
    }

    @Test
    public void pickedSpreadsheetAddsTheNumbersItHolds() throws Exception {
        // Of the four leads rows, only "9876543210" and "98765-43210" are expected as numbers; the
        // header, the "+91" spaced form and "12345" are not.
        sheet("leads.csv", "name,number\nAnn,9876543210\nBo,+91 98765 43210\nCy,98765-43210\nDi,12345\n");
        sheet("staff.csv", "Eve,9123456780\n");
        sheet("notes.txt", "9000000000\n");
        System.setProperty("bulksms365.spreadsheets", folder.getRoot().getPath());
        Account account = new Account("asha@gmail.com", "com.google");
        AccountManager manager = AccountManager.get(context);
        shadowOf(manager).addAccount(account);
        // Stores a token for the account so the listing can proceed without a sign-in screen.
        manager.setAuthToken(account, "wise", "token-1");
        final CampaignNewActivity screen = start(CampaignNewActivity.class);

        screen.findViewById(R.id.spread_sheet).performClick();
        // With no saved account, the first tap opens the account picker, and its result is fed
        // back with the account's name and type.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
        assertEquals("asha@gmail.com", Prefs.getSpreadsheetAccountName(context));
        ListView sheets = sheetList();
        // Three files sit in the folder but two sheets are listed, and notes.txt is not among
        // them.
        assertEquals(2, sheets.getAdapter().getCount());
        sheets.performItemClick(null, 0, 0);
        waitUntil(() -> screen.spreadSheetLayout.getVisibility() == View.VISIBLE);
        assertEquals("2 numbers found.", screen.tvSpreadSheetCount.getText().toString());
        assertEquals(Arrays.asList("9876543210", "98765-43210"), screen.numberArrayList);

        // The account is kept, so no picker this time; the other sheet's numbers replace the first's.
        screen.findViewById(R.id.spread_sheet).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        sheets = sheetList();
        // Sheets are listed by title without the file extension, with "staff" second.
        assertEquals("staff", ((com.pras.SpreadSheet) sheets.getAdapter().getItem(1)).getTitle());
        sheets.performItemClick(null, 1, 1);
        waitUntil(() -> screen.tvSpreadSheetCount.getText().toString().equals("1 numbers found."));
        assertEquals(Arrays.asList("9123456780"), screen.numberArrayList);
    }

    @Test
    public void withoutTokenNoSpreadsheetsAreListed() throws Exception {
        Prefs.setSpreadsheetAccountName(context, "asha@gmail.com");
        Prefs.setSpreadsheetAccountType(context, "com.google");
        CampaignNewActivity screen = start(CampaignNewActivity.class);
        screen.findViewById(R.id.spread_sheet).performClick();
        // An account saved in Prefs but lacking a token in AccountManager opens no picker.
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitUntil(() -> !CommonClass.dialog.isShowing());
        // The progress dialog closes and stays the latest dialog, so no sheet list was shown.
        assertSame(CommonClass.dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
