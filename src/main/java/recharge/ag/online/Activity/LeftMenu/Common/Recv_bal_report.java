/*
 * Shows a paged list of received-balance entries for a chosen date range and for one of two
 * request kinds, "Recharge" or "Utility". The tabs set request_for and clear the dates and the
 * list. The search button resets index to 0 and posts the first page. Scrolling down to the end of
 * the list posts the next page with the same dates. Each successful response appends rows to
 * Report, stores the balances in SharedPreferences and advances index, and runAdapter rebuilds the
 * adapter over Report and restores the scroll position that the scroll listener saved.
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
import recharge.ag.online.Adapter.Common.bRcvd_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Recv_bal_report extends AppCompatActivity {
    RecyclerView rv;
    RelativeLayout rl,bottom_layout,searchbar;
    EditText from_date,to_date;
    LinearLayout search,searchview;
    ImageView upward;
    LinearLayoutManager linearLayoutManager;
    /**
     * Captured on every scroll event and reapplied in runAdapter, so rebuilding the adapter after
     * a page is appended keeps the user's place instead of jumping back to the top.
     */
    Parcelable recyclerViewState;
    /**
     * Scratch counts filled by the scroll listener each time it checks whether the end of the list
     * is visible.
     */
    int totalItemCount, visibleItemCount, pastVisiblesItems;
    /**
     * True when the scroll listener may request another page; the listener sets it false just
     * before requesting, and both onResponse and onError set it back to true.
     */
    private boolean loading = true;
    SharedPreferences preferences;
    /**
     * Read once in onCreate; a missing key gives null, and that null is put into the request body
     * and header as is.
     */
    String userId,token,auth_key;
    CustomLoader loader;
    /**
     * Rows shared by the network callbacks and the adapter, each map holding transferAmount,
     * addDate and companyName; pages are appended in order, and search or a tab switch empties it.
     */
    ArrayList<HashMap<String, String>> Report = new ArrayList<>();
    Dashboard dashboard;
    Button default_tab,utility_tab;
    /**
     * Page number sent as a string in each request; it is static, so it is reset to 0 in onCreate,
     * on search and on each tab, and advanced only after a "Success" reply.
     */
    static int index;
    /**
     * Holds "Recharge" or "Utility" and is sent as requestFor; being static, it is set again in
     * onCreate so a new instance starts on the Recharge tab.
     */
    public static  String request_for;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recv_bal_report);
        rv = findViewById(R.id.rv);
        rl = findViewById(R.id.rl);
        from_date = findViewById(R.id.from_);
        to_date = findViewById(R.id.to_);
        upward = findViewById(R.id.upward);
        search = findViewById(R.id.search);
        searchview = findViewById(R.id.searchbar);
        default_tab = findViewById(R.id.defaulttab);
        utility_tab = findViewById(R.id.utility);
        bottom_layout = findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(Recv_bal_report.this,android.R.style.Theme_Translucent_NoTitleBar);
        index = 0;
        request_for = "Recharge";

        // The Recharge tab starts highlighted to match the request_for value set just above.
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // Credentials come from the same preference file that later receives currentBalance and
        // utilityBalance.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        token = preferences.getString("tokenNumber",null);
        auth_key = preferences.getString("authoKey",null);

        if(Report!=null)
        {
            Report.clear();
        }

        // Each Calendar starts at today and keeps the last date picked, so reopening a picker
        // shows the previous choice.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener fromDate =  new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                fromCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                // adjustment; March arrives as 2.
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }
        };

        DatePickerDialog.OnDateSetListener toDate =  new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }
        };

        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Recv_bal_report.this);
                // The picker opens on fromCalendar's date and writes the chosen one back through
                // fromDate.
                new DatePickerDialog
                        (
                                Recv_bal_report.this, fromDate, fromCalendar
                                .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                                fromCalendar.get(Calendar.DAY_OF_MONTH)
                        ).show();
            }
        });

        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Recv_bal_report.this);
                    // Same as the from picker, but bound to toCalendar and toDate.
                    new DatePickerDialog
                            (
                                    Recv_bal_report.this, toDate, toCalendar
                                    .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                                    toCalendar.get(Calendar.DAY_OF_MONTH)
                            ).show();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is emptied before the dates are checked, so even a rejected search
                // clears the old rows; the notify keeps the current adapter from showing removed
                // rows.
                if(Report!=null)
                {
                    Report.clear();
                    if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                }
                // Only checks that both fields are non-empty; the two dates are not compared, so a
                // from date after the to date is still sent.
                if(from_date.getText().toString().length()!=0 && to_date.getText().toString().length()!=0)
                {
                    if(Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        // A new search always starts again from the first page.
                        index=0;
                        // The loader stays up until onResponse or onError cancels it.
                        loader.show();
                        get_report_utility(loading);
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection.");
                    }
                  }
                else
                {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    }
                    catch (Exception e)
                    {

                    }

                }

            }
        });

        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs does not fetch anything; the list is emptied and waits for new
                // dates and a search.
                request_for = "Recharge";
                from_date.setText("");
                to_date.setText("");
                if (Report != null) {
                    Report.clear();
                }
                index=0;
                // runAdapter over the emptied Report shows an empty list and also clears any touch
                // block, loader or bottom spinner.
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
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));

                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Report != null) {
                    Report.clear();
                }
                // index is reset after runAdapter here, which makes no difference because
                // runAdapter does not read it.
                runAdapter();
                index=0;
                request_for = "Utility";
            }
        });

        // The button is only visible once the scroll listener has seen the first row scroll away.
        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv.smoothScrollToPosition(0);
            }
        });

        // Attaches the listener that drives paging and the visibility of the upward button.
        recyclerview_scroller();

    }


    /**
     * Sets the fall-down layout animation, notifies the adapter and schedules the animation so the
     * rows animate in on the next layout pass; the RecyclerView must already have an adapter,
     * which runAdapter sets first.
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
     * Builds the body {"Multi": {...}} from the current dates, request_for, index and credentials,
     * with index sent as a string (page 2 becomes "2"), and posts it with auth_key in the
     * Authentication header.
     */
    private void get_report_utility(boolean loading) {

        String indexed = Integer.toString(index);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonobject_data = new JSONObject();
        try {

            jsonobject_data.put("userId", userId);
            jsonobject_data.put("fromDate", from_date.getText().toString());
            jsonobject_data.put("toDate", to_date.getText().toString());
            jsonobject_data.put("requestFor", request_for);
            jsonobject_data.put("index", indexed);
            jsonobject_data.put("tokenNumber", token);
            jsonObject.put("Multi", jsonobject_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the http prefix, the server, the folder and the BalanceRecivedList path,
        // all string resources joined with slashes.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BalanceRecivedList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Any reply takes down the loader, the touch block and the bottom
                        // spinner. held marks where this page's rows start, so a page that cannot
                        // be read leaves none of them behind.
                        final int held = Report.size();
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // A response without "Multi" is ignored apart from re-arming paging.
                            if (response.has("Multi")) {
                                // The reply is parsed into a fresh JSONObject before "Multi" is
                                // read from it.
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject multi=object.getJSONObject("Multi");
                                String data_response = multi.getString("response");

                                // A response value other than "Success" or "Fail" leaves the list
                                // and index unchanged.
                                if (data_response.equals("Success")) {
                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    // Both balance keys are read as arguments before commit runs,
                                    // so a missing key throws before anything is written; commit
                                    // writes synchronously.
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .commit();
                                    // Only the recharge balance is shown on the dashboard label,
                                    // and it is formatted to two decimals; a currentBalance that
                                    // is not a number makes parseFloat throw into the catch below.
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    // Every entry must carry all three keys; a missing key throws
                                    // partway through the loop and the catch removes the rows
                                    // already added from this page.
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject jsonObject_data = jsonArray.getJSONObject(i);
                                        HashMap<String, String> keydata = new HashMap<>();
                                        keydata.put("transferAmount",jsonObject_data.getString("transferAmount"));
                                        keydata.put("addDate",jsonObject_data.getString("addDate"));
                                        keydata.put("companyName",jsonObject_data.getString("companyName"));
                                        Report.add(keydata);
                                    }
                                    // An empty page leaves the adapter untouched; the loader, the
                                    // touch block and the bottom spinner came off above.
                                    if(Report.size()>0) {
                                        runAdapter();
                                    }
                                    // index advances on every "Success", even one whose data array
                                    // is empty, so the next scroll asks for the following page.
                                    index++;
                                } else if (data_response.equals("Fail")) {
                                    // "Fail" rebuilds the adapter over the rows from earlier
                                    // pages, keeping them, then shows the server's Message.
                                    runAdapter();
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e)
                                    {

                                    }

                                }
                            }

                        }

                        catch (JSONException | NumberFormatException e) {
                            // With held at 20 and three rows appended before the fault,
                            // subList(20, 23) is cleared and Report returns to 20 rows.
                            Report.subList(held, Report.size()).clear();
                            ShowSnackbar("Request failed. Please try again.");
                        }
                        // Re-arms paging after every response, including "Fail" and unparsable
                        // ones, so the next scroll to the bottom can request again; onError
                        // re-arms it too.
                        Recv_bal_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError error)
                    {
                        // No message is shown and index is unchanged, so the next scroll to the
                        // bottom retries the same page.
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        Recv_bal_report.this.loading = true;
                    }
                });
    }


    /**
     * Formats the picked date as dd-MM-yyyy with Locale.US, so the digits stay ASCII whatever the
     * device locale; the 5th of March becomes "05-03-" followed by the four-digit year.
     */
    private void updateFromDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        from_date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Uses the same dd-MM-yyyy format as the from date, so both request fields match.
     */
    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        to_date.setText(sdf.format(myCalendar.getTime()));
    }



    /**
     * Creates a Snackbar on rl with empty text and inserts the custom view at index 0 of its
     * layout, so the centred white message shows in place of the default text.
     */
    private void ShowSnackbar(String message)
    {
        Snackbar snackbar = Snackbar.make(rl,"", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView text = snackView.findViewById(R.id.tv);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Builds a new adapter over the same Report list on each call, then clears the touch block,
     * the loader and the bottom spinner, so every path through here frees the screen.
     */
    private void runAdapter() {
        bRcvd_adapter transaction_adapter = new bRcvd_adapter(getApplicationContext(), Report);
        rv.setAdapter(transaction_adapter);
        runLayoutAnimation(rv);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        // Reapplies the position saved by the scroll listener, keeping the place after an appended
        // page has been rebuilt.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    private void recyclerview_scroller() {

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // findFirstVisibleItemPosition returns -1 on an empty list, which matches neither
                // branch and leaves the button as it was.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    upward.setVisibility(View.VISIBLE);
                } else {
                    if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        upward.setVisibility(View.GONE);
                    }
                }
                // The state is saved on every scroll so that runAdapter can restore the latest
                // position.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                	// Without a network connection, scrolling never requests another page.
                	if (Utils.isNetworkConnectedAvail(getApplicationContext()))
                    {
                        // Only downward scrolls can trigger a page load.
                        if (dy > 0) {

                            visibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            pastVisiblesItems =linearLayoutManager.findFirstVisibleItemPosition();

                            // Reached the end of the list: block touches and load the next page
                            if (loading) {
                                // For example, 10 rows visible from position 40 in a list of 50
                                // gives 50 >= 50, so the next page is requested.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    // Cleared before the request so that further scroll events
                                    // cannot send duplicates until onResponse or onError sets it
                                    // back.
                                    loading = false;
                                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    bottom_layout.setVisibility(View.VISIBLE);
                                    get_report_utility(loading);
                                }
                              }
                            }
                          }
                }
              });
       }
    }
