/*
 * Hosts the prepaid and postpaid recharge forms as fragments in one frame, with two tabs that
 * switch between them. Tapping a tab colors its label and underline saffron, turns the other tab
 * grey, and loads a new instance of the matching fragment. The screen opens on the prepaid
 * fragment without any tab being tapped.
 */
package recharge.ag.online.Activity.Retailer;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import recharge.ag.online.Fragment.retailer.frag_postpaid;
import recharge.ag.online.Fragment.retailer.frag_prepaid;
import recharge.ag.online.R;

public class Recharge extends AppCompatActivity {

    RelativeLayout pre, post;
    TextView pre_tv, post_tv;
    View v1, v2;
    /**
     * A public static field, so any class can reach the layout of the most recently created
     * Recharge screen.
     */
    public static RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        pre = findViewById(R.id.pre);
        post = findViewById(R.id.post);

        pre_tv = findViewById(R.id.pre_tv);
        post_tv = findViewById(R.id.post_tv);

        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);

        rl = findViewById(R.id.rl);

        load_fragment(new frag_prepaid());

        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pre_tv.setTextColor(getResources().getColor(R.color.saffron));
                v1.setBackgroundColor(getResources().getColor(R.color.saffron));

                post_tv.setTextColor(getResources().getColor(R.color.grey));
                v2.setBackgroundColor(getResources().getColor(R.color.grey));

                load_fragment(new frag_prepaid());
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_tv.setTextColor(getResources().getColor(R.color.saffron));
                v2.setBackgroundColor(getResources().getColor(R.color.saffron));

                pre_tv.setTextColor(getResources().getColor(R.color.grey));
                v1.setBackgroundColor(getResources().getColor(R.color.grey));

                load_fragment(new frag_postpaid());
            }
        });
    }

    /**
     * Replaces whatever is in the frame and pushes the change onto the back stack, including the
     * first load. For example, opening the screen and tapping Postpaid gives two entries: the
     * first back press returns to prepaid, the second empties the frame, and only the third closes
     * the screen.
     */
    public void load_fragment(Fragment fr) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fr);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
