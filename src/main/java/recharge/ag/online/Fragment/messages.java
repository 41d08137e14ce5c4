/*
 * Shows the user's notification history as a paged list in a RecyclerView. onCreateView resets the
 * page index and the row list, then fetches page 0 if a network is available. A scroll listener
 * requests the next page when the last item comes into view, and the loading flag lets only one
 * request run at a time. Each response appends rows to History, rebuilds the adapter and restores
 * the saved scroll position. A successful page also saves the current balances into preferences.
 */
package recharge.ag.online.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Common.message_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class messages extends Fragment {


    View view;
    RelativeLayout rl;
    Dashboard dashboard;
    SharedPreferences preferences;
    String userId, token, auth_key;
    public static String request_for;
    CustomLoader loader;
    RelativeLayout bottom_layout;
    /**
     * Refreshed on every downward scroll and compared to decide whether the end of the list is
     * visible.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Page number sent to the server; it is static, so it outlives the fragment and is reset to 0
     * in onCreateView.
     */
    static int index = 0;
    RecyclerView rv;
    /**
     * This stays false while a page request is in flight, so scrolling cannot start a second
     * request. It is set back to true once a response or an error has been handled.
     */
    private boolean loading = true;
    /**
     * Rows kept across pages; each map holds notificationId, notification and addDate.
     */
    ArrayList<HashMap<String, String>> History = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    /**
     * Saved on every scroll so that replacing the adapter does not jump the list back to the top.
     */
    Parcelable recyclerViewState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.messages, container, false);

        // Needed because the static index keeps its value from an earlier instance of this screen.
        index = 0;
        rv = view.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        bottom_layout = view.findViewById(R.id.loadItemsLayout_recyclerView);
        rl = view.findViewById(R.id.rl);
        dashboard = (Dashboard) getActivity();
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        if (History != null) {
            // Clearing keeps rows from an earlier view of this same fragment from showing twice.
            History.clear();
        }
        linearLayoutManager = new LinearLayoutManager(getContext());

        rv.setLayoutManager(linearLayoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            // The flag passed in is not read by get_messages.
            get_messages(loading);

        } else {

            // No first page is requested here, so only a later downward scroll with a network can
            // load rows.
            ShowSnackbar("No Internet Connection");
        }

        recyclerview_scroller();
        return view;
    }

    private void recyclerview_scroller() {

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Captured before paging so runAdapter can restore the position after a new page
                // arrives.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Example: 10 children visible starting at position 40 with 50 items
                            // gives 10 + 40 >= 50, so the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // Cleared before the request so further scroll events skip until
                                // the response handler sets it back.
                                loading = false;
                                bottom_layout.setVisibility(View.VISIBLE);
                                // Do pagination.. i.e. fetch new data
                                get_messages(loading);
                            }
                        }
                    }
                }

            }
        });


    }

    /**
     * Posts the user id, token and current page index wrapped in a "Multi" object, with the auth
     * key as a header. The reply is handled asynchronously on the listeners below.
     */
    private void get_messages(Boolean i) {

        String offset = Integer.toString(index);
        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            multi.put("index", offset);
            multi.put("tokenNumber", token);
            body.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint URL is put together from string resources for scheme, server, folder and
        // endpoint path.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.PushNotificationHistory)).addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray jsArray;
                        try {

                            // A reply without "Multi" leaves the list unchanged, though loading is
                            // still reset below.
                            if (response.has("Multi")) {
                                JSONObject json = new JSONObject(response.toString());
                                final JSONObject multi = json.getJSONObject("Multi");
                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    jsArray = multi.getJSONArray("data");

                                    // Runs before the rows are read, so a missing balance field
                                    // throws and this page's rows are not added.
                                    preferences
                                            .edit()
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .commit();

                                    // A row missing any of the three fields throws; rows added
                                    // before it stay in History but the adapter is not rebuilt.
                                    for (int i = 0; i < jsArray.length(); i++) {
                                        JSONObject row = jsArray.getJSONObject(i);
                                        HashMap<String, String> maplist = new HashMap<String, String>();
                                        maplist.put("notificationId", row.getString("notificationId"));
                                        maplist.put("notification", row.getString("notification"));
                                        maplist.put("addDate", row.getString("addDate"));

                                        History.add(maplist);

                                    }

                                    // The adapter is set even with no rows at all, so the loader
                                    // is closed.
                                    runAdapter();
                                    // The index moves on only after a "Success", so after a "Fail"
                                    // the same page is asked for again.
                                    index++;
                                } else if (status.equals("Fail")) {
                                    // The adapter is rebuilt with the rows already held so the
                                    // loader and footer are hidden before the message shows.
                                    runAdapter();
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);

                                    } catch (Exception ignored) {
                                    }
                                }

                            }
                        } catch (JSONException ignored) {
                        }

                        // Reached after "Success", "Fail", any other status or a JSON error, which
                        // opens paging again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the rows and the index stay as they were, so the next
                        // scroll retries the same page.
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    private void runAdapter() {

        // A new adapter is set for every page, which resets scrolling; the saved layout state is
        // restored just after to keep the position.
        message_adapter adapter = new message_adapter(getContext(), History);
        rv.setAdapter(adapter);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);

    }

    private void ShowSnackbar(String data) {
        // Anchored to the activity's cl view with empty text, since the custom view added below
        // shows the message.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Inflate our custom view
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        // Configure the view
        ImageView imageView = snackView.findViewById(R.id.image);
        // The image view found above is never given an image or changed here.
        TextView textView = snackView.findViewById(R.id.tv);
        textView.setText(data);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // A left padding of 10 with zero on the other sides is applied to the snackbar's own
        // layout.
        layout.setPadding(10, 0, 0, 0);
        // add the custom view to the layout
        layout.addView(snackView, 0);
        // show the Snackbar
        snackbar.show();
    }
}
