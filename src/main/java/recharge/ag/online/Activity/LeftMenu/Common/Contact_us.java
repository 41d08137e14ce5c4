/*
 * Shows the contact screen by inflating activity_contact_us, with no further behaviour.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import recharge.ag.online.R;

public class Contact_us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }
}
