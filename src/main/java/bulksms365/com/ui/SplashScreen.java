/*
 * Launch screen that decides whether the user goes to registration, straight to the main screen,
 * or through a data sync first. onCreate reconciles the stored login with the device's accounts of
 * type "bulksms365.com", then picks a route from the saved token, route 1 and route 4 sender
 * settings and name. The sync runs the fetch methods in order on one AsyncTask: user details,
 * client list, phonebook, sender ID settings, balance and executive summary. Each fetch stores its
 * results in Prefs or UserService; onPostExecute then opens MainActivity. Any fetch that gets a
 * null response cancels the shared task from the UI thread and shows a retry panel, whose tap
 * starts the sync again through checkNetwork.
 */
package bulksms365.com.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.dtos.PhonebookDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import com.splunk.mint.Mint;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    Context context;
    LinearLayout networkError;
    TextView networkErrorText;
    ProgressBar progressBar;
    /**
     * Kept in a field so the failure handlers posted to the UI thread by each fetch method can
     * cancel the running sync.
     */
    AsyncTask asyncTask;
    /**
     * True when at least one account of the app's type exists on the device; it decides whether
     * the stored password and name are cleared or kept.
     */
    public boolean checkAccount = false;
    /**
     * Name of the first account found; it is used only to remove that account when no name is
     * stored.
     */
    String account_name;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_splash_scrren_white_label );
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        this.context = this;

        networkError = (LinearLayout) findViewById( R.id.network_error );
        networkErrorText = (TextView) findViewById( R.id.network_error_text );
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        AccountManager am = AccountManager.get(this); // "this" references the current Context

        // Only the first account is looked at, even if several of this type exist.
        Account[] accounts = am.getAccountsByType("bulksms365.com");
        if(accounts.length > 0){
            checkAccount = true;
            account_name = accounts[0].name;
        }

        // without a stored account, clear the saved credentials
        if(!checkAccount){
            Prefs.setPassword(this, "");
            Prefs.setName(this, "");
        }

        // Runs only when an account exists but no name is stored, so it never overlaps the
        // clearing branch above; the account is then removed so it cannot outlive the empty login
        // data.
        if(Prefs.getName(context).equals("") && checkAccount) {
            am.removeAccount(new Account(account_name, "bulksms365.com"), null, null);
        }

        networkError.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both error texts set in this class ("Network not available" and "Network
                // issues") contain "Network", while the progress texts do not, so taps during a
                // sync are ignored and only an error panel retries.
                if(networkError.getVisibility() == LinearLayout.VISIBLE && networkErrorText.getText().toString().contains("Network"))
                    checkNetwork();
            }
        } );
        // Routing: an empty or null token goes to registration after a 2000 ms delay; if any of
        // route 1 settings, route 4 settings or the name is missing, the next branch runs;
        // otherwise MainActivity opens after the same delay.
        if (Prefs.getToken( context ) == null || Prefs.getToken( context ).equals( "" ))
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    finish();
                    Intent i = new Intent( SplashScreen.this, RegisterActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK ).addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                    startActivity( i );
                }
            }, 2000 );
        else if ( (Prefs.getRoute1Settings(context) == null || Prefs.getRoute1Settings(context).equals( "" )) || ( Prefs.getRoute4Settings(context) == null || Prefs.getRoute4Settings(context).equals( "" )) || ( Prefs.getName(context) == null || Prefs.getName(context).equals( "" ))){
            // With a name stored, only sender settings are missing, so a sync refills them;
            // without a name the user is sent to registration at once, with no delay.
            if ( Prefs.getName( context ) != null && !Prefs.getName( context ).equals("") ) {
                checkNetwork();
            } else {
                finish();
                Intent i = new Intent( this, RegisterActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                startActivity( i );
            }
        } else {
            // Hides the retry panel in case the layout shows it by default, since no sync runs on
            // this path.
            networkError.setVisibility(LinearLayout.GONE);
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    finish();
                    Intent i = new Intent( SplashScreen.this, MainActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                    startActivity( i );
                }
            }, 2000 );
        }
    }

    /**
     * Returns false and shows the retry panel when there is no network. Otherwise it returns true,
     * and only starts a sync when a name is stored; with no name it returns true without doing
     * anything else.
     */
    Boolean checkNetwork() {
        if (!CommonClass.isNetworkAvailable( context )) {
            Mint.logEvent("No network");
            networkError.setVisibility(LinearLayout.VISIBLE);
            networkError.setEnabled(true);
            networkErrorText.setText("Network not available \n Try Again?");
            return false;
        }

        if (Prefs.getName( context ) != null && !Prefs.getName( context ).equals("") ) {
            // Disabling the panel blocks a second tap from starting another sync while this one
            // runs.
            networkError.setEnabled(false);
            performSync();
        }

        return true;
    }

    /**
     * Runs the fetch methods one after another in doInBackground; their order matters because
     * fetchUserDetails stores the user type that decides whether the client list is fetched. The
     * bar moves through 5, 20, 40, 60, 80 and 100 as steps finish.
     */
    void performSync() {

        // This call runs on the calling thread before the background task starts, not inside it.
        UserService.getUserServiceInstance(context).getAllGroups();
        asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Log.d( "Sync AsyncTask ", "Syncronizing..." );
                Mint.logEvent("Load Start");
                progressBar.setProgress(5);
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        networkErrorText.setText("Fetching user details...");
                    }
                } );
                fetchUserDetails();

                progressBar.setProgress(20);

                // The type read here is the one fetchUserDetails just stored; for type "3" the
                // client list step is skipped and the bar goes from 20 to the phonebook step.
                if (!Prefs.getUserType(context).equals("3")) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // Once a failure handler has cancelled the task, the retry message
                            // must stay visible, so later progress texts are skipped.
                            if (!isCancelled()) networkErrorText.setText("Fetching client details...");
                        }
                    } );

                    fetchClientList();
                    progressBar.setProgress(40);
                }

                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) networkErrorText.setText("Fetching phonebook...");
                    }
                } );


                fetchPhoneBook();
                progressBar.setProgress(60);

                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) networkErrorText.setText("Fetching sender ID settings...");
                    }
                } );

                fetchSenderIdSettings();
                // The balance step has no status text of its own and shares the sender ID step's
                // message.
                fetchUserBalance();

                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) networkErrorText.setText("Fetching executive summary...");
                    }
                } );

                progressBar.setProgress(80);

                fetchExecutiveSummary();

                Mint.logEvent("Load Complete");

                progressBar.setProgress(100);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute( aVoid );
                // onPostExecute is not called for a cancelled AsyncTask, so this navigation only
                // happens when no fetch reported a null response.
                finish();
                Intent i = new Intent( SplashScreen.this, MainActivity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(i);
            }
        }.execute();
    }

    /**
     * Replaces the locally stored client list with the server's. A null response shows the retry
     * panel and leaves stored clients as they were.
     */
    void fetchClientList() {
        String clientList = ApisClass.getInstance(context).getClientList();

        if(clientList != null){
            try {
                JSONArray clientListArr = new JSONArray( clientList );
                // Clients are deleted only after the response parses as a JSON array, so a
                // response that is not a valid array keeps the old list.
                UserService.getUserServiceInstance(context).deleteAllClients();

                for (int i = 0; i < clientListArr.length(); i++) {
                    JSONObject clientDetails = clientListArr.getJSONObject( i );
                    String user_fname = "";
                    if (clientDetails.has( "user_fname" )) {
                        user_fname = clientDetails.getString( "user_fname" );
                    }
                    String user_lname = "";
                    if (clientDetails.has( "user_lname" )) {
                        user_lname = clientDetails.getString( "user_lname" );
                    }
                    String user_uname = "";
                    if (clientDetails.has( "user_uname" )) {
                        user_uname = clientDetails.getString( "user_uname" );
                    }
                    String user_mobno = "";
                    if (clientDetails.has( "user_mobno" )) {
                        user_mobno = clientDetails.getString( "user_mobno" );
                    }
                    String user_email = "";
                    if (clientDetails.has( "user_email" )) {
                        user_email = clientDetails.getString( "user_email" );
                    }
                    // user_type, user_pid and user_status have no presence check; if one is
                    // missing, getString throws and the catch ends the loop, so clients after that
                    // entry are not added.
                    String user_type = clientDetails.getString( "user_type" );
                    String user_date = null;
                    if (clientDetails.has( "user_date" )) {
                        user_date = clientDetails.getString( "user_date" );
                    }
                    String user_route_1_bal = "0";
                    if (clientDetails.has( "1_bal" )) {
                        user_route_1_bal = clientDetails.getString( "1_bal" );

                        // Drops everything from the last dot, so a balance of "1500.75" is stored
                        // as "1500"; a value with no dot is kept whole.
                        int start = user_route_1_bal.lastIndexOf( "." );
                        if (start != -1) {
                            user_route_1_bal = user_route_1_bal.substring( 0, start );
                        }
                    }
                    String user_route_4_bal = "0";
                    if (clientDetails.has( "4_bal" )) {
                        user_route_4_bal = clientDetails.getString( "4_bal" );

                        int start = user_route_4_bal.lastIndexOf( "." );
                        if (start != -1) {
                            user_route_4_bal = user_route_4_bal.substring( 0, start );
                        }
                    }
                    String user_pid = clientDetails.getString( "user_pid" );
                    String user_status = clientDetails.getString( "user_status" );
                    // Company, industry, address and country each keep their own key's value, or
                    // " " when that key is absent.
                    String company = " ", industry = " ", address = " ", country = " ";
                    if (clientDetails.has( "user_company" )) {
                        company = clientDetails.getString( "user_company" );
                    }

                    if (clientDetails.has( "user_industry" )) {
                        industry = clientDetails.getString( "user_industry" );
                    }
                    if (clientDetails.has( "user_address" )) {
                        address = clientDetails.getString( "user_address" );
                    }
                    if (clientDetails.has( "user_country" )) {
                        country = clientDetails.getString( "user_country" );
                    }
                    // Clients without a last_login key get this text in place of a timestamp.
                    String lastLogin = "Never logged in";
                    if ( clientDetails.has( "last_login") )
                        lastLogin = clientDetails.getString( "last_login" );

                    // The null is passed for the expiry, which this response does not supply.
                    UserService.getUserServiceInstance(context).addClient( new ClientListDto(user_pid, user_fname, user_lname, user_uname, user_mobno, company, industry, address, country, null, user_email, user_type, user_date, user_status, user_route_1_bal, user_route_4_bal, lastLogin) );
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // The UI work and the cancel must run on the UI thread because this method is called
            // from doInBackground.
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }
    }

    /**
     * Rebuilds the local phonebook: one request for the group list, then one contact request per
     * group. Each group's contacts are stored with that group's id, name and count.
     */
    void fetchPhoneBook() {
        String phoneBook = ApisClass.getInstance( context ).getGroupList();

        if(phoneBook!=null){
            try {
                JSONArray phoneBookJson = new  JSONArray(phoneBook);
                // As with clients, the old contacts are deleted only after the group list parses.
                UserService.getUserServiceInstance(context).deleteAllContacts();

                for(int i=0;i<phoneBookJson.length();i++){
                    JSONObject groupJson = phoneBookJson.getJSONObject(i);
                    String groupName = groupJson.getString("name");
                    String groupId = groupJson.getString("id");
                    String groupCount = String.valueOf(groupJson.getInt("count"));

                    // Each group costs a separate request, so the time this step takes grows with
                    // the number of groups.
                    String contacts = ApisClass.getInstance( context ).getContactList(groupJson.getString("id"),"20");

                    // When a group's contact request returns null, nothing is stored for that
                    // group, not even its placeholder entry.
                    if(contacts!=null){
                        // An empty group is stored as one entry with null contact fields so the
                        // group itself is still listed.
                        if(groupCount.equals("0")) {
                            UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null, null, null, groupId, groupName, groupCount));
                        }else{
                            try{
                                JSONArray contactsJson = new JSONArray(contacts);
                                for(int j=0;j<contactsJson.length();j++){
                                    JSONObject contactJson = contactsJson.getJSONObject(j);
                                    // Entries without a name key are skipped; entries that have a
                                    // name must also have number and contactid, or the group's
                                    // inner catch stops that group.
                                    if(contactJson.has("name")) {
                                        String name = contactJson.getString("name");
                                        String number = contactJson.getString("number");
                                        String contactId = contactJson.getString("contactid");
                                        UserService.getUserServiceInstance(context).addContact(new PhonebookDto(contactId,name,number,groupId,groupName,groupCount));
                                    }
                                    // After the entry at index 21 is handled, j jumps to the array
                                    // length and the loop ends, so at most 22 entries per group
                                    // are read.
                                    if(j>20){
                                        j = contactsJson.length();
                                    }
                                }
                            }
                            catch (JSONException err){
                                err.printStackTrace();
                            }
                        }
                    }
                    // Moves the bar by two per group from 40: group 5 sets 50, and group 15 sets
                    // 70 before the later step sets it back to 60.
                    progressBar.setProgress(i*2 + 40);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }
    }

    /**
     * Stores the route 1 and route 4 sender settings as JSON strings; these are the values
     * onCreate checks to decide whether a sync is needed at all.
     */
    void fetchSenderIdSettings() {

        String senderIdSettings = ApisClass.getInstance( context ).fetchSenderIdSettings();
        if(senderIdSettings != null){
            try {
                JSONObject object = new JSONObject( senderIdSettings );

                // A missing key leaves the previously stored settings for that route in place.
                if ( object.has( "1" ) ) {
                    JSONObject route1Object = object.getJSONObject( "1" );
                    Prefs.setRoute1Settings( context, route1Object.toString() );
                }
                if ( object.has( "4" ) ) {
                    JSONObject route4Object = object.getJSONObject( "4" );
                    Prefs.setRoute4Settings( context, route4Object.toString() );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }

    }

    public void fetchUserBalance(){
        ApisClass.getInstance(context).getUserBalance();
    }

    /**
     * Copies the user's profile, reseller and account manager contacts, balances, type and last
     * login into Prefs. The values are written in order, so a missing required key throws and
     * leaves every later value as it was.
     */
    public void fetchUserDetails() {
        String userDetails = ApisClass.getInstance( context ).getUserDetails();

        if(userDetails !=null) {
            try {
                JSONObject object = new JSONObject(userDetails);
                Prefs.setUserFullName(context, object.getString("user_fname") + " " + object.getString("user_lname"));
                // The stored mobile numbers for the user and the reseller get a leading "+"; the
                // account manager number is stored as received.
                Prefs.setUserNumber(context, "+" + object.getString("user_mobno"));
                Prefs.setUserEmail(context, object.getString("user_email"));
                // Route 1 start and end times are only read when the country code is "91"; in that
                // case routes and route "1" must both be present.
                if (object.has("user_country_code") && object.getString("user_country_code").equals("91")) {
                    JSONObject routeObject = object.getJSONObject("routes");
                    JSONObject route1Object = routeObject.getJSONObject("1");
                    Prefs.setRoute1StartTime(context, route1Object.getString("start_time"));
                    Prefs.setRoute1EndTime(context, route1Object.getString("end_time"));
                }
                Prefs.setResellerFullName(context, object.getString("resName"));
                Prefs.setResellerNumber(context, "+" + object.getString("resMobileNo"));
                Prefs.setResellerEmail(context, object.getString("resEmail"));
                // The account manager fields are optional as a set: only accMngName is checked,
                // and the number and email are then read without their own check.
                if ( object.has("accMngName") ) {
                    Prefs.setAccountManagerFullName( context, object.getString( "accMngName" ) );
                    Prefs.setAccountManagerNumber( context, object.getString( "accMngMobileNo" ) );
                    Prefs.setAccountManagerEmail( context, object.getString( "accMngEmail" ) );
                }
                String balance1 = object.getString("route_1");
                String balance4 = object.getString("route_4");
                // Same truncation as for clients: "250.50" becomes "250". Both route balance keys
                // are required.
                int start = balance1.lastIndexOf(".");
                if (start != -1) {
                    balance1 = balance1.substring(0, start);
                }
                int start1 = balance4.lastIndexOf(".");
                if (start1 != -1) {
                    balance4 = balance4.substring(0, start1);
                }
                Prefs.setRoute1Balance(context, balance1.replace(".00", ""));
                Prefs.setRoute4Balance(context, balance4.replace(".00", ""));

                // The user type written here is read by performSync right after this method
                // returns.
                Prefs.setUserType(context, object.getString("user_type"));
                Prefs.setLastLogin(context, object.getString("lastLogin"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    // Cancelling stops onPostExecute from running, so MainActivity is not opened
                    // and the retry panel stays up. doInBackground does not check isCancelled, so
                    // the fetches that follow still run and still write their results, but their
                    // progress texts no longer replace the retry message.
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }
    }

    /**
     * Fetches four summaries ending today (today only, yesterday only, the last 7 days and the
     * last 30 days) and stores each one that arrives. All four requests are made before any result
     * is checked.
     */
    void fetchExecutiveSummary(){
        // Joda-Time needs this initialization on Android before LocalDate.now() reads the default
        // time zone.
        JodaTimeAndroid.init(context);

        LocalDate day_today = LocalDate.now();
        LocalDate day_yesterday = day_today.minusDays(1);
        LocalDate day_7_prev = day_today.minusDays(7);
        LocalDate day_30_prev = day_today.minusDays(30);

        // LocalDate.toString() gives ISO yyyy-MM-dd text, passed as the start and end of each
        // range.
        String todaySummary = ApisClass.getInstance( context ).executiveSummary(day_today.toString(),day_today.toString());
        String yesterdaySummary = ApisClass.getInstance( context ).executiveSummary(day_yesterday.toString(), day_yesterday.toString());
        String weekSummary = ApisClass.getInstance( context ).executiveSummary( day_7_prev.toString(), day_today.toString() );
        String monthSummary = ApisClass.getInstance( context ).executiveSummary( day_30_prev.toString(), day_today.toString() );

        // Each summary is handled on its own: a null one triggers the retry panel, while the ones
        // that did arrive are still saved.
        if (todaySummary != null)
        Prefs.setTodaySummary(context,todaySummary);
        else {
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }

        if (yesterdaySummary!=null)
        Prefs.setYesterdaySummary(context,yesterdaySummary);
        else {
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }


        if ( weekSummary != null )
            Prefs.setWeekSummary( context, weekSummary );
        else {
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }

        if ( monthSummary != null )
            Prefs.setMonthSummary( context, monthSummary );
        else {
            this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    Mint.logEvent("Network Issues");
                    networkError.setVisibility(LinearLayout.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            } );
        }
    }

}
