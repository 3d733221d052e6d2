/*
 * Stand-in for the phone network and the long-code service behind Prefs.getLongCodeNumber: the text
 * the app sent by SMS to the long code is handed to the stub server's /longcode endpoint
 * (stubserver.StubApiServer), and the server's answer comes back to the app as an incoming SMS from
 * "MSGAPP": an ordered android.provider.Telephony.SMS_RECEIVED broadcast carrying one real 3GPP
 * SMS-DELIVER PDU (3GPP TS 23.040), as the radio layer would deliver it. Used by tests and runs
 * (they take the sent text from Robolectric's SmsManager shadow).
 */
package stubphone;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

public class PhoneNetwork {

    public static final String SENDER = "MSGAPP";

    /** Posts sentText to the stub server's /longcode and delivers its reply to the app as an SMS. */
    public static void deliver(Context context, String sentText) {
        String reply = postToLongCode(sentText);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{smsDeliverPdu(SENDER, reply)});
        intent.putExtra("format", "3gpp");
        context.sendOrderedBroadcast(intent, null);
    }

    static String postToLongCode(String sentText) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://" + System.getProperty("bulksms365.host", "localhost:8080") + "/longcode");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            byte[] body = sentText.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("long code endpoint answered HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
            }
            return new String(reply.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new IllegalStateException("long code endpoint not reachable", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * One SMS-DELIVER TPDU with an empty SMSC address: first octet 0x04 (SMS-DELIVER, no more
     * messages to send), an alphanumeric originating address (GSM 7-bit packed, type 0xD0), PID 0,
     * DCS 0x08 (UCS-2), the current time as service centre time stamp (UTC), UDL = octet count and
     * the text as UCS-2 big-endian (at most 70 characters).
     */
    static byte[] smsDeliverPdu(String sender, String text) {
        byte[] address = packGsm7(sender);
        byte[] userData = text.getBytes(StandardCharsets.UTF_16BE);
        if (userData.length > 140) {
            throw new IllegalArgumentException("reply longer than one UCS-2 SMS (70 characters): " + text);
        }
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                  // SMSC information length: none
        pdu.write(0x04);                                  // TP-MTI = SMS-DELIVER, TP-MMS set
        pdu.write((sender.length() * 7 + 3) / 4);         // TP-OA length in useful semi-octets
        pdu.write(0xD0);                                  // type of address: alphanumeric
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                  // TP-PID
        pdu.write(0x08);                                  // TP-DCS: UCS-2
        byte[] timestamp = serviceCentreTimeStamp();
        pdu.write(timestamp, 0, timestamp.length);        // TP-SCTS
        pdu.write(userData.length);                       // TP-UDL: octets for UCS-2
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    /** Packs characters of the GSM default alphabet that coincide with ASCII (letters, digits). */
    static byte[] packGsm7(String text) {
        int septets = text.length();
        byte[] packed = new byte[(septets * 7 + 7) / 8];
        for (int i = 0; i < septets; i++) {
            int septet = text.charAt(i) & 0x7F;
            int bit = i * 7;
            int index = bit / 8;
            int shift = bit % 8;
            packed[index] |= (byte) (septet << shift);
            if (shift > 1 && index + 1 < packed.length) {
                packed[index + 1] |= (byte) (septet >> (8 - shift));
            }
        }
        return packed;
    }

    /** Seven semi-octet pairs, digits swapped: year, month, day, hour, minute, second, zone (UTC). */
    static byte[] serviceCentreTimeStamp() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int[] fields = {
                now.get(Calendar.YEAR) % 100,
                now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND),
                0};
        byte[] timestamp = new byte[7];
        for (int i = 0; i < fields.length; i++) {
            timestamp[i] = (byte) (((fields[i] % 10) << 4) | (fields[i] / 10));
        }
        return timestamp;
    }
}
