/*
 * Shows the user's account ledger as a paged list in two modes chosen by tabs: a default report
 * filtered by a from/to date range, and a utility report fetched without dates. Search and the
 * utility tab reset the static page index and the row list, then post a JSON body to the server.
 * Each Success reply appends its rows to Report and advances index, and runAdapter redraws the
 * list with the adapter that matches request_for. Scrolling down to the last row asks for the next
 * page, with the loading flag keeping one request in flight and FLAG_NOT_TOUCHABLE blocking input
 * until the reply. Replies also store the current and utility balances in the shared preferences.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Common.ledger_report_adapter;
import recharge.ag.online.Adapter.Common.utility_acc_report;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Ledger_report extends AppCompatActivity {

    /**
     * Read from the shared preferences in onCreate, so each is null when its key was never stored.
     */
    String token, userId, auth_key;
    /**
     * Zero-based page number sent as the index field. Because it is static, onCreate resets it to
     * 0, and search and the utility tab reset it again. Only a Success reply advances it, so after
     * a Fail reply or an error the same page is asked for again.
     */
    static int index;
    /**
     * Guards the scroll listener so only one page request is in flight at a time. The scroll
     * listener sets it to false when it starts a request, and every reply or error sets it back
     * to true, so a failed page is asked for again on the next scroll.
     */
    private boolean loading = true;
    /**
     * Scratch values the scroll listener fills on each downward scroll to test whether the last
     * row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    EditText from_date, to_date;
    RecyclerView rv;
    CustomLoader loader;
    RelativeLayout bottom_layout, searchbar, rl;
    /**
     * Either default or utility. It picks both the endpoint the scroll listener pages from and the
     * adapter runAdapter builds. Because it is static, every instance of this screen shares it.
     */
    public static String request_for;
    LinearLayout search, searchview;
    SharedPreferences preferences;
    Dashboard dashboard;
    Button utility_tab, default_tab;
    ImageView upward;
    /**
     * Rows of the current report, one map per result entry, shared by both adapters. Every tab
     * change or search clears it, and each page appends to it.
     */
    ArrayList<HashMap<String, String>> Report = new ArrayList<>();

    LinearLayoutManager linearLayoutManager;
    /**
     * Scroll position saved on every scroll event and restored after each redraw, so a page that
     * rebuilds the adapter does not jump the list back to the top.
     */
    Parcelable recyclerViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_report);

        rv = findViewById(R.id.rv);
        rl = findViewById(R.id.rl);
        upward = findViewById(R.id.upward);
        from_date = findViewById(R.id.from_);
        to_date = findViewById(R.id.to_);
        search = findViewById(R.id.search);
        searchview = findViewById(R.id.searchbar);
        default_tab = findViewById(R.id.defaulttab);
        utility_tab = findViewById(R.id.utility);
        bottom_layout = findViewById(R.id.loadItemsLayout_recyclerView);
        // Translucent loader shown over the screen while a search or the first utility page loads.
        loader = new CustomLoader(Ledger_report.this, android.R.style.Theme_Translucent_NoTitleBar);

        // The static page counter and mode outlive an earlier instance of this screen, so they are
        // reset here before anything is fetched.
        index = 0;
        request_for = "default";
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        // The scroll listener reads this same layout manager to find the visible range.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // Mypreference holds the login values read below and receives the balances that each reply
        // stores.
        preferences = getApplicationContext().getSharedPreferences("Mypreference",
                getApplicationContext().MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        if (Report != null) {
            Report.clear();
        }

        // Each calendar keeps the last date picked for its field, so reopening a picker starts on
        // that date. Before any pick, it starts on the current date.
        final Calendar myCalendar1 = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar1);
            }
        };

        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);
            }
        };
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*hide soft keyboard*/
                Utils.hideSoftKeyboard(Ledger_report.this);

                new DatePickerDialog(Ledger_report.this, fromDate, myCalendar1
                        .get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*hide soft keyboard*/
                Utils.hideSoftKeyboard(Ledger_report.this);

                new DatePickerDialog(Ledger_report.this, toDate, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old rows are removed before the input check, so an invalid date range still
                // empties the list.
                if (Report != null) {
                    Report.clear();
                    if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                }
                // Only emptiness is checked, not whether the from date comes before the to date.
                if (from_date.getText().toString().length() == 0 || to_date.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {
                    }
                } else {
                    Boolean internet_status = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if (internet_status) {
                        loader.show();
                        // A new search always starts again at page 0.
                        index = 0;
                        acc_report(loading);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // Switching back clears the dates and rows and redraws an empty list. Nothing is fetched
        // until the user searches again.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchview.setVisibility(View.VISIBLE);
                request_for = "default";

                from_date.setText("");
                to_date.setText("");

                index = 0;
                if (Report != null) {
                    Report.clear();
                }
                runAdapter();
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            }
        });

        // The utility report needs no dates, so the search bar is hidden and the first page is
        // requested at once.
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchview.setVisibility(View.GONE);
                request_for = "utility";
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
                // Cleared and redrawn before the request, so the previous report's rows cannot
                // show under the new mode.
                if (Report != null) {
                    Report.clear();
                    if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                }

                Boolean internet_status = Utils.isNetworkConnectedAvail(getApplicationContext());
                if (internet_status) {
                    index = 0;
                    request_for = "utility";
                    loader.show();
                    // The window ignores touches until the response arrives, so the user cannot
                    // switch tabs mid-request. Every reply and onError clear the flag.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv.smoothScrollToPosition(0); // move to first position
            }
        });

        recyclerview_scroller();
    }

    /**
     * Installs the fall-down layout animation, then notifies the adapter and schedules the
     * animation so the rows animate in on the next layout. It expects rv to already have an
     * adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts one page of the utility report. The body is a Multi object holding userId, index and
     * tokenNumber, and the auth key goes in the Authentication header. index is turned into text
     * when the request is built, so a later reset does not change a page already in flight.
     */
    private void get_report_utility(final boolean loading) {
        final String indexValue = Integer.toString(index);

        JSONObject request = new JSONObject();
        JSONObject Multi = new JSONObject();
        // Android's JSONObject drops a key whose value is null, so a missing preference leaves
        // that field out of the body instead of failing here.
        try {
            Multi.put("userId", userId);
            Multi.put("index", indexValue);
            Multi.put("tokenNumber", token);
            request.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the scheme, server, folder and endpoint from string resources, joined by
        // slashes.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityAccountReport))
                .addJSONObjectBody(request)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply takes down the loader, the touch block and the bottom
                        // spinner. held marks where this page's rows start, so a page that cannot
                        // be read leaves none of them behind.
                        final int held = Report.size();
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // A reply without Multi changes nothing except the cleanup above and
                            // the loading reset below.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multi = object.getJSONObject("Multi");

                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray array = multi.getJSONArray("result");
                                    // The balances are stored synchronously before the rows are
                                    // parsed. They stay saved even if a later row fails and the
                                    // page's rows are rolled back.
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .commit();
                                    // Float.parseFloat rejects a non-numeric balance with
                                    // NumberFormatException, which this path's catch handles. %.2f
                                    // shows two decimals, so 125.5 becomes 125.50.
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject details = array.getJSONObject(i);

                                        // Utility rows rename three server keys: USERBALANCE to
                                        // FINAL_AMOUNT, AMOUNT to DEBIT, and MOBILENUMBER to
                                        // MOBILE_NUMBER. The default path keeps the server names.
                                        // A missing key throws and rolls back the page.
                                        HashMap<String, String> hash = new HashMap<>();
                                        hash.put("PAYMENT_TO", details.getString("PAYMENT_TO"));
                                        hash.put("STATUS", details.getString("STATUS"));
                                        hash.put("DATE_TIME", details.getString("DATE_TIME"));
                                        hash.put("FINAL_AMOUNT", details.getString("USERBALANCE"));
                                        hash.put("DEBIT", details.getString("AMOUNT"));
                                        hash.put("TRANSFERTYPE", details.getString("TRANSFERTYPE"));
                                        hash.put("MOBILE_NUMBER", details.getString("MOBILENUMBER"));

                                        Report.add(hash);
                                    }
                                    // An empty page does not redraw on this path; the loader and
                                    // the touch block came off above.
                                    if (Report.size() > 0) {
                                        runAdapter();
                                    }
                                    // The page counts as read even when it is empty, so the next
                                    // scroll asks for the page after it.
                                    index++;
                                } else if (status.equals("Fail")) {
                                    // Fail redraws the rows already held and shows the server's
                                    // Message. It leaves index unchanged, so the same page is
                                    // requested again. A missing Message key falls into the catch.
                                    runAdapter();
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            Report.subList(held, Report.size()).clear();
                            ShowSnackbar("Request failed. Please try again.");
                        }
                        Ledger_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request keeps the rows and index as they were, and no message
                        // is shown.
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        Ledger_report.this.loading = true;
                    }
                });
    }

    /**
     * Formats the date as day, month and four-digit year joined by hyphens. Locale.US keeps the
     * digits ASCII whatever the device language, and this text is sent unchanged in the request
     * body.
     */
    private void updateFromDate(Calendar myCalendar1) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        from_date.setText(sdf.format(myCalendar1.getTime()));
    }

    /**
     * Uses the same format as the from date, so both fields reach the server in the same form.
     */
    private void updateToDate(Calendar myCalendar2) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        to_date.setText(sdf.format(myCalendar2.getTime()));
    }

    /**
     * Shows the message in a long snackbar built on a custom layout. The snackbar's own text is
     * empty, and the inflated view, inserted at child index 0 of the snackbar layout, carries the
     * white, centred message.
     */
    private void ShowSnackbar(String message) {
        // inflate custom snackbar layout containing ImageView and TextView
        // for an icon image and message
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = customView.findViewById(R.id.image);
        TextView tv = customView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(customView, 0);
        snackbar.show();
    }

    /**
     * Posts one page of the default ledger for the current index, with the two date texts exactly
     * as they appear in the fields. The reply handling matches the utility version except where
     * noted below.
     */
    private void acc_report(final boolean loading) {

        final String indexValue = Integer.toString(index);

        JSONObject request = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("index", indexValue);
            Multi.put("fromDate", from_date.getText().toString());
            Multi.put("toDate", to_date.getText().toString());
            Multi.put("tokenNumber", token);
            request.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AccountReport))
                .addJSONObjectBody(request)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply takes down the loader, the touch block and the bottom
                        // spinner. held marks where this page's rows start, so a page that cannot
                        // be read leaves none of them behind.
                        final int held = Report.size();
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multi = object.getJSONObject("Multi");

                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray array = multi.getJSONArray("result");
                                    // Here the balances are stored only when the page has rows, so
                                    // an empty page leaves the saved balances unchanged.
                                    if (array.length() > 0) {
                                        preferences.edit()
                                                .putString("currentBalance", multi.getString("currentBalance"))
                                                .putString("utilityBalance", multi.getString("utilityBalance"))
                                                .commit();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject details = array.getJSONObject(i);

                                            // Default rows keep the server's key names.
                                            HashMap<String, String> hash = new HashMap<>();
                                            hash.put("PAYMENT_TO", details.getString("PAYMENT_TO"));
                                            hash.put("STATUS", details.getString("STATUS"));
                                            hash.put("DATE_TIME", details.getString("DATE_TIME"));
                                            hash.put("USERBALANCE", details.getString("USERBALANCE"));
                                            hash.put("CREDIT_DEBIT", details.getString("CREDIT_DEBIT"));
                                            hash.put("TRANSFERTYPE", details.getString("TRANSFERTYPE"));
                                            hash.put("AMOUNT", details.getString("AMOUNT"));
                                            hash.put("MOBILENUMBER", details.getString("MOBILENUMBER"));

                                            Report.add(hash);
                                        }
                                        if (Report.size() > 0) {
                                            runAdapter();
                                        }
                                    } else {
                                        // An empty page still redraws, which is how a search with
                                        // no results shows an empty list.
                                        runAdapter();
                                    }
                                    index++;
                                } else if (status.equals("Fail")) {
                                    runAdapter();
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here, since this path parses no number.
                            Report.subList(held, Report.size()).clear();
                            ShowSnackbar("Request failed. Please try again.");
                        }
                        Ledger_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        Ledger_report.this.loading = true;
                    }
                });
    }

    /**
     * Rebuilds the adapter for the current mode over the whole Report, animates it in, and clears
     * the touch block, loader and bottom spinner. It then restores the saved scroll position. Any
     * other value of request_for does nothing, leaving the touch block in place.
     */
    private void runAdapter() {
        if (request_for.contentEquals("default")) {
            ledger_report_adapter adapter = new ledger_report_adapter(getApplicationContext(), Report);
            rv.setAdapter(adapter);

            runLayoutAnimation(rv);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            bottom_layout.setVisibility(View.INVISIBLE);
            rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        } else if (request_for.contentEquals("utility")) {
            utility_acc_report adapter = new utility_acc_report(getApplicationContext(), Report);
            rv.setAdapter(adapter);

            runLayoutAnimation(rv);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            bottom_layout.setVisibility(View.INVISIBLE);
            rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    /**
     * Adds the listener that toggles the back-to-top button, saves the scroll state, and fetches
     * the next page when the user scrolls down to the end.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // findFirstVisibleItemPosition returns -1 when no row is laid out, so neither
                // branch runs and the button keeps its current state.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    upward.setVisibility(View.VISIBLE);
                }
                else if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    upward.setVisibility(View.GONE);
                }
                recyclerViewState = rv.getLayoutManager().onSaveInstanceState(); //save recyclerview state
                // With no network the listener never pages, and no message is shown.
                Boolean internet_status = Utils.isNetworkConnectedAvail(getApplicationContext());
                if (internet_status) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Fires once the last row is on screen. For example, with 10 rows
                            // loaded, the first visible at 4 and 6 rows on screen, 6 + 4 = 10
                            // reaches totalItemCount and the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // Cleared before the request so further scroll events cannot start
                                // a second one. The reply or the error sets it back.
                                loading = false;
                                //Do pagination.. i.e. fetch new data
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // The bottom spinner and the touch block stay until the reply, the
                                // error or a redraw removes them.
                                bottom_layout.setVisibility(View.VISIBLE);
                                if (request_for.contentEquals("utility")) {
                                    get_report_utility(loading);
                                } else if (request_for.contentEquals("default")) {
                                    acc_report(loading);
                                }
                            }
                        }
                    }

                }
            }

        });
    }
}
