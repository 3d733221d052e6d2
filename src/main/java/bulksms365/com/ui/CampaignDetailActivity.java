/*
 * Shows one campaign's sent and scheduled messages and lets the user write the next one. onCreate
 * reads the campaign, sender, route and recipient extras, themes and fills the header, and wires
 * the compose box. The box's watcher recomputes the credit count and saves a per-campaign draft
 * through Prefs. onResume reloads the draft and the message list from UserService each time, and
 * attaches tap and long-press handlers: a tap fetches or reuses a cached delivery report and
 * charts it, and a long press deletes a message, through the server first when it is scheduled.
 * Sending hands the text to PreviewMessageActivity, and an OK result clears the box and, through
 * the watcher, its draft.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.adapter.MessageAdapter;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.MessageDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailActivity extends AppCompatActivity {

    /**
     * Request code for the preview screen; onActivityResult compares against it so that only a
     * finished send clears the compose box.
     */
    public static int RESUTL_CODE_SEND_MESSAGE = 101;
    ObservableRecyclerView listView;
    TextView recipients, messageCount, empty, actionBarSubtitle, actionBarTitle;
    MessageAdapter messageAdapter;
    /**
     * numberList, groupIdList and groupNameList stay null when the launching intent omits them.
     * unicode is "0" for plain text and "1" once the switch is on; it picks the credit rule and is
     * forwarded to the preview screen.
     */
    String senderId, numberList = null, groupIdList = null, groupNameList = null, campaignName, message, unicode = "0",
            route;
    EditText messageET;
    Context context;
    Typeface calibri;
    ImageView sendNowButton;
    ArrayList<MessageDto> messageList;
    /**
     * Maps campaign name to unsaved text, written to Prefs on every edit and reloaded from Prefs
     * in each onResume.
     */
    HashMap<String, String> draftMap;
    LinearLayoutManager mLinearLayoutManager;
    RelativeLayout toolbar, topLayout;
    /**
     * True between onResume and onPause or onStop; a delivery report that arrives outside that
     * window is still cached, but its dialog is not shown.
     */
    boolean visible = false;

    private SwitchCompat mUnicodeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry a "route" extra because it is dereferenced here. "1" selects the
        // promotional theme and colours; any other value selects the transactional ones.
        route = getIntent().getStringExtra("route");
        if (route.equals("1")) {
            // setTheme runs before super.onCreate and setContentView so the inflated layout uses
            // the route's theme attributes.
            setTheme(R.style.SMSThemePromo);
        } else {
            setTheme(R.style.SMSThemeTrans);
        }
        super.onCreate(savedInstanceState);
        // Starts the Mint session that the logEvent calls in this class report to.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.layout_campaign);
        context = this;
        campaignName = getIntent().getStringExtra("campaignName");
        senderId = getIntent().getStringExtra("senderID");
        numberList = getIntent().getStringExtra("numberList");
        groupIdList = getIntent().getStringExtra("groupIdList");
        groupNameList = getIntent().getStringExtra("groupNameList");
        // init must follow setContentView, since it looks up views, and must precede everything
        // below, which uses the fields it sets.
        init();
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });
        empty.setText("");
        if (route.equals("1")) {
            toolbar.setBackgroundResource(R.color.sms_promo_color);
            empty.setTextColor(getResources().getColor(R.color.sms_promo_color));
        } else {
            toolbar.setBackgroundResource(R.color.sms_trans_color);
            empty.setTextColor(getResources().getColor(R.color.sms_trans_color));
        }
        actionBarTitle.setText(campaignName);
        actionBarSubtitle.setText(senderId);
        // Builds the recipients line from whichever lists were passed; groups "Staff" and numbers
        // "a,b" give "To: Staff, a,b".
        if (numberList != null && groupNameList != null) {
            recipients.setText("To: " + groupNameList + ", " + numberList);
        } else if (numberList == null) {
            recipients.setText("To: " + groupNameList);
        } else {
            recipients.setText("To: " + numberList);
        }
        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Plain text: up to 160 characters cost one credit. Beyond that the first 160
                // count as one credit and each further 153 or part adds one. For 161 characters: 1
                // + ceil(1/153) = 2; for 320: 1 + ceil(160/153) = 3. Past one part, the label
                // shows only the length, with no limit.
                if (unicode.equals("0")) {
                    if (s.length() <= 160) {
                        messageCount.setText("Credit 1| " + s.length() + "/160");
                    } else {
                        int smsCredits = 1 + (int) Math.ceil(((double) s.length() - 160) / 153);
                        messageCount.setText("Credit " + smsCredits + "| " + s.length() + " ");
                    }

                    // Runs after the count is set, so an empty box overrides it with zero credits.
                    // The send button is dimmed (alpha 50 of 255) and disabled, so an empty
                    // message can't be previewed.
                    if (s.length() == 0) {
                        messageCount.setText("Credit 0| 0/160");
                        sendNowButton.setAlpha(50);
                        sendNowButton.setEnabled(false);
                    } else {
                        sendNowButton.setAlpha(255);
                        sendNowButton.setEnabled(true);
                    }
                } else {
                    // Unicode text uses 70 characters for the first credit and 67 for each further
                    // part. For 71 characters: 1 + ceil(1/67) = 2; for 140: 1 + ceil(70/67) = 3.
                    if (s.length() <= 70) {
                        messageCount.setText("Credit 1| " + s.length() + "/70");
                    } else {
                        int smsCredits = 1 + (int) Math.ceil(((double) s.length() - 70) / 67);
                        messageCount.setText("Credit " + smsCredits + "| " + s.length() + " ");
                    }

                    if (s.length() == 0) {
                        messageCount.setText("Credit 0| 0/160");
                        sendNowButton.setAlpha(50);
                        sendNowButton.setEnabled(false);
                    } else {
                        sendNowButton.setAlpha(255);
                        sendNowButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the draft store in step with the box. Any text is saved under the campaign
                // name, and an empty box drops the entry, so clearing the box after a send also
                // discards the draft. Every keystroke writes the whole map through Prefs.
                if (s.length() > 0) {
                    draftMap.put(campaignName, s.toString());
                    Prefs.setMessageDraftList(context, draftMap);
                } else if (s.length() == 0) {
                    draftMap.remove(campaignName);
                    Prefs.setMessageDraftList(context, draftMap);
                }
            }
        });
        sendNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Campaign Detail Sent Button Click");
                // Reads the text at click time. The preview screen gets it along with the same
                // campaign, sender, route, recipient and unicode values this screen was opened
                // with, and its result comes back in onActivityResult.
                message = messageET.getText().toString();
                Intent intent = new Intent(CampaignDetailActivity.this, PreviewMessageActivity.class);
                intent.putExtra("campaignName", campaignName);
                intent.putExtra("senderID", senderId);
                intent.putExtra("route", route);
                intent.putExtra("message", message);
                intent.putExtra("numberList", numberList);
                intent.putExtra("groupIdList", groupIdList);
                intent.putExtra("groupNameList", groupNameList);
                intent.putExtra("unicode", unicode);
                startActivityForResult(intent, RESUTL_CODE_SEND_MESSAGE);
            }
        });

        mUnicodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the flag and label change here; the credit count keeps its old rule until
                // the text is next edited or the screen resumes.
                if (b) {
                    unicode = "1";
                    compoundButton.setText("Unicode");
                } else {
                    unicode = "0";
                    compoundButton.setText("English");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set first so that a report fetched while the screen is in front may show its dialog.
        visible = true;
        // The button starts disabled on each resume. It is re-enabled below only when a saved
        // draft exists, or later by the text watcher.
        sendNowButton.setAlpha(50);
        sendNowButton.setEnabled(false);
        // Drafts are reloaded each time the screen returns. A null store becomes an empty map so
        // the lookups here and the watcher's later put and remove calls have a map to work on.
        draftMap = Prefs.getMessageDraftList(context);
        if (draftMap == null) {
            draftMap = new HashMap<>();
        }
        if (draftMap.size() > 0 && draftMap.containsKey(campaignName)) {
            // Setting the text fires the watcher, which recounts and saves the same draft back;
            // the cursor then moves to the end. The count below applies the watcher's credit rules
            // to the restored text.
            messageET.setText(draftMap.get(campaignName));
            messageET.setSelection(draftMap.get(campaignName).length());
            if (unicode.equals("0")) {
                if (draftMap.get(campaignName).length() <= 160) {
                    messageCount.setText("Credit 1| " + draftMap.get(campaignName).length() + "/160");
                } else {
                    int smsCredits = 1 + (int) Math.ceil(((double) draftMap.get(campaignName).length() - 160) / 153);
                    messageCount.setText("Credit " + smsCredits + "| " + draftMap.get(campaignName).length() + " ");
                }
            } else {
                if (draftMap.get(campaignName).length() <= 70) {
                    messageCount.setText("Credit 1| " + draftMap.get(campaignName).length() + "/70");
                } else {
                    int smsCredits = 1 + (int) Math.ceil(((double) draftMap.get(campaignName).length() - 70) / 67);
                    messageCount.setText("Credit " + smsCredits + "| " + draftMap.get(campaignName).length() + " ");
                }
            }

            sendNowButton.setAlpha(255);
            sendNowButton.setEnabled(true);
        }
        // On every resume the list is re-read from UserService, and a new adapter and new
        // listeners are attached, so deletions and newly sent messages appear. The view then
        // scrolls to the last item.
        messageList = UserService.getUserServiceInstance(context).getAllCampaignMessages(campaignName);
        if (messageList != null && messageList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            messageAdapter = new MessageAdapter(messageList, this);
            listView.setAdapter(messageAdapter);
            mLinearLayoutManager.scrollToPosition(messageList.size() - 1);
            // A tap decides whether a server report is worth fetching. fetchDeliveryReport starts
            // true and each check below can only clear it, so any single reason to skip wins.
            messageAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Mint.logEvent("Delivery Report Click", MintLogLevel.Error, messageList.get(position).getRequest_id_(), messageList.get(position).getCampaign_name());
                    boolean fetchDeliveryReport = true;
                    // For a message sent at once, the time since sending is formatted at minute
                    // resolution. When that text mentions minutes and its first word parses below
                    // 1 (for example "0 minutes ago" splits to "0"), the report is treated as not
                    // ready yet.
                    if (messageList.get(position).getSchedule_time() == null) {
                        CharSequence time = DateUtils.getRelativeTimeSpanString(Long.valueOf(messageList.get(position).getTime()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                        if (String.valueOf(time).contains("minute")) {
                            if (Integer.parseInt(String.valueOf(time).split(" ")[0]) < 1) {
                                CommonClass.showSuperToast(context, "Preparing..");
                                fetchDeliveryReport = false;
                            }
                        }
                    } else {
                        // For a scheduled message, the schedule time is converted to milliseconds
                        // by CommonClass.formatDateTime; if it still lies in the future, there is
                        // nothing to report.
                        if (CommonClass.formatDateTime(messageList.get(position).getSchedule_time()) > System.currentTimeMillis()) {
                            CommonClass.showSuperToast(context, "Message scheduled for later");
                            fetchDeliveryReport = false;
                        }
                    }
                    // A report cached in Prefs under this request id by an earlier fetch can also
                    // stop the fetch. A complete "Delivered" count or a stored "failedApi" reason
                    // is shown as a toast instead.
                    HashMap<String, String> report = new HashMap<>();
                    if (Prefs.getDeliveryReport(context).get(messageList.get(position).getRequest_id_()) != null) {
                        report = Prefs.getDeliveryReport(context).get(messageList.get(position).getRequest_id_());
                    }
                    // Only a "Delivered" count that works out to 100 percent stops the fetch;
                    // otherwise a fresh report is requested.
                    if (report != null && report.size() > 0) {
                        if (report.containsKey("Delivered")) {
                            int delivered = Integer.parseInt(report.get("Delivered"));
                            int total = Integer.parseInt(report.get("total"));
                            int percentage = delivered / total * 100;
                            if (percentage == 100) {
                                CommonClass.showSuperToast(context, "All messages delivered");
                                fetchDeliveryReport = false;
                            }
                        } else if (report.containsKey("failedApi")) {
                            CommonClass.showSuperToast(context, "Api Failed: " + report.get("failedApi"));
                            fetchDeliveryReport = false;
                        }
                    }
                    if (fetchDeliveryReport) {
                        // The report is fetched off the main thread. onPreExecute and
                        // onPostExecute run on the main thread, where the progress dialog and the
                        // chart are handled.
                        new AsyncTask<Void, Void, Void>() {
                            String response = null;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                CommonClass.show_PDialog(context, "Please wait..");
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // position is final, so this background call reads the request id
                                // of the tapped row.
                                response = ApisClass.getInstance(context).getMessageReport(messageList.get(position).getRequest_id_());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The progress dialog is closed first, whatever the outcome.
                                CommonClass.dialog.dismiss();
                                if (response != null) {
                                    try {
                                        JSONObject res = new JSONObject(response);
                                        // A "failedApi" answer stores only its reason under this
                                        // request id, so later taps toast it without fetching
                                        // again; no dialog is shown.
                                        if (res.has("failedApi")) {
                                            HashMap<String, HashMap<String, String>> reportHasMap = Prefs.getDeliveryReport(context);
                                            HashMap<String, String> respond = new HashMap<>();
                                            respond.put("failedApi", res.getJSONObject("failedApi").getString("reason"));
                                            reportHasMap.put(messageList.get(position).getRequest_id_(), respond);
                                            Prefs.setDeliveryReport(context, reportHasMap);

                                        } else {
                                            // Any other answer is read as a map of status names to
                                            // counts. Each pair is cached as strings under the
                                            // request id and charted in the summary dialog.
                                            final Dialog m_progressD = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                            m_progressD.setContentView(R.layout.message_summary_popup);
                                            m_progressD.setTitle("Summary");
                                            HashMap<String, HashMap<String, String>> reportHasMap = Prefs.getDeliveryReport(context);
                                            PieChart mPieChart = (PieChart) m_progressD.findViewById(R.id.piechart);
                                            // Every key's integer value is cached. A non-integer
                                            // value throws JSONException, which abandons both the
                                            // chart and the cache update. Keys are matched to
                                            // slices by lowercase substring; a "report pending"
                                            // key gets only its own slice, not the "pending" one.
                                            Iterator<String> iterator = res.keys();
                                            HashMap<String, String> respond = new HashMap<>();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                int value = res.getInt(key);
                                                respond.put(key, String.valueOf(value));
                                                if (key.toLowerCase().contains("delivered")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#27ae60")));
                                                }
                                                if (key.toLowerCase().contains("ndnc")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#16a085")));
                                                }
                                                if (key.toLowerCase().contains("failed")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#e74c3c")));
                                                }
                                                if (key.toLowerCase().contains("pending") && !key.toLowerCase().contains("report pending")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#34495e")));
                                                }
                                                if (key.toLowerCase().contains("report pending")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#8e44ad")));
                                                }
                                                if (key.toLowerCase().contains("blocked")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#f39c12")));
                                                }
                                                if (key.toLowerCase().contains("rejected")) {
                                                    mPieChart.addPieSlice(new PieModel(key, value, Color.parseColor("#7f8c8d")));
                                                }
                                            }
                                            reportHasMap.put(messageList.get(position).getRequest_id_(), respond);
                                            Prefs.setDeliveryReport(context, reportHasMap);
                                            // Dismissing the summary reruns onResume, which
                                            // rebuilds the list and its adapter.
                                            m_progressD.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    onResume();
                                                }
                                            });
                                            // The dialog is built even when the activity is not in
                                            // front, but it is shown only while visible is true;
                                            // the cache is updated either way.
                                            if (visible) {
                                                m_progressD.show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Malformed JSON or a non-integer count ends here with a
                                        // toast, and nothing from this response is cached.
                                        CommonClass.showSuperToast(context, "Report could not be read");
                                    }
                                } else {
                                    // A null response from getMessageReport is reported as a
                                    // connectivity error.
                                    CommonClass.showSuperToast(context, "Connectivity error..");
                                }
                            }
                        }.execute();
                    }
                }
            });
            // A long press deletes a message after confirmation and always consumes the event.
            // Scheduled messages are cancelled on the server first; all others are removed only
            // from local storage.
            messageAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                    if (messageList.get(i).getSchedule_time() != null) {
                        // Without a network, no dialog appears and nothing is deleted, though the
                        // press is still consumed.
                        if (CommonClass.isNetworkAvailable(context))
                            new AlertDialog.Builder(context)
                                    .setMessage("Are you sure you want to delete this scheduled SMS?")
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            new AsyncTask<Void, Void, Void>() {

                                                String response = null;

                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    CommonClass.show_PDialog(context, "Deleting..");
                                                }

                                                @Override
                                                protected Void doInBackground(Void... voids) {
                                                    // i is final, so the background call uses the
                                                    // pressed row's request id.
                                                    response = ApisClass.getInstance(context).deleteScheduledMessage(messageList.get(i).getRequest_id_());
                                                    Log.d("", "Delete: " + response);
                                                    return null;
                                                }

                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);
                                                    CommonClass.dialog.dismiss();
                                                    if (response != null) {
                                                        try {
                                                            JSONObject res = new JSONObject(response);
                                                            // The local copy is removed only when the server
                                                            // answers msgType "success". Otherwise the list is
                                                            // left as it was and the failure is shown.
                                                            if (res.has("msgType") && res.getString("msgType").equals("success")) {
                                                                // The row is removed from storage, from messageList
                                                                // and from the adapter at the same index i, so the
                                                                // list and the view stay aligned. The return skips
                                                                // the failure toast below.
                                                                UserService.getUserServiceInstance(context).deleteMessage(messageList.get(i).getRequest_id_());
                                                                CommonClass.showSuperToast(context, "Message Deleted");
                                                                messageList.remove(i);
                                                                messageAdapter.notifyItemRemoved(i);
                                                                return;
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Reached on a null response, unparsable JSON, or a
                                                    // msgType other than "success".
                                                    CommonClass.showSuperToast(context, "Message could not be deleted");
                                                }
                                            }.execute();
                                        }
                                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            }).show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setMessage("Are you sure you want to delete this SMS?")
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        // A local delete needs no server call. Storage, list and
                                        // adapter are updated in the same order as on the
                                        // scheduled path.
                                        UserService.getUserServiceInstance(context).deleteMessage(messageList.get(i).getRequest_id_());
                                        CommonClass.showSuperToast(context, "Message Deleted");
                                        messageList.remove(i);
                                        messageAdapter.notifyItemRemoved(i);
                                    }
                                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        }).show();
                    }
                    return true;

                }
            });
            // Shows or hides the top layout when a drag ends, depending on its direction; only the
            // up/cancel callback does anything.
            listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
                @Override
                public void onScrollChanged(int scrollY, boolean b, boolean b2) {
                }

                @Override
                public void onDownMotionEvent() {
                }

                @Override
                public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                    if (scrollState == ScrollState.UP) {
                        // The animation is attached before the visibility change so it plays as
                        // the layout changes; slide_down is used for showing and slide_back_up for
                        // hiding.
                        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                        topLayout.setAnimation(slideUp);
                        topLayout.setVisibility(View.VISIBLE);
                    } else if (scrollState == ScrollState.DOWN) {
                        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
                        topLayout.setAnimation(slideDown);
                        topLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // With no stored messages, the list is hidden and the empty view is shown; no item
            // listeners are attached in this case.
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // visible is cleared in both onStop and onPause so a report that arrives after the screen
        // leaves the foreground does not open its dialog.
        visible = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    /**
     * Looks up every view and applies the Calibri font from assets. It starts the send button
     * dimmed and disabled, with empty draft and message containers that onResume later replaces.
     * Called once from onCreate, after setContentView.
     */
    void init() {
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        draftMap = new HashMap<>();
        mUnicodeSwitch = (SwitchCompat) findViewById(R.id.unicode);
        listView = (ObservableRecyclerView) findViewById(R.id.message_list);
        // Kept in a field because onResume scrolls through it to the last message.
        mLinearLayoutManager = new LinearLayoutManager(context);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        messageCount = (TextView) findViewById(R.id.message_count);
        recipients = (TextView) findViewById(R.id.groups_name);
        messageET = (EditText) findViewById(R.id.message);
        actionBarSubtitle = (TextView) findViewById(R.id.action_bar_subtitle);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        empty = (TextView) findViewById(android.R.id.empty);
        sendNowButton = (ImageView) findViewById(R.id.send_now_button);
        messageList = new ArrayList<>();
        messageCount.setTypeface(calibri);
        messageET.setTypeface(calibri);
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        recipients.setTypeface(calibri);
        empty.setTypeface(calibri);
        sendNowButton.setAlpha(50);
        sendNowButton.setEnabled(false);
        listView.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult: " + requestCode + "----" + resultCode + "-----" + data);
        // Only an OK result from the preview request clears the box; the watcher then removes this
        // campaign's draft and disables the send button. Any other result keeps the text for
        // further editing.
        if (resultCode == RESULT_OK && requestCode == RESUTL_CODE_SEND_MESSAGE) {
            messageET.setText("");
        }
    }
}
