/*
 * Shows a paged list of received payment requests for the "Recharge" or "Utility" category,
 * fetched from a server as JSON. onCreate reads the saved credentials, picks the category from the
 * static request_for and calls get_request. Tab clicks clear the list and reload from page zero,
 * and the scroll listener asks for the next page once the last row is visible. Each reply appends
 * rows to Request, and runAdapter then rebuilds the adapter, clears the loader and the touch
 * block, and restores the scroll position. The static index and request_for are shared by every
 * instance of the screen.
 */
package recharge.ag.online.Activity.LeftMenu.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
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
import recharge.ag.online.Adapter.Others.Receivedpayment_request_other;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Rcvd_payment_request extends AppCompatActivity {

    /**
     * Rows gathered across all loaded pages; each map holds eleven string fields copied from one
     * element of the reply's "data" array. Tab switches clear it so the other category starts
     * empty.
     */
    ArrayList<HashMap<String, String>> Request = new ArrayList<>();
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    ImageView add, upward;
    /**
     * Page number sent as "index". It is reset to 0 on create and on each tab switch and raised by
     * one after each "Success" reply, so the next scroll asks for the following page.
     */
    static int index;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId;
    /**
     * True while a scroll may start a new page fetch. The scroll listener sets it false before
     * fetching, and both reply paths set it true again, so only one scroll fetch is in flight at a
     * time.
     */
    private boolean loading = true;
    String token, auth_key;
    /**
     * Layout manager state captured on each scroll event and handed back in runAdapter, so the new
     * adapter does not jump the list back to the top.
     */
    Parcelable recyclerViewState;
    RelativeLayout rl, bottom_layout;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    Button default_tab, utility_tab;
    /**
     * Chosen category, kept across instances because it is static; onCreate turns a null value
     * into "Recharge".
     */
    public static String request_for, transfer;
    /**
     * Screen whose bal_tv shows the balance; a "Success" reply writes the new current balance into
     * it.
     */
    public static Dashboard dashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcvd_payment_request);


        index = 0;
        rv = findViewById(R.id.rv);
        add = findViewById(R.id.add_request);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);
        default_tab = findViewById(R.id.defaulttab);
        utility_tab = findViewById(R.id.utility);
        upward = findViewById(R.id.upward);
        bottom_layout = findViewById(R.id.loadItemsLayout_recyclerView);
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        // Credentials are read without checks, so a missing key is sent to the server as null.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        if (Request != null) {
            Request.clear();
        }
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // Without a network only a snackbar is shown and the list stays empty, but the tab and
        // scroll listeners below are still attached.
        if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
            if (request_for == null) {
                request_for = "Recharge";
            }
            // A request_for value other than these two loads nothing and leaves the default tab
            // highlighted as set above.
            if (request_for.contentEquals("Recharge")) {
                request_for = "Recharge";
                loader.show();
                // Blocks all touch input on the window until runAdapter or onError clears the
                // flag, so no second request can start while the loader is up.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                        .FLAG_NOT_TOUCHABLE);
                get_request(loading);

                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("Utility")) {
                request_for = "Utility";
                loader.show();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                        .FLAG_NOT_TOUCHABLE);
                get_request(loading);

                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {
            ShowSnackbar("No Internet Connection");
        }


        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab colours switch even offline; only the reload depends on the network.
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                    if (Request != null) {
                        // The adapter is notified right after clearing so stale rows of the other
                        // category vanish before the new request returns.
                        Request.clear();
                        if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                    }
                    // Resetting index here makes the new category start from its first page.
                    index = 0;
                    request_for = "Recharge";
                    loader.show();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                            .FLAG_NOT_TOUCHABLE);
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                    if (Request != null) {
                        Request.clear();
                        if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                    }
                    index = 0;
                    request_for = "Utility";
                    loader.show();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                            .FLAG_NOT_TOUCHABLE);
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scroll-to-top button; the scroll listener shows it only when the first visible
                // row is past position 0.
                rv.smoothScrollToPosition(0);
            }
        });
        recyclerview_scroller();
    }

    /**
     * Needs an adapter already set on the view, which runAdapter does just before calling this;
     * the notify and schedule make the fall-down animation replay over all rows.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller;
        controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                // A position of -1, when no row is visible, matches neither test and leaves the
                // button as it was.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    upward.setVisibility(View.VISIBLE);
                } else if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    upward.setVisibility(View.GONE);
                }


                // Saved on every scroll event so runAdapter restores the latest position.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getApplicationContext())) {


                    //check for scroll down
                    if (dy > 0) {

                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Example: with 10 rows loaded, 4 on screen and the first visible at
                            // position 6, 4 + 6 >= 10 starts a fetch for the next page. Upward
                            // scrolls never trigger it because dy must be positive.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // Cleared before the request so further scroll events during the
                                // wait skip this block.
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);

                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams
                                        .FLAG_NOT_TOUCHABLE);
                                get_request(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    private void get_request(boolean value) {
        // The request body has the shape {"Multi": {userId, requestFor, index, tokenNumber}}, with
        // the page number sent as a string. A JSONException while building it is only printed, and
        // the request still goes out.
        String s_index = Integer.toString(index);
        JSONObject body = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("requestFor", request_for);
            jsonObject.put("index", s_index);
            jsonObject.put("tokenNumber", token);
            body.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from string resources, and the stored auth key travels in the
        // "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder)
                + "/" + getString(R.string.ReceivedPaymentList))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String res = multi.getString("response");
                                // Any "response" value other than "Success" or "Fail" falls
                                // through both branches and only re-arms the loading flag below.
                                if (res.equals("Success")) {
                                    // commit writes both balances synchronously before the UI
                                    // update, so other screens reading the preferences see the new
                                    // values.
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .commit();
                                    try {
                                        // The balance is shown with two decimals, e.g. "125.5"
                                        // becomes "125.50".
                                        dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    } catch (JSONException ignored) {
                                    }
                                    JSONArray jsonArray = multi.getJSONArray("data");

                                    // A row missing any of these keys throws a JSONException,
                                    // which jumps to the outer catch. Rows added before it stay in
                                    // Request and are shown by the runAdapter call there.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject row = jsonArray.getJSONObject(i);
                                        HashMap<String, String> Request_data = new HashMap<>();
                                        Request_data.put("requestId", row.getString("requestId"));
                                        Request_data.put("paymentId", row.getString("paymentId"));
                                        Request_data.put("addDate", row.getString("addDate"));
                                        Request_data.put("requestAmount", row.getString("requestAmount"));
                                        Request_data.put("userRemark", row.getString("userRemark"));
                                        Request_data.put("adminRemark", row.getString("adminRemark"));
                                        Request_data.put("status", row.getString("status"));
                                        Request_data.put("bankName", row.getString("bankName"));
                                        Request_data.put("senderName", row.getString("senderName"));
                                        Request_data.put("userId", row.getString("userId"));
                                        Request_data.put("mobileNumber", row.getString("mobileNumber"));
                                        Request.add(Request_data);
                                    }
                                    // The adapter is rebuilt even for an empty "Success" page, so
                                    // the loader and the touch block set before the request are
                                    // cleared.
                                    try {
                                        runAdapter();
                                    } catch (Exception ignored) {
                                    }
                                    // Raised only after a complete "Success" page, so a "Fail", a
                                    // parse error or a network error makes the next scroll ask for
                                    // the same page again.
                                    index++;
                                } else if (res.equals("Fail")) {
                                    // The adapter is rebuilt on "Fail" too, so the loader and the
                                    // touch block are cleared and the rows already loaded stay
                                    // visible under the server's message.
                                    runAdapter();
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                            // A parse failure still shows whatever rows were gathered and releases
                            // the window.
                            runAdapter();
                        }
                        // Re-arms the scroll listener after every reply that reaches onResponse,
                        // including "Fail", unparsable bodies and replies without "Multi". The
                        // onError path resets it too, so a later scroll asks again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the list stays as it was; only the loader, the bottom
                        // bar and the touch block are cleared.
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loading = true;
                    }
                });
    }

    /**
     * Builds a new adapter over the whole Request list on each call rather than updating the old
     * one, so the animation replays over every row. It then lifts the touch block, hides the
     * loader and the bottom bar, and restores the saved scroll state so newly appended rows appear
     * below the point where the user stopped.
     */
    private void runAdapter() {
        Receivedpayment_request_other adapter = new Receivedpayment_request_other(Rcvd_payment_request.this, Request);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);

        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Builds a long snackbar with empty text anchored to rl, then inserts the custom layout at
     * child index 0 so the message shows centred in white beside the layout's image.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = view.findViewById(R.id.image);
        TextView tv = view.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackBarLayout.setPadding(10, 0, 0, 0);
        snackBarLayout.addView(view, 0);
        snackbar.show();
    }
}
