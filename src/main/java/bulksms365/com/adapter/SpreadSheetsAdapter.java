/*
 * Feeds a ListView-style widget one text row per spreadsheet. getView inflates a row and sets its
 * font only when no recycled view is given, then sets the title on fresh and recycled rows alike.
 * The constructor keeps the caller's list by reference, while setFilter swaps in its own copy, so
 * after a filter, changes to the caller's list no longer show.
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

import com.pras.SpreadSheet;

import java.util.ArrayList;

/**
 * Lists spreadsheets by title. getCount and getItem read the shown list, which setFilter replaces.
 */
public class SpreadSheetsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private ArrayList<SpreadSheet> spreadSheets;

    public SpreadSheetsAdapter(Context context, ArrayList<SpreadSheet> spreadSheets) {
        this.context = context;
        this.spreadSheets = spreadSheets;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return spreadSheets.size();
    }

    @Override
    public Object getItem(int position) {
        return spreadSheets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the same spreadsheet gets a different id after a
        // filter.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The row layout's root is the TextView itself.
        if (view == null) {
            view = inflater.inflate(R.layout.group_list_item, parent, false);
            // The font is set only on inflation; recycled rows keep it, so only the title needs
            // setting on every call.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            ((TextView) view).setTypeface(type);
        }
        ((TextView) view).setText(spreadSheets.get(position).getTitle());
        return view;
    }

    /**
     * Copies the entries into a new list, then redraws.
     */
    public void setFilter(ArrayList<SpreadSheet> spreadSheets) {
        // Copying means later changes to the passed list do not reach the adapter; an empty list
        // leaves no rows.
        this.spreadSheets = new ArrayList<>();
        this.spreadSheets.addAll(spreadSheets);
        notifyDataSetChanged();
    }

}
