/*
 * Shows a retailer's complaint list, fetched from the server one page at a time. onCreate reads
 * the user id, token and auth key from shared preferences and requests page 0. A scroll listener
 * requests the next page when the last row comes into view, and the loading flag keeps only one
 * scroll-triggered request going at a time. Each Success response appends rows to Complain,
 * advances the static page index, stores the balances and rebuilds the adapter. The adapter then
 * restores the scroll state saved during the last scroll.
 */
package recharge.ag.online.Activity.LeftMenu.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import recharge.ag.online.Adapter.Retailer.complain_retailer_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Complan_list_ret extends AppCompatActivity
{

    LinearLayoutManager linearLayoutManager;
    RecyclerView rv;
    LinearLayout rl;


    /**
     * Holds every row received so far, across all pages. Each map holds the eight string fields
     * copied from one entry of the response's data array, and the adapter is built over this whole
     * list.
     */
    ArrayList<HashMap<String,String>> Complain=new ArrayList<HashMap<String, String>>();

    CustomLoader loader;

    SharedPreferences preferences;
    String userId,token,auth_key;
    ImageView upward;
    RelativeLayout bottom_layout;
    /**
     * Page number sent as "index". It is static, so it is shared by all instances of this
     * activity, and onCreate resets it to 0. It is incremented only after a Success response.
     */
    static int index;

    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * True when a scroll may request a new page. It is cleared just before a scroll-triggered
     * request and set back to true only at the end of onResponse.
     */
    private boolean loading = true;

    Dashboard dashboard;

    /**
     * Layout manager state captured on every scroll, so that runAdapter can put the list back at
     * the same position after swapping in a new adapter.
     */
    Parcelable recyclerViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complan_list_ret);

        // Starts every fresh opening of the screen at page 0, because the static index keeps its
        // value from earlier instances.
        index=0;

        rv=findViewById(R.id.rv);
        rl=findViewById(R.id.rl);
        upward=findViewById(R.id.upward);
        loader=new CustomLoader(Complan_list_ret.this, android.R.style.Theme_Translucent_NoTitleBar);

        bottom_layout = findViewById(R.id.loadItemsLayout_recyclerView);



        // Each value is null when its key was never stored.
        preferences=getApplicationContext().getSharedPreferences("Mypreference",getApplicationContext().MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

        // The field initializer always assigns Complain, so this check always passes and the list
        // starts empty.
        if (Complain!=null)
        {
            Complain.clear();
        }

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // Only the first page is fetched here. The full-screen loader shown here is cancelled in
        // both onResponse and onError.
        if (Utils.isNetworkConnectedAvail(getApplicationContext()))
        {
            loader.show();
            get_complain(loading);
        }
        else
        {
            ShowSnackbar("No Internet Connection");
        }



        upward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Scrolls back to the first row. The button is only visible once the list has
                // moved past row 0.
                rv.smoothScrollToPosition(0);
            }
        });

        recyclerview_scroller();

    }

    private void recyclerview_scroller()
    {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                if (linearLayoutManager.findFirstVisibleItemPosition() > 0)
                {
                    upward.setVisibility(View.VISIBLE);
                } else if (linearLayoutManager.findFirstVisibleItemPosition() == 0)
                {
                    upward.setVisibility(View.GONE);
                }

                // Captured before any page request, so the restore in runAdapter returns to where
                // the user was scrolling.
                recyclerViewState  = recyclerView.getLayoutManager().onSaveInstanceState();

                if (Utils.isNetworkConnectedAvail(getApplicationContext()))
                {
                    // Only downward scrolls can trigger paging.
                    if (dy > 0) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // For example, with 5 rows on screen, the first visible at position 15
                            // and 20 rows in total, 5 + 15 >= 20, so the next page is requested.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = false;

                                bottom_layout.setVisibility(View.VISIBLE);

                                get_complain(loading);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Attaches the fall-down layout animation and forces a full rebind so that the animation plays
     * over every row of the new adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView)
    {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    /**
     * Posts {"Multi": {userId, index, tokenNumber}} to the complaints endpoint, whose URL is built
     * from four string resources, with the auth key in the Authentication header. The boolean
     * parameter shadows the field of the same name.
     */
    private void get_complain(boolean loading)
    {

        // Captures the page number at call time; it only advances inside the Success branch.
        final String page_index = Integer.toString(index);

        JSONObject body = new JSONObject();
        JSONObject Multi = new JSONObject();
        try
        {
            Multi.put("userId",userId);
            Multi.put("index",page_index);

            Multi.put("tokenNumber",token);
            body.put("Multi",Multi);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        AndroidNetworking.post(getResources().getString(R.string.http) + getResources().getString(R.string.server)
                + "/" + getResources().getString(R.string.folder) + "/" + getResources().getString(R.string.Complains))
                .addJSONObjectBody(body)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();
                        // Hides the bottom "loading more" bar shown by the scroll listener. This
                        // runs on the first request too, where the bar was never made visible.
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try
                        {
                            if (response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");

                                String res = multi.getString("response");
                                if (res.equals("Success"))
                                {

                                    JSONArray data = multi.getJSONArray("data");

                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    // Shows the balance with two decimals, so "1234.5" becomes
                                    // "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));

                                    // getString throws JSONException if a row lacks any of these
                                    // keys. Control then jumps to the outer catch: rows added
                                    // before that point stay in the list, but the index is not
                                    // advanced and the adapter is not rebuilt.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject row = data.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("complainId", row.getString("complainId"));
                                        map.put("rechargeId",row.getString("rechargeId"));
                                        map.put("solveBy",row.getString("solveBy"));
                                        map.put("complain",row.getString("complain"));
                                        map.put("status",row.getString("status"));
                                        map.put("adminRemark",row.getString("adminRemark"));
                                        map.put("addDate",row.getString("addDate"));
                                        map.put("solveDate",row.getString("solveDate"));

                                        Complain.add(map);

                                    }

                                    // A new adapter is attached only when there is something to
                                    // show.
                                    if (Complain.size() > 0)
                                    {
                                        runAdapter();
                                    }

                                    // Advances even when the data array was empty, so the next
                                    // scroll asks for the following page.
                                    index++;
                                }

                                else if (res.equals("Fail"))
                                {
                                    // On Fail, the server's Message text is shown in the custom
                                    // snackbar.
                                    String message=multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }


                        // Qualified with the class name because the method parameter named loading
                        // hides the field. Re-enables scroll paging once the response is handled.
                        Complan_list_ret.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        bottom_layout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Builds a new adapter over the whole accumulated list for every page, then restores the saved
     * scroll position so the list does not jump back to the top.
     */
    private void runAdapter()
    {
        complain_retailer_adapter adapter = new complain_retailer_adapter(getApplicationContext(), Complain);
        rv.setAdapter(adapter);

        runLayoutAnimation(rv);

        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);

    }


    /**
     * Creates a snackbar with empty text anchored to rl. It inflates the custom layout, sets its
     * centred white message and inserts it at index 0 of the snackbar's own layout, so the custom
     * view sits before the built-in views.
     */
    private void ShowSnackbar(String message)
    {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);


        ImageView image = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);

        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
