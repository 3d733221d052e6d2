/*
 * Backs a ListView of phonebook contacts with an ArrayAdapter that reuses row views through a
 * tagged ViewHolder and tracks multi-selection by position. getView fills the number and name from
 * phonebookDtos, showing "(No Name)" for a null or empty name. toggleSelection, selectView and
 * removeSelection edit a SparseBooleanArray that getSelectedIds returns, and each change triggers
 * a redraw.
 */
package bulksms365.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.dtos.PhonebookDto;

import java.util.ArrayList;

public class ContactListAdapter extends ArrayAdapter<PhonebookDto> {

    Context context;
    LayoutInflater inflater;
    private ArrayList<PhonebookDto> phonebookDtos;
    private SparseBooleanArray mSelectedItemsIds;

    public ContactListAdapter(ArrayList<PhonebookDto> phonebookDtos, Context context) {
        super(context, R.layout.contact_list_item, phonebookDtos);
        mSelectedItemsIds = new SparseBooleanArray();

        this.phonebookDtos = phonebookDtos;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Only swaps the list read by getCount, getItem and getView; rows change at the next
     * notifyDataSetChanged.
     */
    public void updateList(ArrayList<PhonebookDto> phonebook) {
        this.phonebookDtos = phonebook;
    }


    @Override
    public int getCount() {
        return phonebookDtos.size();
    }

    @Override
    public PhonebookDto getItem(int i) {
        return phonebookDtos.get(i);
    }



    class ViewHolder {
        TextView number;
        TextView name;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated, with a holder stored in its tag, only when no recycled view is
        // passed; a reused row takes its holder from the tag.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.contact_list_item, parent, false);
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            holder.number = (TextView) view.findViewById(android.R.id.text2);
            holder.name = (TextView) view.findViewById(android.R.id.text1);
            holder.number.setTypeface(type);
            holder.name.setTypeface(type);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.number.setText(phonebookDtos.get(position).getContactNumber());
        if (phonebookDtos.get(position).getContactName() == null || phonebookDtos.get(position).getContactName().equals("")) {
            holder.name.setText("(No Name)");
        } else {
            holder.name.setText(phonebookDtos.get(position).getContactName());
        }

        return view;

    }

    @Override
    public void remove(PhonebookDto object) {
        // Removes the first element equal to the object from phonebookDtos.
        phonebookDtos.remove(object);
        notifyDataSetChanged();
    }


    public void toggleSelection(int position) {
        // An unset position reads as false, so the first toggle selects the row and the second
        // deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    // Remove selection after unchecked
    public void removeSelection() {
        // A new array replaces the old one, so a map taken earlier from getSelectedIds keeps its
        // entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }


    public void selectView(int position, boolean value) {
        // Deselecting deletes the key, so the array holds only selected positions.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    // Get selected positions
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when items are removed.
        return position;
    }

}
