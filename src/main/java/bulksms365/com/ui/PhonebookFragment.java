/*
 * Shows the user's contact groups in a list and lets the user create and delete groups on the
 * server, copying each change to the local store through UserService. onCreateView inflates the
 * layout, binds views through initFrag and wires the floating button, which toggles an inline
 * entry panel. Pressing the keyboard action in that panel sends the name to ApisClass.addGroup on
 * a background task and appends the returned group. onResume reloads the groups from UserService
 * on every resume and builds a new adapter: a tap opens ContactListActivity and a long press
 * confirms and performs a deletion.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.adapter.PhonebookGroupAdapter;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.PhonebookDto;
import bulksms365.com.dtos.PhonebookGroupDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import bulksms365.com.view.TypefaceTextView;

import com.melnykov.fab.FloatingActionButton;
import com.splunk.mint.Mint;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonebookFragment extends Fragment
{
    RecyclerView groupRecyclerView;
    /**
     * Groups shown in the list. onResume replaces this list as a whole, and the add and delete
     * tasks append to it or remove from it, notifying the adapter of each single change.
     */
    ArrayList<PhonebookGroupDto> list;
    /**
     * These view and keyboard references are static and are overwritten by every onCreateView, so
     * the static helpers act on the most recently created view and fail with a
     * NullPointerException if no view has been created yet.
     */
    static FloatingActionButton fab;
    TextView actionBarTitle;
    static LinearLayout newLayout;
    static EditText addEditText;
    TypefaceTextView empty;
    /**
     * Stays null until onResume finds at least one group; the add task checks it to choose between
     * an item notification and a full reload.
     */
    PhonebookGroupAdapter adapter;
    static InputMethodManager imm;
    public static boolean getLayoutVisibility()
    {
        return newLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the new-group panel the same way the button's second click does: it hides the panel,
     * restores the add icon and dismisses the keyboard. Callers can use getLayoutVisibility first
     * to see whether the panel is open.
     */
    public static void hideLayout()
    {
        newLayout.setVisibility(View.GONE);
        fab.setImageResource(R.drawable.ic_action_new);
        imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Starts a crash-reporting session for the hosting activity before the view is built.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.phonebook_fragment, container, false);
        // initFrag must run before the listeners below are attached, because they use the views it
        // looks up.
        initFrag(view);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The panel's visibility doubles as the button's state: GONE means this click
                // opens the panel with the cancel icon, focus and keyboard; any other value means
                // it closes the panel.
                if(newLayout.getVisibility() == View.GONE)
                {
                    newLayout.setVisibility(View.VISIBLE);
                    fab.setImageResource(R.drawable.ic_action_cancel);
                    addEditText.requestFocus();
                    // Toggling with SHOW_IMPLICIT raises the keyboard for the field that has just
                    // taken focus.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } else
                {
                    newLayout.setVisibility(View.GONE);
                    fab.setImageResource(R.drawable.ic_action_new);
                    imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
                }
            }
        });

        addEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                // performClick runs the button's toggle. The panel is open while the user types,
                // so this closes it and resets the icon before the request is sent.
                addEditText.clearFocus();
                fab.performClick();
                imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
                if (CommonClass.isNetworkAvailable(getActivity()))
                {
                    new AsyncTask<Void, Void, Void>()
                    {
                        String response;

                        @Override
                        protected void onPreExecute()
                        {
                            super.onPreExecute();
                            CommonClass.show_PDialog(getActivity(),"Creating group..");
                        }

                        @Override
                        protected Void doInBackground(Void... voids)
                        {
                            response = ApisClass.getInstance(getActivity())
                                    .addGroup(addEditText.getText().toString());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid)
                        {
                            super.onPostExecute(aVoid);
                            // The dialog is dismissed before parsing so that it closes even when
                            // the response is null or is not valid JSON.
                            CommonClass.dialog.dismiss();
                            if (response != null)
                            {
                                try
                                {
                                    JSONObject obj = new JSONObject(response);
                                    // Only a reply that carries grpId counts as a created group;
                                    // any other reply just has its msg shown.
                                    if(obj.has("grpId"))
                                    {
                                        // The new group goes at the old size, which is also the
                                        // position reported to the adapter; for example, with 4
                                        // groups it is inserted at index 4.
                                        int size = list.size();
                                        // Saves the group locally as a PhonebookDto whose first
                                        // three fields are null and whose count is "0", matching
                                        // the "0" count given to the list entry.
                                        UserService.getUserServiceInstance(getActivity())
                                                .addContact(new PhonebookDto(null,null,null,
                                                        obj.getString("grpId"),obj.getString("grpName"),
                                                        "0"));
                                        list.add(size,
                                                new PhonebookGroupDto(obj.getString("grpId"),
                                                        obj.getString("grpName"),"0"));
                                        // With no adapter yet, the list was empty at the last
                                        // resume and the empty view is showing, so onResume is
                                        // called directly to reload the groups and build the
                                        // adapter.
                                        if(adapter!=null) adapter.notifyItemInserted(size);
                                        else onResume();
                                    }
                                    // If the reply has no msg key, getString throws a
                                    // JSONException, which is caught below, so no toast appears.
                                    CommonClass.showSuperToast(getActivity(),obj.getString("msg"));
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.execute();
                } else CommonClass.showSuperToast(getActivity(),"Internet Connection Required");
                // Returning true consumes the editor action whether or not a request was sent.
                return true;
            }
        });

        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Anchors the menu to the tapped overflow button.
                PopupMenu popup = new PopupMenu(getActivity(),v.findViewById(R.id.top_more_button));
                popup.getMenuInflater().inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {

                        // Items other than these two do nothing but are still reported as handled.
                        switch (item.getItemId())
                        {
                            case R.id.account:
                                startActivity(new Intent(getActivity(),AccountActivity.class));
                                break;
                            case R.id.intercom_help:
                                // Identifies the user to Intercom by the stored login name before
                                // opening the conversation list.
                                Intercom.client().registerIdentifiedUser(new Registration()
                                        .withUserId(Prefs.getName(getActivity())));
                                Intercom.client().displayConversationsList();
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });

        // User type "3" gets the summary-colored side strip; every other type gets the client
        // color.
        if(!Prefs.getUserType(getActivity()).equals("3")){
            view.findViewById(R.id.side_color).setBackgroundColor(getActivity().getResources().
                    getColor(R.color.client_color));
        }else{
            view.findViewById(R.id.side_color).setBackgroundColor(getActivity().getResources().
                    getColor(R.color.summary_color));
        }
        return view;
    }




    /**
     * Looks up the views, applies the Calibri font from assets to the title and styles the entry
     * field. It also starts list empty, so the add task has a list to append to before onResume
     * replaces it.
     */
    void initFrag(View view)
    {
        groupRecyclerView = (RecyclerView) view.findViewById(R.id.pb_group_list);
        newLayout = (LinearLayout) view.findViewById(R.id.new_entry_layout);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        empty = (TypefaceTextView) view.findViewById(android.R.id.empty);
        Typeface calibri = Typeface.createFromAsset(getActivity().getAssets(),"fonts/calibri.ttf");
        actionBarTitle.setTypeface(calibri);
        fab.setImageResource(R.drawable.ic_action_new);
        addEditText = (EditText)view.findViewById(R.id.new_group_ed);
        addEditText.setBackgroundResource(R.drawable.bottom_line_light);
        addEditText.setPadding(24,24,24,24);
        list = new ArrayList<>();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads from the local store on every resume, so groups changed while the fragment was
        // paused appear. The previous adapter is replaced by a new one built on the reloaded list.
        list = UserService.getUserServiceInstance(getActivity()).getAllGroups();
        // A null or empty result shows the empty view in place of the list.
        if(list != null && list.size() > 0)
        {
            empty.setVisibility(View.GONE);
            groupRecyclerView.setVisibility(View.VISIBLE);
            adapter = new PhonebookGroupAdapter(list, getActivity());
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                {
                    Intent intent = new Intent(getActivity(),ContactListActivity.class);
                    // Passes the tapped group's name, id and count to the contact list screen.
                    intent.putExtra("groupName",list.get(position).getGroupName());
                    intent.putExtra("groupId",list.get(position).getGroupId());
                    intent.putExtra("groupCount",list.get(position).getGroupCount());
                    getActivity().startActivity(intent);
                }
            });
            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id)
                {
                    //show alert to delete group...
                    View alertLayout = View.inflate(getActivity(), R.layout.delete_group_dialog, null);
                    // No builder buttons are set, so the custom layout's cancel and OK buttons
                    // dismiss the dialog themselves.
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setView(alertLayout);
                    TextView textView = (TextView)alertLayout.findViewById(android.R.id.text1);
                    textView.setText("Are you sure you want to delete "+list.get(position).getGroupName()+"?");
                    alertLayout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                        }
                    });
                    alertLayout.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                            if (CommonClass.isNetworkAvailable(getActivity()))
                            {
                                new AsyncTask<Void, Void, Void>()
                                {
                                    String response;

                                    @Override
                                    protected void onPreExecute()
                                    {
                                        super.onPreExecute();
                                        CommonClass.show_PDialog(getActivity(), "Deleting group..");
                                    }

                                    @Override
                                    protected Void doInBackground(Void... voids)
                                    {
                                        // Sends the id of the long-pressed group; position is the
                                        // value captured when the long press happened.
                                        response = ApisClass.getInstance(getActivity())
                                                .deleteGroup(list.get(position).getGroupId());
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid)
                                    {
                                        super.onPostExecute(aVoid);
                                        CommonClass.dialog.dismiss();
                                        if (response != null)
                                        {
                                            try
                                            {
                                                JSONObject obj = new JSONObject(response);
                                                // Only a msgType of "success" changes local data; a
                                                // failure reply still shows its msg.
                                                if(obj.getString("msgType").equals("success"))
                                                {
                                                    // Compares each entry's id with the id at position.
                                                    // On a match, it deletes that group from the local
                                                    // store, removes it from the list and notifies the
                                                    // adapter of that index.
                                                    for(int i=0; i < list.size(); i++)
                                                    {
                                                        if(list.get(position).getGroupId().equals(list.get(i).getGroupId()))
                                                        {
                                                            UserService.getUserServiceInstance(getActivity())
                                                                .deleteGroup(list.get(i).getGroupId());
                                                            list.remove(i);
                                                            adapter.notifyItemRemoved(i);
                                                        }
                                                    }
                                                }
                                                CommonClass.showSuperToast(getActivity(),obj.getString("msg"));
                                            } catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.execute();
                            } else CommonClass.showSuperToast(getActivity(),"Internet Connection Required");
                        }
                    });
                    alertDialog.show();
                    return true;
                }
            });
            groupRecyclerView.setAdapter(adapter);
            // Links the floating button to scrolling of the group list.
            fab.attachToRecyclerView(groupRecyclerView);
        }else
        {
            // With no groups, the empty view is shown and the list is hidden; the previous adapter
            // is left as it was.
            empty.setVisibility(View.VISIBLE);
            groupRecyclerView.setVisibility(View.GONE);
        }
    }
}
