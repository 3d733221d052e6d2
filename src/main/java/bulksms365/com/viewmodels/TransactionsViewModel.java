/*
 * Gets the DAO from the AppDatabase singleton once and calls getAll once in the constructor, so
 * every observer of getListLiveData shares that one LiveData. insertData hands a row to a static
 * AsyncTask whose background step calls the DAO's insert.
 */
package bulksms365.com.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;

import bulksms365.com.roomdb.AppDatabase;
import bulksms365.com.roomdb.TransectionDbDao;
import bulksms365.com.roomdb.pojo.TransactionDb;

import java.util.List;

/**
 * Serves the stored transactions as one LiveData list and inserts new rows off the main thread,
 * since Room refuses writes on it.
 */
public class TransactionsViewModel extends AndroidViewModel {

    private TransectionDbDao transectionDbDao;
    private LiveData<List<TransactionDb>> listLiveData;

    public TransactionsViewModel(Application application) {
        super(application);
        transectionDbDao = AppDatabase.getAppDatabase(application).transectionDbDao();
        listLiveData = transectionDbDao.getAll();
    }

    public LiveData<List<TransactionDb>> getListLiveData() {
        return listLiveData;
    }

    public void insertData(TransactionDb transactionDb) {
        new InsertTask(transectionDbDao).execute(transactionDb);
    }

    /**
     * Static, so the task holds just the DAO and no reference to the view model; it writes only
     * the first row passed to execute.
     */
    private static class InsertTask extends AsyncTask<TransactionDb, Void, Void> {
        private TransectionDbDao transectionDbDao;

        InsertTask(TransectionDbDao transectionDbDao) {
            this.transectionDbDao = transectionDbDao;
        }

        @Override
        protected Void doInBackground(TransactionDb... transactionDbs) {
            transectionDbDao.insert(transactionDbs[0]);
            return null;
        }
    }

}
