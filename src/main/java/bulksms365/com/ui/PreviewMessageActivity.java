/*
 * onCreate reads the campaign from the intent extras, binds the views in init, fills them, and
 * wires the schedule checkbox and the send button. The checkbox drives a date picker followed by a
 * time picker, and these set scheduleTime. The send button checks the SEND_SMS permission. If it
 * is granted, the button calls sendMessage at once. Otherwise it asks for the permission and sends
 * from onRequestPermissionsResult. sendMessage uses every field read in onCreate. It saves the
 * message, builds the JSON request, sends it by SMS, and closes the screen with RESULT_OK.
 */
package bulksms365.com.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import bulksms365.com.R;
import bulksms365.com.commonUtility.Param;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.MessageDto;

import com.splunk.mint.Mint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a campaign message before it is sent (recipients, sender id, route, text and SMS count),
 * lets the user schedule it, and sends it through the long code: the request goes as an SMS to
 * the long-code number, and InterceptSMS stores the message once the answer with its request id
 * arrives.
 */
public class PreviewMessageActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to tell the SEND_SMS answer apart.
     */
    private static final int REQUEST_SEND_SMS = 1;

    Context context;
    /**
     * All come from the intent extras. Either numberList or groupIdList/groupNameList may be null
     * when the campaign uses only groups or only numbers.
     */
    String campaignName, senderID, route, message, unicode, numberList, groupIdList, groupNameList;
    /**
     * null sends the message now; otherwise the chosen time as "yyyy-MM-dd HH:mm:ss", the format
     * CommonClass.formatDateTime reads.
     */
    String scheduleTime = null;
    /**
     * Bound in init and filled in onCreate.
     */
    TextView campaignText, senderIdText, routeText, recipientsText, messageText, smsCountText, scheduleText;
    CheckBox scheduleCheck;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.activity_preview_message);
        context = this;
        campaignName = getIntent().getStringExtra("campaignName");
        senderID = getIntent().getStringExtra("senderID");
        route = getIntent().getStringExtra("route");
        message = getIntent().getStringExtra("message");
        unicode = getIntent().getStringExtra("unicode");
        numberList = getIntent().getStringExtra("numberList");
        groupIdList = getIntent().getStringExtra("groupIdList");
        groupNameList = getIntent().getStringExtra("groupNameList");
        // Must run before the setText calls below, because those views are bound here.
        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        campaignText.setText("Campaign: " + campaignName);
        senderIdText.setText("Sender ID: " + senderID);
        // Route "1" is shown as promotional. Any other value is shown as transactional.
        if (route.equals("1")) {
            findViewById(R.id.toolbar).setBackgroundResource(R.color.sms_promo_color);
            routeText.setText("Route: Promotional");
        } else {
            findViewById(R.id.toolbar).setBackgroundResource(R.color.sms_trans_color);
            routeText.setText("Route: Transactional");
        }
        // Same order as CampaignDetailActivity: group names first when both lists are present.
        if (numberList != null && groupNameList != null) {
            recipientsText.setText("To: " + groupNameList + ", " + numberList);
        } else if (numberList == null) {
            recipientsText.setText("To: " + groupNameList);
        } else {
            recipientsText.setText("To: " + numberList);
        }
        messageText.setText(message);
        // Counts characters, not bytes. An English message of 200 characters shows "SMS count: 2
        // (200 characters)".
        smsCountText.setText("SMS count: " + smsCount(message.length()) + " (" + message.length() + " characters)");

        scheduleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box opens the pickers. Unchecking it clears scheduleTime, so the
                // next send goes out now.
                if (isChecked) {
                    pickScheduleDate();
                } else {
                    scheduleTime = null;
                    scheduleText.setText("Send now");
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Preview Send Button Click");
                // Without the permission, nothing is sent here. The send continues in
                // onRequestPermissionsResult once the user grants it.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PreviewMessageActivity.this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SEND_SMS);
                } else {
                    sendMessage();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. If the user
        // denies it, nothing is sent and the screen stays open.
        if (requestCode == REQUEST_SEND_SMS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendMessage();
        }
    }

    /**
     * Parts the message is billed as, counted as CampaignDetailActivity counts them: English 160
     * characters in one part and 153 in each further part; Unicode 70, then 67.
     */
    int smsCount(int length) {
        if (unicode.equals("0")) {
            if (length <= 160) {
                return 1;
            }
            // The cast to double keeps the division from truncating. Example: 320 characters gives
            // 1 + ceil(160 / 153) = 1 + 2 = 3 parts.
            return 1 + (int) Math.ceil(((double) length - 160) / 153);
        } else {
            if (length <= 70) {
                return 1;
            }
            // Example: 150 Unicode characters gives 1 + ceil(80 / 67) = 1 + 2 = 3 parts.
            return 1 + (int) Math.ceil(((double) length - 70) / 67);
        }
    }

    /**
     * Picks a date, then a time. Cancelling either picker leaves the message unscheduled.
     */
    void pickScheduleDate() {
        // Shared by both pickers. It starts at the current moment, so each picker opens on today's
        // date and the current time.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Sets only the date. The time fields keep the current time until the time picker
                // sets them.
                calendar.set(year, month, dayOfMonth);
                TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are always 00, because the picker chooses only hours and
                        // minutes.
                        calendar.set(Calendar.SECOND, 0);
                        // The English locale keeps the digits and the pattern independent of the
                        // device language.
                        scheduleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
                        scheduleText.setText("Scheduled: " + scheduleTime);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                // Unchecking the box fires the checkbox listener, which sets scheduleTime back to
                // null and the label back to "Send now".
                timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        scheduleCheck.setChecked(false);
                    }
                });
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Cancelling at the date step unchecks the box in the same way, so the time picker never
        // opens.
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                scheduleCheck.setChecked(false);
            }
        });
        datePickerDialog.show();
    }

    /**
     * Saves the message for InterceptSMS, starts the service that shows the sending notification,
     * and sends the request of the long code as an SMS to the long-code number.
     */
    void sendMessage() {
        // The timestamp is the send time in milliseconds, as a string. The schedule is null when
        // the message is sent now.
        MessageDto messageDto = new MessageDto(campaignName, groupNameList, groupIdList, numberList, senderID, route, null,
                message, null, scheduleTime, String.valueOf(System.currentTimeMillis()));
        // Stored before the SMS leaves, so the saved message is already there when the long-code
        // answer comes back.
        Prefs.setLastLongCodeMessage(context, messageDto);
        startService(new Intent(context, LongCodeListenerService.class));

        String request;
        try {
            JSONObject data = new JSONObject();
            data.put("authkey", Prefs.getToken(context));
            data.put("campaign", campaignName);
            data.put("sender", senderID);
            data.put("route", route);
            data.put("unicode", unicode);
            // A null list is sent as an empty string, so the request always carries every key.
            data.put(Param.Keys.CONTACT_NUMBER, numberList == null ? "" : numberList);
            data.put("group", groupIdList == null ? "" : groupIdList);
            data.put(Param.Keys.MESSAGE, message);
            data.put("schedule", scheduleTime == null ? "" : scheduleTime);
            JSONObject json = new JSONObject();
            // The campaign fields sit in a nested object under Param.Keys.DATA, beside the
            // "sendsms" action.
            json.put(Param.Keys.ACTION, "sendsms");
            json.put(Param.Keys.DATA, data);
            request = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, no SMS is sent and the screen stays open.
            return;
        }

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the request into pieces that each fit one SMS. The JSON plus the
        // message text often needs more than one.
        ArrayList<String> parts = smsManager.divideMessage(request);
        if (parts.size() > 1) {
            // Sends the pieces as one concatenated message to the long-code number.
            smsManager.sendMultipartTextMessage(Prefs.getLongCodeNumber(context), null, parts, null, null);
        } else {
            smsManager.sendTextMessage(Prefs.getLongCodeNumber(context), null, request, null, null);
        }

        // RESULT_OK tells the caller only that the SMS was handed to the system.
        setResult(RESULT_OK);
        finish();
    }

    void init() {
        // Loads the font from assets each time the screen is created.
        Typeface calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        campaignText = (TextView) findViewById(R.id.preview_campaign);
        senderIdText = (TextView) findViewById(R.id.preview_sender_id);
        routeText = (TextView) findViewById(R.id.preview_route);
        recipientsText = (TextView) findViewById(R.id.preview_recipients);
        messageText = (TextView) findViewById(R.id.preview_message);
        smsCountText = (TextView) findViewById(R.id.preview_sms_count);
        scheduleCheck = (CheckBox) findViewById(R.id.preview_schedule_check);
        scheduleText = (TextView) findViewById(R.id.preview_schedule_time);
        sendButton = (Button) findViewById(R.id.preview_send_button);
        ((TextView) findViewById(R.id.action_bar_title)).setTypeface(calibri);
        recipientsText.setTypeface(calibri);
        messageText.setTypeface(calibri);
    }
}
