/*
 * Base of the Robolectric UI tests. Before each test it starts a stub server unless a host is
 * given, publishes the server's port in the bulksms365.host system property, and sets the static
 * singleton fields of UserService, ApisClass and AppDatabase to null by reflection. Helpers save a
 * logged-in user, start activities and drain the main looper, and poll the main looper until a
 * condition holds; after each test the server it started is stopped and the property cleared.
 */
package bulksms365.com;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bulksms365.com.commonUtility.Prefs;
import bulksms365.com.networkcommunication.ApisClass;
import bulksms365.com.roomdb.AppDatabase;
import bulksms365.com.userService.UserService;
import stubserver.StubApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub API server on a free port (or the server named by the
 * system property bulksms365.host, when it is given) and fresh app singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Keys of the stub server's seed accounts demo and solo, saved by loginAs as the token.
     */
    public static final String DEMO_KEY = "5f3c9a7e21d84b6a";
    public static final String SOLO_KEY = "c4e8b2d7a9f1063e";
    /**
     * Read once when the class loads, so the property that startServer sets itself is never taken
     * for a given host in later tests.
     */
    private static final String GIVEN_HOST = System.getProperty("bulksms365.host");

    protected StubApiServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        if (GIVEN_HOST == null) {
            // Port 0 lets the server take a free port; getPort reports the one it got.
            server = StubApiServer.start(0);
            System.setProperty("bulksms365.host", "localhost:" + server.getPort());
        }
        // These names must match the private static fields of those classes; getDeclaredField
        // throws NoSuchFieldException for a renamed one, and every test fails in setup.
        resetStatic(UserService.class, "userservice");
        resetStatic(UserService.class, "dbH");
        resetStatic(ApisClass.class, "instance");
        resetStatic(AppDatabase.class, "INSTANCE");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // server is null when a host was given, so that server is left alone and the property
        // stays set.
        if (server != null) {
            server.stop();
            System.clearProperty("bulksms365.host");
        }
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the field is static.
        field.set(null, null);
    }

    /** Saves the logged-in state of the seed account with this key, as RegisterActivity leaves it. */
    protected void loginAs(String user, String key) {
        Prefs.setName(context, user);
        Prefs.setToken(context, key);
        AccountManager.get(context).addAccountExplicitly(new Account(user, "bulksms365.com"), null, null);
    }

    /** A list the stub server records for demo but serves through no API call. */
    protected List<?> serverList(String name) throws Exception {
        Field accounts = StubApiServer.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        // Reads the server's private accounts map, keyed by user name, then the named list field
        // of its demo entry; with no server started here this throws, so callers check server
        // first.
        Object demo = ((Map<?, ?>) accounts.get(server)).get("demo");
        Field list = demo.getClass().getDeclaredField(name);
        list.setAccessible(true);
        return (List<?>) list.get(demo);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; idle then runs what those
        // steps posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time because the awaited work runs on other threads; each
        // round drains the looper, checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 20 s");
    }
}
