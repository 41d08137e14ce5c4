package recharge.ag.online.classes;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: network check, keyboard, device id and timed toasts.
 */
public class Utils {

    /**
     * Returns false when there is no connectivity service, no active network, or a network that is
     * still connecting.
     */
    public static boolean isNetworkConnectedAvail(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to close the keyboard from, so nothing
        // happens.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Behaves the same as hideSoftKeyboard.
     */
    public static void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
    }

    /** The device's Android id, sent with log-in and payments as "deviceId". */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Shows a toast for about the given number of milliseconds. */
    public static void showToast(Context context, String message, int duration) {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        // The cancel runs on the main looper whatever thread called. A duration longer than
        // Toast.LENGTH_SHORT does not lengthen the toast.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
