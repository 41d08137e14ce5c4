/*
 * Shows a member's recharge history for one mobile number and a date range, fetched page by page
 * from one of two server endpoints picked by the tabs. A search clears the list, checks that both
 * dates are set and that the number has at least 10 characters, resets the static page index to 0
 * and posts the first page. Scrolling to the bottom posts the next page with the same key, gated
 * by the loading flag. Each successful page is appended to Report, the adapter is rebuilt, the
 * index advances and the balances are written to preferences and the Dashboard. Replies that no
 * longer match the current tab or index are dropped, and typing two or more characters fetches
 * autosuggestions for the search box.
 */
package recharge.ag.online.Fragment.others;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Common.suggestion_adapter;
import recharge.ag.online.Adapter.Others.member_recharge_report_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

/**
 * Fragment hosted by Dashboard, which it casts from getActivity() and uses for the snackbar anchor
 * and the static balance label.
 */
public class member_recharge_report extends Fragment {

    ImageView upward;
    View view;
    SharedPreferences preferences;
    String userId ;
    String token ;
    String auth_key;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    /**
     * Layout-manager state, saved on every scroll event and restored in runAdapter, so rebuilding
     * the adapter after a page is appended keeps the user's scroll position.
     */
    Parcelable recyclerViewState;
    /**
     * Scratch values written by the scroll listener to decide when the last row is on screen.
     */
    int visibleItemCount,totalItemCount,pastVisiblesItems;
    /**
     * Rows gathered across all loaded pages; each map holds the keys addDate, mobileNumber,
     * rechargeAmount, status, companyName, operatorName and operatorNumber, and the same list is
     * handed to every new adapter.
     */
    ArrayList<HashMap<String, String>> Report = new ArrayList<>();
    EditText from_date,to_date;
    ImageView search;
    /**
     * Number captured when a search starts; scroll paging reuses it, so later pages follow the
     * searched number even if the box text changes afterwards.
     */
    String searched_key;
    CustomLoader loader;
    Dashboard dashboard;
    /**
     * Page number sent as "index". It is set to 0 by a new search or a tab switch and increased
     * only after a Success page. Being static, it is shared by every instance of this fragment.
     */
    static int index;
    /**
     * Gates scroll-triggered paging so that only one page request is in flight at a time. It is
     * set false when the bottom is reached and set true again in onResponse and onError.
     */
    private boolean loading = true;

    RelativeLayout bottom_layout;

    AutoCompleteTextView searchview;

    Button utility_tab,default_tab;


    /**
     * Either "default" or "utility"; it picks which endpoint searches and paging call and which
     * replies are accepted.
     */
    public static String request_for;

    /**
     * Mobile numbers for the suggestion dropdown, kept aligned by position with names.
     */
    List<String> list = new ArrayList<>();
    List<String> names = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view= inflater.inflate(R.layout.member_recharge_report, container, false);

        // The static index may still hold a value from an earlier instance, so a fresh view starts
        // again at page 0.
        index = 0;

        request_for = "default";

        rv = view.findViewById(R.id.rv);
        from_date = view.findViewById(R.id.from_);
        to_date = view.findViewById(R.id.to_);
        search = view.findViewById(R.id.search_icon);
        searchview =view.findViewById(R.id.searchview);
        default_tab = view.findViewById(R.id.defaulttab);
        utility_tab = view.findViewById(R.id.utility);
        upward = view.findViewById(R.id.upward);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        dashboard=(Dashboard)getActivity();

        // Highlights the default tab to match request_for being "default" at start.
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // The fragment object can outlive its view, so rows from an earlier view are dropped
        // before the new list is shown.
        if(Report!=null){
            Report.clear();
        }

        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // These calendars hold the last picked dates so each picker reopens on them; until a date
        // is picked they start at the current date.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker's month is zero-based, the same as Calendar.MONTH, so it is stored
                // without adjustment.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }

        };

        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }

        };

        // Hides the soft keyboard before the picker opens so it does not cover the dialog.
        from_date.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromDate, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }});

        to_date.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDate, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }});

        searchview.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the field rather than s and asks for suggestions once the text has two or
                // more characters, so typing "98765" sends a request for "98", "987", "9876" and
                // "98765" in turn.
                int length = searchview.getText().length();
                String text = searchview.getText().toString();

                if(length>=2){

                    autosuggest(text);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The keyboard search action runs the same steps as the search icon.
        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){

                    //clearing old data
                    if(Report!=null){
                        Report.clear();
                    }
                    runAdapter();

                    Utils.hideSoftKeyboard(getActivity());

                    searched_key = searchview.getText().toString() ;

                    // Only checks that both date fields are non-empty; the pickers fill them as
                    // dd-MM-yyyy.
                    if(from_date.getText().toString().length()==0 || to_date.getText().toString().length()==0){
                        try {
                            ShowSnackbar("Please enter a valid date.");
                        }catch(Exception e){
                        }
                    }else {
                        // Only the length is checked: "98765" has 5 characters and is rejected,
                        // while any text of 10 or more characters is accepted.
                        if (searched_key.length() < 10) {
                            try {
                                ShowSnackbar("Please enter a valid mobile number.");
                            }catch(Exception e){
                            }
                        } else {
                            loader.show();
                            //set index to 0
                            index = 0;
                            // Any other value of request_for sends no request, and the loader
                            // shown above stays up.
                            if(request_for.contentEquals("default")){
                                search_recharge(searched_key);
                            }else if(request_for.contentEquals("utility")){
                                search_recharge_utility(searched_key);
                            }

                        }

                    }
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        });



        // Same validation and request steps as the keyboard search action.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //clearing old data
                if(Report!=null){
                    Report.clear();
                }
                runAdapter();

                Utils.hideSoftKeyboard(getActivity());

                searched_key = searchview.getText().toString() ;

                if(from_date.getText().toString().length()==0 || to_date.getText().toString().length()==0){
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    }catch(Exception e){
                    }
                }else {
                    if (searched_key.length() < 10) {
                        try {
                            ShowSnackbar("Please enter a valid mobile number.");
                        }catch(Exception e){
                        }
                    } else {

                        loader.show();
                        //set index to 0
                        index = 0;
                        if(request_for.contentEquals("default")){
                            search_recharge(searched_key);
                        }else if(request_for.contentEquals("utility")){
                            search_recharge_utility(searched_key);
                        }
                    }
                }

            }
        });

        // Switching tabs resets the page, dates, search text and list but sends no request; the
        // user must search again. Clearing the search box gives length 0, so no suggestion request
        // follows.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "default";
                index = 0;
                from_date.setText("");
                to_date.setText("");
                searchview.setText("");

                if(Report!=null){
                    Report.clear();
                }

                runAdapter();

                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));

                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

            }
        });

        // Mirror of the default tab handler, with the highlight colours swapped and request_for
        // set to "utility".
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "utility";
                index = 0;
                from_date.setText("");
                to_date.setText("");
                searchview.setText("");

                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));

                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));


                if(Report!=null){
                    Report.clear();
                }

                runAdapter();

            }
        });

        // Jumps back to the first row; the scroll listener then hides this button once position 0
        // is first visible.
        upward.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rv.smoothScrollToPosition(0);
            }
        });

        recyclerview_scroller();

        return view;
    }


    /**
     * Loads the fall-down layout animation, refreshes the adapter and schedules the animation so
     * rows animate in each time the list is rebuilt; callers set the adapter first, so
     * getAdapter() has one.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    /**
     * Posts the partial text to the AutoSuggest endpoint. On "Success", it fills list (mobile
     * numbers) and names (company names) pairwise by position.
     */
    private void autosuggest(String key){

        //Create JSON object.
        final JSONObject SendDataJObject = new JSONObject();
        // The body has the shape {"Multi": {userId, searchKey, tokenNumber}}.
        final JSONObject Multi_SendJObject = new JSONObject();

        try {

            Multi_SendJObject.put("userId", userId);
            Multi_SendJObject.put("searchKey", key);
            Multi_SendJObject.put("tokenNumber", token);
            SendDataJObject.put("Multi",Multi_SendJObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the concatenation of the http, server and folder resources and the
        // AutoSuggest endpoint name, joined by "/" after the server and the folder.
        String Multi_URL = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AutoSuggest);

        // The stored auth key travels in the "Authentication" header, while the token goes in the
        // body.
        AndroidNetworking.post(Multi_URL)
                .addJSONObjectBody(SendDataJObject)
                .addHeaders("Authentication" , auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if(response.has("Multi")){


                                // Both lists are created at declaration, so in practice they are
                                // cleared here and refilled, which makes each reply replace the
                                // previous suggestions instead of adding to them.
                                if(list == null && names == null) {
                                    list = new ArrayList<>();
                                    names = new ArrayList<>();
                                }else{
                                    list.clear();
                                    names.clear();
                                }

                                // The reply is parsed again from its text before the nested
                                // "Multi" object is read.
                                JSONObject jsonObj = new JSONObject(response.toString());
                                JSONObject json = jsonObj.getJSONObject("Multi");

                                String status  = json.getString("response");

                                if(status.equals("Success")){

                                    // Each result entry must have mobileNumber and companyName; a
                                    // missing key throws, which is caught below and skips the
                                    // dropdown update.
                                    JSONArray data  = json.getJSONArray("result");

                                    for(int i =0 ; i<data.length() ; i++){

                                        JSONObject obj = data.getJSONObject(i);

                                        list.add(obj.getString("mobileNumber"));
                                        names.add(obj.getString("companyName"));

                                    }

                                    // Any exception while rebuilding the dropdown is ignored so
                                    // that it does not escape the network callback.
                                    try {
                                        setSuggestions();
                                    }catch(Exception e){

                                    }

                                }

                            }
                        } catch (JSONException e1) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Cancels the shared loader, which autosuggest itself never shows.
                        loader.cancel();
                    }
                });

    }

    /**
     * Rebuilds the dropdown adapter from list and names. The two lists must stay the same length
     * and be aligned by position.
     */
    private void setSuggestions() {

        suggestion_adapter adapter = new suggestion_adapter (getContext(), R.layout.suggestion_item, list, names);
        searchview.setAdapter(adapter);

    }

    private void recyclerview_scroller() {

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView,
                                   int dx, int dy) {



                // The up button appears once the first visible row is past position 0 and hides at
                // 0; with no rows the position is -1, which matches neither branch, so its
                // visibility is left unchanged.
                if(linearLayoutManager.findFirstVisibleItemPosition() > 0){
                    upward.setVisibility(View.VISIBLE);
                }else if(linearLayoutManager.findFirstVisibleItemPosition() == 0){
                    upward.setVisibility(View.GONE);
                }

                // Saved on every scroll so runAdapter can restore the same offset after the next
                // rebuild.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                // Paging is tried only while the network helper reports a connection and only for
                // downward scrolls (dy > 0).
                if(Utils.isNetworkConnectedAvail(getContext())==true){

                    if(dy>0){
                        visibleItemCount      = linearLayoutManager.getChildCount();
                        totalItemCount        = linearLayoutManager.getItemCount();
                        pastVisiblesItems     = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading)
                        {
                            // The last row is visible when the visible count plus the first
                            // visible position reaches the total: with 10 rows, 6 on screen and
                            // the first at position 4, 6 + 4 = 10 triggers the next page.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                            {
                                // Blocks further page requests until onResponse or onError sets
                                // loading back to true.
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);
                                // Uses the current index, which the previous Success reply already
                                // advanced, so this asks for the next page.
                                if(request_for.contentEquals("default")){
                                    search_recharge(searched_key);
                                }else if(request_for.contentEquals("utility")){
                                    search_recharge_utility(searched_key);
                                }

                            }
                        }
                    }

                }

            }
        });
    }

    private void updateFromDate(Calendar fromCalendar)
    {
        // Locale.US keeps the digits ASCII; day 5 with Calendar.MONTH 2 becomes "05-03-" followed
        // by the four-digit year, which is the text the requests send as fromDate.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        from_date.setText(sdf.format(fromCalendar.getTime()));
    }


    /**
     * Same formatting as updateFromDate, written to the to-date field.
     */
    private void updateToDate(Calendar toCalendar)
    {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        to_date.setText(sdf.format(toCalendar.getTime()));
    }

    /**
     * Builds a snackbar with empty text on Dashboard's cl view and inserts a custom layout
     * carrying the message at position 0 of the snackbar layout; callers wrap it in try/catch and
     * ignore failures.
     */
    private void ShowSnackbar(String msg){
        final Snackbar mSnackbar = Snackbar.make( dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackbarView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackbarView.findViewById(R.id.image);
        TextView textViewTop = snackbarView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackbarView, 0);
        mSnackbar.show();
    }

    private void search_recharge(String keyword){

        // The page number is captured as text when the request is sent. For example, a page sent
        // as "2" whose reply arrives after a new search has reset index to 0 compares "2" with "0"
        // and is dropped.
        String index_ = Integer.toString(index);

        //Create JSON object.
        final JSONObject SendDataJObject = new JSONObject();
        // The body has the shape {"Multi": {userId, mobileNumber, fromDate, toDate, index,
        // tokenNumber}}, with the dates taken straight from the fields.
        final JSONObject Multi_SendJObject = new JSONObject();

        try {

            Multi_SendJObject.put("userId", userId);
            Multi_SendJObject.put("mobileNumber", keyword);
            Multi_SendJObject.put("fromDate", from_date.getText().toString());
            Multi_SendJObject.put("toDate", to_date.getText().toString());
            Multi_SendJObject.put("index", index_);
            Multi_SendJObject.put("tokenNumber", token);
            SendDataJObject.put("Multi",Multi_SendJObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same URL scheme as autosuggest, ending in the MemberRechargeHistory endpoint name.
        String Multi_URL =  getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.MemberRechargeHistory);

        AndroidNetworking.post(Multi_URL)
                .addJSONObjectBody(SendDataJObject)
                .addHeaders("Authentication" , auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A detached fragment has no activity or views to update, so the reply is
                        // ignored and loading is left as it is.
                        if (getActivity() == null) return;
                        // A page asked for before the user changed tab or searched again is stale.
                        if (!request_for.contentEquals("default") || !index_.equals(Integer.toString(index))) return;

                        try {
                            if (response.has("Multi")) {

                                JSONObject jsonObj = new JSONObject(response.toString());
                                JSONObject json = jsonObj.getJSONObject("Multi");

                                String status = json.getString("response");

                                    if(status.equals("Success")){

                                        JSONArray data = json.getJSONArray("data");

                                        //updating current balance
                                        preferences.edit().putString("currentBalance",json.getString("currentBalance")).
                                        putString("utilityBalance",json.getString("utilityBalance")).
                                        commit();

                                        // Both balances are saved with a synchronous commit, then
                                        // currentBalance is parsed as a float and shown with two
                                        // decimals, so "150.5" appears as "150.50"; a value that
                                        // is not numeric throws NumberFormatException, which the
                                        // JSONException catch does not handle.
                                        Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(json.getString("currentBalance"))));

                                        // Each entry must have every key read below; a missing key
                                        // throws JSONException, leaving the rows already added in
                                        // Report while skipping the rebuild and the index
                                        // increase.
                                        for(int i = 0; i<data.length(); i++){

                                            JSONObject recharge = data.getJSONObject(i);

                                            HashMap<String, String> map = new HashMap<String, String>();

                                            map.put("addDate",recharge.getString("addDate"));
                                            map.put("mobileNumber",recharge.getString("mobileNumber"));
                                            map.put("rechargeAmount",recharge.getString("rechargeAmount"));
                                            map.put("status",recharge.getString("status"));
                                            map.put("companyName",recharge.getString("companyName"));
                                            map.put("operatorName",recharge.getString("operatorName"));
                                            map.put("status",recharge.getString("status"));
                                            map.put("operatorNumber",recharge.getString("operatorNumber"));



                                            // Rows are appended, so Report grows by one page per
                                            // successful reply.
                                            Report.add(map);

                                        }
                                        // The adapter is rebuilt even for an empty page, which
                                        // hides the loader, and the index still advances.
                                        runAdapter();


                                        // Advances only on Success, so after a Fail the next
                                        // scroll asks for the same page again.
                                        index = index+1;

                                    }else if(status.equals("Fail")){

                                        // On Fail the list is rebuilt only to hide the loader and
                                        // paging row, and then the server's Message is shown.
                                        runAdapter();

                                        String msg = json.getString("Message");

                                        try {

                                            ShowSnackbar(msg);

                                        }catch(Exception e){

                                        }

                                    }
                            }
                        } catch (JSONException e1) {

                        }

                        // Reset after every reply that reaches this point, including parse
                        // failures, so scrolling can request a page again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        if (getActivity() == null) return;
                        // Runs the same cleanup as runAdapter (loader, touch flag, paging row) but
                        // keeps the adapter as it is.
                        loader.cancel();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true;

                    }
                });

    }

    /**
     * Utility version of search_recharge; it differs only in the endpoint, in accepting replies
     * only while request_for is "utility", and in its row mapping.
     */
    private void search_recharge_utility(String keyword){

        String index_ = Integer.toString(index);

        //Create JSON object.
        final JSONObject SendDataJObject = new JSONObject();
        final JSONObject Multi_SendJObject = new JSONObject();

        try {

            Multi_SendJObject.put("userId", userId);
            Multi_SendJObject.put("mobileNumber", keyword);
            Multi_SendJObject.put("fromDate", from_date.getText().toString());
            Multi_SendJObject.put("toDate", to_date.getText().toString());
            Multi_SendJObject.put("index", index_);
            Multi_SendJObject.put("tokenNumber", token);
            SendDataJObject.put("Multi",Multi_SendJObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same URL scheme as search_recharge, ending in the UtilityMemberRechargeHistory endpoint
        // name.
        String Multi_URL =  getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityMemberRechargeHistory);

        AndroidNetworking.post(Multi_URL)
                .addJSONObjectBody(SendDataJObject)
                .addHeaders("Authentication" , auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        // Drops the reply if the user has left the utility tab or the page index
                        // has changed since the request was sent.
                        if (!request_for.contentEquals("utility") || !index_.equals(Integer.toString(index))) return;

                        try {
                            if (response.has("Multi")) {

                                JSONObject jsonObj = new JSONObject(response.toString());
                                JSONObject json = jsonObj.getJSONObject("Multi");

                                String status = json.getString("response");

                                if(status.equals("Success")){

                                    JSONArray data = json.getJSONArray("data");

                                    //updating current balance
                                    preferences.edit().putString("currentBalance",json.getString("currentBalance")).
                                            putString("utilityBalance",json.getString("utilityBalance")).
                                            commit();

                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(json.getString("currentBalance"))));

                                    for(int i = 0; i<data.length(); i++){

                                        JSONObject recharge = data.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<String, String>();

                                        map.put("addDate",recharge.getString("addDate"));
                                        map.put("mobileNumber",recharge.getString("mobileNumber"));
                                        map.put("rechargeAmount",recharge.getString("rechargeAmount"));
                                        map.put("status",recharge.getString("status"));
                                        map.put("companyName",recharge.getString("companyName"));
                                        // The utility reply names the provider "serviceName"; it
                                        // is stored under operatorName so the shared adapter reads
                                        // the same keys for both tabs.
                                        map.put("operatorName",recharge.getString("serviceName"));
                                        map.put("status",recharge.getString("status"));
                                        map.put("operatorNumber",recharge.getString("operatorNumber"));



                                        Report.add(map);

                                    }
                                    runAdapter();


                                    // Advances to the next page only after Success, as in
                                    // search_recharge.
                                    index = index+1;

                                }else if(status.equals("Fail")){

                                    runAdapter();

                                    String msg = json.getString("Message");

                                    try {

                                        ShowSnackbar(msg);

                                    }catch(Exception e){

                                    }

                                }
                            }
                        } catch (JSONException e1) {

                        }

                        // Lets scroll paging send the next request.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        if (getActivity() == null) return;
                        loader.cancel();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true;

                    }
                });

    }

    /**
     * Sets a new adapter over the same Report list, animates the rows, and then does the common
     * cleanup: it clears FLAG_NOT_TOUCHABLE in case it was set, cancels the loader, hides the
     * paging row and restores the saved scroll state. The restore comes after setAdapter so the
     * saved offset applies to the new adapter.
     */
    private void runAdapter(){

        member_recharge_report_adapter adapter=new member_recharge_report_adapter(getContext(),Report);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);

    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
