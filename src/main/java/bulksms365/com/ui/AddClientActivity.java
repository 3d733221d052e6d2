/*
 * Collects a new client's details, checks that the required fields are filled, and sends them to
 * the server through ApisClass on a background AsyncTask while a progress dialog shows. init binds
 * the views and preselects an expiry six months ahead. The date picker writes back to the expiry
 * field through onDateSet, and the done button reads the fields when it is pressed. On a success
 * reply a second background task runs fetchClientList, which wipes and refills the local client
 * store from the server's list, and only then is the activity closed.
 */
package bulksms365.com.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.splunk.mint.Mint;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date listener, so the picker created in init reports each choice to onDateSet,
 * which fills or clears expiry.
 */
public class AddClientActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    TextView actionBarTitle,expiry;
	EditText fullName, uName, mobileNumber, eMail,companyName,industry,countryCode;
	ImageButton doneButtom;
	public static final String DATEPICKER_TAG = "datepicker";
	/**
	 * Both are set in init: datePickerDialog is preselected six months ahead, and calendar holds
	 * the current time in GMT+05:30, whose year bounds the picker's range.
	 */
	DatePickerDialog datePickerDialog;
	Calendar calendar;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.layout_new_client);
		context = this;
		// init must run before the listeners below are attached, since expiry and doneButtom stay
		// null until it looks them up.
		init();
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Mint.logEvent("Back pressed");
				onBackPressed();
			}
		});
		expiry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The year range starts at the current year in GMT+05:30 and runs 18 years ahead, 2036 at most.
				datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), Math.min(calendar.get(Calendar.YEAR)+18, 2036));
				datePickerDialog.setCloseOnSingleTapDay(false);
				datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});
		
		doneButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the network first, then requires every field except industry to be
				// non-empty. expiry becomes empty only when onDateSet rejects a date, so a
				// rejected date blocks the request until a future one is picked.
				if (CommonClass.isNetworkAvailable(context)) {
					if (fullName.getText().toString() != null &&! fullName.getText().toString().equals("") && 
						uName.getText().toString() != null && ! uName.getText().toString().equals("") && 
						countryCode.getText().toString() != null && ! countryCode.getText().toString().equals("") &&
						mobileNumber.getText().toString() != null && ! mobileNumber.getText().toString().equals("") &&
						eMail.getText().toString() != null && ! eMail.getText().toString().equals("") &&
						expiry.getText().toString() != null && !expiry.getText().toString().equals("") &&
						companyName.getText().toString() !=null && ! companyName.getText().toString().equals("")
						) {
						new AsyncTask<Void, Void, Void>() {
							// message stays null when the reply is null or not valid JSON. On
							// success it is replaced by the fixed text "success"; otherwise it
							// holds the msg_arr object as JSON text.
							String addClientResponse = null,message = null;
							Boolean doExit = false;
							@Override
	            	            protected void onPreExecute() {
	            	            	super.onPreExecute();
	            	            	CommonClass.show_PDialog(context, "Creating client profile..");
	            	            }
	            	            @Override
	            	            protected Void doInBackground(Void... voids) {

                                    // Industry is sent even when empty, because the check above
                                    // leaves it optional.
                                    addClientResponse = ApisClass.getInstance(context).addClient(fullName.getText().toString(), uName.getText().toString(), eMail.getText().toString(),countryCode.getText().toString(), mobileNumber.getText().toString(), companyName.getText().toString(), industry.getText().toString(), expiry.getText().toString());
	            	            	if (addClientResponse != null) {
										try {
											JSONObject jObject = new JSONObject(addClientResponse);
											// msg_arr is read before msg_type, so a reply without
											// an msg_arr object throws before doExit can be set
											// and is treated as a failure.
											message = jObject.getJSONObject("msg_arr").toString();
											if (jObject.getString("msg_type").equals("success")) {
												doExit = true;
                                                message = "success";
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
	            	            	}
	            	            	return null;
	            	            }
	            	            @Override
	            	            protected void onPostExecute(Void result) {
	            	            	super.onPostExecute(result);
                                     // The toast and the dismissal run on the main thread whatever
                                     // the outcome; a null message from a failed request is passed
                                     // to showSuperToast as is.
                                     CommonClass.showSuperToast(context, message);
		            	          	CommonClass.dialog.dismiss();
		            	          	if (doExit) {
			            	          	// The refresh runs in its own background task, so the
			            	          	// activity closes only after fetchClientList has rebuilt
			            	          	// the local client list.
			            	          	new AsyncTask<Void, Void, Void>() {
			            	          		@Override
			            	          		protected Void doInBackground(Void... params) {
			            	          			
			            	          			fetchClientList();
			            	          			return null;
			            	          		}
			            	          		@Override
			            	          		protected void onPostExecute(Void result) {
			            	          			super.onPostExecute(result);

			            	          			Mint.logEvent("Client Added");
			            	          			onBackPressed();
			            	          		}
									}.execute();
							}
            	            }
						}.execute();
			} else CommonClass.showSuperToast(context, "Please fill all details");
			} else CommonClass.showSuperToast(context, "Internet connection required");
		}
	});
	}
	
	/**
	 * Called from onCreate before any listener is attached. newInstance is a static factory
	 * reached through the still-null field, hence the suppressed warning.
	 */
	@SuppressWarnings("static-access")
	void init(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
		actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
		expiry = (TextView) findViewById(R.id.expiry);
		fullName = (EditText) findViewById(R.id.full_name);
		uName = (EditText) findViewById(R.id.user_name);
		countryCode = (EditText) findViewById(R.id.user_country_code);
		mobileNumber = (EditText) findViewById(R.id.mob_no);
		eMail = (EditText) findViewById(R.id.user_email);
		companyName = (EditText) findViewById(R.id.user_company_name);
		industry = (EditText) findViewById(R.id.user_industry);
		doneButtom = (ImageButton) findViewById(R.id.done_button);
		actionBarTitle.setTypeface(tf);
		expiry.setTypeface(tf);
		fullName.setTypeface(tf);
		uName.setTypeface(tf);
		countryCode.setTypeface(tf);
		mobileNumber.setTypeface(tf);
		companyName.setTypeface(tf);
		industry.setTypeface(tf);
		eMail.setTypeface(tf);

		calendar = Calendar.getInstance();
		// The zone is set before cloning, so the six-month date and the picker's year range both
		// use GMT+05:30 fields.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
		Calendar sixMonthsAhead = (Calendar) calendar.clone();
		sixMonthsAhead.add(Calendar.MONTH, 6);
		datePickerDialog = datePickerDialog.newInstance(this, sixMonthsAhead.get(Calendar.YEAR), sixMonthsAhead.get(Calendar.MONTH), sixMonthsAhead.get(Calendar.DAY_OF_MONTH), false);
		// Shows the preselected date as month/day/year, with the month counted from 1 and no zero
		// padding; month index 2 and day 5 give 3/5/ followed by the year.
		expiry.setText((sixMonthsAhead.get(Calendar.MONTH)+1)+ "/" + sixMonthsAhead.get(Calendar.DAY_OF_MONTH) + "/" + sixMonthsAhead.get(Calendar.YEAR));
	}

	/**
	 * Accepts only days after today. cal starts as today at midnight in the device's default zone,
	 * then takes the picked year, month and day at that same midnight, so picking today gives an
	 * equal time and is rejected like a past day. Accepted dates are written month/day/year, with
	 * the month padded to two digits and the day unpadded; month index 2 and day 5 give 03/5/ and
	 * the year.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear,
			int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date maxD = cal.getTime();

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		Date chosenD = cal.getTime();
		if (!chosenD.before(maxD) && !chosenD.equals(maxD)) {
		monthOfYear = monthOfYear+1;
		String finalMonth = "";
			if(monthOfYear < 10)
				finalMonth = finalMonth + "0" + monthOfYear + "/" + dayOfMonth + "/" + year;
			else
				finalMonth = finalMonth + monthOfYear + "/" + dayOfMonth + "/" + year;

		if(finalMonth != null) {
			expiry.setText(finalMonth);
		}
		}else {
			CommonClass.showSuperToast(context, "No one can change past!\n Please select a future expiry date.");
			// Clearing expiry makes the done button's required-field check fail until a future
			// date is picked.
			expiry.setText("");
		}
	}
	/**
	 * Runs on a background thread from the second task. If the text is not a JSON array, nothing
	 * is deleted. If an entry lacks user_type, user_pid or user_status, the exception ends the
	 * loop, leaving only the earlier entries stored.
	 */
	public void fetchClientList(){
		String clientList = ApisClass.getInstance(context).getClientList();
		if (clientList != null) {
			try {
				JSONArray jObject = new JSONArray(clientList);
				UserService.getUserServiceInstance(context).deleteAllClients();
				for (int j = 0; j < jObject.length(); j++) {
					JSONObject jArray = jObject.getJSONObject(j);
					String userFname = "";
					if (jArray.has("user_fname")) {
						userFname = jArray.getString("user_fname");
					}
					String userLname = "";
					if (jArray.has("user_lname")) {
						userLname = jArray.getString("user_lname");
					}
					String userUname = "";
					if (jArray.has("user_uname")) {
						userUname = jArray.getString("user_uname");
					}
					String userMobNo = "";
					if (jArray.has("user_mobno")) {
						userMobNo = jArray.getString("user_mobno");
					}
					String userEmail = "";
					if (jArray.has("user_email")) {
						userEmail = jArray.getString("user_email");
					}
					String userType = jArray.getString("user_type");
					// userDate stays null, not empty, when user_date is absent.
					String userDate = null;
					if (jArray.has("user_date")) {
						userDate = jArray.getString("user_date");
					}
					// Each balance keeps only the part before its last dot, so "150.75" is stored
					// as "150". A value with no dot is kept whole, and a missing key gives "0".
					String promoBalance = "0";
					if (jArray.has("1_bal")) {
						promoBalance = jArray.getString("1_bal");
						int splitter = promoBalance.lastIndexOf(".");
						if (splitter != -1) {
							promoBalance = promoBalance.substring(0, splitter);
						}
					}
					String transBalance = "0";
					if (jArray.has("4_bal")) {
						transBalance = jArray.getString("4_bal");
						int splitter = transBalance.lastIndexOf(".");
						if (splitter != -1) {
							transBalance = transBalance.substring(0, splitter);
						}
					}
					String userPid = jArray.getString("user_pid");
					String userStatus = jArray.getString("user_status");
					// Company, industry, address and country each keep their own key's value, or a
					// single space when that key is absent.
					String userCompany = " ", userIndustry = " ", userAddress = " ", userCountry = " ";
					if (jArray.has("user_company")) {
						userCompany = jArray.getString("user_company");
					}
					if (jArray.has("user_industry")) {
						userIndustry = jArray.getString("user_industry");
					}
					if (jArray.has("user_address")) {
						userAddress = jArray.getString("user_address");
					}
					if (jArray.has("user_country")) {
						userCountry = jArray.getString("user_country");
					}
					// This text is stored in place of a server value when last_login is absent.
					String lastLogin = "Never logged in";
					if (jArray.has("last_login")) {
						lastLogin = jArray.getString("last_login");
					}
					
					
					ClientListDto clientListDto = new ClientListDto(userPid, userFname, userLname, userUname,
                             userMobNo, userCompany, userIndustry, userAddress, userCountry, null,
                             userEmail, userType, userDate, userStatus, promoBalance, transBalance, lastLogin);
					UserService.getUserServiceInstance(context).addClient(clientListDto);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
