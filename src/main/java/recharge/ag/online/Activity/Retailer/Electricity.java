/*
 * Runs an electricity bill payment screen in two steps: a bill details request, then a payment.
 * The screen fills an operator picker from the local database's ELECTRICITY rows and reads the
 * user's id, token, auth key and outlet id from shared preferences. The bill details request fills
 * a detail dialog and records a reference id keyed to the operator and consumer number. The
 * payment request sends that reference id and then stores and shows the new balances. Both dialogs
 * keep their views in static fields, so they must be constructed before anything touches those
 * fields.
 */
package recharge.ag.online.Activity.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Retailer.electricity_operator_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class Electricity extends AppCompatActivity {
    /**
     * These dialogs, the operator list and the operator and amount views are static, so any class
     * can reach the one live instance of each. A newer screen replaces them.
     */
    public static AlertDialog dialog;
    public static DetailDialog detailDialog;
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    /**
     * This class reads get_operator_id, in the bill key and in both request bodies, but never
     * assigns it. get_plan_code is not used here.
     */
    public static String get_operator_id, get_plan_code;
    public static TextView operator;
    public static EditText amount;
    Dashboard dashboard;
    RelativeLayout back, sel_operator, bill;
    EditText mobile_no;
    Button submit;
    long mobno = 0;
    CustomLoader loader;
    String dev_id, getOp;
    /**
     * ref_id holds the reference id from the last successful bill details reply, and null after a
     * successful payment. ref_for records which operator and consumer number that id belongs to,
     * as "operatorId/consumerNumber".
     */
    String outletId, get_mobile_no, get_amount, ref_id, ref_for;
    /**
     * These are filled only by a successful bill details reply. cust_dueamt is copied into the
     * amount field when the user confirms the detail dialog.
     */
    String cust_name, cust_duedate, cust_dueamt;
    String requestFrom;
    LinearLayout rl;
    String userId;
    String token;
   String auth_key;
    DB db;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);

        // Both dialogs must be built here, before getOperator() and the listeners below, because
        // their constructors fill the static view fields (AlertDialog.rv, DetailDialog.ok and
        // others) that those steps use.
        dialog = new AlertDialog(Electricity.this, android.R.style.Theme_Translucent_NoTitleBar);
        detailDialog = new DetailDialog(Electricity.this, android.R.style.Theme_Translucent_NoTitleBar);

        back = findViewById(R.id.back);
        operator = findViewById(R.id.operator);
        sel_operator = findViewById(R.id.select_op);
        mobile_no = findViewById(R.id.mobile_no);
        amount = findViewById(R.id.amount);
        rl = findViewById(R.id.rl);
        submit = findViewById(R.id.submit);
        bill = findViewById(R.id.details);

        db = new DB(getApplicationContext());
        dev_id = Utils.getDeviceID(getApplicationContext());

        loader = new CustomLoader(Electricity.this, android.R.style.Theme_Translucent_NoTitleBar);

        // All four values default to null when the key is missing, and they are sent as they are
        // in the request bodies and the Authentication header.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context. MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey",null);
        outletId = preferences.getString("outletId",null);

        // Runs after the dialogs are built, because it sets the adapter on AlertDialog.rv.
        getOperator();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Keeps the keyboard hidden while the operator list dialog is open.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();

                // The close listener is attached again each time the picker opens. Each new
                // listener replaces the previous one, so only one is active.
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(Electricity.this);
                // The operator check reads the label on screen, not get_operator_id, so an empty
                // label counts as no operator chosen.
                get_mobile_no = mobile_no.getText().toString();

                getOp = operator.getText().toString();

                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                }
                else if(getOp.length() == 0){
                    ShowSnackbar("Please select operator.");
                }
                else {
                    Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if (isInternetPresent) {
                        // The loader stays up until getBill_details' callback cancels it.
                        loader.show();
                        getBill_details();
                    }
                    else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // Confirming the bill copies the due amount into the amount field. The user can still edit
        // it before paying.
        DetailDialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount.setText(cust_dueamt);
                detailDialog.dismiss();
            }
        });

        DetailDialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });

        DetailDialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(Electricity.this);

                // a payment needs the reference id that the bill details request returned for the
                // operator and consumer number now on screen; a paid bill's id is not used again
                if (ref_id != null && ref_for.equals(get_operator_id + "/" + mobile_no.getText())) {

                    // These fields are read again here because submit() builds its body from them,
                    // not from the views.
                    get_mobile_no = mobile_no.getText().toString();
                    get_amount = amount.getText().toString();
                    getOp = operator.getText().toString();

                    if (get_mobile_no.length() == 0) {
                        ShowSnackbar("Please enter your consumer number.");
                    }
                    else if(get_amount.length() == 0){
                        ShowSnackbar("Please enter some amount.");
                    }
                    else if(getOp.length() == 0){
                        ShowSnackbar("Please select operator.");
                    }
                    else {

                        Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getApplicationContext());
                        if (isInternetPresent) {
                            // submit() cancels the loader in both of its callbacks.
                            loader.show();
                            submit();
                        }
                        else{
                            ShowSnackbar("No Internet Connection.");
                        }
                    }
                }

                else{
                    ShowSnackbar("Please view bill details.");
                }
            }
        });
    }

    /**
     * Posts {"Multi": {userId, operator, mobileNumber, tokenNumber}} with the auth key in an
     * Authentication header. On a Success reply it stores the customer, due date, due amount and
     * reference id, then opens the detail dialog. Other replies show the server's message.
     */
    private void getBill_details() {

        JSONObject json = new JSONObject();

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("userId", userId);
            jsonObject.put("operator", get_operator_id);
            jsonObject.put("mobileNumber", get_mobile_no);
            jsonObject.put("tokenNumber",token);
            // The server expects every field inside a single "Multi" object, in this request and
            // in the payment request.
            json.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint URL is built from string resources as protocol + server + "/" + folder +
        // "/" + endpoint name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillDetails))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {

                            // A reply without a "Multi" object is ignored. Any status other than
                            // "Success" shows the server's message.
                            if(response.has("Multi")) {

                                // Re-parses the reply so the nested "Multi" object can be read. A
                                // missing key throws JSONException, which the catch below turns
                                // into a generic message.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject res = jsonObject.getJSONObject("Multi");

                                String status = res.getString("response");
                                String message = res.getString("Message");

                                if (status.equals("Success")) {

                                    cust_name = res.getString("Customername");
                                    cust_duedate = res.getString("Duedate");
                                    cust_dueamt = res.getString("Dueamount");
                                    ref_id = res.getString("Reference_id");
                                    // The key uses the values that were sent, not the current
                                    // field contents. For operator "12" and consumer "4455" it is
                                    // "12/4455". If the consumer number is then edited, the submit
                                    // check fails and asks the user to view the bill again.
                                    ref_for = get_operator_id + "/" + get_mobile_no;

                                    // Html.fromHtml renders the label and the value in two colours
                                    // within a single TextView line.
                                    String text = "<font color=#1b96bf>Customer Name -  </font> <font color=#aca6a6>" + cust_name + "</font>";
                                    DetailDialog.name.setText(Html.fromHtml(text));

                                    text = "<font color=#1b96bf>Due Date - </font> <font color=#aca6a6>" + cust_duedate + "</font>";
                                    DetailDialog.date.setText(Html.fromHtml(text));

                                    text = "<font color=#1b96bf>Amount -  </font> <font color=#aca6a6>" + cust_dueamt + "</font>";
                                    DetailDialog.amount.setText(Html.fromHtml(text));

                                    loader.cancel();
                                    detailDialog.show();
                                } else {

                                    try {
                                        loader.cancel();
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            ShowSnackbar("Request failed. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        ShowSnackbar("Request failed. Please try again.");
                    }
                });
    }

    /**
     * Posts the payment with the same body shape as getBill_details, adding amount, referenceId
     * and deviceId. On Success it clears ref_id, so the same bill cannot be submitted twice
     * without a new bill details request.
     */
    private void submit() {

        JSONObject json = new JSONObject();

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("userId", userId);
            jsonObject.put("operator", get_operator_id);
            jsonObject.put("mobileNumber", get_mobile_no);
            jsonObject.put("amount", get_amount);
            // referenceId comes from the last successful bill details reply. The submit click
            // checks that it is non-null and matches the current operator and number.
            jsonObject.put("referenceId", ref_id);
            jsonObject.put("deviceId",dev_id);
            jsonObject.put("tokenNumber",token);
            json.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillPayment))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        try {
                            if(response.has("Multi")) {

                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject res = jsonObject.getJSONObject("Multi");

                                String status = res.getString("response");
                                String message = res.getString("Message");


                                if (status.equals("Success")) {
                                    // Clearing ref_id first means any later submit on this screen
                                    // needs a fresh bill lookup.
                                    ref_id = null;

                                    // commit() writes the new balances synchronously, so other
                                    // screens that read these keys see them.
                                    preferences.edit()
                                            .putString("currentBalance", res.getString("currentBalance"))
                                            .putString("utilityBalance", res.getString("utilityBalance"))
                                            .commit();

                                    // The balances arrive as strings and are shown with two
                                    // decimals. For example, "1234.5" is shown as "1234.50".
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(res.getString("currentBalance"))));
                                    Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(res.getString("utilityBalance"))));

                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }

                                } else if (status.equals("Fail")) {

                                    // Only Fail shows its message. A reply with any status other
                                    // than Success or Fail shows nothing.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error here can come after the payment was processed, so the
                            // message tells the user to check the report before trying again.
                            ShowSnackbar("Request failed. Please check the report before trying again.");
                        }
                    }
                    @Override
                    public void onError(ANError error) {

                        loader.cancel();
                        ShowSnackbar("Request failed. Please check the report before trying again.");
                    }
                });
    }

    /**
     * Loads the ELECTRICITY operators from the local operator table into the shared operator_list
     * and puts them in the picker's RecyclerView. If no rows are found, it shows "Data not found."
     * instead.
     */
    private void getOperator() {

        // Clearing first stops operators from an earlier visit being listed twice, because the
        // list is static.
        operator_list.clear();

        String query = " SELECT * FROM operator";
        // The service name is a fixed literal, so no user input reaches this SQL.
        query = query + " WHERE " + DB.Table.Name.serviceName + " = " + "'ELECTRICITY'";
        Cursor cursor = db.findCursor(query, null);
        // The first moveToNext puts the cursor on row 0. Each loop pass reads the current row and
        // then advances. With 3 rows, the passes read rows 0, 1 and 2.
        if (cursor != null && cursor.moveToNext()) {

            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<>();
                // Each map holds exactly three keys: operatorId, operatorName and imgUrl.
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                cursor.moveToNext();



            }
        }
        cursor.close();

        if (operator_list.size() > 0) {

            electricity_operator_adapter adapter = new electricity_operator_adapter(getApplicationContext(), operator_list);
            AlertDialog.rv.setAdapter(adapter);
        }
        else {
            ShowSnackbar("Data not found.");
        }
    }

    /**
     * The operator picker dialog. Its constructor publishes the close button and the RecyclerView
     * as static fields, which the activity uses to attach listeners and the adapter.
     */
    public static class AlertDialog extends Dialog {

        public static RelativeLayout close;
        LinearLayoutManager linearLayoutManager;
        public static RecyclerView rv;

        public AlertDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_operator);

            close = findViewById(R.id.close_btn);
            rv = findViewById(R.id.rv);
            // A vertical LinearLayoutManager is set here, so getOperator only has to supply the
            // adapter.
            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * The bill detail dialog. Its constructor publishes the ok, cancel and close buttons and the
     * name, date and amount labels as static fields, which the activity fills and wires up.
     */
    public static class DetailDialog extends Dialog {

        public static Button ok, cancel;
        public static RelativeLayout close;
        public static TextView name, date, amount;

        public DetailDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_bill_detail);

            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);

            name = findViewById(R.id.name);
            date = findViewById(R.id.date);
            amount = findViewById(R.id.amount);

            close = findViewById(R.id.close_btn);
        }
    }

    /**
     * Shows msg in a long Snackbar anchored to the root layout. The message text sits in a custom
     * inflated view, not in the Snackbar's own text.
     */
    private void ShowSnackbar(String msg) {

        // The Snackbar is created with empty text because the custom view added below carries the
        // message.
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View customView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = customView.findViewById(R.id.image);
        TextView tv = customView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);


        snackbarView.setPadding(10, 0, 0, 0);
        // Adding the view at index 0 places it before the Snackbar's built-in children inside the
        // Snackbar layout.
        snackbarView.addView(customView, 0);

        snackbar.show();
    }
}
