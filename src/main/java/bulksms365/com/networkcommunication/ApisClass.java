/*
 * Wraps the server's form API in one method per endpoint; each method calls post with the endpoint
 * name and alternating key and value arguments. post reads the token from Prefs on every call,
 * builds and sends the form, and reads the whole reply into a string, so a changed token applies
 * from the next request on. getUserBalance is the only method that does more than forward: it also
 * stores parts of the reply in Prefs. One instance per process holds the application context that
 * the Prefs calls need.
 */
package bulksms365.com.networkcommunication;

import android.content.Context;

import bulksms365.com.commonUtility.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the server: each method POSTs one form to "http://" + getHostUrl() + "/api/<method>.php"
 * with the saved token as authkey and its arguments, and returns the reply body, or null on any
 * failure (no connection, an exception, a status other than 200). Callers run it off the UI thread.
 */
public class ApisClass {

    /**
     * Milliseconds, used both for connecting and for each read; a reply that stalls longer than
     * this between chunks fails, and post returns null.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static ApisClass instance = null;

    private Context context;

    private ApisClass(Context context) {
        this.context = context;
    }

    public static synchronized ApisClass getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold an Activity; the context passed on any later call is ignored.
            instance = new ApisClass(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * host[:port] of the server, without scheme: the system property "bulksms365.host", read on
     * each call, default "localhost:8080".
     */
    public static String getHostUrl() {
        // Read on every request, so changing the property moves the next call to the new host;
        // with the default, loginUser posts to the path /api/loginUser.php on localhost port 8080.
        return System.getProperty("bulksms365.host", "localhost:8080");
    }

    public String loginUser(String userName, String password) {
        // If no token is saved yet, post sends authkey as an empty value.
        return post("loginUser", "user_name", userName, "password", password);
    }

    public String getUserDetails() {
        return post("getUserDetails");
    }

    /**
     * Also stores a JSON array reply as the balance array, and the "type" of the route "1" and
     * route "4" elements as those routes' balance types.
     */
    public String getUserBalance() {
        String response = post("getUserBalance");
        if (response != null) {
            try {
                // Parsing comes first, so a reply that is not a JSON array throws before anything
                // is stored, and the previous values in Prefs stay.
                JSONArray balanceArray = new JSONArray(response);
                Prefs.setBalanceJsonArray(context, response);
                for (int i = 0; i < balanceArray.length(); i++) {
                    JSONObject balance = balanceArray.getJSONObject(i);
                    // optString returns an empty string for a missing key, so an element without a
                    // route matches neither branch; if several elements share a route, the last
                    // one's type wins.
                    if (balance.optString("route").equals("1")) {
                        Prefs.setRoute1BalanceType(context, balance.optString("type"));
                    } else if (balance.optString("route").equals("4")) {
                        Prefs.setRoute4BalanceType(context, balance.optString("type"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The reply is returned whether or not it parsed as an array.
        return response;
    }

    public String fetchSenderIdSettings() {
        return post("fetchSenderIdSettings");
    }

    public String getClientList() {
        return post("getClientList");
    }

    public String getGroupList() {
        return post("getGroupList");
    }

    public String getContactList(String groupId, String limit) {
        return post("getContactList", "group_id", groupId, "limit", limit);
    }

    /**
     * Without a limit, the form has no limit key at all, rather than an empty one.
     */
    public String getContactList(String groupId) {
        return post("getContactList", "group_id", groupId);
    }

    public String executiveSummary(String from, String to) {
        return post("executiveSummary", "from_date", from, "to_date", to);
    }

    public String getMessageReport(String requestId) {
        return post("getMessageReport", "request_id", requestId);
    }

    public String deleteScheduledMessage(String requestId) {
        return post("deleteScheduledMessage", "request_id", requestId);
    }

    public String requestBalance(String route, String amount) {
        return post("requestBalance", "route", route, "amount", amount);
    }

    public String getViewMoreUrl() {
        return post("getViewMoreUrl");
    }

    public String addGroupAndroid() {
        return post("addGroupAndroid");
    }

    public String fileUploadResponse(String groupId, String fileName) {
        return post("fileUploadResponse", "group_id", groupId, "file_name", fileName);
    }

    public String transactionalPurchase() {
        return post("transactionalPurchase");
    }

    public String manageClient(String clientId, String status) {
        return post("manageClient", "client_id", clientId, "status", status);
    }

    public String updateValidity(String validity, String userName) {
        return post("updateValidity", "validity", validity, "user_name", userName);
    }

    public String updatePassword(String password, String userName) {
        return post("updatePassword", "password", password, "user_name", userName);
    }

    public String transferCredit(String clientId, String numberOfSms, String route, String type, String price,
                                 String description) {
        // numberOfSms is sent under the key sms.
        return post("transferCredit", "client_id", clientId, "sms", numberOfSms, "route", route, "type", type,
                "price", price, "description", description);
    }

    public String addClient(String fullName, String userName, String email, String countryCode, String mobile,
                            String company, String industry, String expiry) {
        return post("addClient", "full_name", fullName, "user_name", userName, "email", email,
                "country_code", countryCode, "mobile", mobile, "company", company, "industry", industry,
                "expiry", expiry);
    }

    public String addGroup(String groupName) {
        return post("addGroup", "group_name", groupName);
    }

    public String deleteGroup(String groupId) {
        return post("deleteGroup", "group_id", groupId);
    }

    public String deleteContact(String contactId) {
        return post("deleteContact", "contact_id", contactId);
    }

    public String addContact(String groupId, String name, String number) {
        return post("addContact", "group_id", groupId, "name", name, "number", number);
    }

    /**
     * POSTs authkey and the given name/value pairs (a null value is sent empty) as a UTF-8 form to
     * /api/<method>.php and returns the body of a 200 reply, otherwise null.
     */
    private String post(String method, String... params) {
        HttpURLConnection connection = null;
        try {
            String token = Prefs.getToken(context);
            StringBuilder body = new StringBuilder();
            body.append("authkey=").append(URLEncoder.encode(token == null ? "" : token, "UTF-8"));
            // Walks the pairs two at a time, and an odd trailing key with no value is dropped. For
            // example, ("group_id", "7", "limit", null) appends &group_id=7&limit= after the
            // authkey pair.
            for (int i = 0; i + 1 < params.length; i += 2) {
                body.append('&').append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            // Encoded to bytes first so the exact length is known for fixed-length streaming.
            byte[] bytes = body.toString().getBytes("UTF-8");

            URL url = new URL("http://" + getHostUrl() + "/api/" + method + ".php");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sets Content-Length up front instead of buffering or chunking; it must equal the
            // number of bytes written next, or the write fails.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            // Any status other than 200, including other 2xx codes, yields null, and the body is
            // never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads to the end of the stream, so the whole reply is held in memory at once.
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return new String(reply.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a status other than 200.
                connection.disconnect();
            }
        }
    }
}
