/*
 * Shows a retailer's recharge history as a paged list with two tabs, default and utility, plus a
 * search by number on the default tab. onCreate wires the tabs, the search box, swipe-to-refresh
 * and the scroll listener. Each of them sets request_for, index, isSearched or isRefresh and then
 * calls get_Report, get_report_utility or search_recharge; these post a JSON body wrapped in a
 * Multi object and parse the Multi reply into History. runAdapter then binds History to a fresh
 * adapter and releases the loader, the window touch block and the bottom spinner that were raised
 * before the request. The scroll listener only asks for a page while the loading field is true,
 * and a Success reply to a paged request advances the static index by one.
 */
package recharge.ag.online.Activity.LeftMenu.Retailer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import recharge.ag.online.Adapter.Retailer.recharge_history_retailer;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

/**
 * Activity holding the list state. History is the one list handed to every adapter built here, so
 * rows that are added or cleared only show up after runAdapter or a notify call.
 */
public class RechargeReport extends AppCompatActivity {
    RecyclerView rv;
    /**
     * Static, so the last chosen tab ("default" or "utility") carries over into a new instance of
     * this activity in the same process and decides which report onCreate and refresh load.
     */
    public static String request_for;
    /**
     * Static anchor view for ShowSnackbar, assigned in onCreate before any message can be shown.
     */
    public static RelativeLayout rl;
    Dashboard dashboard;
    /**
     * isRefresh makes the next report request restart at index 0 and makes its reply clear History
     * first; isSearched turns off scroll paging while search results are shown.
     */
    Boolean isRefresh, isSearched;
    /**
     * True while another page may be requested. The scroll listener sets it false before a page
     * request and each reply or error sets it back, so one long scroll cannot fire duplicate
     * requests.
     */
    private boolean loading = true;
    /**
     * Filled from the layout manager on each downward scroll and compared to decide whether the
     * last row is on screen.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    LinearLayoutManager linearLayoutManager;

    CustomLoader loader;
    RelativeLayout bottom_layout, searchbar;

    /**
     * Rows of the current list, one map per recharge with keys rechargeId, userRcId, addDate,
     * mobileNumber, rechargeAmount, operatorNumber, status, operatorName and operatorId; each new
     * page is appended here.
     */
    ArrayList<HashMap<String, String>> History = new ArrayList<>();

    /**
     * Zero-based page number sent as the index field; it is static, which is why onCreate resets
     * it to 0.
     */
    static int index;
    /**
     * Text taken from the search box when a search is started.
     */
    String searched_key;
    ImageView search,upward;

    Button default_tab, utility_tab;

    SwipeRefreshLayout mSwipeRefreshLayout;

    SharedPreferences preferences;

   String userId, token, auth_key;

    AutoCompleteTextView searchview;
    /**
     * Layout manager state saved on each unsearched scroll and restored by runAdapter, so swapping
     * in a new adapter keeps the scroll position instead of jumping to the top.
     */
    Parcelable recyclerViewState;
    /**
     * Binds the views, reads the session values, loads the tab named by request_for and registers
     * every listener. The first load sends userId, token and auth_key, which is why they are read
     * before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);
        index = 0;
        searchview = findViewById(R.id.searchview);
        rv = findViewById(R.id.rv);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        bottom_layout = findViewById(R.id.loadItemsLayout_recyclerView);
        rl = findViewById(R.id.rl);

        searchbar = findViewById(R.id.search_bar);
        search = findViewById(R.id.search_icon);
        default_tab = findViewById(R.id.defaulttab);
        utility_tab = findViewById(R.id.utility);

        upward = findViewById(R.id.upward);

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);


        isSearched = false;

        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        // authoKey, userId and tokenNumber are sent with every request below; a missing key leaves
        // that field null.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", MODE_PRIVATE);
        auth_key = preferences.getString("authoKey", null);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        isRefresh = false;

        if (History != null)
        {
            History.clear();
        }

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // Without a network connection nothing is requested, and the list stays empty until a tab
        // click or a refresh.
        boolean NetStatus = Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext()));
        if (NetStatus) {
            // A null request_for means no tab was chosen yet in this process, so the default
            // report is loaded.
            if (request_for == null) {
                request_for = "default";
            }
            if (request_for.contentEquals("default")) {
                request_for = "default";
                loader.show();
                // The window ignores touches until runAdapter or an onError handler clears this
                // flag, so no second tap can start another request meanwhile.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_Report(loading);
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("utility")) {
                request_for = "utility";
                loader.show();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_report_utility(loading);
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {
            ShowSnackbar("No Internet Connection");
        }

        // Switching to the default tab restarts paging: History is emptied, index goes back to 0
        // and search mode ends before page 0 is fetched.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search is offered only on the default tab; the utility tab hides the bar.
                searchbar.setVisibility(View.VISIBLE);
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

                boolean NetStatus = Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext()));
                if (NetStatus) {
                    // The adapter is notified at once so the old rows vanish before the new page
                    // arrives.
                    if (History != null)
                    {
                        History.clear();
                        if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                    }
                    index = 0;
                    isSearched = false;
                    request_for = "default";
                    loader.show();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_Report(loading);

                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        // Same restart as the default tab but for the utility report. Here the emptied list is
        // shown through runAdapter, which also cancels the loader before loader.show below raises
        // it again.
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchbar.setVisibility(View.GONE);
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));


                boolean NetStatus = Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext()));
                if (NetStatus) {
                    if (History != null)
                    {
                        History.clear();
                        runAdapter();
                    }
                    index = 0;
                    isSearched = false;
                    request_for = "utility";
                    loader.show();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        // Pressing the keyboard's search action runs the same length check and search as the
        // search icon.
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(RechargeReport.this);
                    searched_key = searchview.getText().toString();
                    // Only 6 to 18 characters are accepted: a 5-digit entry shows the warning and
                    // sends nothing, while a 10-digit number is searched.
                    if (searched_key.length() < 6 || searched_key.length() > 18) {
                        try {
                            RechargeReport.this.ShowSnackbar("Please enter a valid number.");
                        } catch (Exception exception) {
                        }
                    } else {
                        // isSearched stops the scroll listener from paging while the matches are
                        // shown.
                        isSearched = true;
                        loader.show();
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        index = 0;
                        RechargeReport.this.search_recharge(searched_key);
                    }
                }
                // Returning false lets the keyboard go on with its own handling of the action.
                return false;
            }
        });


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(RechargeReport.this);
                searched_key = searchview.getText().toString();
                if (searched_key.length() < 6 || searched_key.length() > 18) {
                    try {
                        RechargeReport.this.ShowSnackbar("Please enter a valid number.");
                    } catch (Exception exception) {
                    }
                } else {
                    isSearched = true;
                    loader.show();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    index = 0;
                    RechargeReport.this.search_recharge(searched_key);
                }
            }
        });


        mSwipeRefreshLayout.setColorSchemeResources(R.color.saffron);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh clears the search box and search mode and sets isRefresh, so the request
                // restarts at page 0 and its reply replaces History instead of appending to it.
                isRefresh = true;
                searchview.setText("");
                isSearched = false;

                // Each refresh checks the connection first; offline it only stops the swipe
                // spinner and shows a message.
                boolean NetStatus = Boolean.valueOf(Utils.isNetworkConnectedAvail(RechargeReport.this.getApplicationContext()));
                if (NetStatus) {
                    if (request_for == null) {
                        loader.show();
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        request_for = "default";
                        get_Report(loading);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (request_for.contentEquals("default")) {
                        request_for = "default";
                        loader.show();
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        get_Report(loading);
                        // The swipe spinner is stopped as soon as the request is sent; the loader
                        // dialog shows progress from then on.
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else if (request_for.contentEquals("utility")) {
                        request_for = "utility";
                        loader.show();
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        get_report_utility(loading);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                } else {
                    ShowSnackbar("No Internet Connection");
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        });

        // Jumps back to the first row; the scroll listener then hides this button once position 0
        // is first visible.
        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv.smoothScrollToPosition(0);
            }
        });

        // Registered after the layout manager is set, since the listener reads linearLayoutManager
        // on every scroll.
        recyclerview_scroller();
    }


    /**
     * Plays the fall-down layout animation over the rows. The adapter must already be set, as
     * runAdapter does before calling this.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {


        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // notifyDataSetChanged rebinds every row, so scheduleLayoutAnimation animates the whole
        // list on the next layout.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    /**
     * Requests the utility page at index (page 0 when refreshing) and, on a Success reply, appends
     * its rows to History and advances index.
     */
    private void get_report_utility(final boolean loading) {

        // A pending refresh forces page 0 however far the list was paged.
        if (isRefresh == true) {
            index = 0;
        }

        String Index = Integer.toString(index);

        //----------Json Body----------------
        JSONObject body = new JSONObject();
        // The body is {"Multi": {"userId", "index", "tokenNumber"}}, with index sent as a string,
        // e.g. "2" for the third page.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("index", Index);
            json.put("tokenNumber", token);
            body.put("Multi", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //----------------ANDROID NETWORKING---------------------//

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityRechargeHistory))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    // isRefresh is cleared only here, so if a refresh request fails the next page
                    // request still restarts at page 0.
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isRefresh == true) {
                            isRefresh = false;
                            if (History != null)
                            {
                                History.clear();
                            }
                        }

                        try {
                            if (response.has("Multi"))
                            {
                                // The reply is parsed again from its text and only its Multi
                                // object is read; the response field in it selects the Success or
                                // the Fail branch.
                                JSONObject json_object = (new JSONObject(response.toString())).getJSONObject("Multi");
                                String responseCode = json_object.getString("response");

                                if (responseCode.equals("Success")) {

                                    JSONArray json_array = json_object.getJSONArray("data");
                                    // Both balances are stored with commit, which writes
                                    // synchronously, so later reads of Mypreference see the new
                                    // values.
                                    preferences.edit()
                                            .putString("currentBalance", json_object.getString("currentBalance"))
                                            .putString("utilityBalance", json_object.getString("utilityBalance"))
                                            .commit();

                                    // The balance is shown with two decimals, e.g. "1234.5"
                                    // becomes "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(json_object.getString("currentBalance"))));

                                    int i = 0;
                                    for (i = 0; i < json_array.length(); i++)
                                    {
                                        JSONObject row = json_array.getJSONObject(i);

                                        String rechargeId = row.getString("rechargeId");
                                        String userRcId = row.getString("userRcId");
                                        String addDate = row.getString("addDate");
                                        String mobileNumber = row.getString("mobileNumber");
                                        String rechargeAmount = row.getString("rechargeAmount");
                                        String operatorNumber = row.getString("operatorNumber");
                                        String status = row.getString("status");
                                        // The utility reply names the operator serviceName; it is
                                        // stored under operatorName so the same adapter and keys
                                        // serve both tabs.
                                        String operatorName = row.getString("serviceName");
                                        String operatorId = row.getString("operatorId");

                                        HashMap<String, String> map = new HashMap<>();


                                        map.put("rechargeId", rechargeId);
                                        map.put("userRcId", userRcId);
                                        map.put("addDate", addDate);
                                        map.put("mobileNumber", mobileNumber);
                                        map.put("rechargeAmount", rechargeAmount);
                                        map.put("operatorNumber", operatorNumber);
                                        map.put("status", status);
                                        map.put("operatorName", operatorName);
                                        map.put("operatorId", operatorId);


                                        History.add(map);
                                    }


                                    try
                                    {
                                        // An empty page rebuilds the adapter too, which releases
                                        // the loader, touch block and bottom spinner.
                                        runAdapter();
                                    } catch (Exception exception) {
                                    }

                                    // index advances only on Success, so after an error or a Fail
                                    // reply the next scroll asks for the same page again.
                                    index++;
                                } else if (responseCode.equals("Fail")) {
                                    // On Fail the rows already loaded are redrawn, which also
                                    // releases the loader and touch block, and then the server's
                                    // Message is shown.
                                    runAdapter();
                                    String Message = json_object.getString("Message");
                                    try
                                    {
                                        (RechargeReport.this).ShowSnackbar(Message);
                                    } catch (Exception exception) {

                                    }
                                }
                            }
                        } catch (JSONException jSONException) {
                            // A missing field or bad JSON still rebuilds the adapter, so the
                            // loader and touch block are released.
                            runAdapter();
                        }

                        // Reopens paging for the scroll listener whatever the outcome of the
                        // reply.
                        RechargeReport.this.loading = true;

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or server error the loader, touch block and bottom spinner
                        // are released without touching History or index.
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        RechargeReport.this.loading = true;
                    }
                });


    }

    /**
     * Adds the scroll listener that toggles the back-to-top button and requests the next page when
     * the user scrolls down to the end of the list.
     */
    private void recyclerview_scroller() {

        rv.addOnScrollListener
                (
                        new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                            {


                                // findFirstVisibleItemPosition returns -1 for an empty list, which
                                // matches neither branch and leaves the button as it is.
                                if (linearLayoutManager.findFirstVisibleItemPosition() > 0)
                                {
                                    upward.setVisibility(View.VISIBLE);
                                }
                                else if (linearLayoutManager.findFirstVisibleItemPosition() == 0)
                                {
                                    upward.setVisibility(View.GONE);
                                }



                                //------------- to prevent pagination on search recharge -----------------------
                                if (!isSearched) {

                                    // Saved on every scroll so runAdapter can put the list back at
                                    // this position after the next page is bound.
                                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                                    boolean NetStatus = Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext()));
                                    if (NetStatus) {
                                        // Only downward scrolls (dy > 0) can trigger a page;
                                        // upward scrolls and passes with dy == 0 cannot.
                                        if (dy > 0) //check for scroll down
                                        {
                                            visibleItemCount = linearLayoutManager.getChildCount();
                                            totalItemCount = linearLayoutManager.getItemCount();
                                            pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();


                                            if (loading) {
                                                // True when the last row is on screen: with 20 rows
                                                // loaded, the first visible at position 15 and 5
                                                // rows visible, 5 + 15 >= 20 triggers the next page.
                                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                                    // Cleared before the request so further scroll
                                                    // events cannot send the same page again until the
                                                    // reply or error sets it back.
                                                    loading = false;
                                                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                    bottom_layout.setVisibility(View.VISIBLE);
                                                    // request_for picks the endpoint; any value other
                                                    // than utility loads the default report.
                                                    if ("utility".equals(request_for)) {
                                                        get_report_utility(loading);
                                                    } else {
                                                        get_Report(loading);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                            }

                        });

    }

    /**
     * Same paging flow as get_report_utility but for the default recharge history endpoint, whose
     * rows carry operatorName directly.
     */
    private void get_Report(final boolean loading) {

        if (isRefresh == true) {
            index = 0;
        }

        String Index = Integer.toString(index);

        //----------Json Body----------------
        JSONObject body = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("index", Index);
            json.put("tokenNumber", token);
            body.put("Multi", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //----------------ANDROID NETWORKING---------------------//

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RechargeHistory))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Hides the keyboard, which the search bar on this tab may have opened.
                        Utils.hideKeyboard(RechargeReport.this);
                        if (isRefresh == true) {
                            isRefresh = false;
                            if (History != null)
                            {
                                History.clear();
                            }
                        }

                        try {
                            if (response.has("Multi")) {
                                // Parsed like the utility reply: Multi.response selects Success or
                                // Fail, and Success also carries both balances and the data rows.
                                JSONObject json_object = (new JSONObject(response.toString())).getJSONObject("Multi");
                                String responseCode = json_object.getString("response");

                                if (responseCode.equals("Success")) {

                                    JSONArray json_array = json_object.getJSONArray("data");
                                    preferences.edit()
                                            .putString("currentBalance", json_object.getString("currentBalance"))
                                            .putString("utilityBalance", json_object.getString("utilityBalance"))
                                            .commit();

                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(json_object.getString("currentBalance"))));

                                    int i = 0;
                                    for (i = 0; i < json_array.length(); i++)
                                    {
                                        JSONObject row = json_array.getJSONObject(i);

                                        String rechargeId = row.getString("rechargeId");
                                        String userRcId = row.getString("userRcId");
                                        String addDate = row.getString("addDate");
                                        String mobileNumber = row.getString("mobileNumber");
                                        String rechargeAmount = row.getString("rechargeAmount");
                                        String operatorNumber = row.getString("operatorNumber");
                                        String status = row.getString("status");
                                        String operatorName = row.getString("operatorName");
                                        String operatorId = row.getString("operatorId");

                                        HashMap<String, String> map = new HashMap<>();


                                        map.put("rechargeId", rechargeId);
                                        map.put("userRcId", userRcId);
                                        map.put("addDate", addDate);
                                        map.put("mobileNumber", mobileNumber);
                                        map.put("rechargeAmount", rechargeAmount);
                                        map.put("operatorNumber", operatorNumber);
                                        map.put("status", status);
                                        map.put("operatorName", operatorName);
                                        map.put("operatorId", operatorId);

                                        History.add(map);
                                    }


                                    // An empty page rebuilds the adapter too, which releases the
                                    // loader and touch block; the index still advances below.
                                    runAdapter();


                                    // As in the utility flow, index only moves past a page after a
                                    // Success reply.
                                    index++;
                                } else if (responseCode.equals("Fail")) {
                                    runAdapter();
                                    String Message = json_object.getString("Message");
                                    try
                                    {
                                        (RechargeReport.this).ShowSnackbar(Message);
                                    } catch (Exception exception) {

                                    }
                                }
                            }
                        } catch (JSONException jSONException) {
                            runAdapter();
                        }
                        RechargeReport.this.loading = true;

                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        RechargeReport.this.loading = true;
                    }
                });


    }

    /**
     * Fetches the recharges matching key as one unpaged result that replaces History. isSearched,
     * set by the caller, keeps the scroll listener from appending pages to it.
     */
    private void search_recharge(final String key) {

        //----------Json Body----------------
        JSONObject body = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            // The searched number goes in mobileNumber instead of an index, so search results are
            // never paged.
            json.put("mobileNumber", key);
            json.put("tokenNumber", token);
            body.put("Multi", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //----------------ANDROID NETWORKING---------------------//

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SearchRecharge))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared on every reply before parsing, so a Fail reply shows an empty
                        // list rather than the earlier rows.
                        if (History != null) {
                            History.clear();
                        }
                        try {
                            if (response.has("Multi")) {
                                JSONObject json_object = (new JSONObject(response.toString())).getJSONObject("Multi");
                                String responseCode = json_object.getString("response");
                                if (responseCode.equals("Success")) {
                                    JSONArray json_array = json_object.getJSONArray("data");

                                    preferences.edit()
                                            .putString("currentBalance", json_object.getString("currentBalance"))
                                            .putString("utilityBalance", json_object.getString("utilityBalance"))
                                            .commit();
                                    // Unlike the paged reports, the balance here is shown as the
                                    // raw string behind a rupee sign, e.g. "₹ 1234.5".
                                    dashboard.bal_tv.setText("₹ " + json_object.getString("currentBalance"));

                                    int i = 0;
                                    for (i = 0; i < json_array.length(); i++) {
                                        JSONObject row = json_array.getJSONObject(i);

                                        String rechargeId = row.getString("rechargeId");
                                        String userRcId = row.getString("userRcId");
                                        String addDate = row.getString("addDate");
                                        // Search rows are read in a different order but land under
                                        // the same keys the adapter uses for paged rows.
                                        String operatorId=row.getString("operatorId");
                                        String mobileNumber = row.getString("mobileNumber");
                                        String rechargeAmount = row.getString("rechargeAmount");
                                        String operatorNumber = row.getString("operatorNumber");
                                        String status = row.getString("status");
                                        String operatorName = row.getString("operatorName");

                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("rechargeId", rechargeId);
                                        map.put("userRcId", userRcId);
                                        map.put("addDate", addDate);
                                        map.put("operatorId",operatorId);
                                        map.put("mobileNumber", mobileNumber);
                                        map.put("rechargeAmount", rechargeAmount);
                                        map.put("operatorNumber", operatorNumber);
                                        map.put("status", status);
                                        map.put("operatorName", operatorName);


                                        History.add(map);
                                    }

                                    // With no matching rows the adapter is rebuilt as well, so the
                                    // cleared list is redrawn.
                                    runAdapter();

                                } else if (responseCode.equals("Fail")) {
                                    // With History already cleared, Fail shows an empty list plus
                                    // the server's Message.
                                    runAdapter();
                                    String Message = json_object.getString("Message");
                                    try {
                                        (RechargeReport.this).ShowSnackbar(Message);
                                    } catch (Exception exception) {
                                    }
                                }
                            }
                        } catch (JSONException jSONException) {
                            runAdapter();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Search uses no bottom spinner or loading flag, so only the loader and
                        // touch block are released.
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }

    /**
     * Binds History to a new adapter and ends the pending request state. Every reply handler calls
     * it, and besides the onError handlers it is the only code that clears the touch block and
     * hides the loader and bottom spinner.
     */
    private void runAdapter() {
        recharge_history_retailer adapterHistory  = new recharge_history_retailer(getApplicationContext(), History);
        rv.setAdapter(adapterHistory);

        // Each rebind replays the fall-down animation over all rows, including rows from earlier
        // pages.
        runLayoutAnimation(rv);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        // Restoring the last saved scroll state keeps the user near the rows they were reading
        // when a page is appended.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Shows message in a long Snackbar anchored to rl, using the snackbar_custom layout instead of
     * the default text.
     */
    private void ShowSnackbar(String message) {
        // Created with empty text so only the custom view added below shows a message.
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);


        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        ImageView image = snackView.findViewById(R.id.image);

        snackbarLayout.setPadding(10, 0, 0, 0);


        // Inserted as the first child of the Snackbar layout, ahead of its own empty message view.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
