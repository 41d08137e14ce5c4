/*
 * Shows the signed-in user's payment requests as a paged list, with one tab for recharge requests
 * and one for utility requests. onCreate reads the user's credentials from shared preferences,
 * marks the tab held in the static request_for, and fetches page 0. Each reply appends its rows to
 * the shared Request list, then a new adapter over the whole list is set and the saved scroll
 * position is restored. Scrolling to the bottom fetches the next page, while switching tabs clears
 * the list and starts again at index 0. The loading flag allows only one fetch at a time, and the
 * touch block stays until a reply or an error arrives.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.content.Context;
import android.content.Intent;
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
import recharge.ag.online.Adapter.Common.Sendpayment_request_;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Payment_request extends AppCompatActivity
{
    /**
     * Holds the rows of every page loaded so far for the current tab. Each adapter is built over
     * this same list, so clearing it on a tab switch empties whatever adapter is showing.
     */
    ArrayList<HashMap<String, String>> Request = new ArrayList<HashMap<String, String>>();
    RelativeLayout rl,bottom_layout;
    String userId,auth_key,token;
    LinearLayoutManager linearLayoutManager;
    SharedPreferences preferences;
    RecyclerView rv;
    Dashboard dashboard;
    Parcelable recyclerViewState;
    /**
     * True when no page fetch is in flight. The scroll listener sets it false before a fetch, and
     * both response callbacks set it back to true.
     */
    private boolean loading = true;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    CustomLoader loader;
    /**
     * Static, so the last chosen tab carries over to the next instance of this screen. onCreate
     * falls back to "Recharge" only when it is still null.
     */
    public static  String request_for;
    Button default_tab,utility_tab;
    ImageView add,upward;
    /**
     * The page number sent with the next fetch. It goes up by one after each successful page.
     * Because it is static, onCreate sets it back to 0.
     */
    static int index;
    String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_request);

        // Starts at page 0 so a count left by an earlier instance is not sent.
        index=0;
        rv = findViewById(R.id.rv);
        rl = findViewById(R.id.rl);
        add = findViewById(R.id.add_request);
        default_tab=findViewById(R.id.defaulttab);
        utility_tab=findViewById(R.id.utility);
        upward = findViewById(R.id.upward);
        loader = new CustomLoader(Payment_request.this, android.R.style.Theme_Translucent_NoTitleBar);
        bottom_layout=findViewById(R.id.loadItemsLayout_recyclerView);

        // Empty strings are not substituted here; a missing key leaves that field null, and the
        // null value is what gets sent or compared later.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", getApplicationContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        parentId = preferences.getString("parentId", null);


        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));

        if(Request!=null)
        {
            Request.clear();
        }
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A parentId of "1" opens New_payment and any other value opens Add_request.
                if(parentId.contentEquals("1"))
                {
                    Intent i = new Intent(Payment_request.this, New_payment.class);
                    startActivity(i);
                }else
                    {
                        Intent i = new Intent(Payment_request.this, Add_request.class);
                        startActivity(i);
                    }
            }
        });

        if (Utils.isNetworkConnectedAvail(getApplicationContext()))
        {
            if(request_for==null)
            {
                request_for = "Recharge";
            }
            // A fetch starts only when request_for is "Recharge" or "Utility"; any other value
            // leaves the list empty and no loader is shown.
            if (request_for.contentEquals("Recharge"))
            {
                request_for = "Recharge";
                loader.show();
                // Blocks touches until a response callback clears the flag, so the tabs cannot
                // start a second fetch meanwhile.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
            }else if(request_for.contentEquals("Utility"))
            {
                request_for = "Utility";
                loader.show();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
            } 
        } else
        {
            ShowSnackbar("No Internet Connection");
        }
        // The scroll listener is attached even when offline; it checks the network again on each
        // scroll before paging.
        recyclerview_scroller();

        default_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
                if(Utils.isNetworkConnectedAvail(getApplicationContext()))
                {
                    if(Request!=null)
                    {
                        Request.clear();
                        // Tells the adapter now on screen that its list was emptied, so old rows
                        // disappear before the new tab's first page arrives.
                        if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                    }
                    // The tab starts over at page 0 because the list was just emptied.
                    index = 0;
                    request_for = "Recharge";
                    loader.show();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request_default(loading);
                }else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        utility_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
                if(Utils.isNetworkConnectedAvail(getApplicationContext()))
                {
                    if(Request!=null)
                    {
                        Request.clear();
                        if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                    }
                    index = 0;
                    request_for = "Utility";
                    get_request_default(loading);
                    loader.show();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        upward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rv.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Needs an adapter already set on the view; runAdapter calls it right after setAdapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView)
    {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =  AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void recyclerview_scroller()
    {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // findFirstVisibleItemPosition returns -1 when no row is shown, which matches
                // neither branch and leaves the button as it was.
                if(linearLayoutManager.findFirstVisibleItemPosition()>0)
                {
                    upward.setVisibility(View.VISIBLE);
                }else if(linearLayoutManager.findFirstVisibleItemPosition()== 0)
                {
                    upward.setVisibility(View.GONE);
                }

                // Saved on every scroll so that runAdapter can put the list back at this spot
                // after it swaps in a new adapter.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getApplicationContext()))
                {
                    // Only downward scrolls (positive dy) can trigger the next page.
                    if (dy > 0)
                    {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // load the next page once the end of the list is reached
                        if (loading) {
                            // Example: 20 rows loaded, 6 visible, and the first visible is row 14.
                            // Then 6 + 14 = 20 >= 20, so page index is fetched.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount)
                            {
                                // Cleared before the request so further scroll events cannot send
                                // the same page again while this one is pending.
                                loading = false;
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                bottom_layout.setVisibility(View.VISIBLE);
                                get_request_default(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The parameter is not read in this body. The callbacks write the field through
     * Payment_request.this because the parameter has the same name.
     */
    private void get_request_default(final boolean loading)
    {
        // The server receives the page number as a string, e.g. "2", not as a JSON number.
        final String indexValue = Integer.toString(index);

        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId",userId);
            multi.put("requestFor",request_for);
            multi.put("index", indexValue);
            multi.put("tokenNumber",token);

            // The request body has the form {"Multi": {userId, requestFor, index, tokenNumber}}.
            body.put("Multi",multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to a URL joined from string resources as http + server + "/" + folder + "/" + the
        // list endpoint. auth_key is sent in an Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PaymentRequestList))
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
                        // Any reply takes down the loader, the touch block and the bottom
                        // spinner. held marks where this page's rows start, so a page that cannot
                        // be read leaves none of them behind.
                        final int held = Request.size();
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        bottom_layout.setVisibility(View.INVISIBLE);
                        try {
                            // A reply without a "Multi" key adds no rows and shows no message; it
                            // only goes on to reset loading below.
                            if(response.has("Multi"))
                            {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject result = object.getJSONObject("Multi");
                                String res = result.getString("response");

                                if (res.equals("Success"))
                                {
                                    JSONArray jsonArray = result.getJSONArray("data");
                                    // Both balances are stored before any row is read, so they
                                    // stay saved even if a later item fails to parse.
                                    preferences.edit()
                                            .putString("currentBalance",result.getString("currentBalance"))
                                            .putString("utilityBalance",result.getString("utilityBalance"))
                                            .commit();

                                    // Float.parseFloat throws NumberFormatException into the catch
                                    // below if the balance is not numeric. It needs
                                    // Dashboard.bal_tv to be already set.
                                    Dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(result.getString("currentBalance"))));

                                    // Every field must be present in each item. One missing key
                                    // throws JSONException, drops this page's rows, and leaves
                                    // index unchanged.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject js = jsonArray.getJSONObject(i);

                                        HashMap<String, String> res_data = new HashMap<>();

                                        res_data.put("requestId",js.getString("requestId"));
                                        res_data.put("paymentId", js.getString("paymentId"));
                                        res_data.put("addDate", js.getString("addDate"));
                                        res_data.put("requestAmount", js.getString("requestAmount"));
                                        res_data.put("userRemark", js.getString("userRemark"));
                                        res_data.put("adminRemark", js.getString("adminRemark"));
                                        res_data.put("status", js.getString("status"));
                                        res_data.put("bankName", js.getString("bankName"));

                                        Request.add(res_data);
                                    }
                                    // An empty first page leaves no adapter set; the loader and
                                    // the touch block came off above.
                                    if(Request.size()>0)
                                    {
                                        // A new adapter is built over the full list for every
                                        // page, and the saved scroll state is then restored so the
                                        // view does not jump back to the top.
                                        runAdapter();
                                    }
                                    // Reached only after every item on the page parsed, so a
                                    // failed page is requested again with the same index.
                                    index++;
                                }else if(res.equals("Fail"))
                                {
                                    // Sets an adapter over the current list so that, after a tab
                                    // switch, the view shows the empty list rather than nothing.
                                    // index stays the same.
                                    runAdapter();
                                    String msg= result.getString("Message");
                                    // Any exception from showing the message is swallowed so that
                                    // loading is still reset below.
                                    try {
                                        ShowSnackbar(msg);
                                    }catch(Exception e)
                                    {
                                    }
                                }
                            }
                        }
                        catch (JSONException | NumberFormatException e) {
                            // Removes only the rows this reply added (from held to the end) and
                            // leaves earlier pages in place.
                            Request.subList(held, Request.size()).clear();
                            ShowSnackbar("Request failed. Please try again.");
                        }
                        // Always runs after a parsed response, including a "Fail" reply or a JSON
                        // error, so scrolling can request another page; onError sets it too.
                        Payment_request.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // Hides the same three pieces of UI as onResponse. No rows change and
                        // index stays the same, so the next bottom scroll asks for the same page
                        // again.
                        loader.cancel();
                        Payment_request.this.bottom_layout.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Payment_request.this.loading = true;
                    }
                });
    }

    /**
     * The tail of runAdapter repeats the clean-up from onResponse, so the loader and the touch
     * block come off even when it is called from the "Fail" branch.
     */
    private void runAdapter()
    {
        Sendpayment_request_ adapter = new Sendpayment_request_(getApplicationContext(),Request);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        bottom_layout.setVisibility(View.INVISIBLE);
        // recyclerViewState stays null until the first scroll, so the first page is shown with
        // whatever position the layout manager starts with.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }
    private void ShowSnackbar(String msg)
    {
        // The built-in text is left empty. The message is shown in the custom layout's TextView,
        // which is added at child index 0 of the snackbar view.
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById( R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // Opens Dashboard before the default handling finishes this screen.
        startActivity(new Intent(Payment_request.this, Dashboard.class));
        super.onBackPressed();
    }
}
