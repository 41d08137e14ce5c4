/*
 * Shows the offers the server returns for an operator and mobile number. onCreate reads the
 * operator id, mobile number and requestFrom from the intent, shows the loader and posts a "Multi"
 * JSON object to the RofferApi endpoint. On "Success" each record's "rs" and "desc" go into the
 * static Plans list, which offer_adapter then displays along with requestFrom. On "Fail" a toast
 * shows the server message and the screen closes.
 */
package recharge.ag.online.Activity.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Adapter.Retailer.offer_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Offers extends AppCompatActivity {

    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;

    String opId, mobileNo, token, auth_key, userId, req_from;
    SharedPreferences preferences;
    CustomLoader loader;
    RelativeLayout back;

    /**
     * Static list handed to the adapter; it is cleared at the start of each response, so it holds
     * only the latest request's records.
     */
    public static ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    public static ArrayList<String> rec_type = new ArrayList<>();
    public LinearLayout plans_layout;
    public LinearLayout linear_scroll;
    public RelativeLayout toolbar;
    TextView rc, frc, data, sms, roaming, ftt, combo, Special_Recharge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        rv = findViewById(R.id.rv);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);
        back = findViewById(R.id.back);
        plans_layout = findViewById(R.id.ll);

        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scrollbar);

        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // Missing extras give null, which is sent unchanged in the request.
        opId = getIntent().getStringExtra("operator_id");
        mobileNo = getIntent().getStringExtra("mobile_no");
        req_from = getIntent().getStringExtra("requestFrom");

        // The loader is shown before the request starts, and both callbacks cancel it.
        loader.show();
        check_prepaid_offer();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Offers.this.finish();
            }
        });
    }

    private void check_prepaid_offer() {
        JSONObject parent = new JSONObject();
        JSONObject jobject = new JSONObject();

        try {

            jobject.put("userId", userId);
            jobject.put("operator", opId);
            jobject.put("mobileNumber", mobileNo);
            jobject.put("tokenNumber", token);

            parent.put("Multi", jobject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RofferApi))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();

                        // Clearing comes before parsing, so a "Fail" or malformed response leaves
                        // the list empty rather than stale.
                        if (Plans != null) {
                            Plans.clear();
                        }

                        try {
                            if (response.has("Multi")) {
                                JSONObject jobj = new JSONObject(response.toString());
                                JSONObject multi = jobj.getJSONObject("Multi");
                                String responsetype = multi.getString("response");
                                String Message = multi.getString("Message");

                                if (responsetype.equals("Success")) {
                                    // Each record must carry "rs" and "desc"; a missing key
                                    // throws, skips runAdapter(), and keeps only the records
                                    // parsed before it in Plans.
                                    JSONArray jarray = multi.getJSONArray("records");
                                    for (int i = 0; i < jarray.length(); i++) {
                                        JSONObject object = jarray.getJSONObject(i);
                                        HashMap<String, String> hm = new HashMap<>();
                                        hm.put("rs", object.getString("rs"));
                                        hm.put("desc", object.getString("desc"));
                                        Plans.add(hm);
                                    }
                                    // The adapter is attached only after every record has been
                                    // parsed.
                                    runAdapter();
                                } else if (responsetype.equals("Fail")) {
                                    // On "Fail" the server message is shown through
                                    // Utils.showToast and the screen closes.
                                    Utils.showToast(getApplicationContext(), Message, 1000);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A network error only hides the loader: no message is shown and the list
                    // stays empty.
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a new adapter over the shared Plans list on each call, passing requestFrom so the
     * adapter can act on where the request came from.
     */
    private void runAdapter() {
        offer_adapter adapter = new offer_adapter(Offers.this, Plans, req_from);
        rv.setAdapter(adapter);
    }
}
