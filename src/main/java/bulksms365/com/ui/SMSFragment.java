/*
 * Shows the user's stored SMS campaigns as a list, with a way to open, delete or create one.
 * onCreateView inflates the layout, binds its views through initFrag and wires the overflow menu
 * to the account screen or the Intercom help conversations. Each onResume reloads the campaigns
 * from UserService and sorts them by last message time. It then either builds a fresh
 * CampaignAdapter with tap-to-open and long-press-to-delete handlers, or shows the empty text and
 * arrow. A confirmed delete calls onResume again, so the same load-sort-bind path redraws the
 * screen.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bulksms365.com.R;
import bulksms365.com.adapter.CampaignAdapter;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.CampaignDto;
import bulksms365.com.userService.UserService;

import com.melnykov.fab.FloatingActionButton;
import com.splunk.mint.Mint;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SMSFragment extends Fragment {

    RecyclerView campaignReyclerView;
    CampaignAdapter adapter;
    /**
     * Replaced on every onResume; initFrag starts it as an empty list so it is not null before the
     * first load.
     */
    ArrayList<CampaignDto> campaignList;
    FloatingActionButton fab;
    TextView actionBarTitle;
    TextView empty;
    ImageView emptyArrow;

    /**
     * Attaches an empty Bundle, so getArguments returns a Bundle even though this class reads no
     * arguments.
     */
    public static SMSFragment newInstance() {
        SMSFragment fragment = new SMSFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs on every view creation, before inflation, starting the Mint session that the later
        // Mint.logEvent call in the click handler reports into.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View view = inflater.inflate(R.layout.sms_fragment, container, false);

        // Must run before onResume, which dereferences the views and fields set here; the
        // lifecycle guarantees that because onCreateView comes first.
        initFrag(view);

        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the button itself, and findViewById on a view also matches the view's own
                // id, so the popup is anchored to the tapped button.
                PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.top_more_button));
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.account:
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                break;
                            case R.id.intercom_help:
                                // Registers the user under the name stored in Prefs each time help
                                // is chosen, before opening the conversation list.
                                Intercom.client().registerIdentifiedUser(new Registration().withUserId(Prefs.getName(getActivity())));
                                Intercom.client().displayConversationsList();
                                break;
                        }

                        // Returns true for every item, including ids neither case matches, so the
                        // popup always reports the click as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queried again on each resume so campaigns created in CampaignNewActivity or deleted
        // below appear without restarting the fragment; a null or empty result selects the empty
        // state.
        campaignList = UserService.getUserServiceInstance(getActivity()).getAllCampaignDetails();

        if (campaignList != null && campaignList.size() > 0) {
            campaignReyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            emptyArrow.setVisibility(View.GONE);

            // Newest campaigns first; missing times are treated as "0"
            Collections.sort(campaignList, new Comparator<CampaignDto>() {
                @Override
                public int compare(CampaignDto lhs, CampaignDto rhs) {
                    // Writes "0" back into the DTO itself, so after sorting the stored objects no
                    // longer hold null times.
                    if(lhs.getLastMessageTime() == null){
                        lhs.setLastMessageTime("0");
                    }

                    if(rhs.getLastMessageTime() == null){
                        rhs.setLastMessageTime("0");
                    }
                    // rhs is compared to lhs, which reverses the order: for lhs "19" and rhs "20"
                    // the result is positive, so "19" goes after "20". The comparison is on
                    // strings, ignoring case, not on numbers.
                    return rhs.getLastMessageTime().compareToIgnoreCase(lhs.getLastMessageTime());
                }
            });

            // A new adapter is made on each resume and receives the freshly sorted list, so its
            // row positions match that list.
            adapter = new CampaignAdapter(campaignList, getActivity());

            // The field campaignList is reassigned on every onResume, so the click listener reads
            // the list it was built with, while the long-click listener reads the field at the
            // moment it is touched.
            final ArrayList<CampaignDto> finalCampaignList = campaignList;
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Mint.logEvent("Campaign click");
                    Intent intent = new Intent(getActivity(), CampaignDetailActivity.class);
                    // Reads the captured list, the same one handed to this adapter, so position
                    // picks the row that was tapped.
                    intent.putExtra("campaignName", finalCampaignList.get(position).getName());
                    intent.putExtra("senderID", finalCampaignList.get(position).getSenderId());
                    intent.putExtra("route", finalCampaignList.get(position).getRoute());
                    intent.putExtra("numberList", finalCampaignList.get(position).getNumberList());
                    intent.putExtra("groupIdList", finalCampaignList.get(position).getGroupIdList());
                    intent.putExtra("groupNameList", finalCampaignList.get(position).getGroupNameList());
                    getActivity().startActivity(intent);
                }
            });

            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    View promptsView = View.inflate(getActivity(), R.layout.delete_campaign_dialog, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                    alertDialog.setView(promptsView);

                    TextView title = (TextView) promptsView.findViewById(android.R.id.text1);
                    TextView subtitle = (TextView) promptsView.findViewById(android.R.id.text2);

                    Button okButton = (Button) promptsView.findViewById(R.id.ok_button);
                    // Route "1" gets the promo button style; any other route gets the trans style.
                    if (campaignList.get(position).getRoute().equals("1"))
                        okButton.setBackgroundResource(R.drawable.promo_add_selector);
                    else
                        okButton.setBackgroundResource(R.drawable.trans_add_selector);

                    title.setText("Delete campaign " + campaignList.get(position).getName() + "?");
                    subtitle.setText("All your campaign details will be deleted.");
                    promptsView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the dialog closes, the campaign is deleted by name through the
                            // same UserService used for loading.
                            alertDialog.dismiss();

                            UserService.getUserServiceInstance(getActivity()).deleteCampaign(campaignList.get(position).getName());
                            Toast.makeText(getActivity(), "Campaign Deleted", Toast.LENGTH_SHORT).show();

                            // Repeats the load, sort and bind steps, so the deleted row disappears
                            // or the empty state appears if it was the last campaign.
                            onResume();
                        }
                    });

                    alertDialog.show();
                    return true;
                }
            });

            campaignReyclerView.setAdapter(adapter);
        } else {
            campaignReyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            emptyArrow.setVisibility(View.VISIBLE);
        }

        // Runs in both branches, so the create button is wired even when the list is empty; its
        // listener is set again on every resume.
        fab.attachToRecyclerView(campaignReyclerView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NO_ANIMATION opens the new-campaign screen without a transition.
                getActivity().startActivity(new Intent(getActivity(), CampaignNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        });
    }

    /**
     * Finds the views used later, applies the bundled Calibri font to the title and empty text,
     * and gives the RecyclerView a vertical LinearLayoutManager. A RecyclerView cannot lay out
     * rows without a layout manager.
     */
    void initFrag(View view) {
        campaignReyclerView = (RecyclerView) view.findViewById(R.id.campaign_list);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        empty = (TextView) view.findViewById(android.R.id.empty);
        emptyArrow = (ImageView) view.findViewById(R.id.empty_arrow);

        // Loaded from assets on each call, which happens once per view creation.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(face);
        empty.setTypeface(face);

        campaignReyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        campaignList = new ArrayList<>();
    }
}
