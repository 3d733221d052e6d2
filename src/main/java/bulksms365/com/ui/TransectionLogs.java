/*
 * Shows two tabs of transaction lists and, on creation, fetches the purchase list from the server
 * in the background. onCreate publishes the activity through the static Instance, which both the
 * background task and the tab fragments read. LoadPurchaseList runs the request and clears the
 * stored table on a worker thread, then on the main thread parses the JSON array with Gson and
 * passes each row to the view model for insertion. The tab fragments observe the view model's list
 * and redraw when rows arrive.
 */
package bulksms365.com.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import bulksms365.com.R;
import bulksms365.com.dtos.Transection;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.roomdb.AppDatabase;
import bulksms365.com.roomdb.pojo.TransactionDb;
import bulksms365.com.util.UtilsData;
import bulksms365.com.viewmodels.TransactionsViewModel;

import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TransectionLogs extends AppCompatActivity {
    /**
     * Holds the most recently created activity; null until the first onCreate runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static TransectionLogs Instance;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    public TransactionsViewModel transactionsViewModel;

    public static TransectionLogs getInstance() {
        return Instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transection_logs);
        // Set before the pager and the task are created, because LoadPurchaseList and the
        // fragments reach the view model and context through getInstance.
        Instance = this;

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Scoped to this activity, so every fragment that reads transactionsViewModel shares the
        // same instance and data.
        transactionsViewModel = ViewModelProviders.of(this).get(TransactionsViewModel.class);
        // Runs on every onCreate, including after the activity is recreated.
        new LoadPurchaseList(transactionsViewModel).execute();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Both tabs are TransectionSale instances; the titles follow the order of the addFrag
        // calls.
        adapter.addFrag(new TransectionSale(), "Purchase");
        adapter.addFrag(new TransectionSale(), "Sales");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two lists filled together, so position i maps to the same
     * entry in both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before setAdapter, since getCount reads the list size.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Carries the view model and the response string from the background step to the main-thread
     * step.
     */
    static class LoadPurchaseList extends AsyncTask<Void, Void, Void> {
        TransactionsViewModel transactionsViewModel;
        String response;


        LoadPurchaseList(TransactionsViewModel transactionsViewModel) {
            this.transactionsViewModel = transactionsViewModel;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs the network call on the worker thread, using the static activity as the
            // context.
            response = ApisClass.getInstance(Instance).transactionalPurchase();
            // The table is cleared only when the response is longer than 10 characters and
            // contains no "msg". A failed request or a response with "msg" keeps the stored rows.
            if (response != null && response.length() > 10) {
                if (!response.contains("msg")) {
                    AppDatabase.getAppDatabase(getInstance()).transectionDbDao().nukeTable();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("response", "onPostExecute: " + response);
            // A response containing "msg" inserts nothing, matching the background step that left
            // the table in place.
            if (response != null && !response.contains("msg")) {
                // Expects a JSON array of Transection objects.
                Transection[] transection = new GsonBuilder().create().fromJson(response, Transection[].class);
                if (transection != null && transection.length > 0) {

                    for (Transection trans : transection) {
                        TransactionDb addData = new TransactionDb();
                        // A null amount is stored as 0.0; "12.5" becomes 12.5. Price below follows
                        // the same rule.
                        addData.setAmount(trans.getAmount() == null ? 0.0 : Double.parseDouble(trans.getAmount()));
                        addData.setFrom(trans.getFrom());
                        addData.setPrice(trans.getPrice() == null ? 0.0 : Double.parseDouble(trans.getPrice()));
                        addData.setRoute(trans.getRoute());

                        try {
                            // The server's dates are 24-hour ("HH"). If parsing fails, the raw string is
                            // kept in stringDate and transDate is left unset.
                            addData.setTransDate(UtilsData.StringToDate(trans.getTransDate(), "yyyy-MM-dd HH:mm:ss").getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            addData.setStringDate(trans.getTransDate());
                        }
                        addData.setTo(trans.getTo());
                        addData.setTransSms(trans.getTransSms());
                        addData.setTransType(trans.getTransType());
                        // Each row is inserted separately through the view model.
                        transactionsViewModel.insertData(addData);
                    }
                }
            }
        }
    }
}
