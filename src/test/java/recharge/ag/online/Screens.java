package recharge.ag.online;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Looks at what a screen shows, as a person would read it. */
public class Screens {

    /** Whether a shown TextView in the activity's window has exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    static TextView find(View view, String text) {
        // A hidden view hides all its children too, so text inside it counts as not shown.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The text must match in full; a TextView that only contains it does not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
