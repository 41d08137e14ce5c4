/*
 * Shows the signed-in retailer's cart, fetched from the server, and lets them place an order for
 * it. onCreate reads the user id, token and auth key from shared preferences into static fields.
 * It shows the loader and calls getCartList, whose response fills the static cart_list and hands
 * it to a cart_adapter on the recycler view. The order button calls order_now, which posts the
 * same user id and token to the product-order endpoint and opens Dashboard on a "Success" reply.
 * Both requests wrap their body in a "Multi" object, send the auth key in an "Authentication"
 * header and report outcomes through ShowSnackbar.
 */
package recharge.ag.online.Activity.Retailer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import recharge.ag.online.Adapter.Retailer.cart_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;

public class cart extends AppCompatActivity {
    /**
     * Static list shared with the adapter. getCartList clears it at the start of each response and
     * refills it, so it holds only the latest cart.
     */
    public static  ArrayList<HashMap<String,String>> cart_list = new ArrayList<>();
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    CustomLoader loader;
    /**
     * Root layout that ShowSnackbar uses as the anchor for every message on this screen.
     */
    public static RelativeLayout ll;
    public static Button order;
    SharedPreferences preferences;
    /**
     * Each is null when its preference key is absent. Android's JSONObject.put drops a key whose
     * value is null, so that field is then left out of the request body.
     */
    public static String userId, token, auth_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        loader = new CustomLoader(cart.this, android.R.style.Theme_Translucent_NoTitleBar);
        // The handlers in getCartList close this first loader once the cart request answers or
        // fails.
        loader.show();

        rv = findViewById(R.id.rv);
        ll = findViewById(R.id.ll);
        order = findViewById(R.id.order);

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", getApplicationContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // Must run after the three preference reads above, because the request body and header are
        // built from those fields.
        getCartList();

        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // order_now does not show the loader itself, so it is shown here, before the
                // request starts.
                loader.show();
                order_now();
            }
        });
    }

    /**
     * Posts the stored user id and token to the ProductOrder endpoint and reports the server's
     * Message. Only a reply whose Multi.response is exactly "Success" navigates away.
     */
    private void order_now() {

        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();

        try {
            child.put("userId", userId);
            child.put("tokenNumber", token);
            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server and folder string resources joined with "/" separators,
        // followed by the endpoint name resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                "/" + getString(R.string.folder) + "/" + getString(R.string.ProductOrder))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.has("Multi")) {
                                JSONObject jsonobject = new JSONObject(response.toString());
                                JSONObject multi = jsonobject.getJSONObject("Multi");

                                String responses = multi.getString("response");
                                String Message = multi.getString("Message");
                                // Closing the loader and showing the message are wrapped so that
                                // an exception in either one does not skip the navigation check
                                // below.
                                try {
                                    loader.cancel();
                                    ShowSnackbar(Message);
                                }
                                catch (Exception ignored){
                                }
                                // contentEquals is case-sensitive, so a reply of "success" shows
                                // the message but stays on this screen.
                                if (responses.contentEquals("Success")) {

                                    Intent i = new Intent(cart.this, Dashboard.class);
                                    startActivity(i);

                                }
                            }
                        } catch (JSONException e) {
                            // A Multi object that lacks "response" or "Message" throws here, so a
                            // generic retry message is shown in place of the server's.
                            loader.cancel();
                            ShowSnackbar("Request failed. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // Shows the ANError's string form as it stands, not a fixed message.
                        ShowSnackbar(String.valueOf(error));

                    }
                });
    }

    /**
     * Posts user id and token to the CartDetail endpoint. It turns each item in Multi.data into a
     * map with productId, ProductName, productQuantity, orderDate, orderStatus and image1, then
     * binds the list to the recycler view.
     */
    private void getCartList() {

        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();

        try {
            child.put("userId", userId);
            child.put("tokenNumber", token);
            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                "/" + getString(R.string.folder) + "/" + getString(R.string.CartDetail))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (cart_list != null) {
                            // Cleared before parsing, so a repeated response replaces the earlier
                            // items rather than adding to them.
                            cart_list.clear();
                        }
                        try {

                            if (response.has("Multi")) {
                                JSONObject jsonobject = new JSONObject(response.toString());
                                JSONObject multi = jsonobject.getJSONObject("Multi");

                                String responses = multi.getString("response");
                                String Message = multi.getString("Message");

                                // Only "Success" and "Fail" are acted on. "Success" builds the
                                // list; "Fail" hides the order button and shows the server's
                                // message.
                                if(responses.equals("Success")) {
                                    JSONArray jsonarray = multi.getJSONArray("data");

                                    // Each item must carry all five fields and an imageArray. A
                                    // missing key throws JSONException, which ends the loop with no
                                    // adapter set; the handler below closes the loader and says so.
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject product = jsonarray.getJSONObject(i);
                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("productId",product.getString("productId"));
                                        map.put("ProductName",product.getString("ProductName"));
                                        map.put("productQuantity",product.getString("productQuantity"));
                                        map.put("orderDate",product.getString("orderDate"));
                                        map.put("orderStatus",product.getString("orderStatus"));

                                        JSONArray array=product.getJSONArray("imageArray");

                                        // Every image entry writes the same "image1" key, so the
                                        // map keeps the last one. With entries A then B, image1
                                        // ends as B; with an empty imageArray the map has no
                                        // image1 key.
                                        for (int j=0;j<array.length();j++) {
                                            JSONObject obj = array.getJSONObject(j);
                                            map.put("image1",obj.getString("image1"));
                                        }
                                        cart_list.add(map);
                                    }
                                    // A "Success" reply with an empty data array sets no new
                                    // adapter, so whatever adapter was set before stays on the
                                    // list.
                                    if(cart_list.size() > 0){
                                        cart_adapter adapter = new cart_adapter(getApplicationContext(), cart_list);
                                        rv.setAdapter(adapter);
                                        loader.cancel();
                                    }else{
                                        ShowSnackbar("No products found");
                                        loader.cancel();
                                    }

                                }else if(responses.equals("Fail")){
                                    try {
                                        // Hiding the order button on "Fail" stops order_now from
                                        // being started from this screen.
                                        order.setVisibility(View.GONE);
                                        ShowSnackbar(Message);
                                        loader.cancel();

                                    } catch (Exception e) {

                                     }
                                }
                            }
                        } catch (JSONException e) {
                            loader.cancel();
                            ShowSnackbar("Request failed. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        ShowSnackbar(String.valueOf(error));
                    }
                });
    }



    /**
     * Builds a long Snackbar on ll with empty text. It inflates snackbar_custom, puts the centred
     * white message in its tv view, and inserts that view at index 0 of the Snackbar's own layout
     * so it comes before the default text view.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(ll, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = view.findViewById(R.id.image);
        TextView title = view.findViewById(R.id.tv);
        title.setText(msg);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);
        layout.addView(view, 0);
        snackbar.show();
    }
}
