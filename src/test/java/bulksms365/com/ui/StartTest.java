/*
 * Checks the splash screen's start-up paths. Without a token it opens registration. With DEMO_KEY
 * it runs the first sync, stores the profile, routes, clients and groups, then opens MainActivity.
 * Without a network, or with a failed fetch, it shows a retry panel, and a click on the panel runs
 * the sync again.
 */
package bulksms365.com.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

import bulksms365.com.AppTestBase;
import bulksms365.com.R;
import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.userService.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenOpensRegisterActivity() {
        SplashScreen splash = start(SplashScreen.class);
        // Advances the main looper by 2000 ms of virtual time, so work posted there with a delay
        // up to that length runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withTokenRunsFirstSyncAndOpensMainActivity() throws Exception {
        loginAs("demo", DEMO_KEY);
        final SplashScreen splash = start(SplashScreen.class);
        // The sync runs off the main thread, so the test polls until an activity start has been
        // recorded.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Asha Rao", Prefs.getUserFullName(context));
        assertTrue(Prefs.getRoute1Settings(context).contains("BULKSM"));
        assertEquals(3, UserService.getUserServiceInstance(context).getAllClientList().size());
        assertEquals(2, UserService.getUserServiceInstance(context).getAllGroups().size());
        // get(2) is zero-based, so this checks the third contact stored for group 12.
        assertEquals("09800000003", UserService.getUserServiceInstance(context).getContactListOfGroup("12").get(2).getContactNumber());
    }

    @Test
    public void withoutNetworkShowsRetryPanel() {
        loginAs("demo", DEMO_KEY);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Types 0 and 1 are ConnectivityManager's TYPE_MOBILE and TYPE_WIFI. Both are marked
        // disconnected, so no network counts as up.
        for (int type : new int[]{0, 1}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        SplashScreen splash = start(SplashScreen.class);
        // The text is checked right after start with no waiting, so the network check must run
        // while the activity is created.
        assertTrue(((TextView) splash.findViewById(R.id.network_error_text)).getText().toString().startsWith("Network not available"));
        // A Wi-Fi-only device has no mobile radio, hence no NetworkInfo of type 0.
        shadowOf(cm).setNetworkInfo(0, null);
        // A fresh splash repeats the check with the mobile entry absent and Wi-Fi still
        // disconnected.
        splash = start(SplashScreen.class);
        assertTrue(((TextView) splash.findViewById(R.id.network_error_text)).getText().toString().startsWith("Network not available"));
    }

    @Test
    public void failingFetchShowsRetryPanelAndRetryContinues() throws Exception {
        // With a key other than DEMO_KEY, the fetch fails, the panel shows and no activity starts.
        loginAs("demo", "0000000000000000");
        final SplashScreen splash = start(SplashScreen.class);
        waitUntil(() -> splash.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(splash.networkErrorText.getText().toString().startsWith("Network issues"));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The key is corrected before the click, so reaching MainActivity proves that the retry
        // sends its requests again.
        Prefs.setToken(context, DEMO_KEY);
        splash.networkError.performClick();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStepsLeaveTheRetryPanelOfAFailedOne() throws Exception {
        // The test is skipped when no stub server exists, because it must hold that server's
        // monitor.
        if (server == null) {
            return;
        }
        loginAs("demo", "0000000000000000");
        final SplashScreen splash;
        synchronized (server) {
            // the first request (user details) waits in the server with a wrong key, the later ones get the right key
            splash = start(SplashScreen.class);
            // A thread blocked inside StubApiServer.handle shows that the first request reached
            // the server before the key changes.
            waitUntil(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.BLOCKED
                    && Arrays.toString(t.getStackTrace()).contains("StubApiServer.handle")));
            Prefs.setToken(context, DEMO_KEY);
        }
        // Only the first step failed, yet the panel still shows once the task ends, and a click
        // continues to MainActivity.
        waitUntil(() -> splash.asyncTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(splash.networkErrorText.getText().toString().startsWith("Network issues"));
        splash.networkError.performClick();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }
}
