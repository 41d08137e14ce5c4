/*
 * Lists the user's bank accounts grouped by bank, built only from two JSON arrays saved in
 * preferences, with no network request. For each bank in bank_array, every account in acc_array
 * with the same bankId becomes one row carrying bankName, ifscCode, bankAddress and accountNumber.
 * The rows are then bound to bank_detail_adapter and shown with the fall-down animation.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import recharge.ag.online.Adapter.Common.bank_detail_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;

public class Bank_details extends AppCompatActivity {

    String userId;
    RecyclerView rv;
    SharedPreferences preferences;
    LinearLayoutManager linearLayoutManager;
    RelativeLayout rl, no_data;
    String token, auth_key;
    CustomLoader loader;
    ArrayList<HashMap<String, String>> bank_details_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);

        rv = findViewById(R.id.rv);
        loader = new CustomLoader(getApplicationContext(),android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);
        no_data = findViewById(R.id.Nodata);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", getApplicationContext().MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);


        try {
            // Both arrays come from preferences saved at log-in; a missing one reads as empty, and
            // if either is invalid the list shows what was built before the exception.
            JSONArray bank_array=new JSONArray(preferences.getString("bank_array","[]"));
            JSONArray acc_array=new JSONArray(preferences.getString("acc_array","[]"));

            // Clearing keeps rows from being added twice if this block runs again.
            if (bank_details_list != null) {
                bank_details_list.clear();
            }
            // Rows follow bank_array order first, then acc_array order. For example, banks [A, B]
            // and accounts [B1, A1, A2] give the rows A1, A2, B1. Accounts whose bankId matches no
            // bank are left out, and every bank is compared with every account.
            for (int i=0;i<bank_array.length();i++)
            {
                String bankId=bank_array.getJSONObject(i).getString("bankId");
                String bankName=bank_array.getJSONObject(i).getString("bankName");

                // attach every account that belongs to this bank
                for (int j=0;j<acc_array.length();j++)
                {
                    // A map is made for each bank-account pair, but it is only added when the ids
                    // match.
                    HashMap<String,String> map = new HashMap<>();
                    // This is an exact string comparison, so for example "3" and "03" do not
                    // match.
                    if(acc_array.getJSONObject(j).getString("bankId").contentEquals(bankId))
                    {
                        map.put("bankName",bankName);
                        map.put("ifscCode",acc_array.getJSONObject(j).getString("ifscCode"));
                        map.put("bankAddress",acc_array.getJSONObject(j).getString("bankAddress"));
                        map.put("accountNumber",acc_array.getJSONObject(j).getString("accountNumber"));

                        bank_details_list.add(map);
                    }
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // The adapter is set even when the list is empty, which gives runLayoutAnimation the
        // adapter it needs.
        runAdapter();

    }

    private void runAdapter() {
        bank_detail_adapter adapter=new bank_detail_adapter(getApplicationContext(),bank_details_list);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
    }
    /**
     * Sets the animation controller and calls notifyDataSetChanged so the rows are laid out again.
     * scheduleLayoutAnimation then plays the animation on that layout; the adapter must already be
     * set.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
