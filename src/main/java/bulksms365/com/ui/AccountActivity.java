/*
 * Shows the signed-in user's account screen and runs its account actions. onCreate fills the views
 * from values stored in Prefs and the local UserService store: the per-route balances, the client
 * count with this month's sign-ups, and the account manager or reseller contact. It then wires the
 * buttons. Buy and view-more both call getSSOLogin to open a server-supplied address in the
 * browser. Request-balance and logout run their network or storage work in AsyncTasks behind
 * progress dialogs. Sync contacts runs createMyAndroid off the main thread, which makes sure a
 * server group exists, writes phone contacts to a CSV file, uploads the file and then links it to
 * that group.
 */
package bulksms365.com.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.adapter.BalanceListAdapter;
import bulksms365.com.adapter.RouteSpinnerAdapter;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.BalanceDto;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.dtos.PhonebookDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import bulksms365.com.util.CSVWriter;
import bulksms365.com.util.MSG91Application;
import bulksms365.com.view.SmoothCheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work happens in onCreate. init must run first, because every listener and setter there uses
 * the view fields that init assigns.
 */
public class AccountActivity extends AppCompatActivity {
    TextView actionBarTitle;
    TextView userName,fullName, userNumber, userEmail, accLabel, accName, accNumber, accEmail, buyButton, logoutButton,tvTotalClients,tvMonthlySignUP;
    Context context;
    SmoothCheckBox pinCheck;
    Button syncContacts;
    RecyclerView rvBalanceList;
    Button btnRequestBalance;
    RelativeLayout rlClientsCountLayout;
    private FrameLayout flViewMore;

    /**
     * Holds the per-route balances decoded from Prefs, and is never null after onCreate. The
     * balance list, the route spinner and the request dialog all index into this same list.
     */
    List<BalanceDto> balanceList;
    /**
     * Holds the clients from the local store. It is used only to count the total and this month's
     * sign-ups.
     */
    private ArrayList<ClientListDto> mList;
    /**
     * Holds the route sent with a balance request. The dialog first sets it to the first balance
     * entry, and the spinner listener overwrites it whenever a route is picked.
     */
    String routeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.account_activity);
        context = this;
        init();
        flViewMore.setVisibility(View.GONE);
        // Any user type other than "3" gets the client-count block shown. For type "3", the
        // visibility set in the layout stays.
        if(!Prefs.getUserType(context).equals("3"))
        {
            rlClientsCountLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
                onBackPressed();
            }
        });
        pinCheck.setChecked(Prefs.getPinCheck(context));
        userName.setText(Prefs.getName(context));
        fullName.setText(Prefs.getUserFullName(context));
        userNumber.setText(Prefs.getUserNumber(context));
        userEmail.setText(Prefs.getUserEmail(context));
        Gson gson=new Gson();
        // Gson returns null when the stored JSON is missing or empty. The next line swaps in an
        // empty list so that later isEmpty and get calls do not hit null.
        balanceList=gson.fromJson(Prefs.getBalanceJsonArray(context),new TypeToken<List<BalanceDto>>(){}.getType());
        if (balanceList == null) balanceList = new ArrayList<>();
        rvBalanceList.setAdapter(new BalanceListAdapter((ArrayList<BalanceDto>) balanceList, context));

        mList = UserService.getUserServiceInstance(context).getAllClientList();
        // When there are no clients, both count views keep their layout text rather than showing
        // zero.
        if (mList!=null &&  mList.size() > 0){
           tvTotalClients.setText(mList.size() + "");
            int monthlySignup=0;
            for (ClientListDto singleClientListDto :  mList){
                DateTime dt = DateTime.now();
                // Each client date must match the pattern "yyyy-MM-dd HH:mm:ss". A value in any
                // other form makes parseDateTime throw inside onCreate.
                DateTime dtDateSignUp = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(singleClientListDto.getDate());
                // A sign-up counts only if its month and its year both match the current time. A
                // client who joined in the same month of an earlier year is not counted.
                if (dtDateSignUp.monthOfYear().equals(dt.monthOfYear()) && dtDateSignUp.getYear() == dt.getYear()){
                    monthlySignup++;
                }
            }
            tvMonthlySignUP.setText(monthlySignup + "");
       }
        // The account manager is shown only when its name is non-null, not empty and not a single
        // space. Otherwise the reseller's name, number and email fill the same views, and the
        // label changes to match.
        if (Prefs.getAccountManagerFullName(context)!=null && !Prefs.getAccountManagerFullName(context).equals("") && !Prefs.getAccountManagerFullName(context).equals(" ")) {
            accName.setText(Prefs.getAccountManagerFullName(context));
            SpannableString content = new SpannableString(Prefs.getAccountManagerNumber(context));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            accNumber.setText(content);
            SpannableString content1 = new SpannableString(Prefs.getAccountManagerEmail(context));
            content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
            accEmail.setText(content1);
            accLabel.setText("Account Details");
        } else {
            accName.setText(Prefs.getResellerFullName(context));
            SpannableString content = new SpannableString(Prefs.getResellerNumber(context));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            accNumber.setText(content);
            SpannableString content1 = new SpannableString(Prefs.getResellerEmail(context));
            content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
            accEmail.setText(content1);
            accLabel.setText("Account Manager");
        }
        accNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Account Manager Call");
                // Builds a tel: URI from the number text shown in the view, and opens the dialer
                // with it prefilled rather than placing the call.
                String u = "tel:" + accNumber.getText();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(u));
                startActivity(intent);
            }
        });
        accEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Account Manager Mail");
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", accEmail.getText().toString(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "MSG91");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonClass.isNetworkAvailable(context)) {
                    Mint.logEvent("Payment");
                    getSSOLogin();
                 } else
                    CommonClass.showSuperToast(context, "Internet connection required");
            }
        });
        btnRequestBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no balances there is no route to request. Returning here also keeps get(0)
                // from throwing on an empty list.
                if (balanceList.isEmpty()) return;
                routeName=balanceList.get(0).getRoute();
                final View requestBalanceDialogView = View.inflate(context, R.layout.request_balance_dialog, null);
                final AlertDialog popupDialog = new AlertDialog.Builder(context).create();
                popupDialog.setView(requestBalanceDialogView);
                AppCompatSpinner spinner=(AppCompatSpinner)requestBalanceDialogView.findViewById(R.id.route_name);
                final EditText amount=(EditText)requestBalanceDialogView.findViewById(R.id.amount);
                spinner.setAdapter(new RouteSpinnerAdapter(context,(ArrayList<BalanceDto>)balanceList));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i lines up with balanceList because the spinner adapter was
                        // built from that same list.
                        routeName=balanceList.get(i).getRoute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                requestBalanceDialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Mint.logEvent("Logout Cancel");
                        popupDialog.dismiss();
                    }
                });
                requestBalanceDialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty amounts are refused here. Any other text is sent as entered, with
                        // no numeric check in this code.
                        if(amount.getText().toString().isEmpty()){CommonClass.showSuperToast(context, "Please Fill Amount"); return;}
                        Mint.logEvent("Request Balance");
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            String response;
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                popupDialog.dismiss();
                                CommonClass.show_PDialog(context, "Requesting..");
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Runs on the background thread and reads the amount field when
                                // the task runs. A null result from requestBalance is what
                                // onPostExecute reports as a network error.
                                response = ApisClass.getInstance(context).requestBalance(routeName,amount.getText().toString());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                CommonClass.dialog.dismiss();
                                popupDialog.dismiss();
                                // Any non-null response counts as success, whatever its content.
                                CommonClass.showSuperToast(context, response != null ? "Request Sent." : "Network Error");
                            }
                        };
                        task.execute();
                    }
                });
                popupDialog.show();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View logoutView = View.inflate(context, R.layout.logout_dialog, null);
                final AlertDialog popupDialog = new AlertDialog.Builder(context).create();
                popupDialog.setView(logoutView);
                final CheckBox checkbox = (CheckBox) logoutView.findViewById(android.R.id.checkbox);
                logoutView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Logout Cancel");
                        popupDialog.dismiss();
                    }
                });
                logoutView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Logout OK");
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                popupDialog.dismiss();
                                CommonClass.show_PDialog(context, "Logging out..");
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // With the box checked, logout wipes the whole "mypref"
                                // preferences file and the locally stored campaigns, contacts and
                                // clients. Unchecked, it blanks only the stored name and password,
                                // so the other cached data stays for the next login.
                                if (checkbox.isChecked()) {
                                    getSharedPreferences("mypref", MODE_PRIVATE).edit().clear().apply();
                                    UserService.getUserServiceInstance(context).deleteAllCampaigns();
                                    UserService.getUserServiceInstance(context).deleteAllContacts();
                                    UserService.getUserServiceInstance(context).deleteAllClients();
                                } else {
                                    Prefs.setName(context, "");
                                    Prefs.setPassword(context, "");
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                CommonClass.dialog.dismiss();
                                popupDialog.dismiss();
                                // CLEAR_TASK together with NEW_TASK drops this activity and its
                                // back stack, so pressing back on the splash screen cannot return
                                // to the account screen.
                                startActivity(new Intent(AccountActivity.this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        };
                        task.execute();
                    }
                });
                popupDialog.show();
            }
        });

        pinCheck.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // The choice is saved before the application toggles pins, so the stored value and
                // the checkbox state read back by onCreate agree.
                Prefs.setPinCheck(context, isChecked);
                if (isChecked) {
                    MSG91Application.getInstance().enablePins();
                } else {
                    MSG91Application.getInstance().DesablePins();
                }
            }
        });
        syncContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonClass.show_PDialog(context, "Creating contacts group..");
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Runs on the worker thread because createMyAndroid makes network calls
                        // and queries the contacts provider. The progress dialog closes only after
                        // the whole create, write and upload sequence returns.
                        createMyAndroid();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        CommonClass.dialog.dismiss();
                    }
                };
                task.execute();
            }
        });


        flViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSSOLogin();
            }
        });
        findViewById(R.id.transection_logs_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, TransectionLogs.class));
            }
        });
    }
    /**
     * Fetches the view-more address from the server, then opens it in a browser. The response is
     * parsed as JSON and its "message" value is taken as the address. When parsing fails or the
     * key is missing, viewMoreUrl stays empty, and onPostExecute shows the internet-required toast
     * instead of opening anything.
     */
    private  void getSSOLogin() {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            String viewMoreUrl="";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonClass.show_PDialog(context, "making request..");
            }

            @Override
            protected Void doInBackground(Void... voids) {


                String url = ApisClass.getInstance(context).getViewMoreUrl();
                try {
                    JSONObject data = new JSONObject(url);
                    if (data.has("message")) {
                        viewMoreUrl=data.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                CommonClass.dialog.dismiss();
                // Connectivity is checked again after the request, and an empty address is handled
                // as if the device were offline.
                if (CommonClass.isNetworkAvailable(context) && !viewMoreUrl.isEmpty()) {
                    Mint.logEvent("ViewMore");
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+viewMoreUrl));
                        startActivity(browserIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    CommonClass.showSuperToast(context, "Internet connection required");
                }
            }
        };
        task.execute();
    }

    /**
     * Binds every view field and applies the bundled font. It must run before any field is used in
     * onCreate.
     */
    void init() {
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        userName = (TextView) findViewById(R.id.user_name);
        fullName = (TextView) findViewById(R.id.full_name);
        tvTotalClients=(TextView)findViewById(R.id.no_of_clients);
        tvMonthlySignUP=(TextView)findViewById(R.id.no_of_signup);
        userNumber = (TextView) findViewById(R.id.user_mobile);
        userEmail = (TextView) findViewById(R.id.user_email);
        accLabel = (TextView) findViewById(R.id.acc_label);
        accName = (TextView) findViewById(R.id.acc_name);
        accNumber = (TextView) findViewById(R.id.acc_number);
        accEmail = (TextView) findViewById(R.id.acc_email);
        buyButton = (TextView) findViewById(R.id.buy_button);
        logoutButton = (TextView) findViewById(R.id.logout_button);
        pinCheck = (SmoothCheckBox) findViewById(R.id.pin_check);
        flViewMore = (FrameLayout) findViewById(R.id.view_more);
        syncContacts = (Button) findViewById(R.id.sync_contacts);
        rvBalanceList=(RecyclerView) findViewById(R.id.balance_list);
        btnRequestBalance=(Button) findViewById(R.id.request_balance);
        rlClientsCountLayout = (RelativeLayout) findViewById(R.id.clients_count_layout);
        // The balance cards scroll sideways, one card per route.
        rvBalanceList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        rvBalanceList.setItemAnimator(new DefaultItemAnimator());
        // The font is loaded from assets once and shared by every view below. The buy and logout
        // buttons get it with a bold or normal style added.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(typeface);
        userName.setTypeface(typeface);
        userNumber.setTypeface(typeface);
        userEmail.setTypeface(typeface);
        accLabel.setTypeface(typeface);
        accName.setTypeface(typeface);
        accEmail.setTypeface(typeface);
        accNumber.setTypeface(typeface);
        syncContacts.setTypeface(typeface);
        buyButton.setTypeface(typeface, Typeface.BOLD);
        logoutButton.setTypeface(typeface, Typeface.NORMAL);
    }

    /**
     * Finds the local group id stored under the name "My Android". If there is none, the server is
     * asked to create the group. The returned "grpId" is saved locally as a phonebook row under
     * the same name, so later syncs find it and skip the create call. When no id comes back,
     * nothing is written or uploaded.
     */
    void createMyAndroid() {
        String groupId = UserService.getUserServiceInstance(context).getGroupIdFromGroupName("My Android");
        if (groupId == null) {
            String response = ApisClass.getInstance(context).addGroupAndroid();
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("grpId")) {
                        groupId = object.getString("grpId");
                        //Save group id locally
                        UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null, null, null, groupId, "My Android", "0"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (groupId != null) {
            // Write contacts to csv file
            createCSV();
            // Upload csv file to server
            if (csv_status)
                exportCSV(groupId);
        }
    }

    /**
     * Set by createCSV and read by createMyAndroid. It is true only when the contacts query
     * returned at least one row, even if every row was then skipped.
     */
    private boolean csv_status = false;

    /**
     * Writes each phone contact as a name and digits-only number row to the cache file, after a
     * header row. If the file cannot be opened it returns before touching csv_status.
     */
    private void createCSV() {
        CSVWriter csvWriter;
        try {
            csvWriter = new CSVWriter(new FileWriter(getCsvFile()));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        csvWriter.writeColumnNames();
        // This queries the phone-number data rows. A contact with several numbers therefore
        // appears once for each number.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        int hasPhoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
        int columnIndexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int columnIndexNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        if (cursor.moveToFirst()) {
            do {
                String hasPhoneNumber = cursor.getString(hasPhoneNumberIndex);
                String name = cursor.getString(columnIndexName);
                String phoneNumber = cursor.getString(columnIndexNumber);
                // Rows whose has-number flag ends in "0" are skipped. Non-digits are stripped from
                // the number, so "+1 (555) 010-2030" is written as "15550102030".
                if (!hasPhoneNumber.endsWith("0")) {
                    csvWriter.writeNext(new String[]{name, phoneNumber.replaceAll("[^0-9]", "")});
                }
            } while (cursor.moveToNext());
            csv_status = true;
        } else {
            csv_status = false;
        }
        cursor.close();
        try {
            csvWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads in two steps. postFile sends the CSV and returns the server's file name, and
     * fileUploadResponse then ties that name to the group. When postFile returns null, the second
     * call is not made.
     */
    private void exportCSV(String groupId) {
        File file = getCsvFile();
        String finalFileName = postFile(file);
        if (finalFileName != null) {
            String finalFileResponse = ApisClass.getInstance(context).fileUploadResponse(groupId, finalFileName);
            Log.d("", "finalFileResponse: " + finalFileResponse);
        }
    }

    /**
     * Uses a fixed name in the app cache dir, so each sync overwrites the previous file. createCSV
     * and exportCSV rely on getting the same path.
     */
    private File getCsvFile() {
        return new File(context.getCacheDir(), "my_android.csv");
    }

    /**
     * Posts the file as multipart part "file2", with the auth token and file name in the query
     * string. It returns the "msg" value from the JSON reply, or null when any step throws or the
     * key is absent. The client's connection manager is shut down in every case.
     */
    private String postFile(File file) {
        String fileName = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = "http://" + ApisClass.getHostUrl() + "/api/fileUpload.php?authkey=" + Prefs.getToken(context) + "&id=file2&type=3&name=file2&filename=my_android.csv";
            HttpPost httpPost = new HttpPost(url);
            ContentBody cbFile = new FileBody(file);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("file2", cbFile);
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseString = EntityUtils.toString(resEntity).trim();
                Log.d("", "Upload Response: " + responseString);
                if (responseString != null) {
                    JSONObject jObj = new JSONObject(responseString);
                    if (jObj.has("msg")) {
                        fileName = jObj.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        Log.d("", "fileName:" + fileName);

        // The local CSV is deleted only after the server returned a file name. On failure it stays
        // in the cache until the next sync overwrites it.
        if (fileName != null && file.exists()) {
            file.delete();
        }
        return fileName;
    }

}
