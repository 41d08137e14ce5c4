/*
 * Shows the static coming-soon layout and nothing else; it keeps no state and reads no input.
 */
package recharge.ag.online.Activity.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import recharge.ag.online.R;

public class ComingSoon extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_coming_soon);

    }


}
