/*
 * Shows the cart's products with name, quantity, order date and a Picasso-loaded image, and
 * deletes a product through a POST to the ProductCartDelete endpoint. A tap on a row's delete
 * button sends the product id together with the cart activity's static userId, token and auth_key.
 * When the server answers Success, removeItem takes the row out of the static list and hides
 * cart.order once the list is empty. Messages appear in a snackbar anchored on cart.ll, so the
 * cart activity's static views must be set whenever a reply arrives.
 */
package recharge.ag.online.Adapter.Retailer;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.Retailer.cart;
import recharge.ag.online.R;

public class cart_adapter extends RecyclerView.Adapter<cart_adapter.MyViewHolder> {

    /**
     * Static and shared by all instances. Each map needs ProductName, productQuantity, orderDate,
     * image1 and productId.
     */
    public static ArrayList<HashMap<String,String>>plans;
    Context context;

    public cart_adapter(Context context, ArrayList<HashMap<String, String>> plans) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.name.setText(plans.get(position).get("ProductName"));
        holder.qty.setText("Quantity: "+plans.get(position).get("productQuantity"));
        // orderDate must be epoch seconds as text; a missing key makes toString throw
        // NullPointerException before getDate runs.
        holder.date.setText("Order Date: "+getDate(plans.get(position).get("orderDate").toString()));
        // A recycled holder may come from a deleted row, whose Delete was hidden.
        holder.delete.setVisibility(View.VISIBLE);
        holder.deleteLoader.setVisibility(View.GONE);

        // smallLoader is hidden only when the image loads; after a failed load it stays visible.
        Picasso.with(context)
                .load(plans.get(position).get("image1").toString())
                .into(holder.p_img, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        holder.smallLoader.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {}
                });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pid and position come from the bind that installed this listener. After a
                // removal, notifyItemRangeChanged rebinds the rows that follow, so their listeners
                // get the new positions.
                String pid=plans.get(position).get("productId");
                holder.deleteLoader.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.GONE);
                // The delete button is hidden during the request so it can't be sent twice; onError
                // or the next bind shows it again.
                delete(pid,holder.delete,holder.deleteLoader,position);
            }
        });
    }

    private void delete(String pid, final Button delete, final ProgressBar deleteLoader, final int position) {
        // The item itself is kept, since an earlier reply may move it before this one arrives.
        final HashMap<String, String> item = plans.get(position);
        final JSONObject jsonObj = new JSONObject();
        // The body is an outer Multi object holding userId, tokenNumber and productId, with the
        // first two read from the cart activity's static fields.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", cart.userId);
            jo.put("tokenNumber", cart.token);
            jo.put("productId",pid);
            jsonObj.put("Multi", jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins the same scheme, server and folder resources as the other endpoints, with
        // ProductCartDelete as the last part.
        String url=context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+ "/" + context.getString(R.string.ProductCartDelete);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Authentication", cart.auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject ResponseJson = new JSONObject(response.toString());
                            // A reply without a Multi object does nothing, so the loader and the
                            // hidden button stay as they are until the row is bound again.
                            if (ResponseJson.has("Multi")) {
                                JSONObject innerJson=ResponseJson.getJSONObject("Multi");
                                String result=innerJson.getString("response");
                                String msg=innerJson.getString("Message");
                                try {
                                    // The message is shown before the result is checked, so both
                                    // Success and Fail show the server's text.
                                    ShowSnackbar(msg);
                                    // The row is removed only when the server deleted the item,
                                    // at the place the item has now.
                                    if (result.equals("Success")) {
                                        // indexOf compares maps by their contents, so if two maps
                                        // hold identical entries, the first of them is the one
                                        // removed.
                                        removeItem(plans.indexOf(item));
                                    } else {
                                        deleteLoader.setVisibility(View.GONE);
                                        delete.setVisibility(View.VISIBLE);
                                    }
                                }catch (Exception e){
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error the button comes back with no message, and
                        // the list is left untouched.
                        deleteLoader.setVisibility(View.GONE);
                        delete.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void removeItem(int position) {
        // Removes the entry, reports the removed slot, then asks for a rebind of plans.size()
        // items from that index on. For example, removing index 1 of four items leaves three, and
        // the rebind starts at 1 with a count of 3.
        plans.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, plans.size());

        // The order button is hidden once the last item is gone.
        if(plans.size()==0){
            cart.order.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name,qty,date;
        ImageView p_img;
        Button delete;
        /**
         * smallLoader covers the image load and deleteLoader covers the delete request, so the two
         * can show independently.
         */
        ProgressBar smallLoader,deleteLoader;
        public MyViewHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            qty=itemView.findViewById(R.id.qty);
            date=itemView.findViewById(R.id.date);
            p_img=itemView.findViewById(R.id.p_img);
            delete=itemView.findViewById(R.id.del);
            smallLoader=itemView.findViewById(R.id.loaderSmall);
            deleteLoader=itemView.findViewById(R.id.loaderSmall2);
        }
    }
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Text of epoch seconds is multiplied by 1000 and formatted as day-month-year with a
        // trailing space; "0" gives 01-01-1970 in a UTC zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", calendar).toString();
    }

    private void ShowSnackbar(String s){
        // The snackbar is anchored to the cart activity's static ll view, not to the row, and that
        // view must be set when a reply arrives.
        Snackbar snackbar= Snackbar.make(cart.ll,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View customSnackView =layoutInflater.inflate(R.layout.snackbar_custom, null);

        ImageView img = customSnackView.findViewById(R.id.image);
        TextView tv=customSnackView.findViewById(R.id.tv);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        // The custom view is added as the snackbar layout's first child, carrying the message in
        // white, centered text.
        snackbarLayout.addView(customSnackView, 0);
        snackbar.show();
    }
}
