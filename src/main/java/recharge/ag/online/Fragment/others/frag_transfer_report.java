/*
 * Shows a paged list of balance transfer records under two tabs, a default list and a utility
 * list, each loaded from its own endpoint. The static index is the page offset sent with each
 * request, and request_for names the active tab. Both are reset when the view is built and on
 * every tab tap, and each reply is checked against them before use. Rows from an accepted page are
 * appended to Transfer, runAdapter() puts a new adapter on the list, and index moves forward. The
 * scroll listener asks for the next page of the active tab once the last row is on screen, and the
 * loading flag gates those scroll-triggered requests.
 */
package recharge.ag.online.Fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Others.transfer_report;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class frag_transfer_report extends Fragment {
    View view;
    RecyclerView rv;
    CustomLoader loader;
    RelativeLayout bottom_layout;
    Button default_tab,utility_tab;
    ImageView upward;
    /**
     * This acts as a gate against overlapping page loads. The scroll listener sets it false before
     * a request, and each onResponse or onError sets it true again.
     */
    private boolean loading = true;
    /**
     * Static, so it is shared by every instance of this fragment and outlives the view;
     * onCreateView and both tab listeners set it back to 0.
     */
    static int index=0;
    /**
     * Refreshed from the layout manager on each downward scroll and used only for the end-of-list
     * test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    SharedPreferences preferences;
    String token,userId,auth_key;
    /**
     * Holds "default" or "utility"; as a public static it keeps its value between instances until
     * onCreateView resets it.
     */
    public static String request_for;
    Dashboard dashboard;
    LinearLayoutManager linearLayoutManager;
    /**
     * Rows of the active tab, each a map of transferAmount, companyName, mobileNumber and addDate.
     * Pages are appended, and only a tab tap or a rebuilt view clears it.
     */
    ArrayList<HashMap<String, String>> Transfer = new ArrayList<>();
    /**
     * Layout manager state saved on every scroll and restored by runAdapter(), so replacing the
     * adapter does not jump the list back to the top.
     */
    Parcelable recyclerViewState;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.transfer_request_other, container, false);
        // The statics may still hold an earlier instance's tab and offset, so they are reset
        // before any request.
        index = 0;
        request_for = "default";

        rv = view.findViewById(R.id.rv);
        default_tab = view.findViewById(R.id.defaulttab);
        utility_tab =view.findViewById(R.id.utility);
        upward =view.findViewById(R.id.upward);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences =  getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token= preferences.getString("tokenNumber", null);
        auth_key= preferences.getString("authoKey", null);
        // Transfer is an instance field, so if the view is rebuilt on the same fragment the old
        // rows would otherwise remain.
        if (Transfer != null) {
            Transfer.clear();
        }
        dashboard=(Dashboard)getActivity();

        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        if(Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            // Loads page 0 of the default list; the loader shown here is dismissed by runAdapter()
            // or by onError.
            get_request(loading);
        }
        else{
            ShowSnackbar("No Internet Connection");
        }

        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for="default";
                // Clearing the rows and rebuilding the adapter shows an empty list at once.
                // Resetting index makes a reply still in flight for an older offset fail the check
                // in onResponse.
                frag_transfer_report.index = 0;
                if (Transfer != null) {
                    Transfer.clear();
                }
                runAdapter();
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
                if(Utils.isNetworkConnectedAvail(getContext())){
                    loader.show();
                    get_request(loading);
                }
                else{
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // request_for changes before the request, so any default-list reply arriving later
                // is rejected.
                request_for = "utility";
                frag_transfer_report.index = 0;
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                if (Transfer != null) {
                    Transfer.clear();
                }
                runAdapter();
                if(Utils.isNetworkConnectedAvail(getContext())){
                    loader.show();
                    get_request_utility(loading);
                }
                else{
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv.smoothScrollToPosition(0);
            }
        });
        recyclerview_scroller();
        return view;
    }
    private void get_request_utility(final boolean loading) {
        // The offset is captured as text when the call is made. For example, index 2 sends "2",
        // and the reply is used only if index is still 2.
        String offset = Integer.toString(index);
        JSONObject json = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", userId);
            jsonObj.put("index", offset);
            jsonObj.put("tokenNumber", token );
            json.put("Multi", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityTransferList))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",auth_key )
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (getActivity() == null) return;
                        // A page asked for before the user changed tab, or chose one again, is stale.
                        if (!request_for.contentEquals("utility") || !offset.equals(Integer.toString(index))) return;

                        try {
                            if (json.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(json.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                final String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray data = multi.getJSONArray("data");
                                    // Both balances are saved with commit(), but only
                                    // currentBalance is shown, rounded to two places; for example,
                                    // "50" shows as 50.00.
                                    preferences.edit().putString ("currentBalance",multi.getString("currentBalance"))
                                            .putString ("utilityBalance",multi.getString("utilityBalance")).commit();
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));
                                    // A missing key in any row throws JSONException, which skips
                                    // runAdapter() and index++; rows added before that point stay
                                    // in Transfer.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject row = data.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<String, String>();

                                        map.put("transferAmount", row.getString("transferAmount"));
                                        map.put("companyName", row.getString("companyName"));
                                        map.put("mobileNumber", row.getString("mobileNumber"));
                                        map.put("addDate", row.getString("addDate"));
                                        Transfer.add(map);
                                    }
                                    // The adapter is rebuilt even on an empty page, which hides the
                                    // loader, and index still advances. For example, index goes
                                    // from 3 to 4 and no rows are added.
                                    runAdapter();
                                    index++;
                                }
                                else if (status.equals("Fail")) {
                                    // A Fail reply still rebuilds the adapter, which dismisses the
                                    // loader and footer. index does not move, so the next scroll
                                    // asks for the same page.
                                    runAdapter();
                                    final String message=multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){}

                                }

                            }
                        } catch (JSONException e) {
                        }
                        // Inside this listener the parameter named loading hides the field, so the
                        // field must be written as frag_transfer_report.this.loading.
                        frag_transfer_report.this.loading = true;

                    }

                    @Override
                    public void onError(ANError error) {
                        if (getActivity() == null) return;
                        // Does the same cleanup as runAdapter() without replacing the adapter. The
                        // gate is reopened below, so a later scroll retries the same index.
                        loader.cancel();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }

    private void recyclerview_scroller() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shows the scroll-to-top button once the first row has left the top and hides it
                // at position 0. With no rows the position is -1 and neither branch runs.
                if (linearLayoutManager.findFirstVisibleItemPosition()>0)
                {
                    upward.setVisibility(View.VISIBLE);
                }
                else if (linearLayoutManager.findFirstVisibleItemPosition()==0)
                {
                    upward.setVisibility(View.GONE);
                }
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                // Pages load only on a downward scroll (dy > 0) while a network is available.
                if(Utils.isNetworkConnectedAvail(getContext())){
                    if (dy > 0) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // Fires when the last row is on screen. For example, 10 items with
                            // first visible 6 and 4 visible gives 6 + 4 = 10 >= 10; with first
                            // visible 5 it gives 9 and does not fire.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // The gate closes before the request, so further scroll events
                                // wait until the reply or error reopens it. The footer stays
                                // visible while the page loads.
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);
                                if(request_for.contentEquals("default")) {
                                    frag_transfer_report.this.get_request(loading);
                                }
                                else if(request_for.contentEquals("utility"))
                                {
                                    frag_transfer_report.this.get_request_utility(loading);
                                }

                            }
                        }
                    }
                }

            }
        });
    }
    /**
     * Sets the fall-down layout animation, notifies the adapter and schedules the animation, so
     * the rows animate in on the next layout pass.
     */
    private void runLayoutAnimation(final RecyclerView rv) {

        final Context context = rv.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        rv.setLayoutAnimation(controller);
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();
    }
    /**
     * Same flow as get_request_utility(), but against the TransferList endpoint, and replies are
     * accepted only while the default tab is active.
     */
    private void get_request(final boolean loading) {
        String offset = Integer.toString(index);
        JSONObject json = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", userId);
            jsonObj.put("index", offset);
            jsonObj.put("tokenNumber", token );
            json.put("Multi", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.TransferList))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",auth_key )
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (getActivity() == null) return;
                        // For example, a reply to a request sent with offset "3" is dropped if a
                        // tab tap has meanwhile set index to 0.
                        if (!request_for.contentEquals("default") || !offset.equals(Integer.toString(index))) return;

                        try {
                            if (json.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(json.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                final String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray data = multi.getJSONArray("data");
                                    preferences.edit().putString ("currentBalance",multi.getString("currentBalance"))
                                            .putString ("utilityBalance",multi.getString("utilityBalance")).commit();
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject row = data.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<String, String>();

                                        map.put("transferAmount", row.getString("transferAmount"));
                                        map.put("companyName", row.getString("companyName"));
                                        map.put("mobileNumber", row.getString("mobileNumber"));
                                        map.put("addDate", row.getString("addDate"));
                                        Transfer.add(map);
                                    }
                                    runAdapter();
                                    index++;
                                }
                                else if (status.equals("Fail")) {
                                    runAdapter();
                                    final String message=multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){}

                                }

                            }
                        } catch (JSONException e) {
                        }
                        frag_transfer_report.this.loading = true;

                    }

                    @Override
                    public void onError(ANError error) {
                        if (getActivity() == null) return;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }
    /**
     * Puts a fresh adapter over the whole Transfer list on rv and serves as the common end of a
     * load: it clears FLAG_NOT_TOUCHABLE on the window, dismisses the loader and hides the footer.
     * The saved scroll state is restored last, after the new adapter is in place, so the list
     * stays where the user was.
     */
    private void runAdapter() {
        transfer_report reqAdapter = new transfer_report(getContext(), Transfer);
        rv.setAdapter(reqAdapter);
        runLayoutAnimation(rv);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    private void ShowSnackbar(String s) {
        // Anchored on the host Dashboard's cl layout rather than this fragment's own view;
        // otherwise it builds the same custom centred white message.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
