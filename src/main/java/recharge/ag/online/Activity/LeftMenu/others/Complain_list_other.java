/*
 * Shows the user's complaints as a list that is fetched one page at a time and grows as the user
 * scrolls to the bottom. onCreate reads the session values from the "Mypreference" preferences,
 * asks for page zero and attaches the scroll listener. get_complain posts the static index as the
 * page number. On a "Success" reply it saves the balances, appends the rows to the Complain list,
 * rebuilds the adapter and moves index to the next page. The loading flag lets only one
 * scroll-triggered request run at a time.
 */
package recharge.ag.online.Activity.LeftMenu.others;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import recharge.ag.online.Adapter.Others.complain_other_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Complain_list_other extends AppCompatActivity {
    /**
     * Session values are read once in onCreate. Each request sends userId and tokenNumber in the
     * body and auth_key as the Authentication header.
     */
    String userId,auth_key,token;
    SharedPreferences preferences;
    RecyclerView rv;
    /**
     * Collects the rows of every page fetched so far. Each map holds the eight string fields of
     * one data entry, keyed by the server's own field names.
     */
    ArrayList<HashMap<String,String>>Complain=new ArrayList<>();
    CustomLoader loader;
    RelativeLayout rl;
    /**
     * The next page number to request. It is static, so every instance of this activity shares it,
     * and onCreate resets it to 0 so a new screen starts again at the first page.
     */
    static   int  index;
    ImageView add;
    Dashboard dashboard;
    LinearLayoutManager linearLayoutManager;
    /**
     * These are refreshed on each downward scroll and used only to detect that the last row is on
     * screen.
     */
    int  pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Layout manager state is captured on every scroll and restored after a new adapter is set, so
     * the list keeps its position instead of jumping back to the top.
     */
    Parcelable recyclerViewState;
    RelativeLayout bottom_layout;
    private boolean loading = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_list_other);
        // Resetting index here and clearing Complain below keep the page counter and the list
        // contents in step for a fresh screen.
        index=0;
        add=findViewById(R.id.add_request);
        rv=findViewById(R.id.rv);
        loader=new CustomLoader(Complain_list_other.this, android.R.style.Theme_Translucent_NoTitleBar);
        rl=findViewById(R.id.rl);
        bottom_layout = findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        if(Complain!=null){
            Complain.clear();
        }
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);
        // Without a connection only the snackbar is shown; the scroll listener makes the same
        // check before it requests later pages.
        if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
            loader.show();
            get_complain(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Complain_list_other.this,Complain_other.class);
                startActivity(intent);
            }
        });
        recyclerview_scroller();
    }
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                    // Only downward scrolls (positive dy) can trigger a load; upward scrolls only
                    // save the position.
                    if (dy > 0)
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // Example: 5 rows on screen, the first visible at position 15 and 20
                            // items in total gives 5 + 15 >= 20, so the last row is showing and
                            // the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // Cleared before the request is sent. onResponse or onError sets it
                                // back to true, so only one page request runs at a time.
                                loading = false;
                                // A footer indicator stays visible until onResponse or onError
                                // hides it.
                                bottom_layout.setVisibility(View.VISIBLE);
                                get_complain(loading);
                            }
                        }
                    }
                }
            }
        });
    }
    private void get_complain(boolean loading) {
        // The page number goes into the body as a string, like the other fields.
        String ind_value = Integer.toString(index);
        JSONObject json = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("index", ind_value);
            multi.put("tokenNumber",token);
            // The request body has the shape {"Multi": {userId, index, tokenNumber}}.
            json.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from string resources: http + server + "/" + folder + "/" + the
        // Complains endpoint name.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.Complains))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Every reply clears both the full-screen loader of the first load and the
                        // footer of later pages.
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // A reply without a "Multi" object changes nothing except hiding the
                            // indicators.
                            if(response.has("Multi")) {
                                String value;
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("Multi");
                                value = jsonObject.getString("response");
                                if (value.equals("Success")) {
                                    // commit() writes the balances to the preferences file
                                    // synchronously before the list is updated.
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance"))
                                            .commit();
                                    // The balance is shown with two decimals; for example
                                    // "123.456" becomes "123.46".
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    // A missing field in any row throws JSONException, which is
                                    // swallowed below. The rest of the page and index++ are then
                                    // skipped, so the same page is asked for again on the next
                                    // scroll.
                                    JSONArray jsonArray= (jsonObject.getJSONArray("data"));
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject row=jsonArray.getJSONObject(i);
                                        HashMap<String ,String >hashMap=new HashMap<>();
                                        hashMap.put("complainId",row.getString("complainId"));
                                        hashMap.put("rechargeId",row.getString("rechargeId"));
                                        hashMap.put("solveBy",row.getString("solveBy"));
                                        hashMap.put("complain",row.getString("complain"));
                                        hashMap.put("status",row.getString("status"));
                                        hashMap.put("adminRemark",row.getString("adminRemark"));
                                        hashMap.put("addDate",row.getString("addDate"));
                                        hashMap.put("solveDate",row.getString("solveDate"));
                                        Complain.add(hashMap);
                                    }
                                    // An empty data array leaves the current adapter in place, but
                                    // index still advances.
                                    if(Complain.size()>0)
                                    {
                                        runAdapter();
                                    }
                                    index++;
                                }
                                else if(value.equals("Fail"))
                                {
                                    // On "Fail" the server's message is shown and index is not
                                    // changed, so the same page is retried later.
                                    String message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Re-enables paging after every parsed or unparsed reply; onError does the
                        // same, so a later scroll asks again after a network failure.
                        Complain_list_other.this.loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        Complain_list_other.this.loading = true;
                    }
                });
    }
    private void runAdapter() {
        // Each page creates a new adapter over the whole accumulated list. The saved scroll state
        // is then restored so the view does not reset.
        complain_other_adapter adapter = new complain_other_adapter(getApplicationContext(), Complain);
        rv.setAdapter(adapter);
        Complain_list_other.this.runLayoutAnimation(rv);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }
    /**
     * Plays the fall-down layout animation: the controller is set, the adapter is told its data
     * changed, and the animation is scheduled for the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
    /**
     * Builds a long snackbar on rl with empty text and inserts the custom view at child index 0,
     * ahead of the default content. Any exception while building it is swallowed, so a failure
     * only means no message appears.
     */
    private void ShowSnackbar(String message) {
        try {
            Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
            ImageView img = customView.findViewById(R.id.image);
            TextView tv = customView.findViewById(R.id.tv);
            tv.setText(message);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            snackBarLayout.setPadding(10, 0, 0, 0);
            snackBarLayout.addView(customView, 0);
            snackbar.show();
        } catch (Exception e) {
        }
    }
    @Override
    public void onBackPressed() {
        // Back opens the Dashboard with a new intent instead of finishing this activity.
        Intent intent=new Intent(Complain_list_other.this,Dashboard.class);
        startActivity(intent);
    }
}
