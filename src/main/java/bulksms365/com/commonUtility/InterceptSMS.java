/*
 * Watches incoming SMS and acts only on parts whose sender address contains "MSGAPP", reading each
 * body as a JSON reply to a message sent earlier. On "success" it takes the MessageDto saved
 * through Prefs.setLastLongCodeMessage and stamps it with the returned request id. It saves the
 * DTO through UserService, adds an empty delivery-state map for that id and removes the campaign's
 * draft. Any other type is shown as an error toast. Each matched part then stops
 * LongCodeListenerService and aborts the broadcast. The DTO must be saved in Prefs before the
 * reply arrives.
 */
package bulksms365.com.commonUtility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import bulksms365.com.dtos.MessageDto;
import bulksms365.com.ui.LongCodeListenerService;
import bulksms365.com.userService.UserService;

import com.splunk.mint.Mint;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptSMS extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            try {
                // The "pdus" extra holds one raw PDU per received part. If the key is missing,
                // pdus is null and the outer catch only logs the exception.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage []messages = new SmsMessage[pdus.length];

                for(int i = 0; i < messages.length; i++){
                    String sender, smsBody;
                    // Each part is decoded and checked on its own, so a multi-part reply is never
                    // joined before parsing.
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    sender = messages[i].getOriginatingAddress();
                    smsBody = messages[i].getMessageBody();
                    Log.d("",""+sender);

                    // Parts from other senders are left alone and still reach other receivers.
                    if(sender.contains("MSGAPP")&&smsBody!=null){
                        String messageToShow="";
                        try{
                            MessageDto laststmsgDto = Prefs.getLastLongCodeMessage(context);
                            // The body must be a JSON object with "type" and "message". Anything
                            // else throws JSONException, so messageToShow stays "": no toast and
                            // no notification appear, but the service is still stopped and the
                            // broadcast aborted.
                            JSONObject json = new JSONObject(smsBody);
                            if (json.getString("type").equals("success")) {
                                messageToShow = json.getString("type");
                                // On success the "message" field carries the request id, not
                                // display text.
                                String request_id=json.getString("message");
                                laststmsgDto.setRequest_id_(request_id);
                                UserService.getUserServiceInstance(context).addMessage(laststmsgDto);
                                HashMap<String,HashMap<String,String>>delivery_list=new HashMap<>();
                                // Starts from the stored map so entries for earlier requests are
                                // kept; a null read means nothing has been stored yet.
                                if(Prefs.getDeliveryReport(context)!=null){
                                    delivery_list=Prefs.getDeliveryReport(context);
                                }
                                HashMap<String,String> states_list=new HashMap<>();
                                // The id gets an empty state map, which replaces any existing
                                // entry with the same id.
                                delivery_list.put(request_id,states_list);
                                Prefs.setDeliveryReport(context,delivery_list);
                                Mint.logEvent("Message sent from preview");

                                // Drafts are keyed by campaign name, so a successful send removes
                                // the draft for that campaign.
                                HashMap<String,String> draft_list=Prefs.getMessageDraftList(context);
                                if(draft_list!=null){
                                    draft_list.remove(laststmsgDto.getCampaign_name());
                                    Prefs.setMessageDraftList(context,draft_list);
                                }
                            } else {
                                // For example, type "error" with message "x" shows the toast
                                // "error x".
                                messageToShow = json.getString("type") + " " + json.getString("message");
                            }
                            CommonClass.showSuperToast(context,messageToShow);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the success branch sets exactly "success", so the notification
                        // appears only for that reply type.
                        if (messageToShow.equals("success")) {
                            NotificationUpdater.updateNotification(context,"You message has been sent.");
                        }
                        // Runs for every matched reply, whether it succeeded, failed or could not
                        // be parsed.
                        context.stopService(new Intent(context, LongCodeListenerService.class));

                        // Keeps the matched SMS from lower-priority receivers of this ordered
                        // broadcast.
                        abortBroadcast();
                    }
                }
            } catch(Exception e) {
                Log.d("SmsReceiver", "Exception smsReceiver" +e);
            }
        }
    }
}
