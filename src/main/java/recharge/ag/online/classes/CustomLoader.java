/*
 * A Dialog subclass whose theme-taking constructor fills itself with the custom_dialog layout. The
 * other two constructors set no content, so a caller wanting that layout must pass a theme.
 */
package recharge.ag.online.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import recharge.ag.online.R;

public class CustomLoader extends Dialog {

    public CustomLoader(Context context){
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */

        public CustomLoader(Context context, int theme) {
        super(context, theme);
        try {
            // Any failure to set the layout is swallowed, which leaves an empty themed dialog
            // rather than a crash.
            setContentView(R.layout.custom_dialog);
        }catch (Exception e){
        }

    }

    public CustomLoader(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
