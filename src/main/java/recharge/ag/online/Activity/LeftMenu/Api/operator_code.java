/*
 * Shows the operator codes the server returns for the signed-in user. onCreate reads the user id,
 * token and auth key from the "Mypreference" preferences and sets up a vertical list. If the
 * network is up, it shows the loader and calls get_operator_codes, which posts the request. A
 * "Success" reply saves the current and utility balances, updates the dashboard balance label and
 * appends one map per returned row to OperatorCodes. runAdapter then binds that list and plays the
 * fall-down animation. A "Fail" reply shows the server's message in a snackbar.
 */
package recharge.ag.online.Activity.LeftMenu.Api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Api.operator_code_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class operator_code extends AppCompatActivity {

    RecyclerView rv;
    String userId;
    RelativeLayout rl, no_data;
    CustomLoader loader;
    SharedPreferences preferences;
    String token, auth_key;
    LinearLayoutManager linearLayoutManager;
    /**
     * Each entry holds the keys operatorName, rechargeOperatorCode and serviceName. Rows are only
     * appended, never cleared, so each successful reply adds to what is already there.
     */
    ArrayList<HashMap<String, String>> OperatorCodes = new ArrayList<>();
    Dashboard dashboard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_code);

        rv = findViewById(R.id.rv);
        loader = new CustomLoader(operator_code.this, android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);
        no_data = findViewById(R.id.Nodata);
        // These keys are read as saved elsewhere in the app; a missing key gives null for that
        // field.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", getApplicationContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);


        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // The loader is shown before the request and closed in both onResponse and onError, so it
        // is only dismissed once a reply or error arrives.
        if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
            loader.show();
            get_operator_codes();
        } else {
            ShowSnackbar("No Internet Connection.");
        }

    }

    /**
     * Needs an adapter already set on the view, since getAdapter() is called on it; runAdapter
     * sets one just before calling this. notifyDataSetChanged forces the items to be laid out
     * again, and scheduleLayoutAnimation makes that layout play the animation.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts the user id and token wrapped in a "Multi" object, with the auth key in the
     * Authentication header, then fills OperatorCodes from the reply.
     */
    private void get_operator_codes() {

        JSONObject params = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            // With Android's org.json, putting a null value removes the key, so a missing userId
            // or token is simply left out of the body.
            multi.put("userId", userId);
            multi.put("tokenNumber", token);
            params.put("Multi", multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // OperatorCode.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorCode))
                .addJSONObjectBody(params)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed first so the loader goes away whatever shape the reply has.
                        loader.cancel();
                        try {
                            // A reply without "Multi" leaves the list and all views unchanged.
                            if (response.has("Multi")) {
                                JSONObject mainJson = new JSONObject(response.toString());
                                JSONObject jsonObject = mainJson.getJSONObject("Multi");
                                String res = jsonObject.getString("response");
                                // The match is exact and case-sensitive; any value other than
                                // "Success" or "Fail" does nothing.
                                if (res.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");


                                    // commit() writes both balances synchronously, as the raw
                                    // strings the server sent.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance")).commit();

                                    // Dashboard.bal_tv is a static view on the dashboard. For
                                    // example, a balance of "1234.5" is shown as "1234.50".
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));

                                    // Every row must carry all three keys. A missing key throws a
                                    // JSONException that ends the loop, so rows added before it
                                    // stay in the list but runAdapter is never reached.
                                    for (int i = 0; i < jsonArray.length(); i++) {


                                        JSONObject row = jsonArray.getJSONObject(i);


                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("operatorName", row.getString("operatorName"));
                                        map.put("rechargeOperatorCode", row.getString("rechargeOperatorCode"));
                                        map.put("serviceName", row.getString("serviceName"));

                                        OperatorCodes.add(map);
                                    }


                                    // An empty data array leaves the list without an adapter.
                                    if (OperatorCodes.size() > 0) {
                                        runAdapter();
                                    }
                                } else if (res.equals("Fail")) {
                                    String msg = jsonObject.getString("Message");
                                    ShowSnackbar(msg);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error, only the loader is closed and no message is
                        // shown.
                        loader.cancel();
                    }
                });


    }

    /**
     * The adapter gets the same list instance, so later changes to OperatorCodes show after a
     * notify.
     */
    private void runAdapter() {
        // A new adapter is built on every call.
        operator_code_adapter adapter = new operator_code_adapter(getApplicationContext(), OperatorCodes);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
    }
    /**
     * Builds a snackbar with empty text on rl and inserts the custom snackbar_custom view at index
     * 0 of its layout, so the custom view comes before the default content. The message is
     * centred, in white, with a 10-pixel left padding.
     */
    private void ShowSnackbar(String msg) {
        Snackbar mSnackbar = Snackbar.make(rl, "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout mainLayout = (Snackbar.SnackbarLayout) mSnackbar.getView();
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View snackbarView = li.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackbarView.findViewById(R.id.image);
        TextView tvText = snackbarView.findViewById(R.id.tv);
        tvText.setText(msg);

        tvText.setGravity(Gravity.CENTER);
        tvText.setTextColor(Color.WHITE);
        mainLayout.setPadding(10, 0, 0, 0);
        mainLayout.addView(snackbarView, 0);

        mSnackbar.show();
    }
}
