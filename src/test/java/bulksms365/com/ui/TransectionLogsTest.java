package bulksms365.com.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.roomdb.AppDatabase;

import static org.junit.Assert.assertEquals;

public class TransectionLogsTest extends AppTestBase {

    private static RecyclerView purchaseList(TransectionLogs logs) {
        Fragment purchase = logs.getSupportFragmentManager().getFragments().get(0);
        return (RecyclerView) purchase.getView().findViewById(R.id.my_recycler_view);
    }

    /** Opens the logs and waits until the purchase list has arrived and shows this many rows. */
    private RecyclerView open(final int rows) throws Exception {
        ShadowLog.clear();
        final RecyclerView list = purchaseList(start(TransectionLogs.class));
        waitUntil(() -> !ShadowLog.getLogsForTag("response").isEmpty() && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void listsTheServersPurchasesAndKeepsThemWhenThereAreNone() throws Exception {
        loginAs("demo", DEMO_KEY);
        ApisClass.getInstance(context).transferCredit("501", "100", "1", "1", "0.5", "first");
        RecyclerView list = open(1);
        idle();
        TextView from = (TextView) list.getChildAt(0).findViewById(R.id.trans_from);
        assertEquals("From: demo", from.getText().toString());

        // A second load replaces the stored rows instead of adding to them.
        ApisClass.getInstance(context).transferCredit("502", "10", "4", "2", "0.2", "second");
        open(2);

        // An account without purchases gets {"msg":...}: the stored rows stay.
        Prefs.setToken(context, SOLO_KEY);
        open(2);
        // So does a refused request, which gets no reply.
        Prefs.setToken(context, "revoked");
        open(2);
        assertEquals(2, AppDatabase.getAppDatabase(context).getOpenHelper().getReadableDatabase()
                .query("SELECT * FROM `transaction`").getCount());
    }

    @Test
    public void showsTheServersTwentyFourHourTime() throws Exception {
        if (server == null) {
            return;
        }
        loginAs("demo", DEMO_KEY);
        ApisClass.getInstance(context).transferCredit("501", "100", "1", "1", "0.5", "noon");
        Object transfer = serverList("transactions").get(0);
        Field date = transfer.getClass().getDeclaredField("date");
        date.setAccessible(true);
        date.set(transfer, "2026-12-17 12:30:00");
        RecyclerView list = open(1);
        idle();
        TextView time = (TextView) list.getChildAt(0).findViewById(R.id.trans_date);
        assertEquals("17 Dec 2026, 12:30 PM", time.getText().toString());
    }
}
