/*
 * Binds a caller-owned list of groups to RecyclerView rows and turns taps on a row into calls on
 * optional AdapterView-style listeners. onCreateViewHolder inflates a row and builds a ViewHolder,
 * which loads the font and finds the two text views. onBindViewHolder then fills those views from
 * the list entry at that position. Each ViewHolder keeps a reference to the adapter, so its click
 * and long-click handlers route back here, and the adapter forwards the row's view, position and
 * id to whichever listener is set.
 */
package bulksms365.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.dtos.PhonebookGroupDto;

import java.util.ArrayList;

/**
 * Shows one row per phonebook group: its name and contact count. The caller's list is kept by
 * reference; the caller changes it and notifies.
 */
public class PhonebookGroupAdapter extends RecyclerView.Adapter<PhonebookGroupAdapter.ViewHolder> {

    /**
     * Read by each ViewHolder's constructor to load the font from assets, so it must be set before
     * any holder is created; the constructor sets it.
     */
    Context context;
    private ArrayList<PhonebookGroupDto> groupList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;


    public PhonebookGroupAdapter(ArrayList<PhonebookGroupDto> groupList, Context context) {
        this.groupList = groupList;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonebook_group_item, parent, false);
        ViewHolder holder = new ViewHolder(view, this);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Both texts come from the same list entry; a position past the list's end throws, so the
        // caller must notify after shrinking the list.
        holder.name.setText(groupList.get(position).getGroupName());
        holder.count.setText(groupList.get(position).getGroupCount());

    }


    @Override
    public int getItemCount() {
        return groupList.size();
    }


    /**
     * A new listener takes effect on the next tap, because holders call back through the adapter
     * rather than holding the listener themselves.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }


    /**
     * Passes a null parent because there is no AdapterView. Does nothing until a listener is set.
     */
    private void onItemHolderClick(final PhonebookGroupAdapter.ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // This adapter does not override getItemId, so the id passed is RecyclerView's default
            // rather than a per-group value.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(final PhonebookGroupAdapter.ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            // Same forwarding as a click, with a null parent and the adapter's default id.
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }



    /**
     * Non-static, so its constructor can read the adapter's context to load the font.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView name, count;

        private PhonebookGroupAdapter mAdapter;


        public ViewHolder(View v, PhonebookGroupAdapter mAdapter) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.mAdapter = mAdapter;

            // The font is loaded once per created holder, that is per inflated row, not on every
            // bind.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            // The row layout must use android.R.id.text1 for the name and android.R.id.text2 for
            // the count; otherwise these lookups return null and setting the font fails.
            name = (TextView) v.findViewById(android.R.id.text1);
            count = (TextView) v.findViewById(android.R.id.text2);

            name.setTypeface(type);
            count.setTypeface(type);

        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }
    }

}
