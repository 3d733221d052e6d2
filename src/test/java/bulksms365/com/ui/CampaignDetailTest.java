/*
 * Drives CampaignDetailActivity, its PreviewMessageActivity and the long-code round trip: a
 * message is typed, previewed, sent by SMS to the long-code number, answered through
 * stubphone.PhoneNetwork, and then read back from the stored list. The tests cover draft keeping
 * and credit counts, storage under the returned request id, delivery reports cached in Prefs,
 * scheduled sends, and deleting locally or on the server. setUpPhone logs in as demo, registers an
 * SMS service and grants SEND_SMS before each test.
 */
package bulksms365.com.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.eazegraph.lib.charts.PieChart;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.MessageDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import stubphone.PhoneNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CampaignDetailTest extends AppTestBase {

    @Before
    @SuppressWarnings("unchecked")
    public void setUpPhone() throws Exception {
        loginAs("demo", DEMO_KEY);
        // Robolectric registers no "isms" service, so SmsManager.divideMessage would throw.
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        // The dynamic proxy answers each ISms method with a neutral value: asBinder gets a fresh
        // Binder, int methods 1, boolean false, long 0 and anything else null.
        Object proxy = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[]{isms}, (p, method, args) -> {
            Class<?> type = method.getReturnType();
            if (method.getName().equals("asBinder")) {
                return new Binder();
            }
            return type == int.class ? (Object) 1 : type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : null;
        });
        // Registered under the name isms, the service name that SmsManager looks up.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) isms, (IInterface) proxy);
        // SEND_SMS is granted on the application, so a permission check for it passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    private ActivityController<CampaignDetailActivity> open(String sender) {
        // Every test opens the same campaign with one number, group 12 named Friends and route 1;
        // only the sender id varies, and NOSUCH is one the stub refuses.
        Intent intent = new Intent(context, CampaignDetailActivity.class).putExtra("campaignName", "Diwali")
                .putExtra("senderID", sender).putExtra("route", "1").putExtra("numberList", "919800000009")
                .putExtra("groupIdList", "12").putExtra("groupNameList", "Friends");
        // The controller is returned so tests can pause and resume the activity to make it read
        // the stored messages again.
        ActivityController<CampaignDetailActivity> controller = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Types text, sends it through the preview (scheduled at 10:00 that many days ahead, unless null) and the phone network. */
    private JSONObject send(ActivityController<CampaignDetailActivity> controller, String text, Integer daysAhead) throws Exception {
        CampaignDetailActivity detail = controller.get();
        ((EditText) detail.findViewById(R.id.message)).setText(text);
        detail.findViewById(R.id.send_now_button).performClick();
        // Send opens the preview for result with request code 101; the preview is then built from
        // that intent here, since Robolectric does not launch it.
        ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(101, forResult.requestCode);
        PreviewMessageActivity preview = Robolectric.buildActivity(PreviewMessageActivity.class, forResult.intent).setup().get();
        if (daysAhead != null) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, daysAhead);
            ((CheckBox) preview.findViewById(R.id.preview_schedule_check)).setChecked(true);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(10, 0);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        preview.findViewById(R.id.preview_send_button).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(LongCodeListenerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The preview's result code is fed back to the detail screen, which then sends the SMS
        // checked below.
        shadowOf(detail).receiveResult(forResult.intent, shadowOf(preview).getResultCode(), null);
        // The SmsManager shadow records the last multipart send; its destination must be the saved
        // long-code number.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(Prefs.getLongCodeNumber(context), sms.getDestinationAddress());
        // A long text is split into parts; joining them gives back the JSON payload, which the
        // return value parses.
        String sent = String.join("", sms.getParts());
        // Hands the payload to the stub phone network, whose answer the app then receives.
        PhoneNetwork.deliver(context, sent);
        idle();
        // Pausing and resuming makes the activity read the stored messages again.
        controller.pause().resume();
        idle();
        return new JSONObject(sent);
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.message_list);
        // Measuring and laying out at 480 by 1600 px before each lookup makes the holders of the
        // rows in view exist; findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static TextView row(Activity activity, int position, int id) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void tap(Activity activity, int position, boolean longPress) {
        android.view.View item = list(activity).findViewHolderForAdapterPosition(position).itemView;
        if (longPress) {
            item.performLongClick();
        } else {
            item.performClick();
        }
        idle();
    }

    private static void confirm() {
        // Presses OK on the latest alert dialog, such as a delete confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void draftIsKeptAndRestoredWithItsCreditCount() {
        ActivityController<CampaignDetailActivity> controller = open("BULKSM");
        // 161 characters is one past a single 160-character part.
        String longText = new String(new char[161]).replace('\0', 'a');
        ((EditText) controller.get().findViewById(R.id.message)).setText(longText);
        assertEquals(longText, Prefs.getMessageDraftList(context).get("Diwali"));
        // The draft is saved under the campaign name while typing, so destroying the activity
        // loses nothing.
        controller.pause().stop().destroy();

        CampaignDetailActivity detail = open("BULKSM").get();
        EditText message = detail.findViewById(R.id.message);
        TextView count = detail.findViewById(R.id.message_count);
        assertEquals(longText, message.getText().toString());
        // Multipart texts cost one credit per 153 characters: 161 needs 2, and 314 needs 3 because
        // 2 × 153 = 306.
        assertEquals("Credit 2| 161 ", count.getText().toString());
        assertTrue(detail.findViewById(R.id.send_now_button).isEnabled());
        message.setText(new String(new char[314]).replace('\0', 'a'));
        assertEquals("Credit 3| 314 ", count.getText().toString());
        ((CompoundButton) detail.findViewById(R.id.unicode)).setChecked(true);
        message.setText(new String(new char[71]).replace('\0', 'a'));
        assertEquals("Credit 2| 71 ", count.getText().toString());
        // Clearing the text shows the empty form with the 160 limit, disables send and removes the
        // draft entry.
        message.setText("");
        assertEquals("Credit 0| 0/160", count.getText().toString());
        assertFalse(detail.findViewById(R.id.send_now_button).isEnabled());
        assertFalse(Prefs.getMessageDraftList(context).containsKey("Diwali"));
    }

    @Test
    public void sentMessageIsStoredUnderItsRequestIdAndShowsItsReport() throws Exception {
        ActivityController<CampaignDetailActivity> controller = open("BULKSM");
        JSONObject data = send(controller, "Happy Diwali", null).getJSONObject("data");
        // The payload carries the saved token as authkey, the group ids, and an empty schedule for
        // a send now.
        assertEquals(DEMO_KEY, data.getString("authkey"));
        assertEquals("12", data.getString("group"));
        assertEquals("", data.getString("schedule"));
        assertEquals(" success", ShadowToast.getTextOfLatestToast());
        // The listener service started for the send is stopped once the answer has come.
        assertEquals(LongCodeListenerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        CampaignDetailActivity detail = controller.get();
        assertEquals("", ((EditText) detail.findViewById(R.id.message)).getText().toString());
        assertNull(Prefs.getMessageDraftList(context).get("Diwali"));
        UserService users = UserService.getUserServiceInstance(context);
        MessageDto stored = users.getAllCampaignMessages("Diwali").get(0);
        // The message is stored under the request id from the long-code answer, 70001 for the
        // first send.
        assertEquals("70001", stored.getRequest_id_());
        assertEquals("Happy Diwali", row(detail, 0, android.R.id.text1).getText().toString());
        // A new message shows its report as pending, and a tap only toasts without fetching.
        assertEquals("Reports pending..", row(detail, 0, android.R.id.edit).getText().toString());
        tap(detail, 0, false);
        assertEquals(" Preparing..", ShadowToast.getTextOfLatestToast());

        // Two minutes later the report is fetched from the server and shown as a pie chart.
        users.deleteMessage("70001");
        // Times are stored in milliseconds; deleting and adding the row again is how the older
        // time replaces the first.
        stored.setTime(String.valueOf(System.currentTimeMillis() - 120000));
        users.addMessage(stored);
        // A second message with request id 69999, which the server does not know, shown in row 1.
        users.addMessage(new MessageDto("Diwali", null, null, "919800000009", "BULKSM", "1", "69999", "Lost", null, null, stored.getTime()));
        controller.pause().resume();
        tap(detail, 0, false);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.piechart) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        PieChart chart = summary.findViewById(R.id.piechart);
        // Three slices with Delivered first, counting 4.
        assertEquals(3, chart.getData().size());
        assertEquals("Delivered", chart.getData().get(0).getLegendLabel());
        assertEquals(4f, chart.getData().get(0).getValue(), 0f);
        summary.dismiss();
        idle();
        // The fetched report is cached, the row shows its delivered share, and a further tap
        // answers from the cache.
        assertEquals("100%", row(detail, 0, android.R.id.edit).getText().toString());
        tap(detail, 0, false);
        assertEquals(" All messages delivered", ShadowToast.getTextOfLatestToast());

        // A request the server does not know: its failure is cached and shown without a call.
        tap(detail, 1, false);
        waitUntil(() -> {
            // The cached report for 69999 gets a failedApi entry once the server rejects the id.
            Map<String, String> report = Prefs.getDeliveryReport(context).get("69999");
            return report != null && report.containsKey("failedApi");
        });
        tap(detail, 1, false);
        assertEquals(" Api Failed: Invalid request id", ShadowToast.getTextOfLatestToast());

        // An unscheduled message is deleted only here.
        tap(detail, 1, true);
        assertEquals("Are you sure you want to delete this SMS?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertEquals(" Message Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(detail).getAdapter().getItemCount());
        assertEquals(1, users.getAllCampaignMessages("Diwali").size());
    }

    @Test
    public void reportSavedAfterTheListOpenedShowsOnRowsScrolledBackTo() {
        UserService users = UserService.getUserServiceInstance(context);
        // Forty rows are more than the 1600 px layout shows, so row 0 is bound again only after
        // scrolling back to the top.
        for (int i = 0; i < 40; i++) {
            users.addMessage(new MessageDto("Diwali", null, null, "919800000009", "BULKSM", "1", String.valueOf(80000 + i),
                    "Offer " + i, null, null, String.valueOf(System.currentTimeMillis() - 120000)));
        }
        CampaignDetailActivity detail = open("BULKSM").get();
        RecyclerView list = list(detail);
        HashMap<String, String> report = new HashMap<>();
        report.put("Delivered", "2");
        report.put("total", "2");
        HashMap<String, HashMap<String, String>> reports = new HashMap<>();
        reports.put("80000", report);
        // The report is saved after the list has opened; row 0, bound again after the scroll, must
        // read it and show 100% for 2 of 2 delivered.
        Prefs.setDeliveryReport(context, reports);
        // A large upward scroll brings the list back to its first row.
        list.scrollBy(0, -100000);
        assertEquals("Offer 0", row(detail, 0, android.R.id.text1).getText().toString());
        assertEquals("100%", row(detail, 0, android.R.id.edit).getText().toString());
    }

    @Test
    public void scheduledMessageIsPendingAndIsDeletedOnTheServer() throws Exception {
        ActivityController<CampaignDetailActivity> controller = open("BULKSM");
        // Scheduled a day in the past, so the server refuses to delete it below.
        send(controller, "Sale was yesterday", -1);
        JSONObject data = send(controller, "Sale on Friday", 2).getJSONObject("data");
        // The time picker was set to 10:00, sent as the time part of the schedule.
        assertTrue(data.getString("schedule").endsWith(" 10:00:00"));
        CampaignDetailActivity detail = controller.get();
        // A scheduled row colours its second text line with phonebook_color.
        assertEquals(context.getResources().getColor(R.color.phonebook_color), row(detail, 1, android.R.id.text2).getCurrentTextColor());
        tap(detail, 1, false);
        assertEquals(" Message scheduled for later", ShadowToast.getTextOfLatestToast());

        // The server refuses to delete one whose time has passed, so it stays.
        tap(detail, 0, true);
        confirm();
        // Waits for CommonClass.dialog to close before counting the rows.
        waitUntil(() -> !CommonClass.dialog.isShowing());
        assertEquals(2, list(detail).getAdapter().getItemCount());

        tap(detail, 1, true);
        assertEquals("Are you sure you want to delete this scheduled SMS?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        waitUntil(() -> " Message Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list(detail).getAdapter().getItemCount());
        assertEquals(1, UserService.getUserServiceInstance(context).getAllCampaignMessages("Diwali").size());
        // After the delete on the server, a report lookup for 70002 answers with Invalid request
        // id.
        assertTrue(ApisClass.getInstance(context).getMessageReport("70002").contains("Invalid request id"));
    }

    @Test
    public void errorAnswerOfTheLongCodeShowsItAndStoresNothing() throws Exception {
        ActivityController<CampaignDetailActivity> controller = open("NOSUCH");
        send(controller, "Happy Diwali", null);
        // The stub answers an unknown sender with an error, shown as a toast.
        assertEquals(" error Invalid sender id", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(UserService.getUserServiceInstance(context).getAllCampaignMessages("Diwali").isEmpty());
        // With no message stored the empty view stays visible.
        assertEquals(android.view.View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());
    }
}
