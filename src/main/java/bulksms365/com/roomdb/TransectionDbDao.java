package bulksms365.com.roomdb;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import bulksms365.com.roomdb.pojo.TransactionDb;

import java.util.List;

/**
 * Queries on the transaction table. The table name is quoted because "transaction" is an SQL
 * keyword.
 */
@Dao
public interface TransectionDbDao {

    @Query("DELETE FROM `transaction`")
    void nukeTable();

    @Insert
    void insert(TransactionDb transactionDb);

    /**
     * Re-emits the whole table whenever it changes.
     */
    @Query("SELECT * FROM `transaction`")
    LiveData<List<TransactionDb>> getAll();

}
