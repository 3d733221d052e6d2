/*
 * Renders account balances as a RecyclerView list, one row per BalanceDto, each with a route label
 * and a formatted amount. onCreateViewHolder inflates a row, and its ViewHolder applies the
 * bundled font; onBindViewHolder then fills both labels from the item at that position, naming the
 * route through routeName.
 */
package bulksms365.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.dtos.BalanceDto;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BalanceListAdapter extends RecyclerView.Adapter<BalanceListAdapter.ViewHolder> {

    Context context;
    private ArrayList<BalanceDto> balanceList;

    public BalanceListAdapter(ArrayList<BalanceDto> balanceList, Context context) {
        this.balanceList = balanceList;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new formatter is built at every bind. With grouping on and at most 2 fraction digits,
        // a balance "1234567.891" of type "SMS" shows as "1,234,567.89 SMS" in a locale using
        // commas. With at most 8 integer digits, higher digits are dropped, so 123456789 shows as
        // "23,456,789".
        DecimalFormat d = new DecimalFormat();
        d.setGroupingUsed(true);
        d.setMaximumIntegerDigits(8);
        d.setMaximumFractionDigits(2);

        holder.tvRoute.setText(routeName(balanceList.get(position).getRoute()));
        holder.tvBalance.setText(d.format(Double.valueOf(balanceList.get(position).getBalance()))+" "+balanceList.get(position).getType());

    }


    @Override
    public int getItemCount() {
        return balanceList.size();
    }

    /**
     * Maps a route code to its label: "1", "4" and "106" get fixed names, and any other code, say
     * "7", falls through the switch and shows as "Route 7".
     */
    static String routeName(String code) {
        String route="Route "+code;

        switch (code){
            case "1" :
                route="Promotional";
                break;
            case "4" :
                route="Transactional";
                break;
            case "106" :
                route="SendOTP";
                break;
        }
        return route;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvBalance, tvRoute;

        public ViewHolder(View v) {
            super(v);

            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");

            tvBalance = (TextView)v.findViewById(R.id.balance_text);
            tvRoute = (TextView)v.findViewById(R.id.route_name);

                tvBalance.setTypeface(type);
                tvRoute.setTypeface(type);

        }
    }

}
