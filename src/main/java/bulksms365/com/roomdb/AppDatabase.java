package bulksms365.com.roomdb;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import bulksms365.com.roomdb.pojo.TransactionDb;

/**
 * The Room database holding the transaction logs. One instance is shared by the whole app.
 */
@Database(entities = {TransactionDb.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;

    public abstract TransectionDbDao transectionDbDao();

    /**
     * Synchronized, because it is called both from the main thread and from background tasks.
     */
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "transactions-database")
                    .build();
        }
        return INSTANCE;
    }

}
