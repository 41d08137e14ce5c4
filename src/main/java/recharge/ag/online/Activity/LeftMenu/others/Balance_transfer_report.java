/*
 * Shows a paged list of balance transfers between two picked dates, for a request type chosen by
 * two tabs ("Recharge" or "Utility"). onCreate wires the views, reads the user id, token and auth
 * key from shared preferences, and attaches the listeners. The search button clears the list and
 * asks for page zero. A scroll listener asks for the next page when the last row comes into view.
 * Each reply adds its rows to Report and rebuilds the adapter through runAdapter, while the static
 * index and the loading flag are shared by the search, tab, scroll and reply handlers.
 */
package recharge.ag.online.Activity.LeftMenu.others;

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
import recharge.ag.online.Adapter.Common.bRcvd_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Balance_transfer_report extends AppCompatActivity {
    RecyclerView rv;
    ImageView upward;
    /**
     * Written only in onScrolled, where their sum is compared with the item count to tell when the
     * last row is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    EditText from_date, to_date;
    LinearLayout search;
    LinearLayout searchview;
    RelativeLayout searchbar, rl, bottom_layout;
    Button default_tab, utility_tab;

    LinearLayoutManager linearLayoutManager;
    /**
     * True means a downward scroll that reaches the bottom may start a page request; it starts
     * true so the first scroll can fetch.
     */
    private boolean loading = true;
    /**
     * Page number sent to the server as "index". Search and both tabs reset it to 0, and only a
     * Success reply increments it. It is static, so it is one value for the class and not for each
     * screen.
     */
    static int index;
    /**
     * Rows gathered across pages, each a map with transferAmount, addDate and companyName. Every
     * adapter built in runAdapter gets this same list, so clearing it empties what is shown.
     */
    ArrayList<HashMap<String, String>> Report = new ArrayList<>();

    String auth_key, userId, token;
    SharedPreferences preferences;
    Dashboard dashboard;

    /**
     * Scroll position saved on each scroll and restored in runAdapter, so rebuilding the adapter
     * after a page keeps the user's place instead of jumping to the top.
     */
    Parcelable recyclerViewState;


    CustomLoader loader;


    /**
     * Holds "Recharge" or "Utility" and is sent as requestFor; being static, it is shared like
     * index.
     */
    public static String request_for;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transfer_report);

        rv = findViewById(R.id.rv);
        from_date = findViewById(R.id.from_);
        to_date = findViewById(R.id.to_);
        upward = findViewById(R.id.upward);
        rl = findViewById(R.id.rl);
        search = findViewById(R.id.search);
        searchview = findViewById(R.id.searchbar);
        default_tab = findViewById(R.id.defaulttab);
        utility_tab = findViewById(R.id.utility);
        bottom_layout = findViewById(R.id.loadItemsLayout_recyclerView);

        // Shown before a search request and closed by runAdapter or onError.
        loader = new CustomLoader(Balance_transfer_report.this, android.R.style.Theme_Translucent_NoTitleBar);


        // Reset here because the static counter could still hold a page number from an earlier
        // screen.
        index = 0;

        // The default tab starts highlighted to match this starting request type.
        request_for = "Recharge";
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));


        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);


        // Any key missing from the preferences reads as null.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        if (Report != null) {
            Report.clear();
        }

        // Each calendar starts at the current date and keeps the last date picked, so reopening a
        // picker starts from that choice.
        final Calendar myCalendar = Calendar.getInstance();

        final Calendar myCalendar2 = Calendar.getInstance();


        // Copies the picked date into the first calendar and writes it into the from field in
        // dd-MM-yyyy form.
        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar);
            }

        };


        // Same as fromDate, but for the second calendar and the to field.
        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);
            }

        };

        // Hides the keyboard before opening the picker, seeded with the first calendar's date.
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Balance_transfer_report.this);
                new DatePickerDialog(Balance_transfer_report.this, fromDate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Balance_transfer_report.this);
                new DatePickerDialog(Balance_transfer_report.this, toDate, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is cleared and the adapter rebuilt before the dates are checked, so old
                // rows disappear even when the search is refused.
                if (Report != null) {
                    Report.clear();
                }
                runAdapter();

                // A blank from or to field shows a snackbar and sends no request.
                if (Balance_transfer_report.this.from_date.getText().toString().length() == 0 || Balance_transfer_report.this.to_date.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {

                    }
                } else if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext())).booleanValue()) {
                    // A new search always starts again at page zero.
                    Balance_transfer_report.index = 0;
                    loader.show();
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs clears both dates, the rows and the page counter but fetches
                // nothing; the user has to search again.
                Balance_transfer_report.request_for = "Recharge";
                Balance_transfer_report.this.from_date.setText("");
                Balance_transfer_report.this.to_date.setText("");

                if (Report != null) {
                    Report.clear();
                }
                index = 0;
                runAdapter();


                // Highlights the chosen tab and greys the other, so exactly one tab looks active.
                Balance_transfer_report.this.default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));

                Balance_transfer_report.this.utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

            }
        });
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the default tab handler for the "Utility" request type.
                Balance_transfer_report.request_for = "Utility";


                Balance_transfer_report.this.from_date.setText("");
                Balance_transfer_report.this.to_date.setText("");


                Balance_transfer_report.this.utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));

                Balance_transfer_report.this.default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Report != null) {
                    Report.clear();
                }
                runAdapter();
                Balance_transfer_report.index = 0;

                Balance_transfer_report.request_for = "Utility";

            }
        });
        // The up arrow scrolls smoothly back to the first row.
        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv.smoothScrollToPosition(0);
            }
        });

        // The scroll listener is added once, here, for the life of the screen.
        recyclerview_scroller();


    }


    // balance transfer report, fetched page by page
    private void get_report_utility(boolean isLoading) {


        // The page counter goes out as a string, for example "3" for the fourth page.
        String current_index = Integer.toString(index);

        JSONObject body = new JSONObject();
        JSONObject requestobject = new JSONObject();

        try {

            // The dates are sent as the text in the fields. In org.json, put with a null value
            // removes the key, so a missing userId or token leaves that key out.
            requestobject.put("userId", userId);
            requestobject.put("fromDate", from_date.getText().toString());
            requestobject.put("toDate", to_date.getText().toString());
            requestobject.put("requestFor", request_for);
            requestobject.put("index", current_index);
            requestobject.put("tokenNumber", token);
            body.put("Multi", requestobject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from four string resources, and the auth key goes in the
        // "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BalanceTransferList))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // A reply without "Multi" changes nothing but the loading flag below.
                            if (response.has("Multi")) {

                                JSONObject json;

                                json = new JSONObject(response.toString());

                                JSONObject obj = json.getJSONObject("Multi");
                                String key = obj.getString("response");

                                // Only "Success" and "Fail" are handled; any other value leaves
                                // the list and loader as they are.
                                if (key.equals("Success")) {

                                    JSONArray recharge_json = obj.getJSONArray("data");

                                    // commit writes each balance at once, so other screens reading
                                    // these keys see the new values.
                                    preferences.edit()
                                            .putString("currentBalance", obj.getString("currentBalance"))
                                            .commit();
                                    preferences.edit()
                                            .putString("utilityBalance", obj.getString("utilityBalance"))
                                            .commit();


                                    // Each balance is shown with two decimals; for example
                                    // "1234.5" is shown as "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(obj.getString("currentBalance"))));
                                    dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(obj.getString("utilityBalance"))));


                                    // If a row lacks one of the three fields, getString throws,
                                    // and the catch below shows only the rows added before it.
                                    for (int i = 0; i < recharge_json.length(); i++) {

                                        JSONObject each_Report = recharge_json.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("transferAmount", each_Report.getString("transferAmount"));
                                        map.put("addDate", each_Report.getString("addDate"));
                                        map.put("companyName", each_Report.getString("companyName"));
                                        Report.add(map);

                                    }


                                    // An empty Success page rebuilds the adapter too, which
                                    // cancels the loader; the page counter still advances below.
                                    runAdapter();
                                    Balance_transfer_report.index++;


                                } else if (key.equals("Fail")) {

                                    // A Fail reply rebuilds the adapter, closing the loader, and
                                    // shows the server's Message. index is not increased, so the
                                    // next scroll asks for the same page.
                                    runAdapter();


                                    String fail_res = obj.getString("Message");

                                    try {
                                        ShowSnackbar(fail_res);
                                    } catch (Exception e) {

                                    }


                                }

                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed still rebuilds the adapter, so the
                            // loader, footer and touch block are cleared.
                            runAdapter();
                        }


                        // This reopens paging after every response, including Fail and unparsable
                        // bodies, so the next scroll to the bottom can request again. onError
                        // reopens it too.
                        loading = true;


                    }

                    @Override
                    public void onError(ANError anError) {

                        // A network error undoes the loading UI like runAdapter does, but keeps
                        // the list and the page counter, so a later scroll retries the same page.
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true;

                    }
                });
    }


    /**
     * Locale.US keeps the digits in ASCII, and the pattern pads day and month to two digits.
     */
    private void updateFromDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        from_date.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateToDate(Calendar myCalendar2) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        to_date.setText(sdf.format(myCalendar2.getTime()));
    }

    /**
     * Inflates a custom view and puts it first inside the snackbar's own layout. The snackbar's
     * own text is empty, so only the custom text shows.
     */
    private void ShowSnackbar(String message) {
        // style snackbar
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        // get snackbar view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        // inflate view
        View snackView;
        snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);

        // setup ui
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        // CENTER joined with itself is just CENTER.
        textViewTop.setGravity(Gravity.CENTER | Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        // add view to snackbar
        layout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view ahead of the snackbar's built-in children.
        layout.addView(snackView, 0);
        snackbar.show();
    }


    /**
     * Builds a new adapter over the shared list every time. It clears the touch block, loader and
     * footer set for a request, then restores the saved scroll state so the view stays where the
     * user was.
     */
    private void runAdapter() {
        bRcvd_adapter mAdapter = new bRcvd_adapter(getApplicationContext(), Report);
        rv.setAdapter(mAdapter);
        runLayoutAnimation(rv);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);

        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);


    }


    private void recyclerview_scroller() {


        // For Recyclerview Scrolling
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The up arrow appears once the first row has scrolled out of view and hides again
                // when it is back at the top.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    upward.setVisibility(View.VISIBLE);
                } else if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    upward.setVisibility(View.GONE);
                }

                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext())).booleanValue()) {

                    // Only downward scrolls can trigger paging, so scrolling up never fetches.
                    if (dy > 0) {

                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading == true) {

                            // For example, 8 visible rows starting at position 42 with 50 rows in
                            // total gives 50 >= 50, so the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                                // Closing the gate here stops further scroll events from firing
                                // duplicate page requests. onResponse or onError opens it again.
                                loading = false;

                                // Touches are blocked and the footer shown until the reply or
                                // error handler calls runAdapter or clears them itself.
                                Balance_transfer_report.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                Balance_transfer_report.this.bottom_layout.setVisibility(View.VISIBLE);


                                get_report_utility(loading);
                            }

                        }
                    }
                }
            }
        });

    }


    /**
     * Loads the fall-down layout animation, tells the adapter its data changed, and schedules the
     * animation to play on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


}
