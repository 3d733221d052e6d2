/*
 * Adapts a list of balance entries to a spinner and builds two kinds of row view: one for the
 * closed spinner and one for the open drop-down list. Each row view is tagged with its kind, so a
 * recycled view is reused only for the same kind. Both kinds show the route label in the same
 * asset font.
 */
package bulksms365.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.dtos.BalanceDto;

import java.util.ArrayList;

/**
 * Serves the account's routes to a spinner, labelled as BalanceListAdapter labels them. Position i
 * is the i-th entry of the given list.
 */
public class RouteSpinnerAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The caller's list is kept as it is, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<BalanceDto> balanceList;
    Typeface tf;

    public RouteSpinnerAdapter(Context context, ArrayList<BalanceDto> balanceList) {
        this.context = context;
        this.balanceList = balanceList;
        inflater = LayoutInflater.from(context);
        // The typeface is read from the assets once here and shared by every row that either
        // method builds.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
    }

    @Override
    public int getCount() {
        return balanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return balanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays valid only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it carries the DROPDOWN tag, and a NON_DROPDOWN view
        // from getView is inflated anew. The check relies on every passed view having a tag, as
        // the views made here do.
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = inflater.inflate(R.layout.spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }
        // Both row layouts must contain a TextView with the id android.R.id.text1.
        TextView textViewName = (TextView) convertView.findViewById(android.R.id.text1);
        textViewName.setText(BalanceListAdapter.routeName(balanceList.get(position).getRoute()));
        textViewName.setTypeface(tf);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This mirrors getDropDownView, with the tags swapped so that neither kind of view is
        // reused for the other.
        if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            convertView = inflater.inflate(R.layout.spinner_item_actionbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }
        TextView textViewName = (TextView) convertView.findViewById(android.R.id.text1);
        textViewName.setText(BalanceListAdapter.routeName(balanceList.get(position).getRoute()));
        textViewName.setTypeface(tf);
        return convertView;
    }

}
