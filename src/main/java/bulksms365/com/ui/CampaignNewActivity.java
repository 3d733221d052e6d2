/*
 * Builds a new SMS campaign. The user picks a promotional or transactional route, names the
 * campaign, sets a sender id and adds recipients from phone contacts, saved groups or a Google
 * spreadsheet; the campaign is then stored and the detail screen opens. Route settings are read
 * once from Prefs JSON in init and copied into the shared senderMinLength, senderMaxLength,
 * category and senderIdType fields when a route card is tapped, after which setSenderUI shapes the
 * sender-id input for that category. The Next button validates per category, flattens
 * numberArrayList, leftover typed text and selectedGroupList into comma-separated strings, and
 * calls addCampaign.
 */
package bulksms365.com.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.adapter.SpreadSheetsAdapter;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.CampaignDto;
import bulksms365.com.dtos.MessageDto;
import bulksms365.com.dtos.Person;
import bulksms365.com.dtos.PhonebookGroupDto;
import bulksms365.com.spreadsheetclient.AndroidAuthenticator;
import bulksms365.com.spreadsheetclient.MySpreadsheetClient;
import bulksms365.com.spreadsheetclient.callback.SpreadsheetClientPrepareCallback;
import bulksms365.com.spreadsheetclient.callback.SpreadsheetListCallback;
import bulksms365.com.userService.UserService;
import bulksms365.com.view.ContactsCompletionView;

import com.google.android.gms.common.AccountPicker;
import com.pras.SpreadSheet;
import com.pras.WorkSheet;
import com.pras.WorkSheetCell;
import com.pras.WorkSheetRow;
import com.splunk.mint.Mint;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen holds every step of campaign creation, and the step the user is on is shown by
 * toggling layout visibility rather than by separate screens; it also receives the contacts
 * permission result so it can refill the contact suggestions.
 */
public class CampaignNewActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    TextView nextButton, actionBarTitle, actionBarSubtitle, promoBalance, transBalance, promoRouteTimings, tvSpreadSheetCount, tvSenderIdCount;
    ContactsCompletionView etGroups, groupTokenDisplay;
    EditText etCampaignName, etSenderId;
    ImageView ivPickGroup, ivSpreadSheet, ivRemoveSpreadSheet;
    Spinner senderIdSpinner;
    ArrayAdapter<String> spinnerArrayAdapter;
    LinearLayout selectRouteLayout, transactionalRouteLayout, promotionalRouteLayout;
    RelativeLayout composeLayout, toolbar;
    /**
     * Request code for the Google account picker launched by getSpreadSheets and matched in
     * onActivityResult.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    Person[] people;
    /**
     * The route1 fields hold the promotional settings and the route4 fields the transactional
     * settings. The unprefixed senderMinLength, senderMaxLength, category and senderIdType are
     * overwritten from one set or the other on each route tap. numberList and the two group
     * strings are the flattened recipients that addCampaign stores and passes on.
     */
    String campaignName, senderID, route, numberList = null, stringGroupIDList = null, stringGroupNameList = null,
            senderIdType, route1Category = null, route4Category = null, route1SenderId = null,
            route4SenderId = null, route1Type = null, route4Type = null, senderMinLength, senderMaxLength,
            route1SenderMinLength, route4SenderMinLength, route1SenderMaxLength, route4SenderMaxLength, category;
    ArrayAdapter<Person> adapter;
    /** The adapter's own source list, so contacts read after a late permission grant reach it. */
    ArrayList<Person> phoneList;
    /**
     * groupList is every saved group, in the order shown in the group dialog; selectedGroupList
     * holds the same objects for the boxes currently ticked.
     */
    ArrayList<PhonebookGroupDto> groupList, selectedGroupList;
    /**
     * numberArrayList gathers every recipient number: contact tokens plus the numbers found in a
     * spreadsheet. numberSheetList remembers which entries came from the last spreadsheet, so they
     * can be taken out again as a block.
     */
    ArrayList<String> numberArrayList, numberSheetList;
    /**
     * Parsed route settings; each must contain category, type, min_length, max_length and either
     * senderid or userSenderId, or init stops at the first missing key.
     */
    JSONObject senderIdRoute1json, senderIdRoute4json;
    Context context;
    /**
     * True until the first edit of the campaign name or sender id. That edit reveals the Next
     * button and the spreadsheet icon with a slide-down animation.
     */
    boolean firstTime;
    Typeface calibri;
    FrameLayout spreadSheetLayout;
    AccountManager manager;

    /**
     * Wires every listener up front, but nothing past the route cards is visible until a route is
     * chosen, because setSenderUI and the Next button read the route-specific fields that the
     * route taps fill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_campaign);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        context = this;
        // init must run first, because the code below uses the views it finds and the route fields
        // it parses.
        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });

        // Hidden until the user first types (see firstTime), so an empty form cannot be submitted
        // straight away.
        nextButton.setVisibility(View.GONE);
        ivSpreadSheet.setVisibility(View.GONE);

        // Balance labels read the stored value and unit per route, for example "500 SMS".
        promoBalance.setText(Prefs.getRoute1Balance(context) + " " + Prefs.getRoute1BalanceType(context));
        transBalance.setText(Prefs.getRoute4Balance(context) + " " + Prefs.getRoute4BalanceType(context));
        // The time window is shown only when a promotional end time is stored and not empty.
        if (Prefs.getRoute1EndTime(context) != null && !Prefs.getRoute1EndTime(context).equals("")) {
            promoRouteTimings.setText("(Promotional SMS can only be sent between\n " + Prefs.getRoute1StartTime(context) + " hrs and " + Prefs.getRoute1EndTime(context) + " hrs)");
        }
        firstTime = true;
        final Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        final Animation slideBackUp = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
        final Animation slideBackDown = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);

        // The two route cards slide in from opposite directions and stay up until one is tapped.
        selectRouteLayout.setVisibility(View.VISIBLE);
        transactionalRouteLayout.startAnimation(slideDown);
        transactionalRouteLayout.setVisibility(View.VISIBLE);
        promotionalRouteLayout.startAnimation(slideUp);
        promotionalRouteLayout.setVisibility(View.VISIBLE);

        promotionalRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the promotional route's limits and modes into the shared fields, which
                // are later read by the text watcher, setSenderUI and the Next button.
                senderMinLength = route1SenderMinLength;
                senderMaxLength = route1SenderMaxLength;
                category = route1Category;
                senderIdType = route1Type;
                composeLayout.setVisibility(View.VISIBLE);
                toolbar.setBackgroundResource(R.color.sms_promo_color);
                actionBarSubtitle.setText("Promotional Route");
                transactionalRouteLayout.startAnimation(slideBackUp);
                transactionalRouteLayout.setVisibility(View.GONE);
                promotionalRouteLayout.startAnimation(slideBackDown);
                promotionalRouteLayout.setVisibility(View.GONE);
                // Route code "1" is promotional. It is matched against stored campaigns in
                // setLastUsedSenderId and saved with the message.
                route = "1";
                // The 400 ms delay lets the slide-back animations play before the whole route
                // chooser is hidden, and then opens the keyboard on the campaign name.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRouteLayout.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etCampaignName, 0);
                    }
                }, 400);
                // A JSONException here can only come from category 4, when the stored sender-id
                // list is not a valid JSON array; the sender UI is then left partly set up.
                try {
                    setSenderUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same as the promotional tap, but with the transactional settings and route code "4".
        transactionalRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senderMinLength = route4SenderMinLength;
                senderMaxLength = route4SenderMaxLength;
                category = route4Category;
                senderIdType = route4Type;
                composeLayout.setVisibility(View.VISIBLE);
                toolbar.setBackgroundResource(R.color.sms_trans_color);
                actionBarSubtitle.setText("Transactional Route");
                transactionalRouteLayout.startAnimation(slideBackUp);
                transactionalRouteLayout.setVisibility(View.GONE);
                promotionalRouteLayout.startAnimation(slideBackDown);
                promotionalRouteLayout.setVisibility(View.GONE);
                route = "4";
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRouteLayout.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etCampaignName, 0);
                    }
                }, 400);
                try {
                    setSenderUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Also counts sender-id characters against the current route's maximum.
        etSenderId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows typed length over the limit, for example "3/6" after three characters when
                // max_length is 6.
                tvSenderIdCount.setText(s.length() + "/" + senderMaxLength);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change counts, including text set by code. This is why setSenderUI
                // resets firstTime after filling the field.
                if (firstTime) {
                    nextButton.setVisibility(View.VISIBLE);
                    ivSpreadSheet.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(slideDown);
                    ivSpreadSheet.startAnimation(slideDown);
                    firstTime = false;
                }
            }
        });

        // The same one-time reveal as the sender-id watcher, so whichever field changes first
        // shows the buttons.
        etCampaignName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (firstTime) {
                    nextButton.setVisibility(View.VISIBLE);
                    ivSpreadSheet.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(slideDown);
                    ivSpreadSheet.startAnimation(slideDown);
                    firstTime = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Any editor action in the recipient field (for example Done on the keyboard) submits as
        // if Next were tapped.
        etGroups.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                nextButton.performClick();
                return true;
            }
        });

        // Validates the form for the route's sender-id category and builds the recipient strings.
        // Every failure shows a toast and breaks out of the switch with isSuccess false, so
        // addCampaign runs only when every check for that category passed.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSuccess = true;

                // The category values are the ones listed above setSenderUI's category branches.
                // The four cases differ only in where senderID comes from and whether it is
                // checked.
                switch (category) {
                    // Fixed sender id: the value setSenderUI placed in the disabled field is taken
                    // as is, without a length check.
                    case "1":
                        if (!etCampaignName.getText().toString().equals("")) {
                            // At least three characters are needed: "Sal" passes, "Hi" fails.
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                // A name already stored by UserService is rejected, so campaign
                                // names stay unique.
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                    senderID = etSenderId.getText().toString();
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                isSuccess = false;
                                break;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            isSuccess = false;
                            break;
                        }

                        // Tokens or groups exist, so the typed text is optional. The else branch
                        // accepts typed text alone and fails only when there is nothing at all.
                        if (numberArrayList.size() != 0 || selectedGroupList.size() != 0) {
                            if (numberArrayList.size() > 0) {
                                // Joins the collected numbers with ", ": ["9876543210",
                                // "9123456789"] gives "9876543210, 9123456789".
                                for (int i = 0; i < numberArrayList.size(); i++) {
                                    if (i == 0)
                                        numberList = numberArrayList.get(i);
                                    else
                                        numberList = numberList + ", " + numberArrayList.get(i);
                                }
                            }

                            // Leftover typed text that is not a token has its commas removed, is
                            // written back into the field, and is then appended. With numberList
                            // "9876543210" and typed text "9123456789", the result is "9876543210,
                            // 9123456789".
                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            }

                            // Builds two parallel strings in selection order, for example ids "3,
                            // 7" and names "Friends, Office", so the n-th id matches the n-th
                            // name.
                            if (selectedGroupList.size() > 0) {
                                for (int i = 0; i < selectedGroupList.size(); i++) {
                                    if (i == 0) {
                                        stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                    } else {
                                        stringGroupIDList = stringGroupIDList + ", " + selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = stringGroupNameList + ", " + selectedGroupList.get(i).getGroupName();
                                    }
                                }
                                Log.d("", "stringGroupList " + stringGroupNameList);
                            }
                        } else {
                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            } else {
                                Log.d("", "etGroups Text: " + etGroups.getText());
                                CommonClass.showSuperToast(context, "Please add recipients to send message");
                                isSuccess = false;
                                break;
                            }
                        }
                        break;

                    // JSON-array category: the sender id is the spinner's selected entry, read
                    // before the name is checked, so no sender-id validation is needed.
                    case "4":
                        senderID = spinnerArrayAdapter.getItem(senderIdSpinner.getSelectedItemPosition());
                        if (!etCampaignName.getText().toString().equals("")) {
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                isSuccess = false;
                                break;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            isSuccess = false;
                            break;
                        }

                        if (numberArrayList.size() != 0 || selectedGroupList.size() != 0) {
                            if (numberArrayList.size() > 0) {
                                for (int i = 0; i < numberArrayList.size(); i++) {
                                    if (i == 0)
                                        numberList = numberArrayList.get(i);
                                    else
                                        numberList = numberList + ", " + numberArrayList.get(i);
                                }
                            }

                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            }

                            if (selectedGroupList.size() > 0) {
                                for (int i = 0; i < selectedGroupList.size(); i++) {
                                    if (i == 0) {
                                        stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                    } else {
                                        stringGroupIDList = stringGroupIDList + ", " + selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = stringGroupNameList + ", " + selectedGroupList.get(i).getGroupName();
                                    }
                                }
                                Log.d("", "stringGroupList " + stringGroupNameList);
                            }
                        } else {
                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            } else {
                                Log.d("", "etGroups Text: " + etGroups.getText());
                                CommonClass.showSuperToast(context, "Please add recipients to send message");
                                isSuccess = false;
                                break;
                            }
                        }
                        break;

                    // User-entered sender id: its length must fall within min_length..max_length,
                    // inclusive. With 6 and 6, "ABCDEF" passes and "ABCDE" fails.
                    case "2":
                        if (!etCampaignName.getText().toString().equals("")) {
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                    if (!etSenderId.getText().toString().equals("")) {
                                        // Both limits are parsed from the route settings strings
                                        // each time this check runs.
                                        if (etSenderId.getText().toString().length() <= Integer.parseInt(senderMaxLength)
                                                && etSenderId.getText().toString().length() >= Integer.parseInt(senderMinLength)) {
                                            senderID = etSenderId.getText().toString();
                                        } else {
                                            CommonClass.showSuperToast(context, "Sender Id should be " + senderMinLength + " characters long");
                                            isSuccess = false;
                                            break;
                                        }
                                    } else {
                                        CommonClass.showSuperToast(context, "Sender Id cannot be blank");
                                        isSuccess = false;
                                        break;
                                    }
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                isSuccess = false;
                                break;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            isSuccess = false;
                            break;
                        }

                        if (numberArrayList.size() != 0 || selectedGroupList.size() != 0) {
                            if (numberArrayList.size() > 0) {
                                for (int i = 0; i < numberArrayList.size(); i++) {
                                    if (i == 0)
                                        numberList = numberArrayList.get(i);
                                    else
                                        numberList = numberList + ", " + numberArrayList.get(i);
                                }
                            }

                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            }

                            if (selectedGroupList.size() > 0) {
                                for (int i = 0; i < selectedGroupList.size(); i++) {
                                    if (i == 0) {
                                        stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                    } else {
                                        stringGroupIDList = stringGroupIDList + ", " + selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = stringGroupNameList + ", " + selectedGroupList.get(i).getGroupName();
                                    }
                                }
                                Log.d("", "stringGroupList " + stringGroupNameList);
                            }
                        } else {
                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            } else {
                                Log.d("", "etGroups Text: " + etGroups.getText());
                                CommonClass.showSuperToast(context, "Please add recipients to send message");
                                isSuccess = false;
                                break;
                            }
                        }
                        break;

                    // Comma-list category: handled like category 4, with the sender id taken from
                    // the spinner.
                    case "3":
                        senderID = spinnerArrayAdapter.getItem(senderIdSpinner.getSelectedItemPosition());
                        if (!etCampaignName.getText().toString().equals("")) {
                            if (etCampaignName.getText().toString().length() > 2) {
                                campaignName = etCampaignName.getText().toString();
                                if (!UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)) {
                                } else {
                                    CommonClass.showSuperToast(context, "Campaign name already exists");
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                                isSuccess = false;
                                break;
                            }
                        } else {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            isSuccess = false;
                            break;
                        }

                        if (numberArrayList.size() != 0 || selectedGroupList.size() != 0) {
                            if (numberArrayList.size() > 0) {
                                for (int i = 0; i < numberArrayList.size(); i++) {
                                    if (i == 0)
                                        numberList = numberArrayList.get(i);
                                    else
                                        numberList = numberList + ", " + numberArrayList.get(i);
                                }
                            }

                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            }

                            if (selectedGroupList.size() > 0) {
                                for (int i = 0; i < selectedGroupList.size(); i++) {
                                    if (i == 0) {
                                        stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                    } else {
                                        stringGroupIDList = stringGroupIDList + ", " + selectedGroupList.get(i).getGroupId();
                                        stringGroupNameList = stringGroupNameList + ", " + selectedGroupList.get(i).getGroupName();
                                    }
                                }
                                Log.d("", "stringGroupList " + stringGroupNameList);
                            }
                        } else {
                            if (etGroups.getText() != null && !etGroups.getText().toString().equals("")) {
                                etGroups.setText(etGroups.getText().toString().replace(",", ""));
                                if (numberList != null && numberList.length() > 0)
                                    numberList = numberList + ", " + etGroups.getText().toString();
                                else
                                    numberList = etGroups.getText().toString();
                            } else {
                                Log.d("", "etGroups Text: " + etGroups.getText());
                                CommonClass.showSuperToast(context, "Please add recipients to send message");
                                isSuccess = false;
                                break;
                            }
                        }
                        break;
                }

                // Reached after any case without a failing break.
                if (isSuccess) {
                    addCampaign();
                }
            }
    });

    // Replaces the empty list created in init with the stored groups. A null or empty result hides
    // the group picker entirely.
    groupList = UserService.getUserServiceInstance(context).getAllGroups();
        if (groupList != null && groupList.size() > 0)

    {
        ivPickGroup.setVisibility(View.VISIBLE);
        ivPickGroup.setEnabled(true);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final ArrayList<String> groupnameList = new ArrayList<>();
        final ArrayList<Person> personsList = new ArrayList<>();
        // Dialog labels add the member count, for example "Friends (12)". Each group also gets a
        // Person token that uses the group name for both values, for display in groupTokenDisplay.
        for (int i = 0; i < groupList.size(); i++) {
            groupnameList.add(i, groupList.get(i).getGroupName() + " (" + groupList.get(i).getGroupCount() + ")");
            personsList.add(i, new Person(groupList.get(i).getGroupName(), groupList.get(i).getGroupName()));
        }
        String[] groupLabels = new String[groupnameList.size()];
        groupLabels = groupnameList.toArray(groupLabels);

        final boolean[] checkedItems = new boolean[groupLabels.length]; // checked state of each group in the dialog
        Arrays.fill(checkedItems, false);
        groupTokenDisplay.setVisibility(View.GONE);

        builder.setTitle("Select groups");
        // The dialog edits checkedItems and selectedGroupList in place. Because the dialog is
        // built once and reused, ticks survive closing and reopening it.
        builder.setMultiChoiceItems(groupLabels, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                if (isChecked) {
                    groupTokenDisplay.setVisibility(View.VISIBLE);
                    // Both lists are indexed by dialog position, so groupList, personsList and the
                    // labels must stay in the same order.
                    selectedGroupList.add(groupList.get(index));
                    groupTokenDisplay.addObject(personsList.get(index));
                    checkedItems[index] = true;
                } else {
                    // Removal works on the same object that was added, so list equality finds it.
                    // The token strip is hidden again once no group remains.
                    selectedGroupList.remove(groupList.get(index));
                    groupTokenDisplay.removeObject(personsList.get(index));
                    checkedItems[index] = false;
                    if (selectedGroupList.size() == 0)
                        groupTokenDisplay.setVisibility(View.GONE);
                }
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Created once here, so every tap on the picker icon shows the same dialog and its current
        // checks.
        final Dialog dlg = builder.create();

        ivPickGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.show();
            }
        });
    } else

    {
        ivPickGroup.setVisibility(View.GONE);
        ivPickGroup.setEnabled(false);
    }

    ivSpreadSheet.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick(View view) {
            // Spreadsheet import needs the network; without it only a toast is shown.
            if (CommonClass.isNetworkAvailable(CampaignNewActivity.this)) {
                getSpreadSheets();
            } else
                CommonClass.showSuperToast(CampaignNewActivity.this, "No Internet Connection");
        }
    });

    ivRemoveSpreadSheet.setOnClickListener(new View.OnClickListener()

    {
        @Override
        public void onClick(View view) {
            // removeAll drops every element equal to a sheet number, so a matching number entered
            // as a contact token is removed as well. numberSheetList itself is kept until the next
            // sheet is picked.
            numberArrayList.removeAll(numberSheetList);
            spreadSheetLayout.setVisibility(View.GONE);
        }
    });

}

/**
 * Shapes the sender-id input for the current category and route: a disabled prefilled field, a
 * filtered free-entry field, or a spinner. It throws only when category 4 data is not a valid JSON
 * array.
 */
void setSenderUI() throws JSONException {

    // Letters and digits only. An insert containing any other character is rejected as a whole:
    // pasting "AB-1" inserts nothing.
    InputFilter filterAllChars = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern mPattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*");
            Matcher matcher;
            for (int k = start; k < end; k++) {
                matcher = mPattern.matcher(String.valueOf(source.charAt(k)));
                // Returning an empty string replaces the whole inserted range, so one bad
                // character discards the entire chunk.
                if (!matcher.matches()) {
                    return "";
                }
            }
            // Null tells the framework to keep the input unchanged.
            return null;
        }
    };

    // Letters only, with the same all-or-nothing rule per insert.
    InputFilter filterChars = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern mPattern = Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]*");
            Matcher matcher;
            for (int k = start; k < end; k++) {
                matcher = mPattern.matcher(String.valueOf(source.charAt(k)));
                if (!matcher.matches()) {
                    return "";
                }
            }
            return null;
        }
    };

    // Digits only, with the same all-or-nothing rule per insert.
    InputFilter filterNumber = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern mPattern = Pattern.compile("[1234567890]*");
            Matcher matcher;
            for (int k = start; k < end; k++) {
                matcher = mPattern.matcher(String.valueOf(source.charAt(k)));
                if (!matcher.matches()) {
                    return "";
                }
            }
            return null;
        }
    };

            /*
            senderIdType
            0 = Digits
            1 = Alphabets
            2 = Digits + Alphabets
            category
            1 = Fixed Sender Id
            2 = User entered Sender Id
            3 = Comma separated list of Sender Ids
            4 = JSON array of Sender Ids
             */

    if(category.equals("1"))
    {
        // The fixed sender id is shown but cannot be edited. setText fires the text watcher and
        // reveals the buttons, so firstTime is reset and the buttons hidden again right after,
        // leaving the first real edit to reveal them.
        etSenderId.setVisibility(View.VISIBLE);
        etSenderId.setEnabled(false);
        tvSenderIdCount.setVisibility(View.GONE);
        tvSenderIdCount.setEnabled(false);
        senderIdSpinner.setVisibility(View.GONE);
        senderIdSpinner.setEnabled(false);
        // Route "4" takes the transactional value and any other route the promotional one.
        etSenderId.setText(route.equals("4") ? route4SenderId : route1SenderId);
        firstTime = true;
        nextButton.setVisibility(View.GONE);
        ivSpreadSheet.setVisibility(View.GONE);
    }
    if(category.equals("2"))
    {
        // Free entry: the counter starts at "0/max", and the field may be prefilled with the last
        // sender id used on this route.
        etSenderId.setVisibility(View.VISIBLE);
        etSenderId.setEnabled(true);
        tvSenderIdCount.setVisibility(View.VISIBLE);
        tvSenderIdCount.setEnabled(true);
        tvSenderIdCount.setText("0/" + senderMaxLength);
        senderIdSpinner.setVisibility(View.GONE);
        // If a previous campaign on this route exists, its sender id is set here and the watcher
        // reveals the Next button without typing.
        setLastUsedSenderId(route);
        senderIdSpinner.setEnabled(false);
        // The type picks both keyboard and character filter. The length filter caps input at
        // max_length, so the counter can never exceed its limit. A type outside 0–2 leaves the
        // previous filters in place.
        switch (senderIdType) {
            case "0":
                etSenderId.setInputType(InputType.TYPE_CLASS_NUMBER);
                etSenderId.setFilters(new InputFilter[]{filterNumber, new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength))});
                break;
            case "1":
                etSenderId.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                etSenderId.setFilters(new InputFilter[]{filterChars, new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength))});
                break;
            case "2":
                etSenderId.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                etSenderId.setFilters(new InputFilter[]{filterAllChars, new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength))});
                break;
        }
    }
    if(category.equals("3"))
    {
        // The stored senderid string is split on commas into spinner entries, so "ABCDEF,GHIJKL"
        // gives two choices. Spaces around commas are kept.
        etSenderId.setVisibility(View.GONE);
        etSenderId.setEnabled(false);
        tvSenderIdCount.setVisibility(View.GONE);
        tvSenderIdCount.setEnabled(false);
        senderIdSpinner.setVisibility(View.VISIBLE);
        senderIdSpinner.setEnabled(true);
        String[] senderIds = (route.equals("4") ? route4SenderId : route1SenderId).split(",");
        spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item, senderIds);
        senderIdSpinner.setAdapter(spinnerArrayAdapter);
    }
    if(category.equals("4"))
    {
        etSenderId.setVisibility(View.GONE);
        etSenderId.setEnabled(false);
        tvSenderIdCount.setVisibility(View.GONE);
        tvSenderIdCount.setEnabled(false);
        senderIdSpinner.setVisibility(View.VISIBLE);
        senderIdSpinner.setEnabled(true);
        // userSenderId must parse as a JSON array; each element is read as a string for the
        // spinner.
        JSONArray jsonArray = new JSONArray(route.equals("4") ? route4SenderId : route1SenderId);
        String[] senderIds = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            senderIds[i] = jsonArray.getString(i);
        }
        spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item, senderIds);
        senderIdSpinner.setAdapter(spinnerArrayAdapter);
    }
    setNumberAdapter();
}

/**
 * Finds the most recent stored campaign on the given route and copies its sender id into the
 * field. Nothing changes when no campaigns exist or none match the route.
 */
void setLastUsedSenderId(String route) {
    ArrayList<CampaignDto> campaignDetails = UserService.getUserServiceInstance(context).getAllCampaignDetails();
    if (campaignDetails != null && campaignDetails.size() > 0) {
        // Sorts newest first by comparing last-message times as strings, so the order is lexical
        // rather than numeric.
        Collections.sort(campaignDetails, new Comparator<CampaignDto>() {
            @Override
            public int compare(CampaignDto o1, CampaignDto o2) {
                // Missing times are set to "0" on the stored objects themselves, so those
                // campaigns sort as the oldest.
                if (o1.getLastMessageTime() == null)
                    o1.setLastMessageTime("0");
                if (o2.getLastMessageTime() == null)
                    o2.setLastMessageTime("0");
                return o2.getLastMessageTime().compareToIgnoreCase(o1.getLastMessageTime());
            }
        });

        // The first match after sorting is the latest campaign on that route.
        for (CampaignDto campaignDto : campaignDetails) {
            if (campaignDto.getRoute().equals(route)) {
                etSenderId.setText(campaignDto.getSenderId());
                break;
            }
        }
    }
}

/**
 * Saves the validated campaign, then opens its detail screen with the same values as extras.
 * finish() removes this screen, so Back does not return to the filled-in form.
 */
void addCampaign() {
    // The group strings stay null when no group was picked, and numberList can be null when only
    // groups were chosen; the trailing fields are left null for a new campaign.
    MessageDto message = new MessageDto(campaignName, stringGroupNameList, stringGroupIDList, numberList, senderID, route,
            null, null, null, null, null);
    UserService.getUserServiceInstance(context).addMessage(message);
    Mint.logEvent("Campaign created");
    Intent intent = new Intent(this, CampaignDetailActivity.class);
    intent.putExtra("campaignName", campaignName);
    intent.putExtra("senderID", senderID);
    intent.putExtra("route", route);
    intent.putExtra("numberList", numberList);
    intent.putExtra("groupIdList", stringGroupIDList);
    intent.putExtra("groupNameList", stringGroupNameList);
    startActivity(intent);
    finish();
}

@Override
protected void onStart() {
    super.onStart();
}

/**
 * Handles only the account picker. A chosen Google account is saved to Prefs so later imports skip
 * the picker, and is authenticated at once to continue the import.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_ACCOUNT_PICKER) {
        if (resultCode == RESULT_OK && data != null &&
                data.getExtras() != null) {
            String accountName =
                    data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            if (accountName != null) {
                Prefs.setSpreadsheetAccountName(this, accountName);
                Prefs.setSpreadsheetAccountType(this, accountType);
                authenticateAccount(new Account(accountName, accountType));
            }
        }
    }
}

/**
 * Finds views, applies the bundled Calibri font, parses both route settings, creates the recipient
 * lists, and builds the contact suggestion adapter. It must finish before onCreate's listeners
 * run.
 */
void init() {
    calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
    manager = AccountManager.get(getApplicationContext());
    etCampaignName = (EditText) findViewById(R.id.campaign_name);
    etSenderId = (EditText) findViewById(R.id.sender_id);
    ivPickGroup = (ImageView) findViewById(R.id.contact_picker);
    transactionalRouteLayout = (LinearLayout) findViewById(R.id.transactional_route_layout);
    promotionalRouteLayout = (LinearLayout) findViewById(R.id.promotional_route_layout);
    selectRouteLayout = (LinearLayout) findViewById(R.id.select_route);
    tvSenderIdCount = (TextView) findViewById(R.id.sender_id_count);
    tvSpreadSheetCount = (TextView) findViewById(R.id.spread_sheet_results);
    composeLayout = (RelativeLayout) findViewById(R.id.new_layout);
    nextButton = (TextView) findViewById(R.id.action_next);
    toolbar = (RelativeLayout) findViewById(R.id.toolbar);
    actionBarSubtitle = (TextView) findViewById(R.id.action_bar_subtitle);
    actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
    promoBalance = (TextView) findViewById(R.id.promo_balance);
    promoRouteTimings = (TextView) findViewById(R.id.promo_route_timings);
    transBalance = (TextView) findViewById(R.id.trans_balance);
    spreadSheetLayout = (FrameLayout) findViewById(R.id.spread_sheet_layout);
    ivRemoveSpreadSheet = (ImageView) findViewById(R.id.remove_spreadsheet);
    etGroups = (ContactsCompletionView) findViewById(R.id.searchView);
    groupTokenDisplay = (ContactsCompletionView) findViewById(R.id.groups_name);
    senderIdSpinner = (Spinner) findViewById(R.id.sender_id_spinner);
    ivSpreadSheet = (ImageView) findViewById(R.id.spread_sheet);



    etCampaignName.setTypeface(calibri);
    etSenderId.setTypeface(calibri);
    tvSenderIdCount.setTypeface(calibri);
    actionBarTitle.setTypeface(calibri);
    actionBarSubtitle.setTypeface(calibri);
    promoBalance.setTypeface(calibri);
    promoRouteTimings.setTypeface(calibri);
    transBalance.setTypeface(calibri);
    etGroups.setTypeface(calibri);
    groupTokenDisplay.setTypeface(calibri);
    etGroups.allowDuplicates(false);

    // A missing key or bad JSON stops parsing at that point. Fields after it stay null and later
    // string comparisons on them fail.
    try {
        senderIdRoute1json = new JSONObject(Prefs.getRoute1Settings(context));
        senderIdRoute4json = new JSONObject(Prefs.getRoute4Settings(context));
        route1Category = senderIdRoute1json.getString("category");
        route4Category = senderIdRoute4json.getString("category");
        route1Type = senderIdRoute1json.getString("type");
        route4Type = senderIdRoute4json.getString("type");
        // Category 4 stores its choices under userSenderId; every other category uses senderid.
        if (route1Category.equals("4"))
            route1SenderId = senderIdRoute1json.getString("userSenderId");
        else
            route1SenderId = senderIdRoute1json.getString("senderid");
        if (route4Category.equals("4"))
            route4SenderId = senderIdRoute4json.getString("userSenderId");
        else
            route4SenderId = senderIdRoute4json.getString("senderid");
        route1SenderMinLength = senderIdRoute1json.getString("min_length");
        route4SenderMinLength = senderIdRoute4json.getString("min_length");
        route1SenderMaxLength = senderIdRoute1json.getString("max_length");
        route4SenderMaxLength = senderIdRoute4json.getString("max_length");
    } catch (JSONException e) {
        e.printStackTrace();
    }

    // The lists are created empty here so the token listener and Next button can use them before
    // any selection.
    groupList = new ArrayList<>();
    selectedGroupList = new ArrayList<>();
    numberArrayList = new ArrayList<>();
    numberSheetList = new ArrayList<>();

    // phoneList is kept as a field because the adapter filters from this list, which
    // onRequestPermissionsResult refills in place after a late grant.
    adapter = new FilteredArrayAdapter<Person>(this, R.layout.person_layout, phoneList = new ArrayList<>(Arrays.asList(getPhoneList()))) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = l.inflate(R.layout.person_layout, parent, false);
            }
            Person p = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(p.getName());
            ((TextView) convertView.findViewById(R.id.email)).setText(p.getEmail());
            return convertView;
        }

        // A suggestion matches when its getEmail value, lowercased, contains the typed mask.
        @Override
        protected boolean keepObject(Person obj, String mask) {
            return obj.getEmail().toLowerCase().contains(mask);
        }
    };

    etGroups.setAdapter(adapter);
    // Keeps numberArrayList in step with the tokens in the recipient field by storing each token's
    // string form. allowDuplicates(false) above keeps the same contact from being added twice.
    etGroups.setTokenListener(new TokenCompleteTextView.TokenListener() {
        @Override
        public void onTokenAdded(Object token) {
            Person person = (Person) token;
            Log.d("Added: ", "" + person.toString());
            numberArrayList.add(person.toString());
        }

        @Override
        public void onTokenRemoved(Object token) {
            Person person = (Person) token;
            Log.d("Removed: ", "" + person.toString());
            numberArrayList.remove(person.toString());
        }
    });
}

void setNumberAdapter() {

}

/**
 * Reuses the Google account saved in Prefs when both name and type are stored. Otherwise it opens
 * the picker, which is limited to accounts of type com.google, and continues in onActivityResult.
 */
private void getSpreadSheets() {
    if (Prefs.getSpreadsheetAccountName(this).isEmpty() || Prefs.getSpreadsheetAccountType(this).isEmpty()) {
        startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null), REQUEST_ACCOUNT_PICKER);
    } else {
        String accountName = Prefs.getSpreadsheetAccountName(this);
        String accountType = Prefs.getSpreadsheetAccountType(this);
        authenticateAccount(new Account(accountName, accountType));
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first result, READ_CONTACTS, is checked, and the request code is ignored. The
    // contacts replace the adapter's source list, which its filter reads on notifyDataSetChanged.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        phoneList.clear();
        phoneList.addAll(Arrays.asList(getPhoneList()));
        adapter.notifyDataSetChanged();
    }
}

/**
 * Reads every contact phone row into a Person with name and digits-only number. It also stores the
 * result in people.
 */
Person[] getPhoneList() {
    if (ContextCompat.checkSelfPermission(CampaignNewActivity.this, Manifest.permission.READ_CONTACTS)
            == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(CampaignNewActivity.this, Manifest.permission.WRITE_CONTACTS)
            == PackageManager.PERMISSION_DENIED) {
        // The request is asynchronous, so on first use the query below usually runs without
        // permission. Any failure, including a null cursor, lands in the empty catch and yields an
        // empty array until the grant callback refills the list.
        ActivityCompat.requestPermissions(CampaignNewActivity.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
    }
    ArrayList<Person> contacts = new ArrayList<>();
    try {
        Cursor phones = CampaignNewActivity.this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        int hasPhoneNumber_index = phones.getColumnIndex(Phone.HAS_PHONE_NUMBER);
        int name_index = phones.getColumnIndex(Phone.DISPLAY_NAME);
        int phoneNumber_index = phones.getColumnIndex(Phone.NUMBER);
        while (phones.moveToNext()) {
            String hasPhone = phones.getString(hasPhoneNumber_index);
            String name = phones.getString(name_index);
            String number = phones.getString(phoneNumber_index);
            // Rows whose has-number flag ends in "0" have no number and are skipped.
            if (!hasPhone.endsWith("0")) {
                // Keeps digits only: "+91 98765-43210" becomes "919876543210".
                number = number.replaceAll("[^0-9]", "");
                contacts.add(new Person(name, number));
            }
        }
        phones.close();
    } catch (Exception e) {
    }
    people = contacts.toArray(new Person[contacts.size()]);
    return people;
}

/**
 * Shows a progress dialog, prepares the spreadsheet client with this account, then lists its
 * spreadsheets. The dialog is dismissed on the UI thread on every outcome: success, listing error
 * or preparation error.
 */
private void authenticateAccount(Account account) {
    CommonClass.show_PDialog(CampaignNewActivity.this, "Please wait..");
    AndroidAuthenticator authenticator = new AndroidAuthenticator(CampaignNewActivity.this, account, manager);
    MySpreadsheetClient.getInstance().init(authenticator, new SpreadsheetClientPrepareCallback() {
        @Override
        public void onPrepared() {
            MySpreadsheetClient.getInstance().getSpreadsheets(new SpreadsheetListCallback() {
                @Override
                public void onResult(final ArrayList<SpreadSheet> spreadSheets) {
                    Log.e("sizesheet", spreadSheets.size() + "");
                    // Callbacks may arrive off the main thread, so dialog work is posted to the UI
                    // thread.
                    CampaignNewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonClass.dialog.dismiss();
                            // Only a successful listing opens the picker dialog. Errors just close
                            // the progress dialog, with no message to the user.
                            showSpreadSheetsDialog(spreadSheets);
                        }
                    });

                }

                @Override
                public void onError(String error) {
                    CampaignNewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonClass.dialog.dismiss();
                        }
                    });
                }
            });
        }

        @Override
        public void onError(String error) {
            Log.e("campaign", error);
            CampaignNewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonClass.dialog.dismiss();
                }
            });
        }
    });
}

/**
 * Lists the spreadsheets with a search box. Picking one closes the dialog and scans the sheet in
 * the background for phone numbers.
 */
private void showSpreadSheetsDialog(final ArrayList<SpreadSheet> spreadSheets) {
    final View dialogView = View.inflate(CampaignNewActivity.this, R.layout.dialog_spread_sheet, null);
    final AlertDialog alertDialog = new AlertDialog.Builder(CampaignNewActivity.this).create();
    // The adapter starts with the full list; search narrows it through setFilter, while the
    // original list stays untouched for later searches.
    final SpreadSheetsAdapter spreadSheetsAdapter = new SpreadSheetsAdapter(CampaignNewActivity.this, spreadSheets);
    alertDialog.setView(dialogView);
    ListView listView = ((ListView) dialogView.findViewById(R.id.spreadsheets));
    SearchView searchView = ((SearchView) dialogView.findViewById(R.id.search_client));
    listView.setAdapter(spreadSheetsAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonClass.show_PDialog(CampaignNewActivity.this, "Filtering Numbers");
            final SpreadSheet spreadSheet = (SpreadSheet) parent.getItemAtPosition(position);
            // The sheet is fetched and scanned off the main thread. Only onPostExecute touches
            // views and dismisses the progress dialog.
            new AsyncTask<Void, Void, Void>() {
                int numberFound;

                @Override
                protected Void doInBackground(Void... voids) {
                    List<WorkSheet> workSheets = spreadSheet.getAllWorkSheets();
                    numberFound = 0;
                    // Numbers from a previous sheet are removed before scanning, so picking
                    // another sheet replaces its numbers instead of adding to them.
                    numberArrayList.removeAll(numberSheetList);
                    numberSheetList.clear();
                    for (WorkSheet workSheet : workSheets) {
                        // Every cell of every row on every worksheet is checked, so numbers in any
                        // column are picked up.
                        List<WorkSheetRow> rows = workSheet.getData(false);
                        for (WorkSheetRow row : rows) {
                            List<WorkSheetCell> cells = row.getCells();
                            for (WorkSheetCell cell : cells) {
                                String value = cell.getValue();
                                //Number check
                                if (isValidMobile(value)){
                                    // Every matching cell counts, so repeated numbers are counted
                                    // and kept more than once.
                                    numberFound++;
                                    numberSheetList.add(value);
                                    Log.e("onItemClick: ", value);
                                }
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    CommonClass.dialog.dismiss();
                    // Results are shown and merged into the recipients only when at least one
                    // number was found. If none were found, the previous sheet's numbers stay
                    // removed.
                    if(numberFound>0) {
                        spreadSheetLayout.setVisibility(View.VISIBLE);
                        tvSpreadSheetCount.setText(numberFound + " numbers found.");
                        numberArrayList.addAll(numberSheetList);
                    }
                }
            }.execute();
            // The list dialog closes at once while the scan continues behind the progress dialog.
            alertDialog.dismiss();
        }
    });
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Each keystroke filters the full original list again, so deleting characters brings
            // entries back.
            ArrayList<SpreadSheet> filteredModelList = filter(spreadSheets, newText);
            if (filteredModelList != null && spreadSheetsAdapter != null) {
                spreadSheetsAdapter.setFilter(filteredModelList);
            }
            return true;
        }
    });
    alertDialog.show();
}

/**
 * Case-insensitive substring match on the title: query "Cli" keeps "Client List". An empty query
 * keeps every sheet.
 */
private ArrayList<SpreadSheet> filter(ArrayList<SpreadSheet> sheets, String query) {
    query = query.toLowerCase();
    final ArrayList<SpreadSheet> filteredModelList = new ArrayList<>();
    for (SpreadSheet spreadSheet : sheets) {
        final String text = spreadSheet.getTitle().toLowerCase();
        if (text.contains(query)) {
            filteredModelList.add(spreadSheet);
        }
    }
    return filteredModelList;
}

/**
 * The text must match Android's general phone pattern and be 10 to 14 characters long.
 * "+919876543210" (13 characters) passes, "12345" fails on length.
 */
private boolean isValidMobile(String phone) {
    return Patterns.PHONE.matcher(phone).matches() && phone.length() >= 10 && phone.length()<15;
}

}
