/*
 * Shows one row per member map, with company name, mobile number, joining date and both balances,
 * and lets each row switch the member between Active and Cancel through a POST to the
 * UpdateMemberStatus endpoint. onBindViewHolder fills a row and wires three buttons. The status
 * button runs UpdateMemberStatus. The revert and transfer buttons open revert_balance or
 * send_balance in the Dashboard, passing the row's mobile number. The list is a static field, so
 * every instance reads whichever list the latest constructor stored, and a successful switch
 * writes the new status back into that list.
 */
package recharge.ag.online.Adapter.Others;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Fragment.others.revert_balance;
import recharge.ag.online.Fragment.others.send_balance;
import recharge.ag.online.R;
import recharge.ag.online.classes.Utils;

public class user_list extends RecyclerView.Adapter<user_list.MyViewHolder> {
    /**
     * Static, so the list passed to the latest constructor replaces the one every instance reads.
     * Each map needs companyName, mobileNumber, addDate, currentBalance, utilityBalance, status
     * and memberId.
     */
    public static ArrayList<HashMap<String,String>> member;
    Context context;

    /**
     * userId, token and auth_key are stored as given and sent unchanged with every status update.
     * The context must be a Dashboard, because the revert and transfer handlers cast it to one.
     */
    public user_list(Context context, ArrayList<HashMap<String, String>> member, String userId, String token, String auth_key) {
        this.context = context;
        this.member = member;
        this.userId = userId;
        this.token = token;
        this.auth_key = auth_key;
    }

    /**
     * mem_id and mem_status are shared across rows and set just before each request, which reads
     * them at once; the response handler keeps its own copies of them.
     */
    String userId,token,auth_key;
    String mem_id,mem_status;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params while RecyclerView does the attaching.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(member.get(position).get("companyName"));
        holder.phn_no.setText(member.get(position).get("mobileNumber"));
        // addDate holds epoch seconds as text, which getDate turns into a day-month-year string.
        holder.date.setText(getDate(member.get(position).get("addDate")));
        // Balances are shown exactly as received after the rupee sign (U+20B9), with no number
        // formatting; a missing key prints as null through string concatenation.
        holder.balance.setText("\u20B9 "+member.get(position).get("currentBalance"));
        holder.u_bal.setText("\u20B9 "+member.get(position).get("utilityBalance"));

        // Only Active, Cancel and Delete are handled; a recycled holder keeps its earlier text and
        // visibility for any other value.
        if(member.get(position).get("status").contentEquals("Active")){
            holder.update.setText("Active");
            holder.update.setBackgroundResource(R.drawable.rounded_button_active);
            holder.update.setVisibility(View.VISIBLE);
        }else if(member.get(position).get("status").contentEquals("Cancel")){
            holder.update.setText("Cancel");
            holder.update.setBackgroundResource(R.drawable.rounded_button_cancel);
            holder.update.setVisibility(View.VISIBLE);
        }else if(member.get(position).get("status").contentEquals("Delete")){
            holder.update.setVisibility(View.GONE);
        }

        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden before the request so it can't be tapped twice while the
                // loader shows; onResponse, onError or a missing connection shows it again.
                holder.update.setVisibility(View.GONE);
                holder.loader.setVisibility(View.VISIBLE);
                // position is the index captured when this row was bound, so the listener reads
                // the member at that index of the shared list.
                mem_id=member.get(position).get("memberId");

                // The button shows the current status and the request asks for the opposite: a
                // button reading Active sends Cancel, and one reading Cancel sends Active.
                if(holder.update.getText().toString().contentEquals("Active")){
                    mem_status="Cancel";
                }else if(holder.update.getText().toString().contentEquals("Cancel")){
                    mem_status="Active";
                }
                // The request goes out only when Utils reports a connection; otherwise the row is
                // restored at once and a snackbar explains why.
                if(Utils.isNetworkConnectedAvail(context)){
                    UpdateMemberStatus(holder.loader,holder.update,holder.status,holder.rl);
                }else{
                    holder.loader.setVisibility(View.GONE);
                    holder.update.setVisibility(View.VISIBLE);
                    ShowSnackbar("No Internet Connection.",holder.rl);
                }
            }
        });

        holder.revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a fresh fragment whose only argument is the row's mobile number
                // under the key mob_no. The Dashboard cast throws ClassCastException if the
                // adapter was built with any other context.
                String mob_no=member.get(position).get("mobileNumber");

                Bundle b = new Bundle();
                b.putString("mob_no", mob_no);
                Fragment  fragment = new revert_balance();
                fragment.setArguments(b);
                ((Dashboard) context).load_fragment(fragment);
            }
        });

        holder.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same way as revert but opens send_balance; both read the number from
                // the shared list at tap time.
                String mob_no=member.get(position).get("mobileNumber");
                Bundle b = new Bundle();
                b.putString("mob_no", mob_no);
                Fragment  fragment = new send_balance();
                fragment.setArguments(b);
                ((Dashboard) context).load_fragment(fragment);
            }
        });
    }

    /**
     * Posts {"Multi":{userId,memberId,status,tokenNumber}} with the auth key in the Authentication
     * header, then flips the button to match the status sent on Success.
     */
    private void UpdateMemberStatus(final GifImageView loader, final Button update, final TextView status, final RelativeLayout rl) {
        // Kept for the reply, since a tap on another row changes mem_id and mem_status before it
        // arrives.
        final String new_id=mem_id, new_status=mem_status;
        // The body is an outer object whose single Multi key holds the four fields. A
        // JSONException here is only printed, and the request is still sent with whatever was
        // added.
        final JSONObject jsonObj = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userId);
            jo.put("memberId", mem_id);
            jo.put("status", mem_status);
            jo.put("tokenNumber", token);
            jsonObj.put("Multi", jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources: the scheme part, the server, the folder and the
        // endpoint name, with a slash before each of the last two.
        String url=context.getString(R.string.http) + context.getString(R.string.server) +"/"+context.getString(R.string.folder)+ "/" + context.getString(R.string.UpdateMemberStatus);
        // The tag test and the medium priority are fixed, and the cart delete request uses the
        // same tag.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Loader and button are restored before parsing, so a reply that fails to
                        // parse still leaves the row usable.
                        loader.setVisibility(View.GONE);
                        update.setVisibility(View.VISIBLE);

                        try {
                            JSONObject ResponseJson = new JSONObject(response.toString());
                            JSONObject innerJson=ResponseJson.getJSONObject("Multi");
                            // getString throws JSONException if Multi, response or Message is
                            // missing. The outer catch then ends the handler silently, with the
                            // button already back.
                            String result=innerJson.getString("response");
                            String msg=innerJson.getString("Message");

                            // Only Success and Fail show a snackbar; any other response value
                            // changes nothing on screen.
                            if(result.equals("Success")){
                                try {
                                    ShowSnackbar(msg,rl);
                                }catch (Exception e){

                                }

                                // The button and the member's row in the list follow the value
                                // sent, not anything the server returned.
                                for (HashMap<String,String> m : member) if (new_id.equals(m.get("memberId"))) m.put("status", new_status);
                                if(new_status.contentEquals("Cancel")){
                                    update.setText("Cancel");
                                    update.setBackgroundResource(R.drawable.rounded_button_cancel);
                                }else if(new_status.contentEquals("Active")){
                                    update.setText("Active");
                                    update.setBackgroundResource(R.drawable.rounded_button_active);
                                }
                            }else if (result.equals("Fail")) {
                                try {
                                    ShowSnackbar(msg,rl);
                                }catch (Exception e){

                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.setVisibility(View.GONE);
                        update.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Counts the static list, so it follows whichever list the latest constructor stored.
        return member.size();
    }

    /**
     * Looks up each child view once per inflated row, so every later bind reuses these references
     * instead of searching the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name,status,phn_no,date,balance,u_bal;
        Button update,revert,transfer;
        GifImageView loader;
        RelativeLayout rl;
        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            status = view.findViewById(R.id.status);
            phn_no = view.findViewById(R.id.phone);
            date = view.findViewById(R.id.date);
            balance = view.findViewById(R.id.blnc);
            update = view.findViewById(R.id.bttn);
            loader = view.findViewById(R.id.loaderSmall);
            rl = view.findViewById(R.id.rl);
            revert = view.findViewById(R.id.revert);
            transfer = view.findViewById(R.id.transfer);
            u_bal = view.findViewById(R.id.ublnc);

        }
    }
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // s must be a String holding epoch seconds, which is multiplied by 1000 to get
        // milliseconds. For example, "86400" becomes 86400000 ms, shown as 02-01-1970 in a UTC
        // time zone. A non-numeric value throws NumberFormatException. The pattern ends in a
        // space, and the result keeps it.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", calendar).toString();
    }

    private void ShowSnackbar(String s, RelativeLayout rl){
        // The snackbar is created with empty text, and a custom view is added to its layout as the
        // first child. The message goes into that view's tv, centered and white.
        Snackbar snackbar= Snackbar.make(rl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View customSnackView =layoutInflater.inflate(R.layout.snackbar_custom, null);

        ImageView img = customSnackView.findViewById(R.id.image);
        TextView tv=customSnackView.findViewById(R.id.tv);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        // Setting the padding adds 10 pixels on the left and none on the other sides.
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(customSnackView, 0);
        snackbar.show();
    }

}
