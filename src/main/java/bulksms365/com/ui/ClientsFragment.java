/*
 * Shows the user's clients in a list that is reloaded from UserService on every resume, with four
 * orderings chosen from a bottom bar (A to Z, recent sign-ups, last login, balance), a text
 * search, and tap or long-press actions per client. onResume fills mList and creates a fresh
 * adapter, then calls showFilterClients with the restored tab; showFilterClients sorts mList in
 * place and hands a list to the adapter, so it must run only after onResume has set the adapter.
 * onPause saves the selected tab index and the next onResume restores it. Each tab tap also flips
 * the list between normal and reversed layout.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.adapter.ClientListAdapter;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.userService.UserService;
import bulksms365.com.view.BottomNavigationViewEx;

import com.melnykov.fab.FloatingActionButton;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment that owns the client list screen; its state lives in the fields below and is rebuilt
 * mostly in onResume rather than onCreateView.
 */
public class ClientsFragment extends Fragment
{
    FloatingActionButton fab;
    RecyclerView clientList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Full client list as loaded in onResume; showFilterClients sorts it in place, and the search
     * always filters this list.
     */
    ArrayList<ClientListDto> mList;
    ClientListAdapter clientListAdapter;
    /**
     * Toggle read by changeListOrder for every tab, not only A to Z: false means the next tab tap
     * gives normal order, true means it gives reversed order.
     */
    Boolean aToZRev = false;
    Boolean latesZRev = false;
    Boolean lastLoginRev = false;
    Boolean balanceRev = false;

    BottomNavigationViewEx clientNavigationBar;

    /**
     * Tab index saved in onPause; -1 means no pause has happened yet, so onResume falls back to
     * the first tab.
     */
    int lastTabBeforePause = -1;
    TextView empty;

    SearchView searchViewClient;
    TextView actionBarTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Starts a Mint logging session each time the view is created; the later Mint.logEvent
        // calls rely on it.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.client_fragment, container, false);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");

        actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        clientList = (RecyclerView) view.findViewById(R.id.client_list);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        empty = (TextView) view.findViewById(R.id.empty);

        clientNavigationBar = (BottomNavigationViewEx) view.findViewById(R.id.navigation_client);
        // The bar shows text labels only, with icons and all shifting animations turned off so the
        // tabs keep a fixed width.
        clientNavigationBar.setIconVisibility(false);
        clientNavigationBar.enableAnimation(false);
        clientNavigationBar.enableShiftingMode(false);
        clientNavigationBar.enableItemShiftingMode(false);
        clientNavigationBar.setTextVisibility(true);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        clientList.setLayoutManager(linearLayoutManager);
        clientList.setItemAnimator(new DefaultItemAnimator());

        // Empty placeholder until onResume loads the real list, so a search typed before then
        // matches nothing.
        mList = new ArrayList<>();

        actionBarTitle.setTypeface(tf);

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent addClient = new Intent(getActivity(),AddClientActivity.class);
                startActivity(addClient);
            }
        });

        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu is anchored to the tapped button itself, because v is that button and
                // findViewById also returns the view it is called on.
                PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.top_more_button));
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.account:
                                Intent intent = new Intent(getActivity(), AccountActivity.class);
                                startActivity(intent);
                                break;

                            case R.id.intercom_help:
                                // The Intercom user is identified by the name stored in Prefs
                                // before the conversation list is opened; this repeats on every
                                // tap of the help item.
                                Registration intercomRegistration = new Registration().withUserId(Prefs.getName(getActivity()));
                                Intercom.client().registerIdentifiedUser(intercomRegistration);
                                Intercom.client().displayConversationsList();
                                break;

                            default:
                                break;
                        }

                        // Returns true for every item, including ones not matched above, so the
                        // popup always treats the click as handled.
                        return true;
                    }

                });
                popup.show();
            }
        });

        clientList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, such as the start of a drag, closes the keyboard so the
                // search box does not cover the list.
                hideKeyPad();
            }
        });

        searchViewClient = (SearchView) view.findViewById(R.id.search_client);
        searchViewClient.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Returning false leaves submit to the SearchView's default handling; results
                // already update as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                // Filters mList in its current sort order, not the list the tab is showing, so a
                // search on the recent sign-ups tab can match clients outside that tab.
                ArrayList<ClientListDto> lst = ClientsFragment.this.filter(mList, s);
                if(lst != null && clientListAdapter != null)
                {
                    clientListAdapter.setFilter(lst);
                }
                return true;
            }
        });

        clientNavigationBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                // Each branch compares the bar's current item with its own index (0 A to Z, 1
                // latest, 2 last login, 3 balance) and rebuilds the list only when they differ;
                // changeListOrder runs on every tap, so tapping the same tab again flips the
                // order.
                switch (item.getItemId())
                {
                    case R.id.tab_az:
                        if (clientNavigationBar.getCurrentItem() != 0)
                        {
                            showFilterClients(0);
                        }
                        changeListOrder();
                        break;
                    case R.id.tab_balance:
                        if (clientNavigationBar.getCurrentItem() != 3)
                        {
                            showFilterClients(3);
                        }
                        changeListOrder();
                        break;
                    case R.id.tab_last_login:
                        if (clientNavigationBar.getCurrentItem() != 2)
                        {
                            showFilterClients(2);
                        }
                        changeListOrder();
                        break;
                    case R.id.tab_latest:
                        if (clientNavigationBar.getCurrentItem() != 1)
                        {
                            showFilterClients(1);
                        }
                        changeListOrder();
                        break;
                }
                return true;
            }
        });
        return view;
    }

    /*
    * Filters the clients whose name, mobile number or user name contains the search query
    * */
    private ArrayList<ClientListDto> filter(ArrayList<ClientListDto> models, String query) {

        // Matching is case-insensitive because both the query and the joined text are lowercased.
        query = query.toLowerCase();

        final ArrayList<ClientListDto> filteredModelList = new ArrayList<>();
        for (ClientListDto model : models) {
            // The four fields are joined with spaces, so a query such as "ann lee" matches first
            // name "Ann" with last name "Lee", and an empty query matches every client.
            final String text = (model.getFirstName()).toLowerCase() + " " + (model.getLastName()).toLowerCase() + " " + (model.getMobileNumber()).toLowerCase() + " " + (model.getUserName()).toLowerCase();

            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves the tab before the fragment leaves the screen so onResume can show the same
        // ordering again.
        lastTabBeforePause = clientNavigationBar.getCurrentItem();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The list is fetched again on every resume, so clients added in AddClientActivity show up
        // on return.
        mList = UserService.getUserServiceInstance(getActivity()).getAllClientList();

        if(mList != null && mList.size() > 0)
        {
            // A new adapter starting empty is attached on each resume; showFilterClients below
            // fills it, and the listeners are bound to this instance.
            clientListAdapter = new ClientListAdapter(new ArrayList<ClientListDto>(),getActivity());
            clientList.setAdapter(clientListAdapter);
            // Search is hidden when there are fewer than 10 clients, for example 9 clients gives
            // no search box.
            if(mList.size() < 10)
            {
                searchViewClient.setVisibility(View.GONE);
            }

            if(lastTabBeforePause == -1)
            {
                clientNavigationBar.setCurrentItem(0);
                showFilterClients(0);
            }
            else
            {
                clientNavigationBar.setCurrentItem(lastTabBeforePause);
                showFilterClients(lastTabBeforePause);
            }

            clientListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {

                    // The adapter position i selects the client; the same item supplies the log
                    // event and every extra below.
                    Mint.logEvent("Opening Client",MintLogLevel.Info,clientListAdapter.getItem(i).getUserName(), clientListAdapter.getItem(i).getUserId());
                    Intent clientDetail = new Intent(getActivity(),ClientDetailActivity.class);
                    // clientName and clientUsername both carry the user name, and clientValidity
                    // and validity both carry the expiry.
                    clientDetail.putExtra("clientName",clientListAdapter.getItem(i).getUserName());
                    clientDetail.putExtra("clientId",clientListAdapter.getItem(i).getUserId());
                    clientDetail.putExtra("clientUsername",clientListAdapter.getItem(i).getUserName());
                    clientDetail.putExtra("clientValidity",clientListAdapter.getItem(i).getExpiry());
                    clientDetail.putExtra("validity",clientListAdapter.getItem(i).getExpiry());
                    startActivity(clientDetail);
                }
            });

            clientListAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    // final so the dialog's click handlers can read the client after this method
                    // returns.
                    final ClientListDto client = clientListAdapter.getItem(position);
                    View titleView = View.inflate(getActivity(), R.layout.client_contact_dialog, null);
                    final AlertDialog builderSingle = new AlertDialog.Builder(getActivity()).create();
                    builderSingle.setView(titleView);

                    TextView title = (TextView) titleView.findViewById(R.id.dialog_title);
                    TextView call = (TextView) titleView.findViewById(android.R.id.text1);
                    TextView message = (TextView) titleView.findViewById(android.R.id.text2);

                    title.setText(client.getFirstName() + " " + client.getLastName());
                    call.setText("Call +" + client.getMobileNumber());
                    message.setText("Message +" + client.getMobileNumber());

                    titleView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builderSingle.dismiss();
                        }
                    });

                    call.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Mint.logEvent("Calling Client");
                            builderSingle.dismiss();
                            // The plus sign is added here, so the stored mobile number must not
                            // already start with one; ACTION_CALL dials at once instead of opening
                            // the dialer.
                            String uri = "tel:+" + client.getMobileNumber();
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        }
                    });

                    message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Mint.logEvent("Message Client");
                            builderSingle.dismiss();
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.fromParts("sms", client.getMobileNumber(), null));
                            startActivity(smsIntent);

                        }
                    });
                    builderSingle.show();
                    return true;
                }
            });
        }
        else
        {
            // No clients loaded: the list is hidden and the empty message shown, and no adapter or
            // listeners are set up.
            clientList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    private void showFilterClients(int filter)
    {
        ArrayList<ClientListDto> list = new ArrayList<>();

        // Guards against a null or empty list before the sorts below, which would otherwise work
        // on nothing.
        if(mList == null || mList.size() <= 0)
        {
            empty.setVisibility(View.VISIBLE);
            clientList.setVisibility(View.GONE);
            return;
        }

        clientList.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);

        // Every tab starts from a case-insensitive first-name sort; Collections.sort is stable, so
        // clients tied under a later sort stay alphabetical.
        Collections.sort(mList, new Comparator<ClientListDto>()
        {
            @Override
            public int compare(ClientListDto lhs, ClientListDto rhs)
            {
                return lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
            }
        });

        if(filter == 0)
        {
            clientListAdapter.setClientList(mList);
        }
        else
        {
            if(filter == 1)
            {
                // Each client's days since sign-up come from its date parsed as year-month-day
                // hours:minutes:seconds; for example a date 3 days ago gives "3" and is kept,
                // while 20 days ago is dropped by the 15-day limit.
                for (ClientListDto clientListDto : mList)
                {
                    DateTime toDate = DateTime.now();
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                    DateTime date = formatter.parseDateTime(clientListDto.getDate());

                    Days days = Days.daysBetween(date, toDate);
                    // The day count is stored on the client itself, where the sort below reads it
                    // back.
                    clientListDto.setNoDaysFromSignUp(String.valueOf(days.getDays()));

                    if(days.getDays() <= 15)
                    {
                        list.add(clientListDto);
                    }
                }

                // If nobody signed up in the last 15 days the empty message is shown and the
                // adapter keeps its previous list.
                if(list.size() == 0)
                {
                    empty.setVisibility(View.VISIBLE);
                    clientList.setVisibility(View.GONE);
                    return;
                }
                else
                {
                    Collections.sort(list, new Comparator<ClientListDto>()
                    {
                        @Override
                        public int compare(ClientListDto lhs, ClientListDto rhs)
                        {
                            // day counts are stored as text, compare them as numbers
                            Integer x = Integer.valueOf(lhs.getNoDaysFromSignUp());
                            // Ascending order puts the newest sign-ups first, for example 1 day
                            // before 12 days.
                            Integer y = Integer.valueOf(rhs.getNoDaysFromSignUp());
                            return x.compareTo(y);
                        }
                    });
                }

                clientListAdapter.setClientList(list);
            }
            else if(filter == 2)
            {
                try
                {
                    Collections.sort(mList, new Comparator<ClientListDto>()
                    {
                        @Override
                        public int compare(ClientListDto lhs, ClientListDto rhs)
                        {
                            // Clients that never logged in come first; the rest are ordered by
                            // plain string comparison of their last-login text, not by parsed
                            // dates.
                            if(lhs.getLastLogin().equals("Never logged in"))
                            {
                                if(rhs.getLastLogin().equals("Never logged in"))
                                {
                                    return 0;
                                }
                                else
                                {
                                    return -1;
                                }
                            }
                            else
                            {
                                if(rhs.getLastLogin().equals("Never logged in"))
                                {
                                    return 1;
                                }

                                String x = lhs.getLastLogin();
                                String y = rhs.getLastLogin();
                                return x.compareTo(y);
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    // A failure in the sort is only printed, and the list is still passed to the
                    // adapter below.
                    ex.printStackTrace();
                }

                clientListAdapter.setFilter(mList);
            }
            else if(filter == 3)
            {
                Collections.sort(mList, new Comparator<ClientListDto>()
                {
                    @Override
                    public int compare(ClientListDto lhs, ClientListDto rhs)
                    {
                        // Balances are parsed as whole numbers and y - x sorts highest first, for
                        // example 200 comes before 50.
                        int x = Integer.valueOf(lhs.getTransBalance());
                        int y = Integer.valueOf(rhs.getTransBalance());
                        return y - x;
                    }
                });
                clientListAdapter.setFilter(mList);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // Only the case of becoming hidden while still visible does anything; both kinds of
        // becoming visible return early.
        if (visible && isVisible())
        {
            return;
        }
        if (visible)
        {
            return;
        }
        if (!visible && isVisible())
        {
            hideKeyPad();
        }
    }

    /**
     * Flips between reversed and normal layout on each call; reverse layout together with
     * stack-from-end shows the adapter's order upside down. Starting from false, the first tap
     * gives normal order and the second gives reversed order.
     */
    private void changeListOrder()
    {
        if(aToZRev)
        {
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            aToZRev = false;
        }
        else
        {
            aToZRev = true;
            linearLayoutManager.setReverseLayout(false);
            linearLayoutManager.setStackFromEnd(false);
        }
    }

    private void hideKeyPad()
    {
        // Uses the focused view's window token; when nothing has focus there is no keyboard to
        // close, so nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
