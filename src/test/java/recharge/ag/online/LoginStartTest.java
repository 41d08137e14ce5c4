/*
 * Checks that the login screen starts with its mobile, password and remember-me fields, and that
 * tapping Login with the mobile field empty shows the prompt for a mobile number.
 */
package recharge.ag.online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import recharge.ag.online.Activity.common.Login;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

    @Test
    public void loginOpensAndRejectsAnEmptyMobileNumber() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.mobile));
        assertNotNull((EditText) login.findViewById(R.id.Password));
        assertNotNull((CheckBox) login.findViewById(R.id.remember_me));

        login.findViewById(R.id.Login).performClick();
        // Idles the main looper so work the click posted has run before the screen text is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.shows(login, "Please enter Mobile number."));
    }
}
