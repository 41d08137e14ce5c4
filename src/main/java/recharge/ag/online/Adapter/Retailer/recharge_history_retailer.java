/*
 * Shows a retailer's recharge history in a RecyclerView and lets the user open a detail dialog for
 * a row, share that row as plain text, or file a complaint about it. Each row is a map with keys
 * such as mobileNumber, status and addDate, and addDate holds epoch seconds that getDate and
 * getTime turn into date and time text. In "default" report mode, each row's operator logo URL is
 * read from the local operator table. In "utility" mode the logo and the complaint button are
 * hidden. add_complain posts a complaint to the server, and a successful reply updates the stored
 * balances and the dashboard balance. The dialogs, their views and several row fields are static,
 * so this state is shared across rows and adapter instances.
 */
package recharge.ag.online.Adapter.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import recharge.ag.online.Activity.LeftMenu.Retailer.RechargeReport;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class recharge_history_retailer extends RecyclerView.Adapter<recharge_history_retailer.MyViewHolder> {

    CustomLoader loader;
    Context context;
    DB db;
    /**
     * Static, so every adapter instance reads the list from the most recently constructed one;
     * getItemCount and each bind index into it.
     */
    public static ArrayList<HashMap<String,String>> history;
    /**
     * Emptied at the start of each getOperatorImage call.
     */
    public static ArrayList<HashMap<String,String>> operator_list=new ArrayList<>();
    private AlertDialog dialog;
    private ComplainDialog cdialog;
    String userId,token,auth_key;
    SharedPreferences preferences;
    String recharge_id;
    /**
     * get_complain holds the last submitted complaint text. opname through datetime hold the row
     * whose print button ran last, and the share button builds its text from them.
     */
    public static String get_complain,opname,opid,status,amount,mnumber,datetime;
    Dashboard dashboard;
    public recharge_history_retailer(Context context, ArrayList<HashMap<String, String>> list){
        this.context=context;
        // Assigning through this still writes the static field, so constructing a second adapter
        // replaces the list seen by the first.
        this.history=list;
        db=new DB(context);

    }

    @Override
    public recharge_history_retailer.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recharge_history_customlist, parent, false);
        // A new detail dialog and complaint dialog are built for each new view holder and replace
        // the previous ones here. Their constructors reassign static view fields, so
        // dialog.op_name and the others point at the views of the dialog built last, which is the
        // one stored here.
        dialog = new AlertDialog(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        cdialog = new ComplainDialog(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Credentials are re-read from preferences each time a holder is created; a missing key
        // gives null, which add_complain then sends as is.
        preferences=context.getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        loader = new CustomLoader(parent.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        userId=preferences.getString("userId", null);
        token=preferences.getString("tokenNumber", null);
        auth_key=preferences.getString("authoKey", null);

        return new recharge_history_retailer.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final recharge_history_retailer.MyViewHolder holder, final int position) {
        holder.number.setText(history.get(position).get("mobileNumber"));
        holder.operator.setText(history.get(position).get("operatorName"));
        holder.amount.setText("\u20B9"+history.get(position).get("rechargeAmount"));
        holder.operator_id.setText(history.get(position).get("operatorNumber"));
        // addDate is parsed as whole seconds since the epoch; the date and time go into separate
        // views.
        holder.time.setText(getTime(history.get(position).get("addDate")));
        holder.date.setText(getDate(history.get(position).get("addDate")));
        // request_for is static state on RechargeReport. Only "default" mode looks up and loads an
        // operator logo.
        if(RechargeReport.request_for.contentEquals("default"))
        {
            String url=getOperatorImage(history.get(position).get("operatorId").toString());
            // fit() scales the image to the view's size, and the light drawable shows until the
            // load finishes. Both callbacks are empty, so a failed load is ignored.
            Picasso.with(context).load(url).placeholder(R.drawable.light).fit().into(holder.opImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {

                }
            });
        }
        // Only Pending, Success and Failure are handled. Any other value leaves the recycled
        // holder's earlier text and color in place.
        if(history.get(position).get("status").contentEquals("Pending"))
        {
            holder.status.setText(history.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
        }
        else if(history.get(position).get("status").contentEquals("Success"))
        {
            holder.status.setText(history.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }
        else if(history.get(position).get("status").contentEquals("Failure"))
        {
            holder.status.setText("Failure");
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));

        }

        // Utility rows get no complaint button or logo.
        if(RechargeReport.request_for.contentEquals("utility")) {
            holder.complainButton.setVisibility(View.GONE);
            holder.opImageHolder.setVisibility(View.GONE);
        }

        holder.complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's buttons are static, so their listeners are replaced on every
                // complaint click. This lets the submit handler capture this row's position.
                cdialog.show();
                ComplainDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Hides the soft keyboard before dismissing, so it does not stay open over
                        // the list.
                        InputMethodManager inputManager = (InputMethodManager)
                                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        cdialog.dismiss();
                    }
                });
                ComplainDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        InputMethodManager inputManager = (InputMethodManager)
                                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        cdialog.dismiss();
                    }
                });


                ComplainDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The recharge id is read at submit time from the row captured when the
                        // dialog was opened.
                        final String rech_id=history.get(position).get("rechargeId");
                        get_complain=ComplainDialog.complain.getText().toString();
                        InputMethodManager inputManager = (InputMethodManager)
                                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // An empty field is rejected before any network check. Text made only of
                        // spaces passes, because it is not trimmed.
                        if (get_complain.length()==0) {
                            ShowSnackbar("Please enter complain.");

                        } else if (Utils.isNetworkConnectedAvail(context)) {
                            // The loader is shown here and cancelled in both add_complain
                            // callbacks.
                            loader.show();
                            add_complain(rech_id);

                        } else {
                            ShowSnackbar("No Internet Connection");
                        }
                    }
                });

            }
        });


        holder.print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These assignments run before the local status and amount strings are declared
                // further down, so they set the shared static fields that the share button reads.
                // After those declarations, the locals shadow the fields.
                opname=history.get(position).get("operatorName").toString();
                opid=history.get(position).get("operatorNumber").toString();
                status=history.get(position).get("status").toString();
                amount=history.get(position).get("rechargeAmount").toString();
                mnumber=history.get(position).get("mobileNumber").toString();
                // getDate's pattern ends in a space, so joining the two pieces gives text like
                // "02-01-1970 01:30 PM".
                datetime=getDate(history.get(position).get("addDate").toString())+getTime(history.get(position).get("addDate").toString());
                // Each line pairs a label and a value in two font colors, which Html.fromHtml
                // renders as styled text.
                String operator="<font color=#1b96bf>Operator - </font> <font color=#aca6a6>"+history.get(position).get("operatorName")+"</font>";
                dialog.op_name.setText(Html.fromHtml(operator));
                String operatorid="<font color=#1b96bf>Operator Id - </font> <font color=#aca6a6>"+history.get(position).get("operatorNumber")+"</font>";
                dialog.op_id.setText(Html.fromHtml(operatorid));
                String status="<font color=#1b96bf>Status - </font> <font color=#aca6a6>"+history.get(position).get("status")+"</font>";
                dialog.status.setText(Html.fromHtml(status));
                String amount="<font color=#1b96bf>Amount - </font> <font color=#aca6a6>\u20B9"+history.get(position).get("rechargeAmount")+"</font>";
                dialog.amount.setText(Html.fromHtml(amount));
                String mobileno="<font color=#1b96bf>Mobile number - </font> <font color=#aca6a6>"+history.get(position).get("mobileNumber")+"</font>";
                dialog.mobile.setText(Html.fromHtml(mobileno));
                String dateTime="<font color=#1b96bf>Date & Time - </font> <font color=#aca6a6>"+getDate(history.get(position).get("addDate"))+getTime(history.get(position).get("addDate"))+"</font>";
                dialog.dateTime.setText(Html.fromHtml(dateTime));


                dialog.show();
            }
        });

        // Rebound on every bind to the same dismiss action, so repeated binding has no extra
        // effect.
        dialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built from the static fields that the last print click set. The amount here
                // carries no rupee sign, unlike in the dialog.
                String shareText = " Operator Name - "+opname+"\nOperator Id - "+opid+"\nStatus - "+status+"\nRecharge Amount - "+amount+"\nMobile Number - "+mnumber+"\n Date - "+datetime;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when context is not an
                // Activity.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return history.size();
    }


    public static class AlertDialog extends Dialog {
        /**
         * Static views are reassigned each time a dialog is constructed, so they belong to the
         * newest instance.
         */
        public static TextView op_name, op_id, status, amount, dateTime,mobile;
        public static RelativeLayout close,share;
        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_recharge_detail);

            op_name = findViewById(R.id.operator);
            op_id = findViewById(R.id.operatorId);
            status = findViewById(R.id.status);
            amount = findViewById(R.id.amount);
            dateTime = findViewById(R.id.date_time);
            mobile = findViewById(R.id.mob_no);
            share = findViewById(R.id.share);
           

            close = findViewById(R.id.close);

        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView number,operator,status,amount,time,date,operator_id;
        ImageView opImage;
        RelativeLayout opImageHolder;
        TextView complainButton;
        RelativeLayout print;
        public  MyViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.number);
            print = view.findViewById(R.id.print);
            operator = view.findViewById(R.id.operator);
            operator_id = view.findViewById(R.id.oid);
            status = view.findViewById(R.id.status);
            amount = view.findViewById(R.id.amount);
            time = view.findViewById(R.id.time);
            date = view.findViewById(R.id.date);
            complainButton = view.findViewById(R.id.Btn);
            opImage = view.findViewById(R.id.imageView);
            opImageHolder = view.findViewById(R.id.imageView_rl);

        }
    }
    /**
     * Treats s as epoch seconds and multiplies by 1000 for milliseconds, in the default time zone.
     * For example, "86400" in a UTC zone gives "02-01-1970 " with a trailing space. The cast
     * requires s to be a String.
     */
    public String getDate(CharSequence s) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
    /**
     * Uses the same seconds input with a 12-hour pattern and an AM/PM marker. For example, "48600"
     * in a UTC zone gives "01:30 PM".
     */
    public String getTime(CharSequence s) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }

    /**
     * Returns the imgUrl column for the given operator id, or null when no row matches.
     */
    private String getOperatorImage(String id)
    {
        String str=null;
        operator_list.clear();

        // The id is concatenated unquoted into the WHERE clause, so a numeric id compares as a
        // number.
        String sql = " SELECT "+DB.Table.Name.imgUrl+" FROM " + "operator"
                + " WHERE " + DB.Table.Name.operatorId.toString() + " = "+id;

        Cursor cursor = db.findCursor(sql,null );

        // The first moveToNext moves onto the first row; on an empty result it returns false and
        // str stays null.
        if (cursor != null && cursor.moveToNext()) {

            // Reads a row and then advances, getCount times, keeping the last value read. With two
            // matching rows, the second row's URL is returned.
            for(int i=0;i<cursor.getCount();i++)
            {
                str=cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString()));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return str;
    }

    /**
     * Sends {"Multi":{userId, rechargeId, complain, tokenNumber}} using the credentials read in
     * onCreateViewHolder and the text saved in get_complain.
     */
    private void add_complain(String rid) {
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            multi.put("rechargeId", rid);
            multi.put("complain", get_complain);
            multi.put("tokenNumber", token);
            jsonObject.put("Multi",multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is built from string resources as http + server + "/" + folder + "/" +
        // AddComplains, and auth_key goes in an Authentication header.
        AndroidNetworking.post(context.getString(R.string.http)+context.getString(R.string.server)+"/"+context.getString(R.string.folder)+"/"+
                context.getString(R.string.AddComplains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without Multi only dismisses the loader, with no message.
                            if(response.has("Multi")) {

                                // Re-parses a copy of the reply before reading the Multi object.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String response_type=multi.getString("response");
                                if (response_type.equals("Success")) {
                                    String msg=multi.getString("Message");
                                    // commit() writes both balances synchronously before the
                                    // dashboard text is updated.
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance")).putString("utilityBalance",multi.getString("utilityBalance")).commit();
                                    // Shows the new balance with two decimals; "1234.5" becomes
                                    // "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));
                                    // A failure while showing the snackbar is swallowed so that
                                    // the dialog is still dismissed.
                                    try {
                                    ShowSnackbar(msg);
                                    }catch (Exception e)
                                    {

                                    }

                                    // The complaint dialog closes only on Success. On Fail, the
                                    // message is shown and the typed text stays for another try.
                                    cdialog.dismiss();

                                } else if (response_type.equals("Fail")) {
                                    String msg=multi.getString("Message");
                                    try {
                                    ShowSnackbar(msg);
                                    }catch (Exception e){}

                                }
                            }

                        } catch (JSONException e) {

                        }

                    }


                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();


                    }


                });
    }


    public static class ComplainDialog extends Dialog {

        /**
         * Static, so the listeners set in onBindViewHolder reach these views without a dialog
         * reference.
         */
        public static Button ok,cancel;
        public static RelativeLayout close;
        public static EditText complain;
        public static RelativeLayout rl;
        public ComplainDialog(Context context, int themeResId) {

            super(context, themeResId);
            setContentView(R.layout.dialog_complaint);

            ok = findViewById(R.id.submit);
            cancel = findViewById(R.id.cancel);
            complain = findViewById(R.id.complain);
            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close_btn);


        }
    }

    /**
     * Anchors on RechargeReport's static rl view and starts with empty text, so only the custom
     * view carries the message.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(RechargeReport.rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater mInflater = LayoutInflater.from(context);
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewMessage = snackView.findViewById(R.id.tv);
        textViewMessage.setText(msg);
        textViewMessage.setGravity(Gravity.CENTER);
        textViewMessage.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        // Inserting at index 0 puts the custom view ahead of the snackbar's own children.
        layout.addView(snackView, 0);
        snackbar.show();
    }

}
