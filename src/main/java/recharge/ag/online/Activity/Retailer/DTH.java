/*
 * Android screen for recharging a DTH (satellite TV) account: it fills an operator picker from the
 * local database, checks the customer id, amount and chosen operator, can fetch the customer's
 * account details, and posts the recharge request. Each request is wrapped as {"Multi": {...}}
 * with values read from SharedPreferences at startup and sent to a URL built from string
 * resources. On a successful recharge the returned balances are saved to preferences and written
 * into the Dashboard's balance views before the screen closes. get_operator_id and get_plan_code
 * are only read here; their values come in through the public static fields. The dialogs must
 * exist before getOperator() runs, because it sets the adapter on the operator dialog's list.
 */
package recharge.ag.online.Activity.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import recharge.ag.online.Adapter.Retailer.dth_operator_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

/**
 * Holds the entered values in fields set by the click handlers, so customer_info() and submit()
 * read whatever was captured on the last details or submit click.
 */
public class DTH extends AppCompatActivity {

    RelativeLayout back;
    /**
     * The displayed operator name; an empty text is treated as "no operator selected" by every
     * button handler.
     */
    public static TextView operator;
    EditText mobile_no;
    public static EditText amount;
    /**
     * Sent as the "operator" value in both the details and recharge requests; no code in this
     * class assigns it.
     */
    public static String get_operator_id;
    String get_mobile_no,get_amount,getOp,token,auth_key,userId,dev_id;
    Button submit;
    RelativeLayout rl,sel_operator,browse,details;
    CustomLoader loader;

    SharedPreferences preferences;

    /**
     * Shared list of operator rows, each with operatorId, operatorName, imgUrl and instantPayCode
     * keys; getOperator() clears and refills it every time the screen is created.
     */
    public static ArrayList<HashMap<String, String>> operator_list=new ArrayList();

    long mobno = 0;
    /**
     * Passed unchanged to Browse_plan as the "PlanCode" extra.
     */
    public static String get_plan_code;

    DB db;

    Dashboard dashboard;

    /**
     * Operator picker; static so its views and state are reachable without this activity instance.
     */
    public static AlertDialog dialog;
    private DetailDialog detailDialog;
    public static ConfirmDialog confirmDialog;
    String requestFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);

        // Created before getOperator() is called, since getOperator() writes the adapter into
        // dialog.rv.
        dialog=new AlertDialog(DTH.this, android.R.style.Theme_Translucent_NoTitleBar);
        detailDialog=new DetailDialog(DTH.this,android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog=new ConfirmDialog(DTH.this,android.R.style.Theme_Translucent_NoTitleBar);

        back=findViewById(R.id.back);
        operator=findViewById(R.id.operator);
        sel_operator=findViewById(R.id.select_op);
        browse=findViewById(R.id.browse);
        details=findViewById(R.id.details);
        mobile_no=findViewById(R.id.mobile_no);
        amount=findViewById(R.id.amount);
        rl=findViewById(R.id.rl);
        submit=findViewById(R.id.submit);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DTH.this,Dashboard.class);
                // NEW_TASK with CLEAR_TASK starts Dashboard with the task emptied, so pressing
                // back from Dashboard does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the keyboard hidden when the picker opens, so it does not cover the
                // operator list.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();

                // The close listener is attached again each time the picker opens; each call
                // replaces the previous listener.
                dialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        db = new DB(getApplicationContext());
        dev_id = Utils.getDeviceID(getApplicationContext());
        loader = new CustomLoader(DTH.this, android.R.style.Theme_Translucent_NoTitleBar);
        // Preferences named "Mypreference"; any missing key yields null, which is then sent as-is
        // in the request bodies.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        // Runs synchronously on the UI thread against the local database.
        getOperator();

        // Setting the same kind of listener again replaces the one registered above, so this is
        // the handler that runs.
        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();

                dialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        details.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                get_mobile_no = mobile_no.getText().toString();
                getOp = operator.getText().toString();
                // The keyboard is hidden before validation so the snackbar is not hidden behind
                // it.
                Utils.hideSoftKeyboard(DTH.this);

                // Checks run in order and stop at the first failure; the id must be 6 to 16
                // characters inclusive, so "12345" (5) is rejected and "1234567890" (10) passes on
                // to the operator check.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (get_mobile_no.length()<6 || get_mobile_no.length()>16){
                    ShowSnackbar("Please enter a valid customer Id.");
                }else if (getOp.length() ==0){
                    ShowSnackbar("Please select operator.");
                    }else if (Utils.isNetworkConnectedAvail(getApplicationContext())){
                        // The loader stays up until customer_info()'s callback cancels it on
                        // response or on error.
                        loader.show();
                        customer_info();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }

            }
        });

        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(DTH.this);
                getOp = operator.getText().toString();
                if (getOp.length()==0){
                    ShowSnackbar("Please select operator.");
                }else{
                    // Plan browsing needs only an operator; the customer id is not checked here.
                    Intent i=new Intent(DTH.this,Browse_plan.class);
                    i.putExtra("PlanCode",get_plan_code);
                    i.putExtra("searchbar", "dth");
                    startActivity(i);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These values are captured on the submit click, so submit() sends them as they
                // were then, even if the confirm dialog is answered later.
                get_mobile_no = mobile_no.getText().toString();
                get_amount = amount.getText().toString();
                getOp = operator.getText().toString();
                Utils.hideSoftKeyboard(DTH.this);
                // Only presence is checked here: unlike the details button, the id length is not
                // checked and the amount is not parsed, so any non-empty text is sent as the
                // amount.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your customer Id.");
                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (getOp.length()==0){
                    ShowSnackbar("Please select operator.");
            } else if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                    // The recharge is not sent until the user presses OK; cancel and close only
                    // dismiss the dialog.
                    confirmDialog.show();

                    // Listeners are attached again on every submit click; each call replaces the
                    // previous one, so one OK press triggers one submit().
                    confirmDialog.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                            loader.show();
                             submit();
                        }
                    });

                    confirmDialog.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });

                    confirmDialog.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });

                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
    }

    /**
     * Sends userId, operator id, entered number and token to the customer-info endpoint and shows
     * the returned account details in detailDialog.
     */
    private void customer_info() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();
        try {

            multi.put("userId", userId);

            // user selected operator id
            multi.put("operator", get_operator_id);

            // user entered number
            multi.put("mobileNumber", get_mobile_no);

            // token number
            multi.put("tokenNumber", token);

            jsonObject.put("Multi", multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // URL is http + server + "/" + folder + "/" + endpoint name, all from string resources;
        // the auth key travels in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.DthCusomerInfo))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first so the loader closes whatever the response contains.
                        loader.cancel();
                        try {
                            // Responses without "Multi" are ignored and give no message.
                            // "response" and "Message" are required, so if either is missing the
                            // JSONException handler below tells the user the request failed.
                            if (response.has("Multi") == true) {
                                // Parses a copy of the response; values are read from the copy,
                                // not from the original object.
                                JSONObject res = new JSONObject(response.toString());
                                JSONObject multi_Obj = res.getJSONObject("Multi");
                                // Only "Success" and "Fail" are handled; any other status closes
                                // the loader without showing a message.
                                String status = multi_Obj.getString("response");
                                String message = multi_Obj.getString("Message");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = multi_Obj.getJSONArray("records");

                                    // Each record re-shows the same detailDialog and overwrites its
                                    // fields, so with several records the last one is what stays
                                    // on screen. An empty array shows nothing.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);
                                        String MonthlyRecharge = object.getString("MonthlyRecharge");
                                        String Balance = object.getString("Balance");
                                        String customerName = object.getString("customerName");
                                        String Status = object.getString("status");
                                        String NextRechargeDate = object.getString("NextRechargeDate");
                                        String planname = object.getString("planname");

                                        loader.cancel();

                                        detailDialog.show();

                                        // Values are put into HTML as-is, so markup in a returned
                                        // value is rendered by Html.fromHtml rather than shown as
                                        // text.
                                        String nameHtml="<font color=#1b96bf>Name - </font> <font color=#aca6a6>"+customerName+"</font>";
                                        detailDialog.name.setText(Html.fromHtml(nameHtml));

                                        String balanceHtml="<font color=#1b96bf>Balance -</font> <font color=#aca6a6>"+Balance+"</font>";
                                        detailDialog.balance.setText(Html.fromHtml(balanceHtml));

                                        String rechargeHtml="<font color=#1b96bf>Monthly Recharge - </font> <font color=#aca6a6>"+MonthlyRecharge+"</font>";
                                        detailDialog.recharge.setText(Html.fromHtml(rechargeHtml));

                                        String statusHtml="<font color=#1b96bf>Monthly Status -  </font> <font color=#aca6a6>"+Status+"</font>";
                                        detailDialog.status.setText(Html.fromHtml(statusHtml));

                                        String dateHtml="<font color=#1b96bf>Recharge Date - </font> <font color=#aca6a6>"+NextRechargeDate+"</font>";
                                        detailDialog.date.setText(Html.fromHtml(dateHtml));

                                        String planHtml="<font color=#1b96bf>Plan -  </font> <font color=#aca6a6>"+planname+"</font>";
                                        detailDialog.plan.setText(Html.fromHtml(planHtml));

                                        detailDialog.close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                detailDialog.dismiss();
                                            }
                                        });
                                    }
                                } else if (status.equals("Fail")) {
                                    ShowSnackbar(message);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Sends the recharge with amount and device id added to the customer-info fields; on "Success"
     * it updates stored and displayed balances and closes this screen.
     */
    private void submit() {
        JSONObject jsonObject = new JSONObject();
        JSONObject multi = new JSONObject();
        try {

            multi.put("userId", userId);

            // user selected operator id
            multi.put("operator", get_operator_id);

            // user entered number
            multi.put("mobileNumber", get_mobile_no);

            // user amount
            multi.put("amount", get_amount);

            //device id
            multi.put("deviceId", dev_id);

            // token number
            multi.put("tokenNumber", token);

            jsonObject.put("Multi", multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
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
                            if (response.has("Multi") == true) {
                                JSONObject res = new JSONObject(response.toString());
                                JSONObject multi_Obj = res.getJSONObject("Multi");
                                String status = multi_Obj.getString("response");
                                String message = multi_Obj.getString("Message");
                                if (status.equals("Success")) {
                                    // commit() writes synchronously, so the new balances are saved
                                    // before the Dashboard views are updated and the activity
                                    // finishes.
                                    preferences.edit()
                                            .putString("currentBalance", multi_Obj.getString("currentBalance"))
                                            .putString("utilityBalance", multi_Obj.getString("utilityBalance"))
                                            .commit();

                                    // Balances arrive as strings and are shown with two decimals,
                                    // e.g. "150.5" becomes "150.50"; Dashboard.bal_tv and
                                    // Dashboard.u_bal are static views on the Dashboard screen.
                                    Dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(multi_Obj.getString("currentBalance"))));
                                    Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(multi_Obj.getString("utilityBalance"))));

                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception s) {

                                    }
                                    // The screen closes right after the success snackbar is shown,
                                    // so the message is shown only briefly.
                                    finish();
                                } else if (status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception s) {

                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // The wording tells the user to check the report first, because the
                            // recharge may have gone through even though the reply could not be
                            // read.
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
     * Loads every operator row whose serviceName column equals 'DTH' and hands them to the picker
     * dialog's list.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'DTH'";
        Cursor c = db.findCursor(query, null);
        // moveToNext() places the cursor on the first row, then the loop reads getCount() rows,
        // advancing after each; with 3 rows it reads rows 0, 1 and 2.
        if (c != null && c.moveToNext()) {
            for (int j = 0; j < c.getCount(); j++) {
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("operatorId", c.getString(c.getColumnIndex(DB.Table.Name.operatorId.toString())));
                hashMap.put("operatorName", c.getString(c.getColumnIndex(DB.Table.Name.operatorName.toString())));
                hashMap.put("imgUrl", c.getString(c.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                hashMap.put("instantPayCode", c.getString(c.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(hashMap);
                c.moveToNext();
            }
        }
        c.close();
        // With no DTH rows the picker gets no adapter, so it opens with an empty list and the user
        // sees "Data not found." once.
        if (operator_list.size() > 0) {
            dth_operator_adapter adapter = new dth_operator_adapter(getApplicationContext(), operator_list);
            dialog.rv.setAdapter(adapter);
        } else {

            ShowSnackbar("Data not found.");

        }
    }

    /**
     * Shows a long snackbar whose text comes from a custom layout instead of the default message.
     */
    private void ShowSnackbar(String title) {

        // The snackbar is anchored to rl and given empty text, since the message is shown by the
        // inflated view instead.
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout LayoutSnack = (Snackbar.SnackbarLayout) snackbar.getView();
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView iv = v.findViewById(R.id.image);
        TextView tv = v.findViewById(R.id.tv);
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        LayoutSnack.setPadding(10, 0, 0, 0);
        // Inserted at index 0 so the custom view comes before the snackbar's own child views; the
        // 10 px left padding offsets it from the edge.
        LayoutSnack.addView(v, 0);
        snackbar.show();

    }

    /**
     * Full-screen operator picker using dialog_operator, with its list laid out vertically.
     */
    public static class AlertDialog extends Dialog {
        LinearLayoutManager linearLayoutManager;
        /**
         * Static, so close and rv hold the views of the most recently built instance.
         */
        public static RelativeLayout close;
        public static RecyclerView rv;

        public AlertDialog(@NonNull Context context,int style) {
            super(context,style);

            setContentView(R.layout.dialog_operator);

            close=findViewById(R.id.close_btn);
            rv=findViewById(R.id.rv);

            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);

        }
    }

    /**
     * Shows the customer account fields returned by customer_info(); its text views are static and
     * rewritten for every record shown.
     */
    public static class DetailDialog extends Dialog{

        public static RelativeLayout  close;
        public static TextView name,balance,recharge,date,status,plan;

        public DetailDialog(@NonNull Context context,int style) {
            super(context,style);

            setContentView(R.layout.dialog_dth_detail);

            name=findViewById(R.id.name);
            date=findViewById(R.id.date);
            balance=findViewById(R.id.balance);
            recharge=findViewById(R.id.monthly_rec);
            status=findViewById(R.id.status);
            plan=findViewById(R.id.plan);
            close=findViewById(R.id.close_btn);

        }
    }

    /**
     * Recharge confirmation dialog; DTH attaches the OK, cancel and close listeners each time it
     * is shown.
     */
    public static class ConfirmDialog extends Dialog{

        /**
         * Static, so these buttons belong to the most recently built instance.
         */
        public static Button ok,cancel;
        public static RelativeLayout rl,close;

        public ConfirmDialog(@NonNull Context context,int style) {
            super(context,style);

            setContentView(R.layout.dialog_recharge);

            ok=findViewById(R.id.ok_btn);
            cancel=findViewById(R.id.cancel);
            rl=findViewById(R.id.rl);
            close=findViewById(R.id.close_btn);

        }
    }



}
