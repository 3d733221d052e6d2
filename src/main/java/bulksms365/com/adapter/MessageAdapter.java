/*
 * Shows a campaign's sent messages as chat bubbles in a RecyclerView, with the send or schedule
 * time, a delivery percentage and a flash icon. At every bind it reloads delivery reports from
 * Prefs into the holder and computes the delivered share for the message's request id. It then
 * picks bubble and text colors from the route and the delivery state. Taps and long presses pass
 * from each ViewHolder through the adapter to optional AdapterView listeners.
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
import android.widget.ImageView;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.CommonClass;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.dtos.MessageDto;

import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    Context context;
    private ArrayList<MessageDto> msgList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;


    public MessageAdapter(ArrayList<MessageDto> msgList, Context context) {
        this.msgList = msgList;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view, this);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.message.setText(msgList.get(position).getMessage_text());

        // A message with no schedule time uses its send time, parsed as epoch milliseconds. A
        // scheduled message uses the result of CommonClass.formatDateTime as milliseconds.
        if (msgList.get(position).getSchedule_time() == null) {
            holder.time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(msgList.get(position).getTime()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            holder.time.setTextColor(context.getResources().getColor(R.color.black_light));

        } else {
            holder.time.setText(DateUtils.getRelativeTimeSpanString(CommonClass.formatDateTime(msgList.get(position).getSchedule_time()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

            // The schedule time is converted a second time for this comparison; while it is still
            // in the future, the label turns phonebook_color.
            if (CommonClass.formatDateTime(msgList.get(position).getSchedule_time()) > System.currentTimeMillis()) {
                holder.time.setTextColor(context.getResources().getColor(R.color.phonebook_color));
            } else {
                holder.time.setTextColor(context.getResources().getColor(R.color.black_light));
            }

        }


        // These flags drive the styling below: isDelivered is set only at exactly 100 percent,
        // isPending whenever there is no Delivered count, and isFailed, together with isPending,
        // only when the report holds failedApi.
        Boolean isDelivered = false;
        Boolean isPending = false;
        Boolean isFailed = false;

        HashMap<String, String> report = new HashMap<>();

        // Read again at every bind, so a recycled holder shows reports saved after it was created.
        HashMap<String, HashMap<String, String>> reports = Prefs.getDeliveryReport(context);
        if (reports != null) {
            holder.map = reports;
        }
        // Reports are keyed by request id. With no entry, report stays empty and the row shows
        // "Reports pending..".
        if (holder.map.get(msgList.get(position).getRequest_id_()) != null) {
            report = holder.map.get(msgList.get(position).getRequest_id_());
        }

        // The branches check Delivered first, then failedApi, then any other non-empty report,
        // which shows "0%".
        if (report != null && report.size() > 0) {
            if (report.containsKey("Delivered")) {
                int percent = 0;
                try {
                    // Integer division truncates: Delivered "45" with total "60" gives 4500 / 60 =
                    // 75, shown as "75%", and 59 of 60 gives 98. If total is zero or either value
                    // is missing or not a number, the exception is logged through Mint and percent
                    // stays 0.
                    percent = Integer.parseInt(report.get("Delivered")) * 100 / Integer.parseInt(report.get("total"));
                } catch (Exception e) {
                    Mint.logEvent("ArithmeticException Exception handled");
                    Mint.logException(e);
                }
                holder.percent.setText(percent + "%");

                if (percent == 100) {
                    isDelivered = true;
                }

            } else if (report.containsKey("failedApi")) {
                isPending = true;
                isFailed = true;
                holder.percent.setText("Api Failed");
            } else {
                isPending = true;
                holder.percent.setText("0%");
            }

        } else {
            isPending = true;
            holder.percent.setText("Reports pending..");
        }

        // Route "1" uses the promotional color and bubbles, and any other route uses the
        // transactional ones with white text. A fully delivered message gets the dark bubble, and
        // any other message the light one.
        if (!isDelivered) {
            if (msgList.get(position).getRoute().equals("1")) {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
                holder.message.setBackgroundResource(R.drawable.promo_bubble_light);
            } else {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
                holder.message.setTextColor(context.getResources().getColor(R.color.white));
                holder.message.setBackgroundResource(R.drawable.trans_bubble_light);
            }
        } else {
            if (msgList.get(position).getRoute().equals("1")) {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
                holder.message.setBackgroundResource(R.drawable.promo_bubble_dark);
            } else {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
                holder.message.setTextColor(context.getResources().getColor(R.color.white));
                holder.message.setBackgroundResource(R.drawable.trans_bubble_dark);
            }
        }

        // Runs after the delivery styling, so a pending or failed message always ends with a grey
        // bubble and white text, whatever the route.
        if (isPending) {
            if (msgList.get(position).getRoute().equals("1")) {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
            } else {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
            }
            holder.message.setTextColor(context.getResources().getColor(R.color.white));
            holder.message.setBackgroundResource(R.drawable.chat_bubble_grey);
        }
        // Runs last, so the failure color overrides the route color set above.
        if (isFailed) {
            holder.percent.setTextColor(context.getResources().getColor(R.color.red_500));
        }

        // The flash icon shows whenever a message type is set, whatever its value.
        if (msgList.get(position).getType_of_message() != null) {
            holder.flashIcon.setVisibility(View.VISIBLE);
        } else {
            holder.flashIcon.setVisibility(View.GONE);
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


    private void onItemHolderClick(final MessageAdapter.ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // The listener receives null as the AdapterView, with the row view, adapter position
            // and item id; with no listener set, the tap is dropped.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(final MessageAdapter.ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView message, time, percent;
        /**
         * Delivery reports keyed by request id, each an inner map with keys such as Delivered,
         * total and failedApi; if Prefs returns null at a bind, the previous map is kept.
         */
        HashMap<String, HashMap<String, String>> map;
        ImageView flashIcon;
        private MessageAdapter mAdapter;


        public ViewHolder(View v, MessageAdapter mAdapter) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.mAdapter = mAdapter;

            // Each holder loads the font from the context's assets when it is built.
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            message = (TextView) v.findViewById(android.R.id.text1);
            time = (TextView) v.findViewById(android.R.id.text2);
            percent = (TextView) v.findViewById(android.R.id.edit);
            flashIcon = (ImageView) v.findViewById(R.id.flash_icon);

            message.setTypeface(type);
            time.setTypeface(type);
            percent.setTypeface(type);


            // Delivery reports are read at every bind (onBindViewHolder); none until then.
            map=new HashMap<>();


        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so no click follows.
            return true;
        }
    }

}
