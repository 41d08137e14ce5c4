package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.ANRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Activity.common.Login;
import standin.StandInServer;

/**
 * Base of the tests that run the app against the stand-in server: each test gets a server fresh
 * from the seed at the address the app's strings name, and helpers to drive screens as a person.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The port is the app's; another run on this machine may hold it for a while.
        for (int tries = 0; server == null; tries++) {
            try {
                server = StandInServer.start(8085, "stubs/server/seed.json");
            } catch (java.net.BindException e) {
                // Gives up on the 602nd failed bind, after about two minutes of 200 ms waits.
                if (tries > 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        // Replies still on their way belong to this test, and may start others: let them all
        // land here, not in the next test, whose screens share the app's static fields.
        Dispatcher calls = ANRequest.client().dispatcher();
        await(() -> calls.runningCallsCount() == 0);
        // Idling runs the replies' callbacks, which may send more requests, hence the second wait.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> calls.runningCallsCount() == 0);
        // The server is stopped only once no call is running.
        server.stop();
        // Snackbars are queued app-wide: let this test's go, so that the next test's show.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    /** Runs the action with the server off the network, lets its requests fail, then brings the server back. */
    protected void whileDown(Runnable action) throws java.io.IOException {
        server.stop();
        action.run();
        // The failed requests settle before the server listens again, so none of them reaches the
        // new listener.
        settle();
        server.listen(8085);
    }

    /** Lets the requests on their way land. */
    public static void settle() {
        Dispatcher calls = ANRequest.client().dispatcher();
        // Waits for the network calls first, then runs their callbacks on the main looper.
        // Callbacks that send new requests are left running.
        await(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the end of the list's first page while the server is down, then again, and sees the next page come. */
    protected void asksAgainAfterAFailedPage(Activity screen) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.rv);
        // The first page has 15 rows. Waiting for it keeps the scroll from landing on an empty
        // list.
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 15);
        // Scrolling back up a little first makes the next scroll move, so the list reaches its end
        // again.
        Runnable toTheEnd = () -> { rv.scrollBy(0, -100); rv.scrollBy(0, 100000); };
        whileDown(toTheEnd);
        toTheEnd.run();
        await(() -> rv.getAdapter().getItemCount() > 15);
    }

    /** Taps a view in a row and waits until the server has replied, leaving the reply unhandled. */
    public static void tapUnanswered(View row, int id) throws InterruptedException {
        row.findViewById(id).performClick();
        // Polls the calls without idling the main looper, so the reply's callback stays queued.
        Dispatcher calls = ANRequest.client().dispatcher();
        while (calls.runningCallsCount() > 0) Thread.sleep(10);
    }

    /** Taps submit and goes back at once, as a person would before the reply comes; then lets the reply land. */
    public static void leaveBeforeTheReply(Dashboard d) {
        d.findViewById(R.id.submit).performClick();
        // Leaves before settle, so the reply finds the screen gone.
        d.getSupportFragmentManager().popBackStackImmediate();
        settle();
    }

    /** A row that the stand-in server now holds, or null. */
    protected JSONObject row(String table, String key, String value) throws JSONException {
        // Reads under the server's lock, since its request threads change rows.
        synchronized (server) {
            return server.find(table, key, value);
        }
    }

    /** Runs the main looper until the condition holds, while replies arrive from the server. */
    public static void await(Callable<Boolean> condition) {
        // Gives up after 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Time on the main looper goes on too, so snackbars and animations move along.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                // Checked after the looper has run, so an update it posted counts.
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting for the screen");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition or the sleep fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the shown snackbar time out, so that the next message shows alone: one that replaces
     * a shown snackbar on another screen at times never shows under Robolectric.
     */
    public static void snackbarGone() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    /** Waits until the activity shows this text (in a view, a snackbar or a dialog's window). */
    public static void awaitText(final Activity activity, final String text) {
        await(() -> Screens.shows(activity, text));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to tap", view);
        view.performClick();
        // Runs what the tap posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one asked for last, as Android would, and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static SharedPreferences prefs() {
        // This is the file the app uses, so tests read and edit the app's stored state.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
    }

    /** Logs in through the Login screen and opens the Dashboard it starts. */
    public static Dashboard login(String mobile, String password) {
        // Logged out first, as the menu's Logout does: a Login opened while logged in goes on to Dashboard.
        prefs().edit().putString("false", "false").commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.mobile, mobile);
        type(login, R.id.Password, password);
        click(login, R.id.Login);
        await(() -> login.isFinishing());
        return next(login, Dashboard.class);
    }

    /** Taps a side-menu row, which must be shown, and opens the screen it starts. */
    public static <T extends Activity> T open(Dashboard dashboard, int row, Class<T> screen) {
        assertEquals("the menu row is hidden", View.VISIBLE, dashboard.findViewById(row).getVisibility());
        click(dashboard, row);
        return next(dashboard, screen);
    }

    /** Waits until the screen's request is answered and it takes touches again. */
    public static void awaitIdle(Activity screen) {
        // The screen sets FLAG_NOT_TOUCHABLE while its request is on its way.
        await(() -> (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps OK in the dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text in a window, or the nearest view around it that takes taps. */
    public static void tap(View window, String text) {
        View view = Screens.find(window, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the screen's list that shows this text. */
    public static View row(Activity screen, String text) {
        View view = Screens.find(screen.findViewById(R.id.rv), text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Posts {"Multi": multi} to the stand-in server as another device would; gives the reply's Multi. */
    public static JSONObject post(String endpoint, String authoKey, JSONObject multi) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:8085/api/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        // The header is sent only when a key is given.
        if (authoKey != null) http.setRequestProperty("Authentication", authoKey);
        // Both the body and the reply are wrapped in "Multi".
        http.getOutputStream().write(new JSONObject().put("Multi", multi).toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Multi");
        }
    }
}
