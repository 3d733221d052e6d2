/*
 * Shows clients in a RecyclerView with user name and company, first and last name, and how long
 * ago each last logged in. setClientList and setFilter both replace the backing list and redraw
 * all rows; setFilter copies the given items into a new list, while setClientList keeps the
 * caller's list. Taps and long presses pass from each ViewHolder through the adapter to the
 * listeners set by the caller, and getItem lets that caller look up a row's data by position.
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
import bulksms365.com.dtos.ClientListDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClientListAdapter extends RecyclerView.Adapter<ClientListAdapter.ViewHolder> {

    Context context;
    private ArrayList<ClientListDto> clientListDtos;
    /**
     * Listeners stay null until set; while they are null, row taps and long presses do nothing.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;


    public ClientListAdapter(ArrayList<ClientListDto> clientListDtos, Context context) {
        this.clientListDtos = clientListDtos;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view, this);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // A user name "ops" with company "North" shows as "ops (North)".
        holder.user_name.setText(clientListDtos.get(position).getUserName() + " (" + clientListDtos.get(position).getCompany() + ")");
        holder.name.setText(clientListDtos.get(position).getFirstName());
        holder.last_name.setText(clientListDtos.get(position).getLastName());

        String last_login=clientListDtos.get(position).getLastLogin();

        // Any last-login value containing "logged" is treated as a client who has not logged in
        // and is shown as "New"; every other value must match the yyyy-MM-dd HH:mm:ss pattern.
        if (!last_login.contains("logged")) {
            // Parsing uses the device's default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date mDate = sdf.parse(last_login);

                long timeInMilliseconds = mDate.getTime();
                // Shows a label such as "5 minutes ago", at minute resolution.
                holder.lastLoginTime.setText(DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(),DateUtils.MINUTE_IN_MILLIS));

            } catch (ParseException e) {
                // On a parse failure the label shows the string as given.
                e.printStackTrace();
                holder.lastLoginTime.setText(last_login);
            }
        }else{
            holder.lastLoginTime.setText("New");
        }


    }


    @Override
    public int getItemCount() {
        return clientListDtos.size();
    }


    /**
     * Returns the client at the given adapter position, such as the position passed to the click
     * listener.
     */
    public ClientListDto getItem(int position) {
        return clientListDtos.get(position);
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }


    private void onItemHolderClick(final ClientListAdapter.ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // The listener gets null as the AdapterView, plus the row view, adapter position and
            // item id.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    /**
     * Keeps a reference to the given list, so later changes to that list show after the next
     * notify.
     */
    public void setClientList(ArrayList<ClientListDto> clientList) {
        this.clientListDtos = clientList;
        this.notifyDataSetChanged();
    }

    private void onItemHolderLongClick(final ClientListAdapter.ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    /**
     * Copies the filtered items into a fresh list, so later changes to the argument do not reach
     * the adapter; an empty argument leaves an empty list.
     */
    public void setFilter(ArrayList<ClientListDto> clientListDtos) {
        this.clientListDtos = new ArrayList<>();
        this.clientListDtos.addAll(clientListDtos);
        notifyDataSetChanged();
    }



    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView user_name, name, last_name,lastLoginTime;

        private ClientListAdapter mAdapter;


        public ViewHolder(View v, ClientListAdapter mAdapter) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.mAdapter = mAdapter;

            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            user_name = (TextView) v.findViewById(android.R.id.text2);
            name = (TextView) v.findViewById(android.R.id.text1);
            last_name = (TextView) v.findViewById(R.id.last_name);
             lastLoginTime=(TextView)v.findViewById(R.id.last_login);


            // Only the first name is bold.
            name.setTypeface(type,Typeface.BOLD);
            last_name.setTypeface(type);
            user_name.setTypeface(type);
            lastLoginTime.setTypeface(type);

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
