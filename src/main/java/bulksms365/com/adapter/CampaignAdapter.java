/*
 * Lists campaigns in a RecyclerView, each row showing the name with its count, the last message or
 * a saved draft, and how long ago it was sent. Each ViewHolder loads the draft map from Prefs once
 * when it is created, and onBindViewHolder reads that map to replace the message text. Taps and
 * long presses on a row pass from the ViewHolder to the adapter, which forwards them to the
 * AdapterView listeners set by the caller.
 */
package bulksms365.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.CampaignDto;

import java.util.ArrayList;
import java.util.HashMap;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.ViewHolder> {

    Context context;
    private ArrayList<CampaignDto> msgList;
    /**
     * Both listeners are optional; while they are unset, taps and long presses are ignored.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;


    public CampaignAdapter(ArrayList<CampaignDto> msgList, Context context) {
        this.msgList = msgList;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view, this);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // A campaign "Sales" with count 12 shows as "Sales (12)".
        holder.name.setText(msgList.get(position).getName() + " (" + msgList.get(position).getCount() + ")");
        if (msgList.get(position).getLastMessage() != null) {
            holder.message.setText(msgList.get(position).getLastMessage());
            // The last message time is parsed as epoch milliseconds and shown relative to now, at
            // minute resolution and in abbreviated form.
            holder.time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(msgList.get(position).getLastMessageTime()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            holder.message.setText("No messages sent");
            holder.time.setText("");
        }

        // Drafts are keyed by campaign name, so a saved draft for this name takes the message line
        // in place of the last message, while the time label keeps the last message time.
        if (holder.draftMap != null && holder.draftMap.size() > 0) {
            if (holder.draftMap.containsKey(msgList.get(position).getName())) {
                holder.message.setText(holder.draftMap.get(msgList.get(position).getName()));
            }
        }
        holder.message.setTextColor(context.getResources().getColor(R.color.black_light));
        // Route "1" colors the name with the promotional color; any other route uses the
        // transactional one.
        if (msgList.get(position).getRoute().equals("1")) {
            holder.name.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
        }


    }


    @Override
    public int getItemCount() {
        return msgList.size();
    }


    public void setOnItemClickListener(final AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }


    private void onItemHolderClick(final CampaignAdapter.ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // The listener receives null for the AdapterView argument, along with the row view,
            // its adapter position and its item id.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(final CampaignAdapter.ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView name, message, time;

        /**
         * Filled from Prefs when the holder is built and never reloaded, so a recycled holder
         * keeps the drafts read at its creation; a null from Prefs is replaced by an empty map.
         */
        HashMap<String, String> draftMap;
        private CampaignAdapter mAdapter;


        public ViewHolder(View v, CampaignAdapter mAdapter) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.mAdapter = mAdapter;

            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            name = (TextView) v.findViewById(android.R.id.text1);
            message = (TextView) v.findViewById(android.R.id.text2);
            time = (TextView) v.findViewById(android.R.id.edit);

            draftMap = Prefs.getMessageDraftList(context);

            if (draftMap == null) {
                draftMap = new HashMap<String, String>();
            }

            name.setTypeface(type);
            message.setTypeface(type);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so it does not also fire a click.
            return true;
        }
    }

}
