/*
 * Shows a paged list of member accounts in a RecyclerView and lets the user search them, using
 * JSON POST requests sent through AndroidNetworking. onCreateView wires the views, reads stored
 * credentials from shared preferences and requests the first page. A scroll listener then requests
 * further pages when the last loaded row comes into view, and each reply appends rows to Member
 * and rebuilds the adapter. Typing two or more characters fetches autocomplete suggestions, while
 * the search icon or the keyboard search action replaces the list with one search reply. The
 * fields index, loading and isSearched together decide whether the scroll listener asks for
 * another page, and which one.
 */
package recharge.ag.online.Fragment.others;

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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Common.suggestion_adapter;
import recharge.ag.online.Adapter.Common.suggestion_adapter_name;
import recharge.ag.online.Adapter.Others.user_list;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

/**
 * Casts its host activity to Dashboard, writes the fetched balance into the static
 * Dashboard.bal_tv and shows its snackbars on dashboard.cl, so it only works inside that activity.
 */
public class frag_user_list extends Fragment {

    View view;
    RecyclerView rv;
    SharedPreferences preferences;
    /**
     * Read from shared preferences in onCreateView and sent with every request, in the JSON body
     * and as the Authentication header; each is null if its key was never stored.
     */
    String token,userId,auth_key;
    CustomLoader loader;
    LinearLayoutManager linearLayoutManager;
    Dashboard dashboard;
    RelativeLayout rl,bottom_layout;
    ImageView search,upward;
    /** Set once the list shows search results, which come in one reply, so scrolling loads no page. */
    Boolean isSearched = false;
    /**
     * Company names from the latest suggestion reply, kept at the same positions as the mobile
     * numbers in list.
     */
    List<String> names = new ArrayList<>();
    /**
     * Page counter sent as "index" by get_members. It is reset to 0 in onCreateView and before
     * each search, and rises by one after each Success reply. Being static, it is shared by every
     * instance of this fragment.
     */
    static int index ;
    /**
     * Set by the text watcher from the first typed character; setSuggestions reads it to pick the
     * suggestion adapter.
     */
    public static Boolean filterbyname= false;
    AutoCompleteTextView searchview;
    /**
     * Mobile numbers from the latest suggestion reply; static, so it outlives the fragment's view.
     */
    public static List<String> list = new ArrayList<>();
    /**
     * Rows on screen, one map per member with seven string keys copied from a reply row; the same
     * list object is passed to every user_list adapter that runAdapter creates.
     */
    ArrayList<HashMap<String, String>> Member = new ArrayList<>();
    ArrayList<HashMap<String, String>> History = new ArrayList<>();
    String searched_key;
    /**
     * Layout manager state saved on each scroll event and restored in runAdapter, so swapping in a
     * new adapter keeps the scroll position.
     */
    Parcelable recyclerViewState;

    /**
     * Filled by the scroll listener on downward scrolls to decide whether the end of the list is
     * visible.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * True while no page request is in flight; the scroll listener only starts a fetch when it is
     * true.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle b)
    {
        view = layoutInflater.inflate(R.layout.user_list, viewGroup, false);
        // index is static and Member holds rows from earlier loads, so both are reset here so that
        // a recreated view starts again from the first page.
        index = 0;
        isSearched = false;
        rv = view.findViewById(R.id.rv);
        searchview = view.findViewById(R.id.searchview);
        // Shown for the first page and for searches, and cancelled in the request callbacks.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        search = view.findViewById(R.id.search_icon);
        upward = view.findViewById(R.id.upward);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);

        if (Member != null) {
            Member.clear();
        }

        dashboard = (Dashboard) getActivity();
        // The same preferences store receives currentBalance and utilityBalance after each
        // successful member or search reply.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // Registered before the first fetch, so paging is active from the first scroll.
        recyclerview_scroller();

        searchview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field itself instead of charSequence; both hold the text after the
                // change.
                int length = searchview.getText().length();
                String text = searchview.getText().toString();
                // A single character sends nothing. From two characters on, every keystroke sends
                // one suggestion request.
                if (length>=2){
                    // input starting with a digit is matched as a mobile number, otherwise by name
                    char character = text.charAt(0);
                    // Codes 48 to 57 are '0' to '9': "98" starts with 57 and is matched as a
                    // number, while "Ab" starts with 65 and sets filterbyname.
                    if (character<58 && character > 47 )
                    {filterbyname = false;}
                    else {filterbyname = true;}
                    autosuggest(text);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Without a connection no request is sent and only the snackbar is shown.
        if (Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            // index is 0 here, so this requests the first page.
            get_members(loading);
        }
        else {
            ShowSnackbar("No Internet Connection");
        }

        searchview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());

                    searched_key = searchview.getText().toString();

                    // Accepts 3 to 15 characters inclusive: "98" is rejected with the snackbar,
                    // "987" is searched.
                    if (searched_key.length() >= 3 && searched_key.length() <= 15) {
                        isSearched = true;
                        loader.show();
                        // index is reset to 0 before the search. The results are not paged:
                        // isSearched stops scroll paging from appending the full member list.
                        index=0;
                        search_recharge(searched_key);
                    }
                    else
                    {
                        try {
                            ShowSnackbar("Please enter more than three chracters.");
                        }
                        catch (Exception e)
                        {}
                    }


                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });



        // Same checks and request as the keyboard search action above.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());

                searched_key = searchview.getText().toString();

                if (searched_key.length() >= 3 && searched_key.length() <= 15) {
                    isSearched = true;
                    loader.show();
                    index=0;
                    search_recharge(searched_key);
                }
                else
                {
                    try {
                        ShowSnackbar("Please enter more than three chracters.");
                    }
                    catch (Exception e)
                    {}
                }

            }
        });


        // The button is only visible once the scroll listener has seen a first visible row past
        // position 0.
        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv.smoothScrollToPosition(0);
            }
        });


        return view;
    }


    /**
     * Sends {"Multi": {userId, searchKey, tokenNumber}} to the AutoSuggest path built from four
     * string resources. On a Success reply it refills list and names, then hands them to
     * setSuggestions.
     */
    private void autosuggest(String search) {
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
            json.put("searchKey",search);
            json.put("tokenNumber",token);
            jsonObject.put("Multi",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post( getString(R.string.http) + getString(R.string.server) + "/" +getString(R.string.folder) + "/" +getString(R.string.AutoSuggest))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", auth_key)
                .setTag("test").setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")){
                                // New lists are created only when both are null; otherwise both
                                // are cleared, and this happens before "response" is checked, so a
                                // Fail reply leaves them empty.
                                if (list == null && names == null ){
                                    list = new ArrayList<>();
                                    names = new ArrayList<>();
                                }
                                else {
                                    list.clear();
                                    names.clear();
                                }
                                // Re-parses the reply from its string form; the copy has the same
                                // content as response.
                                JSONObject result = new JSONObject(response.toString());
                                JSONObject json = result.getJSONObject("Multi");
                                String res = json.getString("response");
                                if (res.equals("Success")){
                                    JSONArray data = json.getJSONArray("result");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject row = data.getJSONObject(i);
                                        // list and names are filled in step, so index i in both
                                        // refers to the same result row. suggestion_adapter
                                        // receives both, and their sizes must match.
                                        list.add( row.getString("mobileNumber"));
                                        names.add( row.getString("companyName"));

                                    }
                                    try {
                                     setSuggestions();
                                    }
                                    catch (Exception e)
                                    {}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a new adapter from the current suggestion lists each time. Matching by number passes
     * both numbers and names, while matching by name passes names only; the result replaces the
     * field's previous adapter.
     */
    private void setSuggestions() {

        if (filterbyname == false){

            suggestion_adapter adapter = new suggestion_adapter(
                    getContext(), R.layout.suggestion_item, list,names);

            searchview.setAdapter(adapter);
        }
        else if (filterbyname == true){

            suggestion_adapter_name adapter_name = new suggestion_adapter_name(
                    getContext(), R.layout.suggestion_item, names);

            searchview.setAdapter(adapter_name);
        }

    }

    /**
     * Attaches the listener that toggles the scroll-to-top button, saves scroll state and triggers
     * page loads.
     */
    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any first visible row past 0 shows the scroll-to-top button, and row 0 hides it.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem > 0) {
                    upward.setVisibility(View.VISIBLE);
                }
                else if (firstVisibleItem == 0){
                    upward.setVisibility(View.GONE);
                }

                // Saved on every event, whatever the direction, so runAdapter restores the latest
                // position.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getContext())){
                    // Only downward scrolls can start a page load; upward or sideways scrolls (dy
                    // <= 0) never do.
                    if (dy > 0)
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading && !isSearched) {
                            // Example: 10 rows on screen starting at position 15, with 25 rows
                            // loaded, gives 10 + 15 = 25 >= 25, so the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // loading is cleared before the request so later scroll events in
                                // the same gesture cannot start a second page fetch. It is set
                                // back to true when a response or an error arrives.
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);
                                get_members(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts userId, the page index and token to the MemberList path. A Success reply stores the
     * balances, shows the current balance on the dashboard, appends the page's rows to Member,
     * rebuilds the adapter and advances index. Every reply or error hides the footer and cancels
     * the loader.
     */
    private void get_members(boolean load){

        // Sent as a string: 0 becomes "0" for the first page, then "1", "2" and so on after each
        // Success.
        String offset = Integer.toString(index);

        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
            json.put("index",offset);
            json.put("tokenNumber",token);
            jsonObject.put("Multi",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post( getString(R.string.http) + getString(R.string.server) + "/" +getString(R.string.folder) + "/" +getString(R.string.MemberList))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", auth_key)
                .setTag("test").setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")){

                                JSONObject result = new JSONObject(response.toString());
                                JSONObject json = result.getJSONObject("Multi");
                                String res = json.getString("response");
                                if (res.equals("Success")){

                                    // commit writes synchronously, so the balances are stored
                                    // before the label is updated.
                                    preferences.edit()
                                            .putString("currentBalance" , json.getString("currentBalance"))
                                            .putString("utilityBalance" , json.getString("utilityBalance"))
                                            .commit();
                                    // Parsed as a float and shown with two decimals, so "1234.5"
                                    // becomes "1234.50".
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(json.getString("currentBalance"))));

                                    JSONArray data = json.getJSONArray("data");

                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject row = data.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("memberId", row.getString("memberId"));
                                        map.put("companyName", row.getString("companyName"));
                                        map.put("status", row.getString("status"));
                                        map.put("currentBalance", row.getString("currentBalance"));
                                        map.put("utilityBalance", row.getString("utilityBalance"));
                                        map.put("mobileNumber", row.getString("mobileNumber"));
                                        map.put("addDate", row.getString("addDate"));
                                        // Rows are appended, not replaced, so pages build up in
                                        // the order they arrive.
                                        Member.add(map);
                                    }
                                    // An empty page leaves the current adapter in place, but index
                                    // still advances below.
                                    if (Member.size() > 0) {
                                        runAdapter();
                                    }
                                    // Only a Success reply advances the page, so after a Fail
                                    // reply the next scroll asks for the same page again.
                                    index++;

                                }
                                else if (res.equals("Fail")){

                                    // The server's "Message" text is shown as is in the snackbar.
                                    String msg = json.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Re-arms paging after any parsed response, including "Fail" and JSON
                        // errors, and after a network error in onError.
                        loading = true;

                    }
                    @Override
                    public void onError(ANError error) {
                        // Re-arms paging without touching index, so the next qualifying scroll
                        // retries the same page.
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }


    /**
     * Loads the fall-down layout animation, refreshes the adapter and schedules the animation, so
     * the rows animate in on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Posts the key as "mobileNumber" to the SearchMember path, whether the user typed digits or a
     * name, and replaces Member with the reply's rows.
     */
    private void search_recharge(String search) {
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
            json.put("mobileNumber",search);
            json.put("tokenNumber",token);
            jsonObject.put("Multi",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post( getString(R.string.http) + getString(R.string.server) + "/" +getString(R.string.folder) + "/" +getString(R.string.SearchMember))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", auth_key)
                .setTag("test").setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // Clears the list before parsing, so a "Fail" response or malformed
                            // JSON leaves the list empty, and the adapter is told, so the old rows
                            // leave the screen.
                            if (Member != null) {
                                Member.clear();
                                if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                            }
                            if (response.has("Multi")){
                                JSONObject result = new JSONObject(response.toString());
                                JSONObject json = result.getJSONObject("Multi");
                                String res = json.getString("response");
                                if (res.equals("Success")){

                                    preferences.edit()
                                            .putString("currentBalance" , json.getString("currentBalance"))
                                            .putString("utilityBalance" , json.getString("utilityBalance"))
                                            .commit();
                                    // Shows the raw balance string after a rupee sign, without the
                                    // two-decimal formatting that get_members applies.
                                    Dashboard.bal_tv.setText("₹ " + json.getString("currentBalance"));

                                    JSONArray data = json.getJSONArray("data");

                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject row = data.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("memberId", row.getString("memberId"));
                                        map.put("companyName", row.getString("companyName"));
                                        map.put("status", row.getString("status"));
                                        map.put("currentBalance", row.getString("currentBalance"));
                                        map.put("utilityBalance", row.getString("utilityBalance"));
                                        map.put("mobileNumber", row.getString("mobileNumber"));
                                        map.put("addDate", row.getString("addDate"));
                                        Member.add(map);
                                    }
                                    // With no rows the adapter is not rebuilt; the clear and
                                    // notify above have already emptied the view.
                                    if (Member.size() > 0) {
                                        runAdapter();
                                    }
                                    // This shares the paging counter with get_members. The search
                                    // resets it to 0 before the request, so after a successful
                                    // search it is 1; scrolling loads no page while isSearched.
                                    index++;
                                }
                                else if (res.equals("Fail")){
                                    String msg = json.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Re-arms loading, but paging stays blocked while isSearched is true.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError error) {
                        // Only the loader is dismissed; Member, isSearched and index keep their
                        // values from before the search.
                        loader.cancel();
                    }
                });
    }

    /**
     * Creates a new user_list adapter over Member on every call, animates the rows in, then
     * restores the scroll position saved by the scroll listener. Before the first scroll that
     * saved state is still null.
     */
    private void runAdapter(){

        user_list adapter = new user_list(getContext(),Member,userId,token,auth_key);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }
    /**
     * Builds an empty long snackbar on the dashboard's layout and adds the custom view at child
     * index 0, before the snackbar's own views. Callers wrap it in try/catch.
     */
    private void ShowSnackbar(String msg) {


        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Inflate our custom view
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // Adds 10 pixels of left padding to the snackbar layout and removes the top, right and
        // bottom padding.
        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();
    }


    /**
     * Only calls the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
