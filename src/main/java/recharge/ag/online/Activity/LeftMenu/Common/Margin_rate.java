/*
 * Shows the operator commission rates for the logged-in user in a scrolling list. onCreate reads
 * the user id, token and authentication key from the "Mypreference" preferences. If a network is
 * available, it shows the loader and calls get_Rate, which posts them to the OperatorCommission
 * endpoint. A "Success" reply saves the two balances back to preferences, turns each entry of its
 * data array into a map of three strings, and passes the list to runAdapter, which sets the
 * margin_rate adapter and plays a fall-down layout animation. A "Fail" reply shows the server
 * message in a custom snackbar, and an arrow button scrolls the list back to the top once it has
 * moved.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Common.margin_rate;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Margin_rate extends AppCompatActivity
{
    /**
     * Credentials read from preferences in onCreate and sent by get_Rate; each is null if its key
     * was never stored.
     */
    String token,userId,auth_key;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    /**
     * Rows for the adapter, one map per operator with the keys commissionPercentage, operatorName
     * and amountType; get_Rate appends to it and runAdapter hands this same list to the adapter.
     */
    ArrayList<HashMap<String,String>> OperatorCommission = new ArrayList<HashMap<String, String>>();
    SharedPreferences preferences;
    CustomLoader loader;
    RelativeLayout rl,no_data;
    ImageView upward;
    Dashboard dashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_rate);

        rv = findViewById(R.id.rv);
        loader = new CustomLoader(Margin_rate.this,android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);
        no_data = findViewById(R.id.Nodata);
        upward = findViewById(R.id.upward);
        preferences = getApplicationContext().getSharedPreferences("Mypreference",MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        token = preferences.getString("tokenNumber",null);
        auth_key = preferences.getString("authoKey",null);

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        // The loader is shown only when a request actually goes out; offline, only the snackbar
        // appears and the list stays empty.
        if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext())))
        {
            loader.show();
                // get_Rate's listener cancels the loader shown above, both on a reply and on an
                // error.
                get_Rate();
        }
        else
        {
            ShowSnackbar("No Internet Connection.");
        }

        upward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rv.smoothScrollToPosition(0);
            }
        });

        recyclerview_scroller();
    }

    /**
     * Toggles the up arrow on every scroll: visible once the first visible row is past position 0,
     * hidden when row 0 is first again. findFirstVisibleItemPosition returns -1 when nothing is
     * laid out, which matches neither branch, so the arrow keeps its state.
     */
    private void recyclerview_scroller()
    {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy)
            {
                if(linearLayoutManager.findFirstVisibleItemPosition() > 0)
                {
                    upward.setVisibility(View.VISIBLE);
                }

                else if (linearLayoutManager.findFirstVisibleItemPosition() == 0)
                {
                    upward.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends {"Multi": {"userId", "tokenNumber"}} with the auth key in an Authentication header.
     * The reply is expected in the same Multi wrapper with a response of Success or Fail; any
     * other value, or a reply without Multi, only dismisses the loader.
     */
    private void get_Rate()
    {
        final JSONObject request = new JSONObject();
        JSONObject body = new JSONObject();

        try
        {
            body.put("userId",userId);
            body.put("tokenNumber",token);

            request.put("Multi",body);
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The endpoint URL joins four string resources: scheme and server, then folder and
        // endpoint name, each after a slash.
        final String url = getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorCommission);

        AndroidNetworking.post(url)
                .addJSONObjectBody(request)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Cancelled before parsing so the loader goes away even when the parsing
                        // below throws.
                        loader.cancel();
                        try
                        {
                            if(response.has("Multi"))
                            {
                                JSONObject obj = new JSONObject(response.toString()).getJSONObject("Multi");

                                String res = obj.getString("response");

                                if (res.equals("Success"))
                                {
                                    JSONArray array = obj.getJSONArray("data");

                                    // commit writes synchronously, so the stored balances are
                                    // saved before the label is updated. A missing balance field
                                    // throws JSONException here, and the operator list is then not
                                    // built.
                                    preferences.edit()
                                            .putString("currentBalance",obj.getString("currentBalance"))
                                            .putString("utilityBalance",obj.getString("utilityBalance"))
                                            .commit();

                                    // Formats the balance to two decimals, so "105.5" is shown as
                                    // "105.50". A non-numeric balance throws
                                    // NumberFormatException, which the catch below drops like a
                                    // malformed reply.
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(obj.getString("currentBalance"))));

                                    // obj is reused for each array element, since the outer reply
                                    // object is not needed past this point.
                                    for (int i=0;i<array.length();i++)
                                    {
                                        obj = array.getJSONObject(i);

                                        HashMap<String,String> map = new HashMap<String, String>();
                                        map.put("commissionPercentage",obj.getString("commissionPercentage"));
                                        map.put("operatorName",obj.getString("operatorName"));
                                        map.put("amountType",obj.getString("amountType"));

                                        OperatorCommission.add(map);
                                    }

                                    // An empty data array leaves the RecyclerView without an
                                    // adapter.
                                    if (OperatorCommission.size()>0)
                                    {
                                        runAdapter();
                                    }
                                }

                                else if (res.equals("Fail"))
                                {
                                    String msg = obj.getString("Message");
                                    ShowSnackbar(msg);
                                }
                            }
                        }

                        catch (JSONException | NumberFormatException e)
                        {

                        }
                    }

                    // Network or HTTP failures only dismiss the loader; no message is shown.
                    @Override
                    public void onError(ANError anError)
                    {
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a new adapter over OperatorCommission on each call, then starts the entry animation.
     */
    private void runAdapter()
    {
        margin_rate adapter = new margin_rate(getApplicationContext(), OperatorCommission);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
    }

    /**
     * The animation must be set before the data-change and schedule calls so the rows laid out
     * next are animated. It needs the RecyclerView to already have an adapter, which runAdapter
     * sets just before calling it.
     */
    private void runLayoutAnimation(RecyclerView rv)
    {
        final Context context = rv.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        rv.setLayoutAnimation(controller);
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();
    }

    /**
     * The snackbar's own text is empty; the message appears in an inflated custom view added at
     * index 0 of a long-duration snackbar anchored to rl, centred in white.
     */
    private void ShowSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar.make(rl,"", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);

        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);

        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
