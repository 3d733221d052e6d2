/*
 * Runs the sign-in screen as an account-authenticator activity: it takes a username and password,
 * checks them with the server and, on success, registers a device account of type bulksms365.com
 * with sync turned on. onCreate first reconciles stored preferences with existing accounts so that
 * at most one is kept, then wires the fields and buttons. The login button starts LoginAsyncTask.
 * On success it wipes local data if the server token changed, saves the credentials, adds the
 * account through finishLogin, clears the app PIN lock and restarts at SplashScreen.
 */
package bulksms365.com.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.splunk.mint.Mint;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AccountAuthenticatorActivity
{
    TextView login_btn;
    EditText user_name_ed;
    EditText password_ed;
    ProgressDialog pdialog;
    public final static String PARAM_USERNAME = "username";
    private static final String TAG = "Register Activity";
    private AccountManager mAccountManager;
    Typeface calibri;
    String userName;
    String password;
    /**
     * True when at least one account of this app's type already exists when onCreate runs.
     */
    public boolean checkAccount = false;
    /**
     * Starts as the name of the first existing account and is replaced by the entered username
     * after a successful login; finishLogin names the new account with it.
     */
    String account_name;
    Context context = this;
    TextView forgotButton;
    TextView signUpButton;
    /**
     * Holds the authKey from the last login reply. If a later reply has no authKey, the earlier
     * value is kept.
     */
    String authToken;

    /**
     * Both callbacks are empty, so granting or denying permissions does not change what the screen
     * does.
     */
    PermissionListener permissionlistener = new PermissionListener()
    {
        @Override
        public void onPermissionGranted()
        {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions)
        {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_screen_white_label);
        askPermissions();
        Mint.initAndStartSession(RegisterActivity.this, "YOUR_MINT_API_KEY");
        init();
        signUpButton.setText(Html.fromHtml("I don't have an account. " +
                "<u><font color='#ffffff'>SignUp</font></u>."),
                TextView.BufferType.SPANNABLE);
        mAccountManager = AccountManager.get(this);
        final Account[] accounts =
                mAccountManager.getAccountsByType("bulksms365.com");
        // Only accounts of this app's type are counted, and only the first one's name is kept.
        checkAccount = (accounts.length > 0);
        if (checkAccount)
        {
            account_name = accounts[0].name;
        }
        // A saved name together with an existing account means someone is already signed in, so
        // the screen closes. finish only schedules the close, so the setup below still runs.
        if (!Prefs.getName(context).equals("") && checkAccount)
        {
            finish();
            CommonClass.showSuperToast(context, "Only one account can be added");
        }
        // With no account, any saved name and password are cleared, so the next check sees an
        // empty name.
        if (!checkAccount)
        {
            Prefs.setPassword(this, "");
            Prefs.setName(this, "");
        }
        // An account with no saved name is treated as stale and removed, with no callback, so the
        // login below can add its own account.
        if (Prefs.getName(context).equals("") && checkAccount)
        {
            mAccountManager.removeAccount(accounts[0], null,
                    null);
        }
        user_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // Returning false lets the system still handle the action after focus moves to the
                // password field.
                password_ed.requestFocus();
                return false;
            }
        });
        password_ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The password field's action runs the same checks as tapping the login button.
                login_btn.performClick();
                return false;
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Mint.logEvent("Login Button Click");
                if (CommonClass.isNetworkAvailable(context))
                {
                    // Both fields must be non-empty; whitespace-only input passes this check.
                    if (!user_name_ed.getText().toString().equals("") &&
                            !password_ed.getText().toString().equals(""))
                    {
                            password = password_ed.getText().toString();
                            userName = user_name_ed.getText().toString();
                            if (CommonClass.isNetworkAvailable(context))
                            {
                                new LoginAsyncTask().execute((Void) null);
                            } else
                            {
                                CommonClass.showSuperToast(context, "Not connected to Intermet");
                            }

                    } else
                    {
                        CommonClass.showSuperToast(context, "Username or password should not be blank");
                    }
                } else
                {
                    CommonClass.showSuperToast(context, "Not connected to Intermet");
                }
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the password reset page on the API host in a browser, using plain HTTP.
                String url = "http://" + ApisClass.getHostUrl() + "/forgot_password.php";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens an external sign-up page in a browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://msg91.com/india/signup"));
                startActivity(i);
            }
        });
    }

    private void askPermissions()
    {
        // Requests the listed permissions through TedPermission; the listener ignores the outcome.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_SYNC_STATS,
                        Manifest.permission.READ_SYNC_SETTINGS,
                        Manifest.permission.WRITE_SYNC_SETTINGS,
                        Manifest.permission.WRITE_SETTINGS,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.VIBRATE
                )
                .check();
    }

    /**
     * Sends the login request off the main thread and applies the reply. It reads userName and
     * password, which the click handler sets just before execute.
     */
    class LoginAsyncTask extends AsyncTask<Void, Void, Void>
    {
        String response;

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if (response != null)
            {
                // status stays null when the reply is not JSON or has no valid key, and that case
                // is reported as a network error rather than bad credentials.
                String status = null;
                try
                {
                    JSONObject obj = new JSONObject(response);
                    status = obj.getString("valid");
                    if(obj.has("authKey"))
                    {
                        authToken = obj.getString("authKey");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if(status != null)
                {
                    if (status.equals("1"))
                    {
                        // A stored non-empty token that differs from the new one causes a wipe of
                        // the mypref preferences and all local campaigns, contacts and clients
                        // before the new values are saved. For example, stored "a" with new "b"
                        // wipes; a stored empty token wipes nothing.
                        if(Prefs.getToken(context) != null && !Prefs.getToken(context).equals(""))
                        {
                            if(!Prefs.getToken(context).equals(authToken))
                            {
                                getSharedPreferences("mypref",MODE_PRIVATE).edit().clear().apply();
                                UserService.getUserServiceInstance(context).deleteAllCampaigns();
                                UserService.getUserServiceInstance(context).deleteAllContacts();
                                UserService.getUserServiceInstance(context).deleteAllClients();
                            }
                        }
                        Prefs.setName(context, userName);
                        Prefs.setPassword(context, password);
                        Prefs.setToken(context,authToken);
                        account_name = userName;
                        // The authenticator result must be set before resetPin calls finish,
                        // because AccountAuthenticatorActivity hands the result to the account
                        // manager when the activity finishes.
                        onAuthenticationResult();
                        resetPin();
                    } else
                    {
                        CommonClass.showSuperToast(context, "Invalid username or password");
                    }
                } else
                {
                    CommonClass.showSuperToast(context,"Network Error");
                }
            }else
            {
                CommonClass.showSuperToast(context,"Network Error");
            }
            // Dismissed after every outcome, including a null response.
            CommonClass.dialog.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Hides the keyboard for both fields before the progress dialog covers the screen.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user_name_ed.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(password_ed.getWindowToken(), 0);
            CommonClass.show_PDialog(context, "Verifying..");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            response = ApisClass.getInstance(context).loginUser(userName, password);
            return null;
        }
    }

    public void onAuthenticationResult()
    {
        finishLogin();
    }
    private void finishLogin()
    {
        Log.i(TAG, "finishLogin()");
        // Creates the account with the entered password as its stored password and no extra user
        // data.
        final Account account = new Account(account_name, "bulksms365.com");
        mAccountManager.addAccountExplicitly(account, password, null);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account_name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "bulksms365.com");
        // Gives the account name and type back both to the account manager caller and, through
        // setResult, to a starting activity.
        this.setAccountAuthenticatorResult(intent.getExtras());
        this.setResult(RESULT_OK, intent);
        // Turns on automatic sync for the bulksms365.com.provider authority and marks the account
        // as syncable for it.
        ContentResolver.setSyncAutomatically(account, "bulksms365.com.provider", true);
        ContentResolver.setIsSyncable(account, "bulksms365.com.provider", 1);
    }

    void init()
    {
        login_btn = (TextView) findViewById(R.id.register_button);
        forgotButton = (TextView) findViewById(R.id.forgot_password);
        signUpButton = (TextView) findViewById(R.id.signup);
        user_name_ed = (EditText) findViewById(R.id.user_name);
        password_ed = (EditText) findViewById(R.id.user_password);
        pdialog = new ProgressDialog(this, R.style.Base_Theme_AppCompat_Dialog);
        pdialog.setMessage("Verifying..");
        pdialog.setCancelable(false);
        // Applies the Calibri font from assets to the fields and buttons, with the login button in
        // bold.
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        login_btn.setTypeface(calibri, Typeface.BOLD);
        signUpButton.setTypeface(calibri);
        forgotButton.setTypeface(calibri);
        user_name_ed.setTypeface(calibri);
        password_ed.setTypeface(calibri);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the shared progress dialog if one exists so that it does not outlive this
        // activity, for example when the screen is destroyed during a login.
        if(CommonClass.dialog!=null)
        {
            CommonClass.dialog.dismiss();
        }
        super.onDestroy();
    }

    void resetPin()
    {
        // Disables the app lock and removes its saved PIN configuration, sets the lock screen
        // logo, then restarts the app at SplashScreen and closes this screen.
        LockManager lockManager = LockManager.getInstance();
        lockManager.getAppLock().disableAndRemoveConfiguration();
        lockManager.getAppLock().setLogoId(R.mipmap.ic_launcher);
        startActivity(new Intent(context,SplashScreen.class));
        finish();
    }
}
