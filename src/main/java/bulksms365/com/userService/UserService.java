/*
 * Stores and reads SMS campaign messages, phonebook contacts grouped by group id, and client
 * records in the local SQLite database. Callers first obtain the one shared instance through
 * getUserServiceInstance(), which records the Context. Every data method then calls
 * initDatabaseHelper(), which builds the DatabaseHelper once from that Context. It then takes a
 * writable or readable database from the helper into the shared sdb field and runs one insert,
 * delete or query. Query results are copied column by column into DTO objects, and every cursor is
 * closed before the method returns.
 */
package bulksms365.com.userService;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import bulksms365.com.dbHandler.DatabaseHelper;
import bulksms365.com.dtos.CampaignDto;
import bulksms365.com.dtos.ClientListDto;
import bulksms365.com.dtos.MessageDto;
import bulksms365.com.dtos.PhonebookDto;
import bulksms365.com.dtos.PhonebookGroupDto;

import java.util.ArrayList;

public class UserService {
	static Context context;
	/**
	 * Reassigned at the start of each data method to the database the helper hands out, so it only
	 * ever holds the database of the most recent call.
	 */
	SQLiteDatabase sdb;
	/**
	 * Shared by every instance and created at most once per process by initDatabaseHelper(); all
	 * reads and writes go through it.
	 */
	static DatabaseHelper dbH;

	/**
	 * Set on the first getUserServiceInstance() call and never cleared.
	 */
	static UserService userservice = null;

	/**
	 * The context is stored in a static field from this instance constructor, so
	 * initDatabaseHelper() can only work after getUserServiceInstance() has run once.
	 */
	private UserService(Context context) {
		this.context = context;

	}

	/**
	 * Synchronized on the class, so two threads calling at once cannot both see dbH as null and
	 * build two helpers.
	 */
	public synchronized static void initDatabaseHelper() {
		// the app version code is used as the database version
		int version=1;
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On a lookup failure the exception is only printed and version keeps its starting
			// value of 1.
			e.printStackTrace();
		}

		// The version is computed on every call, but it only takes effect on the first call that
		// creates the helper; later calls reuse the existing helper whatever the version.
		if (dbH == null) {
			dbH = new DatabaseHelper(context, null, version);
		}
	}


	/**
	 * The Context passed on the first call is the one kept; on every later call the argument is
	 * ignored and the existing instance is returned.
	 */
	public static UserService getUserServiceInstance(Context context) {
		if (userservice == null)
			userservice = new UserService(context);
		return userservice;
	}


	//function to insert campaign in db
	public long addMessage(MessageDto messageDto) {
		Log.d("Insertion in database", "Insertion database ");
		// As in every data method here, the helper must exist before a database can be opened, so
		// this call comes first.
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("campaign_name", messageDto.getCampaign_name());
		values.put("group_name_list", messageDto.getGroup_name_list());
		values.put("group_id_list", messageDto.getGroup_id_list());
		values.put("number_list", messageDto.getNumber_list());
		values.put("sender_id", messageDto.getSender_id());
		values.put("route", messageDto.getRoute());
		values.put("request_id", messageDto.getRequest_id_());
		values.put("message_text", messageDto.getMessage_text());
		values.put("type_of_message",
				messageDto.getType_of_message());
		values.put("schedule_time", messageDto.getSchedule_time());
		values.put("time", messageDto.getTime());


		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
		// is passed straight back to the caller.
		long i = sdb.insert("campaigns", null, values);
		Log.d("Insertion in database", "Insertion database " + i);
		return i;
	}


	//function to insert contact in db
	public long addContact(PhonebookDto phonebook) {
		Log.d("Insertion in database", "Insertion database ");
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Each contact row also carries its group's id, name and count, so group data lives on the
		// contact rows rather than in a table of its own.
		values.put("contact_id", phonebook.getContactId());
		values.put("contact_name", phonebook.getContactName());
		values.put("contact_number", phonebook.getContactNumber());
		values.put("group_id", phonebook.getGroupId());
		values.put("group_name", phonebook.getGroupName());
		values.put("group_count", phonebook.getGroupCount());


		// A plain insert: adding the same contact twice gives two rows unless the table's own
		// constraints reject the second one.
		long i = sdb.insert("phonebook", null, values);
		Log.d("Insertion in database", "Insertion database " + i);
		return i;
	}

	//function to insert client in db
	public long addClient(ClientListDto client) {
		Log.d("Insertion in database", "Insertion database ");
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", client.getUserId());
		values.put("f_name", client.getFirstName());
		values.put("l_name", client.getLastName());
		values.put("u_name", client.getUserName());
		values.put("mobile_number", client.getMobileNumber());
		values.put("company", client.getCompany());
		values.put("industry", client.getIndustry());
		values.put("address", client.getAddress());
		values.put("country", client.getCountry());
		values.put("expiry", client.getExpiry());
		values.put("email", client.getEmail());
		values.put("type", client.getType());
		values.put("date", client.getDate());
		values.put("status", client.getStatus());
		values.put("promo_bal", client.getPromoBalance());
		values.put("trans_bal", client.getTransBalance());
		values.put("last_login", client.getLastLogin());


		// With CONFLICT_REPLACE, a new row that breaks a uniqueness constraint makes SQLite delete
		// the old row and insert this one, so adding a known client overwrites it instead of
		// failing.
		long i = sdb.insertWithOnConflict("clients", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		Log.d("Insertion in database", "Insertion database " + i);
		return i;
	}


	//function to delete the campaign
	public int deleteCampaign(String name) {

		initDatabaseHelper();
		String query = "DELETE FROM campaigns WHERE campaign_name=?";
		sdb = dbH.getWritableDatabase();
		SQLiteStatement c = sdb.compileStatement(query);
		// String.valueOf turns a null name into the text "null", so bindString never receives
		// null; a null argument then matches only rows whose campaign_name is literally "null".
		c.bindString(1, String.valueOf(name));
		// executeUpdateDelete runs the DELETE and returns the number of rows it removed.
		int i = c.executeUpdateDelete();
		c.close();
		return i;
	}

	//method to delete single message
	public int deleteMessage(String msgId) {

		initDatabaseHelper();
		String query = "DELETE FROM campaigns WHERE request_id=?";
		sdb = dbH.getWritableDatabase();
		// Deletes by request_id. The cursor's getCount() below is what makes the statement run,
		// and String.valueOf again turns a null id into the text "null".
		Cursor c = sdb.rawQuery(query, new String[]{String.valueOf(msgId)});
		// The value returned is the row count of the statement's result cursor.
		int i = c.getCount();
		c.close();
		return i;
	}


	//method to delete single group
	public int deleteGroup(String groupId) {

		initDatabaseHelper();
		// Every phonebook row in the group is removed, which removes the group's contacts as well
		// as the group itself.
		String query = "DELETE FROM phonebook WHERE group_id=?";
		sdb = dbH.getWritableDatabase();
		// The statement runs when getCount() reads the cursor, as with the other rawQuery deletes.
		Cursor c = sdb.rawQuery(query, new String[]{String.valueOf(groupId)});
		int i = c.getCount();
		c.close();
		return i;
	}

	//function to delete all contacts
	public int deleteAllContacts() {
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();
		// getCount() below is what executes this DELETE: a rawQuery cursor runs its statement
		// only when it is first read.
		Cursor c = sdb.rawQuery("DELETE FROM phonebook", null);
		int i = c.getCount();
		c.close();
		return i;
	}

	//function to delete all clients
	public int deleteAllClients() {
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();
		// getCount() below is what executes this DELETE: a rawQuery cursor runs its statement
		// only when it is first read.
		Cursor c = sdb.rawQuery("DELETE FROM clients", null);
		int i = c.getCount();
		c.close();
		return i;
	}

	//function to delete all campaigns
	public int deleteAllCampaigns() {
		initDatabaseHelper();
		sdb = dbH.getWritableDatabase();
		// getCount() below is what executes this DELETE: a rawQuery cursor runs its statement
		// only when it is first read.
		Cursor c = sdb.rawQuery("DELETE FROM campaigns", null);
		int i = c.getCount();
		c.close();
		return i;
	}


	public ArrayList<MessageDto> getAllCampaignMessages(String campaignName) {
		System.out.println("starting fetch");
		Cursor cursor = null;
		ArrayList<MessageDto> campaignMessageList = new ArrayList<MessageDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		// Rows of the campaign whose request_id is NULL are left out of the list.
		String query = "SELECT * FROM campaigns"
				+ " WHERE campaign_name=? AND request_id IS NOT NULL";
		Log.d("queery", "" + query);
		cursor = sdb.rawQuery(query, new String[]{String.valueOf(campaignName)});
		if (cursor != null) {
			// When nothing matches, only the log line runs and the caller gets an empty list,
			// never null.
			if (cursor.moveToFirst()) {
				do {
					MessageDto message = new MessageDto();
					message.setCampaign_name(cursor.getString(cursor
							.getColumnIndex("campaign_name")));
					message.setGroup_name_list(cursor.getString(cursor
							.getColumnIndex("group_name_list")));
					message.setGroup_id_list(cursor.getString(cursor
							.getColumnIndex("group_id_list")));
					message.setNumber_list(cursor.getString(cursor
							.getColumnIndex("number_list")));
					message.setSender_id(cursor.getString(cursor
							.getColumnIndex("sender_id")));
					message.setRoute(cursor.getString(cursor.getColumnIndex("route")));
					message.setRequest_id_(cursor.getString(cursor
							.getColumnIndex("request_id")));
					message.setMessage_text(cursor.getString(cursor
							.getColumnIndex("message_text")));
					message.setType_of_message(cursor.getString(cursor
							.getColumnIndex("type_of_message")));
					message.setSchedule_time(cursor.getString(cursor
							.getColumnIndex("schedule_time")));
					message.setTime(cursor.getString(cursor
							.getColumnIndex("time")));

					campaignMessageList.add(message);

				} while (cursor.moveToNext());

			} else {
				Log.d("cursor is null", "cursor is null");
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		return campaignMessageList;
	}

	public boolean checkIfCampaignExists(String campaignName) {
		System.out.println("starting fetch");
		Cursor cursor = null;
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		// Only the _id column of the result is read; with no matching row the loop never runs and
		// false is returned.
		String query = "SELECT * FROM campaigns WHERE campaign_name = ?";

		cursor = sdb.rawQuery(query, new String[]{String.valueOf(campaignName)});
		boolean exists = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// the result reflects the last matching row
					exists = cursor.getString(cursor
							.getColumnIndex("_id")) != null;

				} while (cursor.moveToNext());

			}
		}

		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		return exists;
	}


	public ArrayList<CampaignDto> getAllCampaignDetails() {
		System.out.println("starting fetch");
		Cursor cursor = null;
		ArrayList<CampaignDto> campaignMessageList = new ArrayList<CampaignDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		// SQLite gives one row per campaign_name. When a query has exactly one MAX() aggregate,
		// the other bare columns come from the row holding that maximum. So route, message_text,
		// sender_id and the lists come from the row with the largest time, as compared by SQLite
		// for the stored type. For example, three rows of campaign A with times 10, 30 and 20
		// yield the message_text of the row with time 30.
		String query = "SELECT *, COUNT(message_text) AS count, MAX(time) FROM campaigns"
				+ " GROUP BY campaign_name";
		Log.d("queery", "" + query);
		cursor = sdb.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					CampaignDto campaignDto = new CampaignDto();
					campaignDto.setName(cursor.getString(cursor
							.getColumnIndex("campaign_name")));
					// COUNT(message_text) counts only rows whose message_text is not NULL; for
					// example, three rows of which one has no text give 2, read back here as the
					// string "2".
					campaignDto.setCount(cursor.getString(cursor
							.getColumnIndex("count")));
					// This reads the bare time column, which for the reason above holds the latest
					// time of the group rather than the value of the separate MAX(time) column.
					campaignDto.setLastMessageTime(cursor.getString(cursor
							.getColumnIndex("time")));
					campaignDto.setRoute(cursor.getString(cursor
							.getColumnIndex("route")));
					campaignDto.setLastMessage(cursor.getString(cursor
							.getColumnIndex("message_text")));
					campaignDto.setSenderId(cursor.getString(cursor
							.getColumnIndex("sender_id")));
					campaignDto.setGroupIdList(cursor.getString(cursor
							.getColumnIndex("group_id_list")));
					campaignDto.setGroupNameList(cursor.getString(cursor
							.getColumnIndex("group_name_list")));
					campaignDto.setNumberList(cursor.getString(cursor
							.getColumnIndex("number_list")));


					campaignMessageList.add(campaignDto);

				} while (cursor.moveToNext());

			} else {
				Log.d("cursor is null", "cursor is null");
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		return campaignMessageList;
	}


	//function to get all the client list
	public ArrayList<ClientListDto> getAllClientList() {
		System.out.println("starting fetch");
		Cursor cursor = null;
		ArrayList<ClientListDto> clientList = new ArrayList<>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		// Every client row is returned in the order SQLite produces it, with no sorting.
		String query = "SELECT * FROM clients";
		Log.d("queery", "" + query);
		cursor = sdb.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ClientListDto clientListDto = new ClientListDto();
					// getColumnIndex returns -1 for a column the table lacks, and getString(-1)
					// then throws, so the column names here must match the clients table exactly.
					clientListDto.setUserId(cursor.getString(cursor
							.getColumnIndex("user_id")));

					clientListDto.setFirstName(cursor.getString(cursor
							.getColumnIndex("f_name")));

					clientListDto.setLastName(cursor.getString(cursor
							.getColumnIndex("l_name")));

					clientListDto.setMobileNumber(cursor.getString(cursor
							.getColumnIndex("mobile_number")));

					clientListDto.setUserName(cursor.getString(cursor
							.getColumnIndex("u_name")));

					clientListDto.setCompany(cursor.getString(cursor
							.getColumnIndex("company")));

					clientListDto.setCountry(cursor.getString(cursor
							.getColumnIndex("country")));

					clientListDto.setIndustry(cursor.getString(cursor
							.getColumnIndex("industry")));

					clientListDto.setEmail(cursor.getString(cursor
							.getColumnIndex("email")));

					clientListDto.setAddress(cursor.getString(cursor
							.getColumnIndex("address")));

					clientListDto.setExpiry(cursor.getString(cursor
							.getColumnIndex("expiry")));

					clientListDto.setType(cursor.getString(cursor
							.getColumnIndex("type")));

					clientListDto.setDate(cursor.getString(cursor
							.getColumnIndex("date")));

					clientListDto.setStatus(cursor.getString(cursor
							.getColumnIndex("status")));

					clientListDto.setPromoBalance(cursor.getString(cursor
							.getColumnIndex("promo_bal")));

					clientListDto.setTransBalance(cursor.getString(cursor
							.getColumnIndex("trans_bal")));

					clientListDto.setLastLogin(cursor.getString(cursor
							.getColumnIndex("last_login")));


					clientList.add(clientListDto);

				} while (cursor.moveToNext());

			} else {
				Log.d("cursor is null", "cursor is null");
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		return clientList;
	}

	//function to get the client details
	public ClientListDto getClientDetails(String clientId) {
		System.out.println("starting fetch");
		Cursor cursor = null;
		// The DTO is created before the query, so when no client matches, the caller receives an
		// object whose fields were never set rather than null.
		ClientListDto clientListDto = new ClientListDto();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		String query = "SELECT * FROM clients WHERE user_id=?";
		Log.d("queery", "" + query);
		cursor = sdb.rawQuery(query, new String[]{String.valueOf(clientId)});
		// Only the first matching row is copied; further rows with the same user_id are ignored.
		if (cursor.moveToFirst()) {
			clientListDto.setUserId(cursor.getString(cursor
					.getColumnIndex("user_id")));

			clientListDto.setFirstName(cursor.getString(cursor
					.getColumnIndex("f_name")));

			clientListDto.setLastName(cursor.getString(cursor
					.getColumnIndex("l_name")));

			clientListDto.setMobileNumber(cursor.getString(cursor
					.getColumnIndex("mobile_number")));

			clientListDto.setUserName(cursor.getString(cursor
					.getColumnIndex("u_name")));

			clientListDto.setCompany(cursor.getString(cursor
					.getColumnIndex("company")));

			clientListDto.setCountry(cursor.getString(cursor
					.getColumnIndex("country")));

			clientListDto.setIndustry(cursor.getString(cursor
					.getColumnIndex("industry")));

			clientListDto.setEmail(cursor.getString(cursor
					.getColumnIndex("email")));

			clientListDto.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));

			clientListDto.setExpiry(cursor.getString(cursor
					.getColumnIndex("expiry")));

			clientListDto.setType(cursor.getString(cursor
					.getColumnIndex("type")));

			clientListDto.setDate(cursor.getString(cursor
					.getColumnIndex("date")));

			clientListDto.setStatus(cursor.getString(cursor
					.getColumnIndex("status")));

			clientListDto.setPromoBalance(cursor.getString(cursor
					.getColumnIndex("promo_bal")));

			clientListDto.setTransBalance(cursor.getString(cursor
					.getColumnIndex("trans_bal")));

			clientListDto.setLastLogin(cursor.getString(cursor
					.getColumnIndex("last_login")));
		} else {
			Log.d("cursor is null", "cursor is null");
		}

		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		return clientListDto;
	}

	public String getGroupIdFromGroupName(String groupName) {
		System.out.println("starting fetch");
		Cursor cursor = null;
		// Stays null when no phonebook row has this group name.
		String groupId = null;
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		String query = "SELECT * FROM phonebook WHERE group_name=?";
		Log.d("queery", "" + query);
		cursor = sdb.rawQuery(query, new String[]{String.valueOf(groupName)});
		// Because every contact row repeats its group's data, the first row of the group is enough
		// to supply the id; if two groups share a name, the id of whichever row SQLite returns
		// first is used.
		if (cursor.moveToFirst()) {
			groupId = cursor.getString(cursor
					.getColumnIndex("group_id"));

		} else {
			Log.d("cursor is null", "cursor is null");
		}

		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		return groupId;
	}

	public ArrayList<PhonebookGroupDto> getAllGroups() {
		System.out.println("starting fetch");
		Cursor cursor = null;
		ArrayList<PhonebookGroupDto> groupNameList = new ArrayList<PhonebookGroupDto>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		// DISTINCT applies to the whole id, name and count combination. Ten contacts of group 5
		// that all hold count 10 collapse to one entry, but rows of group 5 holding counts 9 and
		// 10 would give two entries for the same group.
		String query = "SELECT DISTINCT group_id AS group_id, group_name, group_count FROM phonebook";
		Log.d("queery", "" + query);
		cursor = sdb.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PhonebookGroupDto phonebookGroupDto = new PhonebookGroupDto();
					phonebookGroupDto.setGroupId(cursor.getString(cursor
							.getColumnIndex("group_id")));
					phonebookGroupDto.setGroupName(cursor.getString(cursor
							.getColumnIndex("group_name")));

					phonebookGroupDto.setGroupCount(cursor.getString(cursor
							.getColumnIndex("group_count")));

					groupNameList.add(phonebookGroupDto);

				} while (cursor.moveToNext());

			} else {
				Log.d("cursor is null", "cursor is null");
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		return groupNameList;
	}


	public ArrayList<PhonebookDto> getContactListOfGroup(String groupId) {
		System.out.println("starting fetch");
		ArrayList<PhonebookDto> contactList = new ArrayList<>();
		initDatabaseHelper();
		sdb = dbH.getReadableDatabase();

		// Each row of the group becomes one PhonebookDto, with the group fields repeated on every
		// element.
		String query = "SELECT * FROM phonebook WHERE group_id = ?";

		Log.d("query", "" + query);
		Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(groupId)});


		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					PhonebookDto phonebook = new PhonebookDto();
					phonebook.setContactId(cursor.getString(cursor
							.getColumnIndex("contact_id")));
					phonebook.setContactName(cursor.getString(cursor
							.getColumnIndex("contact_name")));
					phonebook.setContactNumber(cursor
							.getString(cursor
									.getColumnIndex("contact_number")));

					phonebook.setGroupId(cursor.getString(cursor
							.getColumnIndex("group_id")));
					phonebook.setGroupName(cursor.getString(cursor
							.getColumnIndex("group_name")));

					phonebook.setGroupCount(cursor.getString(cursor
							.getColumnIndex("group_count")));

					contactList.add(phonebook);

				} while (cursor.moveToNext());
			}

		}
		if (cursor != null) {
			cursor.close();
		}

		System.out.println("stopingfetch");
		// An unknown group id yields an empty list, not null.
		return contactList;
	}
}
