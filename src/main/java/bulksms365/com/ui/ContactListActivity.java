/*
 * Shows the contacts of one phonebook group from the local store kept by UserService, and lets the
 * user call, message, copy, move or delete them. onCreate reads the group id, name and count from
 * the intent, and init wires the views and loads every group name for the copy and move dialogs.
 * onResume then runs setContentOfGroup, which fills the list through loadList. While fewer
 * contacts are stored than groupCount, scrolling fetches the group from the server and merges new
 * ids into the store. Checked rows collect in selectedContactList; the delete, move and copy tasks
 * send them to the server, and fetchPhoneBook then rebuilds the local store.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.adapter.ContactListAdapter;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.dtos.PhonebookDto;
import bulksms365.com.dtos.PhonebookGroupDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import bulksms365.com.util.CalibriTypefaceSpan;
import bulksms365.com.view.LoadMoreListView;

import com.melnykov.fab.FloatingActionButton;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * groupId, groupName and groupCount arrive as string extras. groupCount must parse as an int
 * whenever the group has stored contacts, because setContentOfGroup compares the list size against
 * it.
 */
public class ContactListActivity extends AppCompatActivity {

    Context context;
    String groupId, groupCount;
    /**
     * targetGroupId is set by the copy or move dialog just before its task starts, and the task
     * reads it on its background thread.
     */
    String groupName, targetGroupId;
    LoadMoreListView list;
    TextView empty;
    /**
     * groupList and values stay parallel: values.get(i) is the name of groupList.get(i), so a
     * position picked in the group dialog indexes groupList directly.
     */
    ArrayList<PhonebookGroupDto> groupList;
    /**
     * contactList is what the adapter shows, so list positions index it. selectedContactList holds
     * the checked contacts until a task consumes them or a new action mode clears it.
     */
    ArrayList<PhonebookDto> contactList, selectedContactList;
    FloatingActionButton fab;
    ContactListAdapter adapter;
    List<String> values;
    /**
     * Non-null only while a load-more fetch is running; onLoadMore uses it to refuse a second
     * request.
     */
    AsyncTask loadingTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the event-logging session before any logEvent call made by this activity.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.contact_list_activity);

        context = this;

        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        groupCount = getIntent().getStringExtra("groupCount");

        // init runs before onResume, so list, empty and fab are already bound when
        // setContentOfGroup first uses them.
        init();
    }

    /**
     * Reloads contactList from the store on every call. A group with no contacts is stored as one
     * placeholder row with a null contact id, so the first row's id decides between the empty view
     * and the list. A null or empty result leaves the views as they were.
     */
    private void setContentOfGroup() {
        contactList = UserService.getUserServiceInstance(context).getContactListOfGroup(groupId);
        if (contactList != null && contactList.size() > 0) {
            if (contactList.get(0).getContactId()==null) {
                empty.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                list.setEnabled(false);
            } else {
                loadList();
                // fetchPhoneBook stores at most 22 contacts per group. For example, a group with
                // count 50 and 22 stored rows gets a load-more listener. Once the stored size
                // reaches the count, the footer is hidden instead.
                if (contactList.size() < Integer.parseInt(groupCount)) {
                    list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                        public void onLoadMore() {
                            // Avoid multiple requests
                            if (loadingTask != null) {
                                return;
                            }
                            // Each scroll-triggered fetch that passes the guard logs one event.
                            Mint.logEvent("Load All Contacts scroll");
                            // "load more" task
                            loadingTask = new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Runs on the background thread and fetches the group's full
                                    // contact list. A null response, or JSON that fails to parse,
                                    // leaves the store unchanged.
                                    String serverResponse = ApisClass.getInstance(context).getContactList(groupId);
                                    if (serverResponse != null) {
                                        try {
                                            // organize server response
                                            JSONArray jsonArray = new JSONArray(serverResponse);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);

                                                // Entries without a "name" key are skipped entirely.
                                                if (obj.has("name")) {
                                                    String name = obj.getString("name");
                                                    // Read as a string, so any leading zeros are kept.
                                                    String number = obj.getString("number");
                                                    String contactId = obj.getString("contactid");

                                                    // A linear scan of contactList means an incoming
                                                    // contact is added only if its id is not already
                                                    // shown. Re-fetching the same page therefore adds
                                                    // nothing twice.
                                                    boolean insert = true;
                                                    for (PhonebookDto contact : contactList) {
                                                        String id = contact.getContactId();
                                                        if (id.equals(contactId)) {
                                                            insert = false;
                                                            break;
                                                        }
                                                    }
                                                    if (insert) {
                                                        // New rows take the group name and count passed in
                                                        // by the intent, not values from the response.
                                                        PhonebookDto phonebook = new PhonebookDto(contactId, name, number, groupId, groupName, groupCount);
                                                        UserService.getUserServiceInstance(context).addContact(phonebook);
                                                    }

                                                }

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    // Reads back from the store so the merged rows appear, and
                                    // loadList builds a fresh adapter over them.
                                    contactList = UserService.getUserServiceInstance(context).getContactListOfGroup(groupId);
                                    loadList();
                                    // Call onLoadMoreComplete when the LoadMore task, has completed
                                    list.onLoadMoreComplete();
                                    list.hideFooterLayout();
                                    // Clearing the task lets the next scroll-to-end start another
                                    // fetch.
                                    loadingTask = null;
                                }
                            }.execute();
                        }
                    });
                } else {
                    // Every contact of the group is already stored, so there is nothing more to
                    // load.
                    list.hideFooterLayout();
                }
                // Ties the floating add button to this list's scrolling.
                fab.attachToListView(list);
            }
        }
    }

    /**
     * Builds a new adapter over the current contactList and re-registers every listener on each
     * call. The positions these listeners receive therefore always index that same list.
     */
    void loadList() {
        empty.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        list.setEnabled(true);
        adapter = new ContactListAdapter(contactList, context);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // A tap only ever checks a row, never unchecks it. In modal multiple-choice mode,
                // checking a row starts the selection action mode if none is active.
                list.setItemChecked(position, true);
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Builds a per-contact dialog titled with the contact's name, offering call and
                // message options that show the number with a leading "+".
                View layout = View.inflate(context, R.layout.client_contact_dialog, null);
                final AlertDialog builderSingle = new AlertDialog.Builder(context).create();
                builderSingle.setView(layout);

                TextView titleText = (TextView) layout.findViewById(R.id.dialog_title);
                TextView firstOptionText = (TextView) layout
                        .findViewById(android.R.id.text1);
                TextView secondOptionText = (TextView) layout
                        .findViewById(android.R.id.text2);

                titleText.setText(contactList.get(position).getContactName());
                firstOptionText.setText("Call +" + contactList.get(position).getContactNumber());
                secondOptionText.setText("Message +" + contactList.get(position).getContactNumber());

                layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        builderSingle.dismiss();
                    }
                });

                firstOptionText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Calling Client");
                        builderSingle.dismiss();
                        // The dialled number gets a "+" prefix. ACTION_CALL places the call
                        // directly, which needs the CALL_PHONE permission at run time.
                        String uri = "tel:+" + contactList.get(position).getContactNumber();
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);

                    }
                });
                secondOptionText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Message Client");
                        builderSingle.dismiss();

                        // The sms URI uses the stored number as it is, without the "+" that the
                        // call option adds.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactList.get(position).getContactNumber(), null));
                        startActivity(intent);

                    }
                });
                builderSingle.show();

                return true;
            }
        });

        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {

                // The title counts checked rows, e.g. "3 Selected". The adapter's highlight is
                // toggled to match.
                mode.setTitle(list.getCheckedItemCount() + " Selected");
                adapter.toggleSelection(position);

                // Unchecking removes the first entry of selectedContactList equal to the contact
                // at that position.
                if (checked)
                    selectedContactList.add(contactList.get(position));
                else
                    selectedContactList.remove(contactList.get(position));
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // A new selection starts empty, even if an earlier mode was closed without an action.
                selectedContactList.clear();
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.action_mode_items_contacts, menu);
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                // The group picker is built for every action item, but only copy and cut show it.
                View layout = View.inflate(context, R.layout.group_select_dialog, null);
                final AlertDialog builderSingle = new AlertDialog.Builder(context).create();
                builderSingle.setView(layout);

                ListView groupListView = (ListView) layout.findViewById(R.id.list);

                ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(context,
                        R.layout.group_list_item, values);

                groupListView.setAdapter(groupAdapter);

                switch (item.getItemId()) {
                    case R.id.copy:
                        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The picked position indexes groupList, because values was filled
                                // in the same order in init.
                                targetGroupId = groupList.get(position).getGroupId();
                                Mint.logEvent("Copying Contacts", MintLogLevel.Info, String.valueOf(selectedContactList.size()), targetGroupId);
                                // The task starts before mode.finish. onDestroyActionMode does not
                                // clear selectedContactList, so the task still sees the selection
                                // it was started for.
                                new CopyContacts().execute();
                                mode.finish();
                                builderSingle.dismiss();
                            }
                        });
                        // Done only closes the picker. The action mode and its selection stay
                        // open.
                        layout.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                builderSingle.dismiss();
                            }
                        });
                        builderSingle.show();
                        return true;
                    case R.id.cut:
                        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                targetGroupId = groupList.get(position).getGroupId();
                                Mint.logEvent("Moving Contacts", MintLogLevel.Info, String.valueOf(selectedContactList.size()), targetGroupId);
                                // Moving uses the same picker; only the task differs.
                                new MoveContacts().execute();
                                mode.finish();
                                builderSingle.dismiss();
                            }
                        });
                        layout.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                builderSingle.dismiss();
                            }
                        });
                        builderSingle.show();
                        return true;
                    case R.id.delete:
                        // Delete needs no target group and acts at once on the current selection.
                        Mint.logEvent("Deleting Contacts", MintLogLevel.Info, String.valueOf(selectedContactList.size()), groupId);
                        new DeleteContacts().execute();
                        mode.finish();
                        return true;
                    default:
                        // Unknown items are reported as not handled.
                        return false;
                }
            }

            public void onDestroyActionMode(ActionMode mode) {
                // Only the adapter's highlight is reset here. selectedContactList is emptied by
                // the task that used it, or when the next mode starts.
                adapter.removeSelection();

            }
        });
    }

    void init() {

        list = (LoadMoreListView) findViewById(R.id.list);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        empty = (TextView) findViewById(android.R.id.empty);
        // Empty lists first, so the fields are never null even before the store is read.
        groupList = new ArrayList<>();
        contactList = new ArrayList<>();
        selectedContactList = new ArrayList<>();

        // setting ActionBar custom font
        SpannableString s = new SpannableString(groupName);
        // The span covers the whole title, from index 0 to its length.
        s.setSpan(new CalibriTypefaceSpan(context, "calibri.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the group id is passed on. When the user comes back, onResume reloads the
                // list from the store.
                startActivity(new Intent(ContactListActivity.this, AddContactActivity.class).putExtra("groupId", groupId));

            }
        });

        values = new ArrayList<>();

        // Replaces the empty list made above. values is then filled in the same order, keeping the
        // two lists parallel.
        groupList = UserService.getUserServiceInstance(context).getAllGroups();
        for (PhonebookGroupDto grp : groupList) {
            values.add(grp.getGroupName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back. Every item returns true, so all are reported as handled.
        if (id == android.R.id.home) {
            Mint.logEvent("Back pressed");
            onBackPressed();
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * Shows a progress dialog, then deletes each selected contact on the server one request at a
     * time. fetchPhoneBook then rebuilds the store. On the UI thread it clears the selection,
     * closes the dialog and reloads the list.
     */
    class DeleteContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Deleting..");
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < selectedContactList.size(); i++) {
                ApisClass.getInstance(context).deleteContact(selectedContactList.get(i).getContactId());
            }

            fetchPhoneBook();

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dialog.dismiss();
            CommonClass.showSuperToast(context, "Contacts deleted");
            // Called directly so setContentOfGroup re-reads the rebuilt store and redraws the
            // list.
            onResume();
        }
    }

    /**
     * Moves each contact by deleting it on the server and then re-adding its name and number to
     * the target group. Local rows pick up the server's new ids only through fetchPhoneBook.
     */
    class MoveContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Moving..");
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < selectedContactList.size(); i++) {

                ApisClass.getInstance(context).deleteContact(selectedContactList.get(i).getContactId());

                ApisClass.getInstance(context).addContact(targetGroupId, selectedContactList.get(i).getContactName(), selectedContactList.get(i).getContactNumber());

            }

            fetchPhoneBook();

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dialog.dismiss();
            CommonClass.showSuperToast(context, "Contacts moved");
            // Reloads the visible list, since the moved contacts have left this group.
            onResume();
        }
    }

    /**
     * Adds each selected contact's name and number to the target group. Unlike the other two
     * tasks, it does not reload the visible list afterwards.
     */
    class CopyContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Copying..");
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < selectedContactList.size(); i++) {
                ApisClass.getInstance(context).addContact(targetGroupId, selectedContactList.get(i).getContactName(), selectedContactList.get(i).getContactNumber());
            }

            fetchPhoneBook();

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dialog.dismiss();
            CommonClass.showSuperToast(context, "Contacts copied");
        }
    }

    /**
     * Runs on a task's background thread. The stored contacts are wiped only after the group list
     * has parsed as a JSON array, so a null or unparsable response leaves the store as it was.
     */
    void fetchPhoneBook() {
        String serverResponse = ApisClass.getInstance(context).getGroupList();

        if (serverResponse != null) {
            try {

                JSONArray jsonArray = new JSONArray(serverResponse);
                UserService.getUserServiceInstance(context).deleteAllContacts();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);

                    String groupName = obj.getString("name");
                    String groupId = obj.getString("id");
                    // The count is kept as a string, so an empty group compares equal to "0".
                    String groupCount = String.valueOf(obj.getInt("count"));

                    String contacts = ApisClass.getInstance(context).getContactList(obj.getString("id"));
                    // A group whose contact fetch returns null gets no rows at all, not even a
                    // placeholder.
                    if (contacts != null) {
                        if (groupCount.equals("0")) {
                            // This placeholder row, with a null contact id, is what
                            // setContentOfGroup reads as an empty group.
                            PhonebookDto phonebook = new PhonebookDto(null, null, null, groupId, groupName, groupCount);
                            UserService.getUserServiceInstance(context).addContact(phonebook);
                        } else {
                            try {

                                JSONArray dataArray = new JSONArray(contacts);
                                // Indices 0 through 21 are processed. After j = 21 the cap sets j
                                // to the length, so at most 22 entries are read per group; a
                                // 50-entry group stores 22. Entries without a name still count
                                // toward the cap.
                                for (int j = 0; j < dataArray.length(); j++) {

                                    JSONObject contactObj = dataArray.getJSONObject(j);

                                    if (contactObj.has("name")) {
                                        String name = contactObj.getString("name");
                                        String number = contactObj.getString("number");
                                        String contactId = contactObj.getString("contactid");

                                        PhonebookDto phonebook = new PhonebookDto(contactId, name, number, groupId, groupName, groupCount);
                                        UserService.getUserServiceInstance(context).addContact(phonebook);

                                    }

                                    // only the first contacts of each group are stored here
                                    if (j > 20)
                                        j = dataArray.length();
                                }

                            } catch (JSONException e) {
                                // A malformed contact array only skips that group; the loop goes
                                // on to the next one.
                                e.printStackTrace();
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                // An error here stops at that group after the store was already wiped, leaving
                // only the groups handled before it.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity returns to the foreground, e.g. after AddContactActivity, so
        // the list always reflects the store.
        setContentOfGroup();
    }
}
