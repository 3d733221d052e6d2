/*
 * Shows a pie chart of message counts for a chosen period and an overflow menu that opens the
 * account screen or an Intercom conversation list. onCreateView inflates the layout and calls
 * initFrag, which binds the views and fills the duration spinner with four periods. A spinner
 * selection, onStart and onResume each call setData with the selected position. setData reads that
 * period's JSON string from Prefs, turns each nonzero numeric field other than the three total
 * fields into a slice, takes the description from "total", and rebuilds the chart and legend.
 * chart, empty and durationSpinner are shared by these methods, so initFrag must run before
 * onStart.
 */
package bulksms365.com.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.view.TypefaceTextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryFragment extends Fragment
{

    // Spinner element
    Spinner durationSpinner;
    /**
     * Gets the calibri typeface in initFrag.
     */
    TextView actionBarTitle;
    /**
     * Hidden by setData when the summary's "total" has a value and shown when it is null.
     */
    TypefaceTextView empty;
    /**
     * Rebuilt with a new dataset, animation and legend style on every setData call.
     */
    PieChart chart;

    public SummaryFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Starts a Mint session each time the view is created, so the Mint.logEvent calls in the
        // spinner listener and in setData run inside a session.
        Mint.initAndStartSession(getActivity(), "YOUR_MINT_API_KEY");
        View root = inflater.inflate(R.layout.summary_fragment, container, false);

        // Must run before the lifecycle methods below, which use the fields it assigns.
        initFrag(root);

        root.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // v is the tapped button, and findViewById on a view returns the view itself when
                // the id matches, so the popup anchors to that button.
                PopupMenu popup = new PopupMenu(getActivity(), v.findViewById(R.id.top_more_button));
                popup.getMenuInflater()
                        .inflate(R.menu.home_overflow_menu_white_label, popup.getMenu());


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // Menu ids other than these two do nothing, but true is still returned,
                        // marking the click as handled.
                        switch (id) {

                            case R.id.account:
                                startActivity(new Intent(getActivity(), AccountActivity.class));
                                break;
                            case R.id.intercom_help:
                                // Registers the name stored in Prefs as the Intercom user id
                                // before the conversation list opens, so the list shown belongs to
                                // that identity.
                                Intercom.client().registerIdentifiedUser(new Registration().withUserId(Prefs.getName(getActivity())));
                                Intercom.client().displayConversationsList();
                                break;
                        }
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });

        return root;
    }

    /**
     * Binds the views, sets up the spinner with its selection listener and applies the calibri
     * font to the title; needs an attached activity for the font asset.
     */
    void initFrag(View v) {
        actionBarTitle = v.findViewById(R.id.action_bar_title);
        empty = v.findViewById(android.R.id.empty);
        durationSpinner = v.findViewById(R.id.duration_spinner);
        chart = v.findViewById(R.id.summary_chart);
        // The order of these labels is the position setData receives: 0 today, 1 yesterday, 2
        // week, 3 month. A label added here without a matching case in setData leaves the chart
        // with no slices.
        List<String> arrayList = new ArrayList<>();
        arrayList.add("Today");
        arrayList.add("Yesterday");
        arrayList.add("Last 7 days");
        arrayList.add("Last 30 days");

        DurationSpinnerAdapter adapter = new DurationSpinnerAdapter();
        adapter.addItems(arrayList);
        durationSpinner.setAdapter(adapter);
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Logs both the label and its position, e.g. "Last 7 days" and "2".
                Mint.logEvent("Summary Spinner Selected", MintLogLevel.Info, arrayList.get(position), String.valueOf(position));
                // Redraws the chart for the chosen period.
                setData(position);

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(tf);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the spinner to Today on every start, so returning to the fragment always begins
        // with today's figures whatever was chosen before.
        durationSpinner.setSelection(0);
        setData(durationSpinner.getSelectedItemPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads Prefs again, so a resume without a restart still shows the latest stored summary
        // for the current selection.
        setData(durationSpinner.getSelectedItemPosition());

    }


    /**
     * duration is the spinner position 0 to 3. Each case parses its own Prefs string with the same
     * loop. Example: {"delivered":"5","failed":"0","pending":null,"total":"5"} gives one slice
     * labelled "Delivered" with value 5 and the description "Total messages: 5".
     */
    private void setData(int duration) {
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        // Stays 0 when the summary has no "total" key.
        int total = 0;

        switch (duration) {
            case 0:
                try {
                    JSONObject jsonObjectToday = new JSONObject(Prefs.getTodaySummary(getActivity()));
                    Iterator<String> iter = jsonObjectToday.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // These three keys never become slices; "total" is read separately below,
                        // and every other key becomes a slice label.
                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total")) {
                            // A null value produces no slice.
                            if (!jsonObjectToday.isNull(key)) {

                                // A value that does not parse as a float is caught and stays 0, so
                                // it is skipped below; the other periods do the same.
                                float num = 0;
                                try {
                                    num = Float.parseFloat(jsonObjectToday.getString(key));
                                } catch (Exception e) {
                                    Mint.logEvent("Invalid auth key handled");
                                }
                                // Zero values are dropped, so no empty slice or label appears for
                                // a count of 0.
                                if (num != 0) {
                                    // Both lists are filled at index 0, so entries and labels stay
                                    // paired, and both end up in reverse key order. Every entry
                                    // gets x index 0.
                                    yVals.add(0, new Entry(num, 0));
                                    // Capitalises only the first letter, e.g. "delivered" or
                                    // "DELIVERED" both become "Delivered".
                                    xVals.add(0, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                }

                            }
                        }
                        // When the summary has no "total" key at all, neither the empty view nor
                        // the description is changed, so they keep the state from the previous
                        // call.
                        if (key.equals("total")) {
                            if (!jsonObjectToday.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                // The string is parsed as an int, e.g. "120" gives "Total
                                // messages: 120".
                                total = Integer.parseInt(jsonObjectToday.getString(key));
                                chart.setDescription("Total messages: " + total);
                            } else {
                                // A null total clears the description and shows the empty view,
                                // while slices built from other keys are still drawn.
                                chart.setDescription("");
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clears the chart, but the code after the switch still sets a dataset built
                    // from the entries gathered before the failure, or an empty one.
                    chart.setData(null);
                }

                break;
            // Same loop as case 0, reading yesterday's summary.
            case 1:
                try {
                    JSONObject jsonObjectYesterday = new JSONObject(Prefs.getYesterdaySummary(getActivity()));
                    Iterator<String> iter2 = jsonObjectYesterday.keys();
                    while (iter2.hasNext()) {
                        String key = iter2.next();
                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total")) {
                            if (!jsonObjectYesterday.isNull(key)) {

                                float num = 0;
                                try {
                                    num = Float.parseFloat(jsonObjectYesterday.getString(key));
                                } catch (Exception e) {
                                    Mint.logEvent("Invalid auth key handled");
                                }
                                if (num != 0) {
                                    yVals.add(0, new Entry(num, 0));
                                    xVals.add(0, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                }

                            }
                        }
                        if (key.equals("total")) {
                            if (!jsonObjectYesterday.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                total = Integer.parseInt(jsonObjectYesterday.getString(key));
                                chart.setDescription("Total messages: " + total);
                            } else {
                                chart.setDescription("");
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;
            // Same loop as case 0, reading the 7-day summary.
            case 2:
                try {
                    JSONObject jsonObjectWeek = new JSONObject(Prefs.getWeekSummary(getActivity()));
                    Iterator<String> iter3 = jsonObjectWeek.keys();
                    while (iter3.hasNext()) {
                        String key = iter3.next();
                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total")) {
                            if (!jsonObjectWeek.isNull(key)) {

                                float num = 0;
                                try {
                                    num = Float.parseFloat(jsonObjectWeek.getString(key));
                                } catch (Exception e) {
                                    Mint.logEvent("Invalid auth key handled");
                                }
                                if (num != 0) {
                                    yVals.add(0, new Entry(num, 0));
                                    xVals.add(0, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                }

                            }
                        }

                        if (key.equals("total")) {
                            if (!jsonObjectWeek.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                total = Integer.parseInt(jsonObjectWeek.getString(key));
                                chart.setDescription("Total messages: " + total);
                            } else {
                                chart.setDescription("");
                                empty.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;

            // Same loop as case 0, reading the 30-day summary; showing the empty view before
            // clearing the description has the same result as the other cases.
            case 3:
                try {
                    JSONObject jsonObjectMonth = new JSONObject(Prefs.getMonthSummary(getActivity()));
                    Iterator<String> iter4 = jsonObjectMonth.keys();
                    while (iter4.hasNext()) {
                        String key = iter4.next();
                        if (!key.equals("balanceDeducted") && !key.equals("totalRequest") && !key.equals("total")) {
                            if (!jsonObjectMonth.isNull(key)) {

                                float num = 0;
                                try {
                                    num = Float.parseFloat(jsonObjectMonth.getString(key));
                                } catch (Exception e) {
                                    Mint.logEvent("Invalid auth key handled");
                                }
                                if (num != 0) {
                                    yVals.add(0, new Entry(num, 0));
                                    xVals.add(0, key.substring(0, 1).toUpperCase() + key.substring(1).toLowerCase());
                                }

                            }
                        }
                        if (key.equals("total")) {
                            if (!jsonObjectMonth.isNull(key)) {
                                empty.setVisibility(View.GONE);
                                total = Integer.parseInt(jsonObjectMonth.getString(key));
                                chart.setDescription("Total messages: " + total);
                            } else {
                                empty.setVisibility(View.VISIBLE);
                                chart.setDescription("");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;
        }

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        // yVals may be empty, for example for an unmatched duration or all-zero values, and the
        // chart then has no slices.
        PieDataSet dataSet = new PieDataSet(yVals, "");

        dataSet.setSliceSpace(1f);

        ArrayList<Integer> colors = new ArrayList<>();

        // Seven colours; with more slices than that, the library takes them again from the start
        // of the list.
        for (int c : new int[]{R.color.green_500, R.color.orange_500, R.color.blue_500, R.color.teal_500, R.color.indigo_500, R.color.amber_500, R.color.cyan_500}) {
            // getColor turns each resource id into an ARGB value, which setColors expects instead
            // of ids.
            colors.add(getResources().getColor(c));
        }


        dataSet.setColors(colors);

        // xVals and yVals were built in the same order, so each label names its slice.
        PieData data = new PieData(xVals, dataSet);
        // Together with setUsePercentValues(true), each slice shows its share of the slice sum,
        // e.g. values 30 and 10 are shown as 75 % and 25 %.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(R.color.white));
        data.setValueTypeface(tf);

        chart.setCenterTextColor(getResources().getColor(R.color.black_light_alpha));

        chart.setData(data);

        chart.setDescriptionTypeface(tf);
        // getDimension returns the size in pixels for the current display.
        chart.setDescriptionTextSize(getResources().getDimension(R.dimen.abc_text_size_medium_material));
        // Every redraw, including a period change, replays a 1000 ms animation on both axes.
        chart.animateXY(1000, 1000);
        // These calls make the chart display only: no highlight, focus, rotation or click
        // handling.
        chart.setHighlightEnabled(false);
        chart.setFocusable(false);
        chart.dispatchSetSelected(false);
        chart.setFocusableInTouchMode(false);
        chart.setRotationEnabled(false);
        chart.setUsePercentValues(true);
        chart.getPercentOfTotal(total);
        chart.setClickable(false);
        chart.setRotationAngle(0);
        chart.invalidate();


        // Places the legend below the chart on the right with 9 units of spacing between entries.
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setTextColor(getResources().getColor(R.color.black_light));
        l.setTypeface(tf);
        l.setXEntrySpace(9f);
        l.setYEntrySpace(9f);
    }

    /**
     * Spinner adapter that shows the period labels in one layout for the closed spinner and
     * another for the dropdown, tagging each view with its layout so a recycled view of the wrong
     * kind is inflated afresh.
     */
    private class DurationSpinnerAdapter extends BaseAdapter {
        private List<String> mItems;
        Typeface tf;

        public DurationSpinnerAdapter() {
            mItems = new ArrayList<>();
            // The font is loaded once per adapter; getActivity must be non-null, which holds
            // because the adapter is created from initFrag during onCreateView.
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        }

        public void addItems(List<String> items) {
            // Appends, so a second call would duplicate the labels.
            mItems.addAll(items);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, matching the position used by setData.
            return position;
        }

        // In case you want to customize drop down items
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled view from getView carries "NON_DROPDOWN", so it is replaced here instead
            // of being reused with the wrong layout.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, parent, false);
                convertView.setTag("DROPDOWN");
            }
            TextView textViewName = (TextView) convertView.findViewById(android.R.id.text1);
            textViewName.setText(getTitle(position));
            textViewName.setTypeface(tf);
            return convertView;
        }

        // In case you want to use the default drop down items but just customize what's displayed on
        // the spinner when a item is selected
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Mirrors getDropDownView: only a view tagged "NON_DROPDOWN" is reused.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_actionbar, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }
            TextView textViewName = (TextView) convertView.findViewById(android.R.id.text1);
            textViewName.setText(getTitle(position));
            textViewName.setTypeface(tf);
            return convertView;
        }

        private String getTitle(int position) {
            // An out-of-range position, such as -1 or 4 with four labels, yields "" instead of
            // throwing.
            return position >= 0 && position < mItems.size() ? mItems.get(position) : "";
        }
    }


}
