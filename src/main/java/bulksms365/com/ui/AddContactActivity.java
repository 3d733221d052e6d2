/*
 * Adds one contact to the group whose id arrives in the groupId intent extra, posting name and
 * number through ApisClass on a background AsyncTask behind a progress dialog. When the reply's
 * msg_type is success, the same background step calls fetchPhoneBook before returning.
 * fetchPhoneBook deletes all stored contacts and refetches every group and its contacts into
 * UserService. The main thread then shows the reply's msg and closes the activity on success.
 */
package bulksms365.com.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.dtos.PhonebookDto;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.userService.UserService;

import com.splunk.mint.Mint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends AppCompatActivity {
    TextView actionBarTitle;
	EditText name,number;
	ImageButton doneButtom;
	Context context;
	String groupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.add_contact_activity);
		context = this;
		// Read once before init. It is null if the extra is missing, and it is sent unchanged to
		// addContact.
		groupId = getIntent().getStringExtra("groupId");
		init();
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Mint.logEvent("Back pressed");
				onBackPressed();
			}
		});
		
		doneButtom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the number is required, so name may be empty. The number check comes before
				// the network check, so an empty number is reported even when offline.
				if (number.getText().toString() != null && ! number.getText().toString().equals("")) {
					if (CommonClass.isNetworkAvailable(context)) {

						new AsyncTask<Void, Void, Void>() {
							String addResponse,msg =null;
							Boolean isSuccess = false;
							
							@Override
	            	            protected void onPreExecute() {
	            	            	super.onPreExecute();
	            	            	CommonClass.show_PDialog(context, "Creating contact..");
	            	            }
	            	            @Override
	            	            protected Void doInBackground(Void... voids) {
	            	            	
	            	            	addResponse = ApisClass.getInstance(context).addContact(groupId, name.getText().toString(), number.getText().toString());
	            	            	if (addResponse != null) {
										try {
											JSONObject jObject = new JSONObject(addResponse);
											// isSuccess is set before msg is read, so a success
											// reply without msg leaves msg null; then no toast
											// appears and the activity still closes.
											if (jObject.getString("msg_type").equals("success")) {
												isSuccess = true;
                                                // The phone book refresh runs here on the background
                                                // thread, so it completes before onPostExecute
                                                // closes the screen.
                                                fetchPhoneBook();
											}
                                            msg = jObject.getString("msg");
										} catch (JSONException e) {
											e.printStackTrace();
										}
	            	            	}
	            	            	return null;
	            	            }
	            	            @Override
	            	            protected void onPostExecute(Void result) {
	            	            	super.onPostExecute(result);
		            	          	CommonClass.dialog.dismiss();
		            	          	// The failure text appears only when the server gave no msg
		            	          	// and the request did not succeed.
		            	          	if(msg != null)
		            	          	CommonClass.showSuperToast(context, msg);
		            	          	else if (!isSuccess)
		            	          	CommonClass.showSuperToast(context, "Contact could not be added");

		            	          	if (isSuccess) {

                                        Mint.logEvent("Contact Added");
		            	          		onBackPressed();
									}
            	            }
						}.execute();
			} else CommonClass.showSuperToast(context, "Internet connection required");
        }else CommonClass.showSuperToast(context, "Number cannot be empty");
    }
	});
// Any editor action on the name field, such as the keyboard's action key, presses the done button;
// returning true consumes the event.
name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	public boolean onEditorAction(TextView v,
			int actionId, KeyEvent event) {
		doneButtom.performClick();

		return true;
}
});	
	}

	@SuppressWarnings("static-access")
	void init(){
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
		actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
		name = (EditText) findViewById(R.id.name);
		number = (EditText) findViewById(R.id.number);
		doneButtom = (ImageButton) findViewById(R.id.action_approve);
		
		actionBarTitle.setTypeface(tf);
		name.setTypeface(tf);
		number.setTypeface(tf);
		number.setBackgroundResource(R.drawable.bottom_line_light);
		// setPadding takes pixels, so the inset is 24 px on every side whatever the screen
		// density.
		number.setPadding(24, 24, 24, 24);
		name.setBackgroundResource(R.drawable.bottom_line_light);
		name.setPadding(24, 24, 24, 24);
}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Parses the group list, deletes all stored contacts, then fetches each group's contacts and
	 * stores them with the group's id, name and count. A group whose count is 0 gets one entry
	 * with null id, name and number, and a group whose fetch returns null stores nothing. Contact
	 * parse errors are caught per group, so the other groups continue. A group missing name, id or
	 * count ends the whole loop.
	 */
	void fetchPhoneBook(){
		String mString = ApisClass.getInstance(context).getGroupList();
		if (mString != null) {
			try {
				JSONArray jArray = new JSONArray(mString);
				UserService.getUserServiceInstance(context).deleteAllContacts();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					String groupName = jObject.getString("name");
					// This local groupId shadows the field, so inside the loop it is each listed
					// group's id, not the intent extra.
					String groupId = jObject.getString("id");
					String count = String.valueOf(jObject.getInt("count"));
					String contactString = ApisClass.getInstance(context).getContactList(jObject.getString("id"));
					PhonebookDto phonebookDto;
					if (contactString != null) {
						if (count.equals("0")) {
							phonebookDto = new PhonebookDto(null, null, null, groupId, groupName, count);
							UserService.getUserServiceInstance(context).addContact(phonebookDto);
						}else {
						try {
							JSONArray jsonArray= new JSONArray(contactString);
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = jsonArray.getJSONObject(j);
								// Contacts without a name key are skipped.
								if (jsonObject.has("name")) {
									String number;
									String n = jsonObject.getString("name");
									// The number is read as a string, so a value given as "0987"
									// keeps its zero.
									number = jsonObject.getString("number");
									String id = jsonObject.getString("contactid");
									phonebookDto = new PhonebookDto(id, n, number, groupId, groupName, count);
									UserService.getUserServiceInstance(context).addContact(phonebookDto);
								}	
								// Only the first contacts of each group are stored
								if (j > 20) {
									// Setting j to the length ends the loop after index 21, so at
									// most 22 contacts per group are visited.
									j = jsonArray.length();
								}
							}	
							
						} catch (JSONException e) {
							e.printStackTrace();
						  }
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
}
