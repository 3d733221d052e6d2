/*
 * Shows stored transactions in a RecyclerView, one row each. The list starts empty, and UpdateData
 * swaps it and redraws, so no rows appear before the first call. onBindViewHolder formats the
 * stored date in English on a 12-hour clock, or falls back to the stored string, then writes each
 * other field after a fixed label. Each ViewHolder finds its eight text views once and sets their
 * font.
 */
package bulksms365.com.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.roomdb.pojo.TransactionDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows one row per stored transaction: date, from, to, SMS count, amount, price, route and type.
 */
public class TransectionLogsAdapter extends RecyclerView.Adapter<TransectionLogsAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount and binding work before UpdateData is ever called.
     */
    private List<TransactionDb> transactions = new ArrayList<>();

    /**
     * Replaces the rows with the given list; null shows no rows.
     */
    public void UpdateData(List<TransactionDb> transactions) {
        // The given list is kept by reference, so later changes to it show only after another
        // notify.
        this.transactions = transactions == null ? new ArrayList<TransactionDb>() : transactions;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transection_log_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TransactionDb transaction = transactions.get(position);

        // A date that did not parse is kept as the raw text in stringDate.
        if (transaction.getTransDate() != null) {
            // The stored date is read as epoch milliseconds. For example, 0 formats as "01 Jan
            // 1970, 12:00 AM" in a UTC time zone, because hh is the 12-hour field and a is the
            // AM/PM marker. A new formatter is built on each bind.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
            holder.date.setText(sdf.format(new Date(transaction.getTransDate())));
        } else {
            holder.date.setText(transaction.getStringDate());
        }
        // Labels are joined by plain concatenation, so a null field shows as the word null after
        // its label.
        holder.from.setText("From: " + transaction.getFrom());
        holder.to.setText("To: " + transaction.getTo());
        holder.sms.setText("SMS: " + transaction.getTransSms());
        holder.amount.setText("Amount: " + transaction.getAmount());
        holder.price.setText("Price: " + transaction.getPrice());
        holder.route.setText("Route: " + transaction.getRoute());
        // The type alone is shown without a label.
        holder.type.setText(transaction.getTransType());

    }


    @Override
    public int getItemCount() {
        return transactions.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView date, from, to, sms, amount, price, route, type;

        public ViewHolder(View v) {
            super(v);

            // The font is loaded from the row's own context, once per holder.
            Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/calibri.ttf");

            date = (TextView) v.findViewById(R.id.trans_date);
            from = (TextView) v.findViewById(R.id.trans_from);
            to = (TextView) v.findViewById(R.id.trans_to);
            sms = (TextView) v.findViewById(R.id.trans_sms);
            amount = (TextView) v.findViewById(R.id.trans_amount);
            price = (TextView) v.findViewById(R.id.trans_price);
            route = (TextView) v.findViewById(R.id.trans_route);
            type = (TextView) v.findViewById(R.id.trans_type);

            // Only the date is drawn bold.
            date.setTypeface(tf, Typeface.BOLD);
            from.setTypeface(tf);
            to.setTypeface(tf);
            sms.setTypeface(tf);
            amount.setTypeface(tf);
            price.setTypeface(tf);
            route.setTypeface(tf);
            type.setTypeface(tf);
        }
    }

}
