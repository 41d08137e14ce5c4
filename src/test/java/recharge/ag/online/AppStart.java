package recharge.ag.online;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recharge.ag.online.Activity.common.Login;
import standin.StandInServer;

/**
 * The README's start command: starts the stand-in server, then the app's launcher, Login, under
 * Robolectric, and prints what the screen shows. Not part of the test run (its name matches no
 * test pattern); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This is the app's port. The server is stopped in finally, so the port is freed even when
        // the screen fails to build.
        StandInServer server = StandInServer.start(8085, "stubs/server/seed.json");
        try {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            System.out.println("== " + login.getTitle() + ": " + login.getClass().getSimpleName());
            print(login.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints visible views depth-first. The children of a hidden view are skipped too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // CheckBox and EditText are checked first because both are TextViews, and the last branch
        // would print them as plain text.
        if (view instanceof CheckBox) {
            System.out.println("[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
        } else if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
