/*
 * Shows received payment requests as list rows and lets the user act on pending ones. Each row
 * binds fields from a string map in a shared static list, and Pending rows show a transfer button
 * and a cancel button. Transfer opens the dashboard with the request's details. Cancel opens a
 * remarks dialog; its OK button checks the remark and connectivity, then submit posts a Cancel
 * status to the server and reports the answer in a snackbar. Credentials read from preferences at
 * construction go into each request, and a loader covers the wait until a response or an error
 * arrives.
 */
package recharge.ag.online.Adapter.Others;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Receivedpayment_request_other extends RecyclerView.Adapter<Receivedpayment_request_other.MyViewHolder>{

    Context context;
    /**
     * Static, so each new adapter replaces the list that every instance reads. Each row is a map
     * keyed by field names such as status, requestId and addDate.
     */
    public  static ArrayList<HashMap<String,String>> request;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * userId, token and auth_key are read from preferences once, at construction. get_req_id and
     * get_message are filled by the cancel and OK taps and read by submit, so a cancel tap has to
     * come before OK.
     */
    String userId,token,get_req_id,auth_key,recharge_id,get_message;
    /**
     * Set in onCreateViewHolder, so it holds the dialog built for the most recently created row
     * view.
     */
    private AlertDialog dialog;


    public Receivedpayment_request_other(Context context, ArrayList<HashMap<String, String>> request)
    {
        this.context=context;
        this.request=request;

        // Keys missing from the preferences leave the matching fields null.
        preferences=context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        loader=new CustomLoader(this.context, android.R.style.Theme_Translucent_NoTitleBar);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

    }


    @Override
    public  Receivedpayment_request_other.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.receivedpayment_request_custom,viewGroup,false);
        // Each new view holder builds a fresh dialog. Its constructor points the static
        // AlertDialog widgets at this dialog, and those are the widgets the listeners in
        // onBindViewHolder attach to.
        dialog=new AlertDialog(viewGroup.getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        return new Receivedpayment_request_other.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Receivedpayment_request_other.MyViewHolder holder, final int position) {
        holder.bankname.setText(request.get(position).get("bankName"));
        holder.name.setText(request.get(position).get("senderName"));
        holder.ref_no.setText(request.get(position).get("paymentId"));
        // addDate holds epoch seconds as text, which getDate turns into a day-month-year string.
        holder.date.setText(getDate(request.get(position).get("addDate")));
        holder.remark.setText(request.get(position).get("userRemark"));
        holder.amount.setText("₹ "+request.get(position).get("requestAmount"));

        // A missing status key makes this throw. A status other than the three below leaves the
        // status text, colour and buttons as the view last showed them.
        if (request.get(position).get("status").contentEquals("Pending"))
        {
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
            holder.transfer.setVisibility(View.VISIBLE);
            holder.cancel.setVisibility(View.VISIBLE);
        }
        else if (request.get(position).get("status").contentEquals("Success"))
        {
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
            // Buttons are hidden for settled requests; the Pending branch shows them again on a
            // recycled view.
            holder.transfer.setVisibility(View.GONE);
            holder.cancel.setVisibility(View.GONE);
        }
        else if (request.get(position).get("status").contentEquals("Cancel"))
        {
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
            holder.transfer.setVisibility(View.GONE);
            holder.cancel.setVisibility(View.GONE);
        }

        // position is captured as final, so the tap reads the request at the index it had when the
        // row was bound.
        holder.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String get_mobileNumber=request.get(position).get("mobileNumber");
                String get_userId=request.get(position).get("userId");
                String get_requestId=request.get(position).get("requestId");
                String get_requestAmount=request.get(position).get("requestAmount");

                // Static flag on Dashboard, set before the intent is sent.
                Dashboard.send_sidemenu="yes";
                Intent intent=new Intent(context,Dashboard.class);
                intent.putExtra("mob_no",get_mobileNumber);
                intent.putExtra("user_id",get_userId);
                intent.putExtra("req_id",get_requestId);
                intent.putExtra("amt",get_requestAmount);
                // Lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept in a field because the OK listener and submit read it later, after the
                // dialog is shown.
                get_req_id= String.valueOf(request.get(position).get("requestId"));
                dialog.show();

            }
        });

        // These dialog widgets are static and shared, so every bind replaces their listeners, and
        // the listeners from the last bound row are the ones that run.
        AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        AlertDialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The remark typed in the dialog. An empty string keeps the dialog open with a
                // prompt and does not call the server.
                get_message=AlertDialog.message.getText().toString();

                if (get_message.length()==0){
                    ShowSnackbar("Please enter your remarks",AlertDialog.rl);
                }else {

                    // The loader is shown before the connectivity check, so the offline branch has
                    // to hide it again.
                    loader.show();
                    Boolean isInternetPresent = Utils.isNetworkConnectedAvail(context);
                    if (isInternetPresent) {
                        // holder.rl anchors the result snackbar on the row, because a success
                        // closes the dialog.
                        submit(position,holder.rl);
                    }
                    else
                    {
                        loader.cancel();
                        ShowSnackbar("No Internet Connection.",AlertDialog.rl);
                    }

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return request.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView bankname,name,date,ref_no,amount,remark,status;
        Button transfer,cancel;
        RelativeLayout rl;
        public MyViewHolder(View itemView) {
            super(itemView);
            bankname=itemView.findViewById(R.id.bname);
            name=itemView.findViewById(R.id.name);
            date=itemView.findViewById(R.id.date);
            ref_no=itemView.findViewById(R.id.ref_no);
            amount=itemView.findViewById(R.id.amt);
            remark=itemView.findViewById(R.id.remark);
            status=itemView.findViewById(R.id.status);
            transfer=itemView.findViewById(R.id.transfer);
            cancel=itemView.findViewById(R.id.cancel);
            rl=itemView.findViewById(R.id.rl);
        }
    }

    /**
     * Reads s as seconds since the epoch, scales it to milliseconds and formats it in the device
     * time zone. For example, "86400" becomes 86400000 ms, one day after the epoch. A non-numeric
     * or null value throws.
     */
    public String getDate(CharSequence s)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();

    }

    /**
     * Remarks dialog whose widgets sit in static fields, so adapter code reaches them without a
     * dialog reference. Each construction overwrites those fields.
     */
    public static class AlertDialog extends Dialog{
        public static Button ok,cancel;
        public static EditText message;
        public static RelativeLayout close,rl;

        public AlertDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);

            setContentView(R.layout.dialog_rcv_payment);
            ok=findViewById(R.id.ok_btn);
            cancel=findViewById(R.id.cancel);
            message=findViewById(R.id.msg);
            rl=findViewById(R.id.rl);
            close=findViewById(R.id.close_btn);


        }
    }
    /**
     * Builds {"Multi": {userId, requestId, status "Cancel", message, tokenNumber}} from the
     * adapter's fields and posts it with the auth key in an Authentication header. The loader is
     * hidden on any response or error.
     */
    private void submit(final int position,final RelativeLayout rl) {

        JSONObject body = new JSONObject();

        JSONObject Multi = new JSONObject();
        try {

            Multi.put("userId", userId);
            Multi.put("requestId", get_req_id);
            Multi.put("status", "Cancel");
            Multi.put("message", get_message);
            Multi.put("tokenNumber", token);
            body.put("Multi", Multi);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever keys were
            // added.
            e.printStackTrace();
        }
        // The URL joins string resources in this order: scheme, server, folder and endpoint, with
        // a slash before the folder and before the endpoint.
        AndroidNetworking.post(context.getString(R.string.http)+context.getString(R.string.server)+"/"+context.getString(R.string.folder)+"/"+context.getString(R.string.UpdatePaymentRequestStatus))
                .addJSONObjectBody(body)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {

                            // A response without a Multi object does nothing beyond hiding the
                            // loader.
                            if(response.has("Multi"))
                            {
                                JSONObject result=new  JSONObject(response.toString()).getJSONObject("Multi");
                                String get_response=result.getString("response");

                                // Success closes the dialog and shows the server's Message. Fail
                                // shows the Message but leaves the dialog open for another try.
                                // Any other value does nothing, and the list is left unchanged
                                // either way.
                                if (get_response.equals("Success"))
                                {
                                    String Message=result.getString("Message");
                                    try {
                                        dialog.cancel();
                                        ShowSnackbar(Message,rl);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                                else if (get_response.equals("Fail")){
                                    String Message=result.getString("Message");
                                    try {
                                        ShowSnackbar(Message,rl);
                                    } catch (Exception e) {
                                    }
                                }

                            }

                        } catch (JSONException ex) {
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or server errors only hide the loader, and no message is shown.
                        loader.cancel();

                    }
                });
    }

    /**
     * Makes a snackbar with empty text on rl, then inserts a custom view holding the message at
     * index 0 of the snackbar's layout, so it comes before the built-in views.
     */
    private void ShowSnackbar(String msg,RelativeLayout rl) {
        Snackbar snackbar = Snackbar
                .make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater inflater = LayoutInflater.from(context);
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img=snackView.findViewById(R.id.image);
        TextView textViewTop =  snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);
        snackbar.show();
    }
}
