/*
 * Shows a paged list of balance-received entries for a chosen date range, switchable between
 * "Recharge" and "Utility" request types by two tabs. A search validates the two dates, resets the
 * page index and calls get_report_utility, which posts the query and appends the returned rows to
 * Report. runAdapter then rebuilds the list and releases the loader and touch block. Scrolling
 * down to the last row requests the next page through the same method, guarded by the loading
 * flag. The Report list, the static index and request_for, the loading flag and the saved scroll
 * state are shared between the handlers, the request callback and the scroller.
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

public class Balance_rcvd_report extends AppCompatActivity {

    RecyclerView rv;
    RelativeLayout rl;
    EditText from_date,to_date;
    ImageView upward;
    LinearLayoutManager linearLayoutManager;
    /**
     * True while another page may be requested; the scroller sets it false just before a request,
     * and both response paths set it back to true.
     */
    private boolean loading = true;
    /**
     * Scroll metrics refreshed on each downward scroll and compared to decide whether the last row
     * is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Rows gathered across all pages so far, each map holding transferAmount, addDate and
     * companyName; it is cleared on a new search or a tab switch, and every rebuilt adapter is
     * given this same list.
     */
    ArrayList<HashMap<String,String>> Report = new ArrayList<>();
    CustomLoader loader;
    RelativeLayout searchbar,bottom_layout;
    LinearLayout search,searchview;
    /**
     * Layout-manager state saved on every scroll event and handed back in runAdapter, so
     * rebuilding the adapter does not jump the list to the top.
     */
    Parcelable recyclerViewState;
    SharedPreferences preferences;
    String auth_key,userId,token;
    /**
     * Either "Recharge" or "Utility", set by the tabs and sent as requestFor; being static, it
     * outlives this activity instance.
     */
    public static String request_for;
    Button default_tab,utility_tab;
    Dashboard dashboard;
    /**
     * Zero-based page number sent to the server; it rises by one after each Success response and
     * is reset to 0 on create, on search and on a tab switch.
     */
    static int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_rcvd_report);
        rv=findViewById(R.id.rv);
        rl=findViewById(R.id.rl);
        from_date=findViewById(R.id.from_);
        to_date=findViewById(R.id.to_);
        upward=findViewById(R.id.upward);
        search=findViewById(R.id.search);
        searchview=findViewById(R.id.searchbar);
        default_tab=findViewById(R.id.defaulttab);
        utility_tab=findViewById(R.id.utility);
        bottom_layout=findViewById(R.id.loadItemsLayout_recyclerView);
        loader=new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Both statics are reset here because a value left by an earlier instance would otherwise
        // carry over into the first request.
        index = 0;
        request_for = "Recharge";

        // The Recharge tab starts highlighted to match the initial request_for.
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        // The layout manager is also kept in a field so the scroll listener can read positions
        // from it.
        rv.setLayoutManager(linearLayoutManager = new LinearLayoutManager(this.getApplicationContext()));
        preferences= getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each value is null when the key is absent; userId and token go into the request body and
        // auth_key into the Authentication header.
        userId= preferences.getString("userId", null);
        token= preferences.getString("tokenNumber", null);
        auth_key= preferences.getString("authoKey", null);

        if(Report != null) {
            Report.clear();
        }

        // Both calendars start at the current time and keep the last picked date, so each dialog
        // reopens on the date already chosen.
        final Calendar myCalendar_from_date = Calendar.getInstance();
        final Calendar myCalendar_to_date = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the
                // formatter turns it into a one-based month.
                myCalendar_from_date.set(Calendar.YEAR, year);
                myCalendar_from_date.set(Calendar.MONTH, monthOfYear);
                myCalendar_from_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar_from_date);

            }

        };

        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar_to_date.set(Calendar.YEAR, year);
                myCalendar_to_date.set(Calendar.MONTH, monthOfYear);
                myCalendar_to_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar_to_date);

            }

        };

        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Balance_rcvd_report.this);
                // The picker opens on the from-calendar's date, and fromDate writes the choice
                // back into that calendar and the field.
                new DatePickerDialog(Balance_rcvd_report.this, fromDate, myCalendar_from_date
                        .get(Calendar.YEAR), myCalendar_from_date.get(Calendar.MONTH),
                        myCalendar_from_date.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Balance_rcvd_report.this);
                new DatePickerDialog(Balance_rcvd_report.this, toDate, myCalendar_to_date
                        .get(Calendar.YEAR), myCalendar_to_date.get(Calendar.MONTH),
                        myCalendar_to_date.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The list is emptied before validation, so even a rejected search leaves an empty
                // list on screen.
                if (Report != null) {
                    Report.clear();
                    if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                }

                // Only emptiness is checked; the code does not compare the two dates with each
                // other.
                if (from_date.getText().toString().length() == 0 || to_date.getText().toString().length() == 0 ) {
                    try {
                        ShowSnackbar("Please" + " " + "enter a valid date.");

                    } catch (Exception e) {

                    }


                }
                else {
                    Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if (isInternetPresent) {
                        // A fresh search starts again at page 0; the loader shown here is
                        // dismissed by runAdapter or by onError.
                        index = 0;
                        loader.show();
                        get_report_utility(loading);
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "Recharge";
                // Switching tabs clears both dates and the rows but sends no request; runAdapter
                // just shows the empty list until a new search.
                from_date.setText("");
                to_date.setText("");
                if (Report != null){
                    Report.clear();
                }
                index = 0;
                runAdapter();

                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            }
        });

        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "Utility";
                from_date.setText("");
                to_date.setText("");
                // Highlighting is swapped so the Utility tab appears selected and the Recharge tab
                // plain.
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
                if (Report != null) {
                    Report.clear();
                }
                runAdapter();

                index = 0;
                request_for = "Utility";
            }
        });

        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv.smoothScrollToPosition(0);
            }
        });

        recyclerview_scroller();

    }


    //********************Run Layout Animation for RecyclerView**********************//
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        // notifyDataSetChanged below needs an adapter already set, which runAdapter does before
        // calling this.
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void get_report_utility(boolean loading) {

        // The page index is sent as a string, e.g. index 2 goes out as "2".
        String indexs=Integer.toString(index);
        // The body is wrapped as {"Multi": {userId, fromDate, toDate, requestFor, index,
        // tokenNumber}}; the dates are sent as typed, in dd-MM-yyyy form.
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("userId", userId);
            child.put("fromDate", from_date.getText().toString());
            child.put("toDate", to_date.getText().toString());
            child.put("requestFor", request_for);
            child.put("index",indexs);
            child.put("tokenNumber", token);
            parent.put("Multi", child);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is built from string resources as http + server + "/" + folder + "/" +
        // BalanceRecivedList.
        AndroidNetworking.post(getResources().getString(R.string.http)+getResources().getString(R.string.server)+"/"+getResources().getString(R.string.folder)+"/"+getResources().getString(R.string.BalanceRecivedList))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A response without a "Multi" object changes no rows and does not
                            // call runAdapter; only the loading flag below is reset.
                            if (response.has("Multi")) {
                                JSONObject parentObject = new JSONObject(response.toString());
                                JSONObject childObject = parentObject.getJSONObject("Multi");

                                String res = childObject.getString("response");

                                // On Success the two balances are saved to preferences and written
                                // to Dashboard's static text views at two decimals, e.g. "1234.5"
                                // shows as "1234.50".
                                if (res.equals("Success")) {
                                    JSONArray jsonArray = childObject.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", childObject.getString("currentBalance")).
                                            putString("utilityBalance", childObject.getString("utilityBalance")).commit();
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(childObject.getString("currentBalance"))));
                                    Dashboard.u_bal.setText(String.format("%.2f",Float.parseFloat(childObject.getString("utilityBalance"))));

                                    // Rows are appended, not replaced, so page 0 followed by page
                                    // 1 leaves both pages in Report in server order.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("transferAmount", obj.getString("transferAmount"));
                                        map.put("addDate", obj.getString("addDate"));
                                        map.put("companyName", obj.getString("companyName"));
                                        Report.add(map);
                                    }

                                    // An empty Success page rebuilds the adapter too, which
                                    // releases the loader and touch block; index still advances.
                                    runAdapter();
                                    index++;
                                }
                                else if (res.equals("Fail")) {
                                    // Fail rebuilds the list from the rows already held and shows
                                    // the server's Message; index is not advanced, so the next
                                    // scroll asks for the same page again.
                                    runAdapter();
                                    final String Message = childObject.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed reply still rebuilds the list, which also dismisses the
                            // loader and lifts the touch block.
                            runAdapter();
                        }

                        // Re-arms pagination after any response, even a parse failure or an
                        // unrecognised response value. A response with neither Success nor Fail
                        // (nor a parse failure) never calls runAdapter, so the touch block and
                        // bottom spinner set by the scroller remain.
                        Balance_rcvd_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error undoes the loader, the touch block and the bottom
                        // spinner without rebuilding the list; index stays, so the next scroll
                        // retries the same page.
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        Balance_rcvd_report.this.loading = true;
                    }
                });


    }

    private void updateFromDate(Calendar myCalendar) {
        // Day and month are two digits and the year four digits, separated by hyphens; Locale.US
        // keeps the digits ASCII whatever the device language.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        from_date.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        to_date.setText(sdf.format(myCalendar.getTime()));
    }

    //*******************Method Show Snackbar Method**************************************//
    private void ShowSnackbar(String msg) {

        // The snackbar is created with empty text; the message is shown in the custom view added
        // below.
        Snackbar snackbar = Snackbar
                .make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snack_view = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snack_view.setPadding(10, 0, 0, 0);
        // Inserting at position 0 puts the custom view ahead of the snackbar's own children.
        snack_view.addView(snackView, 0);

        snackbar.show();

    }

    private void runAdapter(){
        // A new adapter wraps the same Report list on each call, so the list and its layout
        // animation restart while the rows themselves are kept.
        bRcvd_adapter adapter = new bRcvd_adapter(getApplicationContext(),Report);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
        // Lifts the touch block set by the scroller before a page request, so taps work again once
        // the page has been handled.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        // Restores the position saved during the last scroll, so a list that grew by a page stays
        // where the user was reading.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }


    //************************Pagination Code for Recyclerview**********************************//
    private void recyclerview_scroller() {

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The scroll-to-top button shows once the first row has scrolled off screen and
                // hides again at position 0.
                if (linearLayoutManager.findFirstVisibleItemPosition()>0) {
                    upward.setVisibility(View.VISIBLE);
                }
                else if (linearLayoutManager.findFirstVisibleItemPosition()==0){
                    upward.setVisibility(View.GONE);
                }

                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getApplicationContext());
                if(isInternetPresent) {
                    // Only downward scrolls (positive dy) can request another page.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            {
                                // Fires when the last row is on screen: e.g. 10 visible children
                                // starting at position 15 with 25 items gives 10 + 15 >= 25.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    // Clearing the flag first stops further scroll events from
                                    // sending duplicate requests, and blocking touch keeps the
                                    // user from starting another action until a response arrives.
                                    loading = false;
                                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    bottom_layout.setVisibility(View.VISIBLE);
                                    get_report_utility(loading);
                                }
                            }
                        }
                    }

                }

            }
        });


    }
}
