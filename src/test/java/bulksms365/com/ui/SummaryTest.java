/*
 * Checks the summary page's pie chart. After one synced send, each of the four periods is charted
 * from the stored summaries. An error reply stored for every period leaves each chart empty.
 */
package bulksms365.com.ui;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.eazegraph.lib.models.PieModel;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import stubphone.PhoneNetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SummaryTest extends AppTestBase {

    @Test
    public void eachPeriodChartsTheSyncedSummaryInResolvedColours() throws Exception {
        loginAs("demo", DEMO_KEY);
        // One send is delivered to the stub phone network before the sync, so the synced summaries
        // contain a sent message.
        PhoneNetwork.deliver(context, "{\"action\":\"sendsms\",\"data\":{\"authkey\":\"" + DEMO_KEY + "\",\"campaign\":\"Promo\","
                + "\"sender\":\"BULKSM\",\"route\":\"1\",\"unicode\":\"0\",\"contact\":\"12345\",\"group\":\"12\",\"smsmsg\":\"Hi\",\"schedule\":\"\"}}");
        final SplashScreen splash = start(SplashScreen.class);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        final MainActivity main = start(MainActivity.class);
        main.summaryButton.performClick();
        idle();
        SummaryFragment summary = (SummaryFragment) main.adapter.instantiateItem(main.pager, 3);
        // The entries follow the spinner's order; only index 1 is expected to have no data.
        boolean[] sent = {true, false, true, true};
        List<PieModel> slices = null;
        for (int period = 0; period < sent.length; period++) {
            summary.durationSpinner.setSelection(period);
            idle();
            slices = ((org.eazegraph.lib.charts.PieChart) summary.chart.getChildAt(0)).getData();
            // A period with data gives two slices and hides the empty view; a period without data
            // gives none and shows it.
            assertEquals(sent[period] ? 2 : 0, slices.size());
            assertEquals(sent[period] ? View.GONE : View.VISIBLE, summary.empty.getVisibility());
        }
        // slices now holds the last period's data. Colours are compared as ints resolved from the
        // colour resources.
        assertEquals("Failed", slices.get(0).getLegendLabel());
        assertEquals(context.getColor(R.color.green_500), slices.get(0).getColor());
        assertEquals("Delivered", slices.get(1).getLegendLabel());
        assertEquals(context.getColor(R.color.orange_500), slices.get(1).getColor());
        // The test waits for MainActivity's task so that it finishes before the test ends.
        waitUntil(() -> main.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void anErrorReplyForAnyPeriodDrawsNoSlices() throws Exception {
        // The same error reply is stored for all four periods directly in Prefs, so no sync is
        // involved.
        String error = "{\"msgType\":\"error\",\"msg\":\"Invalid authkey\"}";
        Prefs.setTodaySummary(context, error);
        Prefs.setYesterdaySummary(context, error);
        Prefs.setWeekSummary(context, error);
        Prefs.setMonthSummary(context, error);
        // A bare FragmentActivity hosts the fragment. commitNow attaches it synchronously, so its
        // views exist before the loop.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SummaryFragment summary = new SummaryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, summary).commitNow();
        for (int period = 0; period < 4; period++) {
            summary.durationSpinner.setSelection(period);
            idle();
            // An error reply yields zero slices, whichever period is selected.
            assertEquals(0, ((org.eazegraph.lib.charts.PieChart) summary.chart.getChildAt(0)).getData().size());
        }
    }
}
