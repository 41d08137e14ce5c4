package recharge.ag.online.Activity.Retailer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import recharge.ag.online.Fragment.retailer.remitter_number;
import recharge.ag.online.R;

/**
 * Hosts the money transfer flow in R.id.framell, starting with the remitter number step; a
 * recreated screen keeps the step that the fragment manager restores.
 */
public class MoneyTransfer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);
        if (savedInstanceState == null) load_firstfragment(new remitter_number());
    }

    /**
     * Adds the step to the back stack, so back returns to the previous step instead of closing the
     * activity.
     */
    public void load_fragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framell, fragment).addToBackStack(null).commit();
    }

    /**
     * Not added to the back stack, so pressing back on the first step closes the activity.
     */
    public void load_firstfragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framell, fragment).commit();
    }
}
