/*
 * Shows the stored transactions in a vertical RecyclerView driven by the view model of the hosting
 * TransectionLogs activity. onCreate stores the context in a static field used for the layout
 * manager. onCreateView builds the list and subscribes the adapter to the view model's LiveData,
 * so each database change reaches the adapter.
 */
package bulksms365.com.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bulksms365.com.R;
import bulksms365.com.adapter.TransectionLogsAdapter;
import bulksms365.com.roomdb.pojo.TransactionDb;

import java.util.List;

public class TransectionSale extends Fragment {

    @SuppressLint("StaticFieldLeak")
    static Context context;
    private RecyclerView my_recycler_view;
    private TransectionLogsAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_sale, container, false);
        my_recycler_view = view.findViewById(R.id.my_recycler_view);

        // Item changes do not alter the RecyclerView's own size, so it can skip relayout of
        // itself.
        my_recycler_view.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(context);

        my_recycler_view.setLayoutManager(manager);
        adapter = new TransectionLogsAdapter();
        my_recycler_view.setAdapter(adapter);
        // getInstance must be non-null, so the hosting TransectionLogs must have run onCreate.
        // With this fragment as owner, updates stop once the fragment is destroyed.
        TransectionLogs.getInstance().transactionsViewModel.getListLiveData().observe(TransectionSale.this, new Observer<List<TransactionDb>>() {
            @Override
            public void onChanged(@Nullable List<TransactionDb> customers) {
                // Hands the whole list to the adapter on every change; the value may be null.
                adapter.UpdateData(customers);
            }
        });

        return view;
    }

}
