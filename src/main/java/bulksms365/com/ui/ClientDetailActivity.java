/*
 * Shows one client's account and lets an operator enable or disable the client, add or reduce
 * promotional or transactional SMS credit, change the validity date and set a new password.
 * onCreate reads the client's identity from the launching Intent. init() then loads the stored
 * client record into dto and binds the views, and setDetails() fills the screen from that record
 * before the listeners are wired. Three panels share the screen: firstLayout, secondLayout
 * (reached with the more and less buttons), and balanceLayout (opened by the promo or trans
 * button, which also sets the route that performTransfer sends). Each server call runs in an
 * AsyncTask that shows the shared CommonClass progress dialog and dismisses it in onPostExecute.
 * Successful status and balance changes are written into dto and saved through UserService.
 */
package bulksms365.com.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;
import bulksms365.com.util.NumberToWord;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state lives in fields shared by onCreate, the listeners and the helper methods; dto
 * and route are the only fields that the listeners and AsyncTasks change.
 */
public class ClientDetailActivity extends AppCompatActivity {

    Typeface calibri;
    Button promoButton, transButton;
    private Button btnUpdateValidity, btnUpdatePassword, loginas;
    TextView balanceLabel, currentBalance, finalAddButton,
            finalReduceButton, finalAmount, tvNoinWords;
    EditText noOfSMS, pricePerSMS, description;
    RelativeLayout firstLayout, secondLayout, balanceLayout;
    TextView moreButton, lessButton,address,nameLabel,name,emailLabel,email,industryLabel,mobileNo,companyLabel,company,countryLabel,country,addressLabel,
            actionBarTitle,actionBarSubtitle,switchLabel;
    /**
     * Clicking the switch flips isChecked before its click listener runs, so the listener reads
     * the state the user asked for.
     */
    SwitchCompat enableSwitch;
    Context context;

    /**
     * route is null until the promo or trans button sets it to "1" or "4". Only those buttons open
     * the balance panel, whose add and reduce buttons read it. clientID loads dto and is sent to
     * manageClient and transferCredit. clientUserName is sent to updateValidity and
     * updatePassword.
     */
    String route, clientName, clientID,clientUserName,clientCurrentValidity;
    /**
     * Cached client record from UserService. Screen edits change this object in memory and then
     * save it again with addClient.
     */
    ClientListDto dto;
    /**
     * Fragment tag under which the date picker is shown in the support fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the Mint session that the Mint.logEvent calls in the listeners report into.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.layout_client_detail);
        context = this;
        // All four values come from Intent extras and may be null if the caller left them out;
        // clientValidity is only shown when it is present and non-empty.
        clientName = getIntent().getStringExtra("clientName");
        clientID = getIntent().getStringExtra("clientId");
        clientUserName = getIntent().getStringExtra("clientUsername");
        clientCurrentValidity = getIntent().getStringExtra("clientValidity");

        // init must run before setDetails and the listeners below, because they use dto and the
        // views that init assigns.
        init();

        setDetails();

        // The back bar goes through onBackPressed, so an open panel is closed before the activity
        // itself is finished.
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Back pressed");
               onBackPressed();
            }
        });

        // Swaps the first panel for the second with slide animations; lessButton and the second
        // branch of onBackPressed perform the reverse swap.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                Animation slideback = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
                firstLayout.startAnimation(slideback);
                firstLayout.setVisibility(View.GONE);
                secondLayout.startAnimation(animation);
                secondLayout.setVisibility(View.VISIBLE);
                Mint.logEvent("Client more button");
            }
        });
        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                Animation slideback = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);
                firstLayout.startAnimation(animation);
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.startAnimation(slideback);
                secondLayout.setVisibility(View.GONE);
                Mint.logEvent("Client less button");
            }
        });

        // Opens the balance panel in transactional mode. route "4" is sent by performTransfer, and
        // any route other than "1" makes a successful transfer update the transactional balance in
        // dto.
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation hide = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                Animation display = AnimationUtils.loadAnimation(context, R.anim.fade_in);

                currentBalance.setText(dto.getTransBalance());
                firstLayout.startAnimation(hide);
                firstLayout.setVisibility(View.GONE);
                balanceLayout.startAnimation(display);
                balanceLayout.setVisibility(View.VISIBLE);
                // Disables every view nested in the hidden first panel and enables the balance
                // panel's views, so only the balance form takes input; onBackPressed reverses both
                // calls.
                disableEnableControls(false, firstLayout);
                disableEnableControls(true, balanceLayout);
                route = "4";
                // Moves the balance panel to the top of its parent's child order so it draws over
                // the other panels.
                balanceLayout.bringToFront();
                balanceLabel.setText("Transactional");
                balanceLabel.setTextColor(getResources().getColor(R.color.sms_trans_color));
                currentBalance.setTextColor(getResources().getColor(R.color.sms_trans_color));
                finalAddButton.setBackgroundResource(R.drawable.trans_add_selector);

            }
        });

        loginas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Same panel switch as the trans button, but in promotional mode with route "1" and
        // promotional colours.
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation hide = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                Animation display = AnimationUtils.loadAnimation(context, R.anim.fade_in);


                currentBalance.setText(dto.getPromoBalance());
                firstLayout.startAnimation(hide);
                firstLayout.setVisibility(View.GONE);
                balanceLayout.startAnimation(display);
                balanceLayout.setVisibility(View.VISIBLE);
                disableEnableControls(false, firstLayout);
                disableEnableControls(true, balanceLayout);

                balanceLayout.bringToFront();
                route = "1";
                balanceLabel.setText("Promotional");
                balanceLabel.setTextColor(getResources().getColor(R.color.sms_promo_color));
                currentBalance.setTextColor(getResources().getColor(R.color.sms_promo_color));
                finalAddButton.setBackgroundResource(R.drawable.promo_add_selector);

            }
        });

        // If the switch is now unchecked the client is being disabled and the request sends status
        // "2"; otherwise it sends "1". Both branches revert the switch when the request fails.
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mint.logEvent("Client status switch");
                if (!enableSwitch.isChecked()) {
                    new AsyncTask<Void, Void, Void>() {
                        String response = null;
                        String message = null;
                        Boolean switchBack = false;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context, "Switching..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs off the main thread. A null response counts as no reply and
                            // marks the switch for reverting.
                            response = ApisClass.getInstance(context).manageClient(clientID, "2");
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply whose msgType is "success" has its msg shown. Any
                                    // other msgType value is itself shown as the toast and reverts
                                    // the switch. A body that cannot be parsed, or lacks these
                                    // keys, leaves message null.
                                    if (jsonObject.getString("msgType").equals("success")) {
                                        message = jsonObject.getString("msg");
                                    } else {
                                        message = jsonObject.getString("msgType");
                                        switchBack = true;
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                switchBack = true;
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            // A null message covers both a missing reply and an unreadable one,
                            // and both revert the switch.
                            if (message != null) {
                                CommonClass.showSuperToast(context, message);
                            } else {
                                switchBack = true;
                                CommonClass.showSuperToast(context, "Internet connection required");
                            }
                            if (switchBack) {
                                // setChecked does not fire the click listener, so restoring the
                                // previous state sends no new request.
                                enableSwitch.setChecked(true);
                                switchLabel.setText("Enabled");
                            } else {
                                switchLabel.setText("Disabled");
                                // Status "2" is the disabled value that setDetails checks. The
                                // balance buttons are disabled to match, and the record is saved
                                // so the next load shows the change.
                                dto.setStatus("2");
                                promoButton.setEnabled(false);
                                transButton.setEnabled(false);
                                UserService.getUserServiceInstance(context).addClient(dto);
                            }
                            // The progress dialog is dismissed only after the label, buttons and
                            // stored record are updated.
                            CommonClass.dialog.dismiss();
                        }

                    }.execute();
                } else {
                    // Enabling mirrors the disabling branch: status "1" is sent, a failure
                    // unchecks the switch again, and success re-enables both balance buttons and
                    // saves the record.
                    new AsyncTask<Void, Void, Void>() {
                        String response = null;
                        Boolean switchBack = false;
                        String message = null;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            CommonClass.show_PDialog(context, "Switching..");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            response = ApisClass.getInstance(context).manageClient(clientID, "1");
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("msgType").equals("success")) {
                                        message = jsonObject.getString("msg");
                                    } else {
                                        message = jsonObject.getString("msgType");
                                        switchBack = true;
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                switchBack = true;
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (message != null) {
                                CommonClass.showSuperToast(context, message);
                            } else {
                                switchBack = true;
                                CommonClass.showSuperToast(context, "Internet connection required");
                            }


                            if (switchBack) {
                                enableSwitch.setChecked(false);
                                switchLabel.setText("Disabled");
                            } else {
                                // Status "1" is the enabled value that setDetails checks.
                                dto.setStatus("1");
                                switchLabel.setText("Enabled");
                                promoButton.setEnabled(true);
                                transButton.setEnabled(true);
                                UserService.getUserServiceInstance(context).addClient(dto);
                            }
                            CommonClass.dialog.dismiss();
                        }
                    }.execute();
                }
            }
        });
        // Each edit to the SMS count updates the words line and the amount line.
        noOfSMS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field clears the words line instead of converting; any other text is
                // parsed as an int and passed to NumberToWord.
                if (s.length() > 0) {
                    tvNoinWords.setText(NumberToWord.convertNumberToWords
                            (Integer.valueOf(s.toString())));
                } else {
                    tvNoinWords.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Recalculated after every change so the amount always matches both fields.
                calculateTax();
            }
        });
        pricePerSMS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Collapses a doubled dot, so "0..5" becomes "0.5". Calling setText here starts
                // this watcher again, and that second pass finds no ".." and goes straight to
                // calculateTax.
                if (s.toString().contains("..")) {
                    pricePerSMS.setText(s.toString().replace("..", "."));
                }
                calculateTax();
            }
        });

        // Type "1" adds credit and type "2" reduces it. Both buttons use the route chosen when the
        // panel was opened.
        finalAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performTransfer("1");
            }
        });

        finalReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performTransfer("2");
            }
        });
        // Without a usable clientValidity extra, the button keeps the text from its layout.
        if (clientCurrentValidity != null && (!clientCurrentValidity.isEmpty()))
            btnUpdateValidity.setText(clientCurrentValidity);
        // Builds the validity dialog each time the button is clicked. Its suggested new date is
        // six months from now in the GMT+05:30 zone, and the picker, the month buttons and OK all
        // work on the same text field.
        btnUpdateValidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = View.inflate(context, R.layout.update_validity_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                final Calendar c = Calendar.getInstance();

                c.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
                Calendar sixMonthsAhead = (Calendar) c.clone();
                sixMonthsAhead.add(Calendar.MONTH, 6);
                alertDialog.setView(dialogView);
                final TextView tvNewValidity = (TextView) dialogView.findViewById(R.id.new_validity);
                TextView tvCurrentValidity = (TextView) dialogView.findViewById(R.id.current_validity);
                ImageView addMonth = (ImageView) dialogView.findViewById(R.id.add_month);
                ImageView reduceMonth = (ImageView) dialogView.findViewById(R.id.reduce_month);
                // Calendar months are zero-based, hence the +1; index 6 prints as 7. Month and day
                // are written without leading zeros. The month buttons parse this text with
                // "MM/dd/yyyy", and any parse failure shows the "Invalid Range" toast.
                tvNewValidity.setText(sixMonthsAhead.get(Calendar.MONTH) + 1 + "/" + sixMonthsAhead.get(Calendar.DATE) + "/" + sixMonthsAhead.get(Calendar.YEAR));

                // The picker opens on the suggested date. The chosen date is set on a local-time
                // calendar at midnight and compared with today's midnight, so today and any
                // earlier day are rejected and only a later day replaces the text.
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        Date today = c.getTime();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, day);
                        Date userSelectDate = c.getTime();

                        if (userSelectDate.before(today) || userSelectDate.equals(today)) {
                            CommonClass.showSuperToast(context, "No one can change past!\n Please select a future expiry date.");
                        } else
                            tvNewValidity.setText((month + 1) + "/" + day + "/" + year);

                    }
                }, sixMonthsAhead.get(Calendar.YEAR), sixMonthsAhead.get(Calendar.MONTH), sixMonthsAhead.get(Calendar.DATE), false);
                tvNewValidity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker offers years from the current year to 18 years ahead, 2036 at most.
                        datePickerDialog.setYearRange(c.get(Calendar.YEAR), Math.min(c.get(Calendar.YEAR) + 18, 2036));
                        datePickerDialog.setCloseOnSingleTapDay(false);
                        // Shown through the support fragment manager under DATEPICKER_TAG; the
                        // picker only changes tvNewValidity, through onDateSet.
                        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);

                    }
                });
                // Moves the new validity back one month. Joda clamps the day to the end of a
                // shorter month, so day 31 becomes day 30 when going back into a 30-day month. The
                // result must still be after the current instant, or the text is left unchanged.
                reduceMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd/yyyy");

                            DateTime dt = dtf.parseDateTime(tvNewValidity.getText().toString());
                            DateTime monthAfter = dt.minusMonths(1);
                            DateTime currentDate = new DateTime();
                            if (!monthAfter.isAfter(currentDate)) {
                                CommonClass.showSuperToast(context, "Date must in future");
                            } else
                                tvNewValidity.setText(monthAfter.getMonthOfYear() + "/" + monthAfter.dayOfMonth().get() + "/" + monthAfter.getYear());
                        } catch (Exception ex) {
                            CommonClass.showSuperToast(ClientDetailActivity.this, "Invalid Range, Click on Date to select");

                        }
                    }
                });
                // Moves the new validity forward one month, with the same end-of-month clamping as
                // the reduce button; no lower or upper limit is checked here.
                addMonth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            DateTimeFormatter dtf = DateTimeFormat.forPattern("MM/dd/yyyy");

                            DateTime dt = dtf.parseDateTime(tvNewValidity.getText().toString());

                            dt = dt.plusMonths(1);
                            tvNewValidity.setText(dt.getMonthOfYear() + "/" + dt.dayOfMonth().get() + "/" + dt.getYear());
                        } catch (Exception ex) {
                            CommonClass.showSuperToast(ClientDetailActivity.this, "Invalid Range, Click on Date to select");
                        }
                    }
                });
                tvCurrentValidity.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf"));
                // This label reads the "validity" extra, not the "clientValidity" extra read in
                // onCreate, and is hidden when that extra is absent.
                if (getIntent().getStringExtra("validity") != null)
                    tvCurrentValidity.setText("CURRENT VALIDITY" + getIntent().getStringExtra("validity"));
                else
                    tvCurrentValidity.setVisibility(View.GONE);
                // Closes the dialog without any request.
                dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mint.logEvent("Logout Cancel");
                        alertDialog.dismiss();
                    }
                });
                // The validity text is read on the UI thread before the task starts. The task then
                // sends it as shown in the field, month first and without zero padding.
                dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onClick(View v) {
                        final String validity = tvNewValidity.getText().toString();
                        Mint.logEvent("Update Validity");
                        new AsyncTask<Void, Void, Void>() {
                            String result = "";

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The input dialog is closed before the progress dialog opens, so
                                // only one dialog is on screen while the request runs.
                                alertDialog.dismiss();
                                CommonClass.show_PDialog(context, "Requesting..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Whatever string updateValidity returns is stored in result and
                                // shown unchanged as the toast. The "" start value is only seen if
                                // nothing is assigned.
                                result = ApisClass.getInstance(context).updateValidity(validity, clientUserName);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dialog.dismiss();
                                CommonClass.showSuperToast(context, result);
                                alertDialog.dismiss();

                            }
                        }.execute();
                    }
                });
                alertDialog.show();

            }
        });
        // Reuses the validity dialog layout, showing its password field and hiding both validity
        // rows, so the same cancel and OK buttons serve this form.
        btnUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = View.inflate(context, R.layout.update_validity_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                alertDialog.setView(dialogView);
                final EditText etPassword = (EditText) dialogView.findViewById(R.id.password);
                etPassword.setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.layout_validity).setVisibility(View.GONE);
                dialogView.findViewById(R.id.current_validity).setVisibility(View.GONE);

                dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onClick(View v) {
                        // The password is read before the task starts, since views must not be
                        // read from doInBackground.
                        final String password = etPassword.getText().toString();
                        Mint.logEvent("Update Password");
                        new AsyncTask<Void, Void, Void>() {
                            String result = "";

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                alertDialog.dismiss();
                                CommonClass.show_PDialog(context, "Requesting..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Sends the typed password with the client's user name; the
                                // returned string is shown as the toast without further checks.
                                result = ApisClass.getInstance(context)
                                        .updatePassword(password, clientUserName);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dialog.dismiss();
                                CommonClass.showSuperToast(context, result);
                                alertDialog.dismiss();

                            }
                        }.execute();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Sends a credit transfer built from the balance form. The count and description must be
     * non-empty, and the price must be at least two characters, not ".", and parse below 2.0. For
     * example, "0.3" passes, "2.5" gets the range toast, and "1" fails the length check and gets
     * "Please fill all details".
     */
    @SuppressLint("StaticFieldLeak")
    void performTransfer(final String type) {
        final String numberOfSms = noOfSMS.getText().toString();
        final String PriceperSms = pricePerSMS.getText().toString();
        final String Discrip = description.getText().toString();
        if (!noOfSMS.getText().toString().equals("") && !pricePerSMS.getText().toString().equals("")
                && !pricePerSMS.getText().toString().equals(".") && pricePerSMS.getText().toString().length() > 1 && Float.parseFloat(pricePerSMS.getText().toString()) < 2.0f
                && !description.getText().toString().equals("")) {
            // Only starts when every check above passes; the form values were already copied into
            // final locals for the background thread.
            new AsyncTask<Void, Void, Void>() {
                String response = null;
                String message = null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    CommonClass.show_PDialog(
                            ClientDetailActivity.this, "Transferring..");
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Sends client id, count, route ("1" promotional, "4" transactional), type
                    // ("1" add, "2" reduce), price and description, in that order.
                    response = ApisClass.getInstance(context)
                            .transferCredit(clientID, numberOfSms, route, type, PriceperSms, Discrip);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // msg is read before msgType is checked, so a reply with msgType other
                            // than "success" still sets a message. That message is shown and the
                            // panel is closed, but dto keeps its old balance. A reply without msg
                            // leaves message null.
                            message = jsonObject.getString("msg");
                            if (jsonObject.getString("msgType").equals("success")) {
                                // userBalance is the client's new balance for the route that was
                                // used. It replaces the matching dto field and the record is saved
                                // before the UI thread sees the result.
                                if (route.equals("1")) {
                                    dto.setPromoBalance(jsonObject.getString("userBalance"));
                                }
                                else {
                                    dto.setTransBalance(jsonObject.getString("userBalance"));
                                }
                                UserService.getUserServiceInstance(context).addClient(dto);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    CommonClass.dialog.dismiss();
                    // Logs both the shown message and the raw reply, so a failed transfer can be
                    // traced from the Mint event.
                    Mint.logEvent("Client balance transfer", MintLogLevel.Info, message, " " + response);
                    // No message means no reply or an unreadable one, so the form stays open.
                    if (message == null) {
                        CommonClass.showSuperToast(context, "Transfer failed, please try again");
                        return;
                    }
                    CommonClass.showSuperToast(context, "" + message);
                    // The balance buttons are refreshed from dto. onBackPressed then closes the
                    // still-visible balance panel and returns to the first panel rather than
                    // leaving the screen.
                    promoButton.setText(dto.getPromoBalance());
                    transButton.setText(dto.getTransBalance());
                    onBackPressed();
                }
            }.execute();
        } else if (!pricePerSMS.getText().toString().equals(".") && pricePerSMS.getText().toString().length() > 1 && Float.parseFloat(pricePerSMS.getText().toString()) >= 2.0f)
            CommonClass.showSuperToast(context, "Price should be between 0 and 2");

        else
            CommonClass.showSuperToast(context, "Please fill all details");

    }

    /**
     * Called by both text watchers after every edit. It only formats the amount line and never
     * blocks a transfer.
     */
    void calculateTax() {
        float amount = 0;
        // Same price rules as performTransfer, so an input the transfer would reject shows
        // "Amount: 0". Example: 1000 SMS at 0.25 gives 250.0, and Math.round(2500) / 10f shows
        // "Amount: 250.0"; 3 SMS at 0.15 show "Amount: 0.5".
        if (!noOfSMS.getText().toString().equals("") && !pricePerSMS.getText().toString().equals("")
                && !pricePerSMS.getText().toString().equals(".") && pricePerSMS.getText().toString().length() > 1 && Float.parseFloat(pricePerSMS.getText().toString()) < 2.0f)
            amount = Long.parseLong(noOfSMS.getText().toString()) *
                    Float.parseFloat(pricePerSMS.getText().toString());
        // Math.round on a float gives an int, and dividing by 10f turns it back into a float with
        // one decimal place.
        finalAmount.setText("Amount: " + Math.round(amount * 10) / 10f);
    }

    /**
     * Copies dto into the views. Status "1" is treated as enabled and any other value as disabled,
     * and that status alone decides whether the balance and login buttons can be pressed.
     */
    void setDetails() {
        actionBarSubtitle.setText("Edit Balance");
        actionBarTitle.setText(clientName);
        enableSwitch.setChecked(dto.getStatus().equals("1"));
        if (enableSwitch.isChecked()) {
            switchLabel.setText("Enabled");
        } else {
            switchLabel.setText("Disabled");
        }// true means 1- enabled, none means disable=2
        if (dto.getStatus().equals("1")) {
            promoButton.setEnabled(true);
            transButton.setEnabled(true);
            loginas.setEnabled(true);
        } else {
            promoButton.setEnabled(false);
            transButton.setEnabled(false);
            loginas.setEnabled(false);

        }
        name.setText(dto.getFirstName() + " " + dto.getLastName());
        email.setText(dto.getEmail());
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uri.fromParts encodes the address into a mailto URI, so the chooser only offers
                // apps that handle sending mail.
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",dto.getEmail(), null));
                Email.putExtra(Intent.EXTRA_SUBJECT, "MSG91");
                startActivity(Intent.createChooser(Email, "Send email..."));
            }
        });
        // Each optional contact field shows "Not available" when it is null or empty rather than
        // an empty line.
        if (dto.getMobileNumber() != null && !dto.getMobileNumber().equals(""))
            mobileNo.setText(dto.getMobileNumber());
        else
            mobileNo.setText("Not available");

        if (dto.getCompany() != null && !dto.getCompany().equals(""))
            company.setText(dto.getCompany());
        else
            company.setText("Not available");

        if (dto.getAddress() != null && !dto.getAddress().equals(""))
            address.setText(dto.getAddress());
        else
            address.setText("Not available");

        if (dto.getCountry() != null && !dto.getCountry().equals(""))
            country.setText(dto.getCountry());
        else
            country.setText("Not available");
    }

    /**
     * Loads the client record by clientID and binds every view field. setDetails and onResume
     * dereference dto, so a record must exist in UserService for that id.
     */
    void init() {
        dto = UserService.getUserServiceInstance(context).getClientDetails(clientID);

        // The font is loaded from assets once and the same Typeface is applied to every bound text
        // view below.
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        // all mah text views, buttons etc
        actionBarSubtitle = (TextView) findViewById(R.id.action_bar_subtitle);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        switchLabel = (TextView) findViewById(R.id.enable_switch_label);
        firstLayout = (RelativeLayout) findViewById(R.id.first_layout);
        secondLayout = (RelativeLayout) findViewById(R.id.second_layout);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_layout);
        moreButton = (TextView) findViewById(R.id.more);
        lessButton = (TextView) findViewById(R.id.less);
        nameLabel = (TextView) findViewById(R.id.name_label);
        name = (TextView) findViewById(R.id.name);
        emailLabel = (TextView) findViewById(R.id.email_label);
        email = (TextView) findViewById(R.id.email);
        mobileNo = (TextView) findViewById(R.id.mobile_no);
        industryLabel = (TextView) findViewById(R.id.industry_label);
        companyLabel = (TextView) findViewById(R.id.company_label);
        company = (TextView) findViewById(R.id.company);
        countryLabel = (TextView) findViewById(R.id.country_label);
        country = (TextView) findViewById(R.id.country);
        addressLabel = (TextView) findViewById(R.id.address_label);
        address = (TextView) findViewById(R.id.address);
        enableSwitch = (SwitchCompat) findViewById(R.id.enable_switch);
        promoButton = (Button) findViewById(R.id.promo_balance);
        transButton = (Button) findViewById(R.id.trans_balance);
        loginas=(Button)findViewById(R.id.loginas);
        btnUpdateValidity = (Button) findViewById(R.id.update_validity);
        balanceLabel = (TextView) findViewById(R.id.balance_label);
        currentBalance = (TextView) findViewById(R.id.current_balance);
        finalAddButton = (TextView) findViewById(R.id.final_add_button);
        tvNoinWords = (TextView) findViewById(R.id.sms_in_words);
        finalReduceButton = (TextView) findViewById(R.id.final_reduce_button);
        finalAmount = (TextView) findViewById(R.id.final_amount);
        btnUpdatePassword = (Button) findViewById(R.id.update_password);
        noOfSMS = (EditText) findViewById(R.id.no_of_sms);
        pricePerSMS = (EditText) findViewById(R.id.price_per_sms);
        description = (EditText) findViewById(R.id.description);

        // setting fonts
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        switchLabel.setTypeface(calibri);
        moreButton.setTypeface(calibri);
        lessButton.setTypeface(calibri);
        nameLabel.setTypeface(calibri);
        tvNoinWords.setTypeface(calibri);
        promoButton.setTypeface(calibri);
        transButton.setTypeface(calibri);
        loginas.setTypeface(calibri);
        name.setTypeface(calibri);
        emailLabel.setTypeface(calibri);
        email.setTypeface(calibri);
        industryLabel.setTypeface(calibri);
        mobileNo.setTypeface(calibri);
        companyLabel.setTypeface(calibri);
        company.setTypeface(calibri);
        countryLabel.setTypeface(calibri);
        country.setTypeface(calibri);
        addressLabel.setTypeface(calibri);
        address.setTypeface(calibri);
        promoButton.setTypeface(calibri);
        transButton.setTypeface(calibri);
        balanceLabel.setTypeface(calibri);
        currentBalance.setTypeface(calibri);
        finalAddButton.setTypeface(calibri);
        finalReduceButton.setTypeface(calibri);
        finalAmount.setTypeface(calibri);
        noOfSMS.setTypeface(calibri);
        pricePerSMS.setTypeface(calibri);
        description.setTypeface(calibri);
    }

    /**
     * Also runs after onCreate. It sets both balance buttons from dto on every return to the
     * screen, so balances saved elsewhere in dto appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        promoButton.setText(dto.getPromoBalance());
        transButton.setText(dto.getTransBalance());
    }

    /**
     * Walks the tree depth-first and sets every descendant of vg to the given state. vg itself is
     * left unchanged, which is why the panels stay visible while their controls are switched.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * Closes the innermost open panel first: the balance panel, then the second panel. Only when
     * the first panel is showing does the activity finish; performTransfer relies on this to close
     * the balance panel.
     */
    @Override
    public void onBackPressed() {
        if (balanceLayout.getVisibility()==View.VISIBLE) {
            Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            Animation displayAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            // The balance panel's controls are disabled and the first panel's re-enabled, undoing
            // what the promo and trans buttons did.
            disableEnableControls(false, balanceLayout);
            disableEnableControls(true, firstLayout);
            firstLayout.bringToFront();
            firstLayout.startAnimation(displayAnimation);
            firstLayout.setVisibility(View.VISIBLE);
            balanceLayout.startAnimation(fadeAnimation);
            balanceLayout.setVisibility(View.GONE);
        }else if(secondLayout.getVisibility()==View.VISIBLE) {

            Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            Animation slideback = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);
            firstLayout.startAnimation(slideUp);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.startAnimation(slideback);
            secondLayout.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }
}
