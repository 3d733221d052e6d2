package bulksms365.com.dbHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database with the campaigns, phonebook and clients tables that UserService reads
 * and writes. All values are stored as text. An upgrade drops the tables and creates them anew.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bulksms365.db";

    private static final String CREATE_CAMPAIGNS = "CREATE TABLE campaigns ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_name TEXT, group_name_list TEXT, "
            + "group_id_list TEXT, number_list TEXT, sender_id TEXT, route TEXT, request_id TEXT, "
            + "message_text TEXT, type_of_message TEXT, schedule_time TEXT, time TEXT)";

    // Group fields repeat on every contact row; a row with null contact fields is an empty group.
    private static final String CREATE_PHONEBOOK = "CREATE TABLE phonebook ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id TEXT, contact_name TEXT, "
            + "contact_number TEXT, group_id TEXT, group_name TEXT, group_count TEXT)";

    // user_id is the primary key, so saving a client again replaces its row (CONFLICT_REPLACE).
    private static final String CREATE_CLIENTS = "CREATE TABLE clients ("
            + "user_id TEXT PRIMARY KEY, f_name TEXT, l_name TEXT, u_name TEXT, mobile_number TEXT, "
            + "company TEXT, industry TEXT, address TEXT, country TEXT, expiry TEXT, email TEXT, "
            + "type TEXT, date TEXT, status TEXT, promo_bal TEXT, trans_bal TEXT, last_login TEXT)";

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CAMPAIGNS);
        db.execSQL(CREATE_PHONEBOOK);
        db.execSQL(CREATE_CLIENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS campaigns");
        db.execSQL("DROP TABLE IF EXISTS phonebook");
        db.execSQL("DROP TABLE IF EXISTS clients");
        onCreate(db);
    }

}
