/*
 * Tests the PIN lock. With the PIN check on, MainActivity starts CustomPinActivity after its sync
 * and passes a "type" extra: 0 when a new PIN must be set and 4 when the stored PIN must be
 * entered. enter taps digit keys found by their "pin_" view tags.
 */
package bulksms365.com.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import org.junit.Test;

import bulksms365.com.AppTestBase;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.util.CustomPinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PinLockTest extends AppTestBase {

    /** Starts MainActivity, waits for its sync, and opens the PIN screen it asks for with this type. */
    private CustomPinActivity pinScreenFromMain(int type) throws Exception {
        final MainActivity main = start(MainActivity.class);
        waitUntil(() -> main.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes the check fail if the extra is missing.
        assertEquals(type, intent.getIntExtra("type", -1));
        return start(CustomPinActivity.class, intent);
    }

    private static void enter(CustomPinActivity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            pin.getWindow().getDecorView().findViewWithTag("pin_" + digit).performClick();
        }
    }

    @Test
    public void pinIsSetThenAskedForAndOnlyTheRightOneAccepted() throws Exception {
        loginAs("demo", DEMO_KEY);
        Prefs.setPinCheck(context, true);
        CustomPinActivity pin = pinScreenFromMain(0);
        enter(pin, "2580");
        // The first entry only asks for confirmation; the screen finishes after the same digits
        // are entered again.
        assertFalse(pin.isFinishing());
        enter(pin, "2580");
        assertTrue(pin.isFinishing());

        // Now that a PIN is stored, a new MainActivity asks for it with type 4.
        pin = pinScreenFromMain(4);
        enter(pin, "1111");
        TextView status = (TextView) pin.getWindow().getDecorView().findViewWithTag("pin_status");
        // A wrong PIN shows a status text and keeps the screen open until the right digits are
        // entered.
        assertEquals("Wrong PIN", status.getText().toString());
        assertFalse(pin.isFinishing());
        enter(pin, "2580");
        assertTrue(pin.isFinishing());
    }
}
