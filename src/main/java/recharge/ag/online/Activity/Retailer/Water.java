/*
 * Pays a water bill from the retailer account. onCreate loads the WATER operators from the local
 * database into a static list that the operator-picker dialog displays. The submit button checks
 * the consumer number, amount and chosen operator, then asks for confirmation before posting the
 * recharge. A successful reply saves and displays the new balances and closes the screen. The
 * picker and confirm dialogs are nested classes whose views, like several of Water's own fields,
 * are public static, so other classes can reach them directly.
 */
package recharge.ag.online.Activity.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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
import recharge.ag.online.Adapter.Retailer.water_operator_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class Water extends AppCompatActivity {

    RelativeLayout back, sel_operator;
    /**
     * Static, so each new Water screen replaces the dialogs built by the previous one.
     */
    public static AlertDialog dialog;
    public static ConfirmDialog confirmDialog;

    Button browse, offer, submit;
    public static TextView operator;
    LinearLayout rl;
    EditText mobile_no;
    public static EditText amount;

    SharedPreferences preferences;
    Dashboard dashboard;
    String userId, token, auth_key, get_mobile_no, get_amount, getOp, requestFrom;
    /**
     * get_operator_id is never assigned in this class. submit() sends whatever value it holds at
     * that moment, and a null value leaves the "operator" key out of the body.
     */
    public static String get_operator_id, get_plan_code;
    /**
     * A shared static list. getOperator clears it before refilling, so reopening the screen does
     * not duplicate operators.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();

    long mobno = 0;
    DB db;
    CustomLoader loader;

    String dev_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);

        // The dialogs must be created before getOperator runs, because getOperator attaches its
        // adapter to the picker's RecyclerView.
        dialog = new AlertDialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog = new ConfirmDialog(this,android.R.style.Theme_Translucent_NoTitleBar);

        back = findViewById(R.id.back);
        operator = findViewById(R.id.operator);
        sel_operator = findViewById(R.id.select_op);
        browse = findViewById(R.id.browse);
        offer = findViewById(R.id.offer);
        mobile_no = findViewById(R.id.mobile_no);
        amount = findViewById(R.id.amount);
        rl = findViewById(R.id.rl);

        submit = findViewById(R.id.submit);

        db = new DB(getApplicationContext());

        dev_id = Utils.getDeviceID(getApplicationContext());

        loader = new CustomLoader(Water.this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key  = preferences.getString("authoKey", null);

        getOperator();


        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Keeps the keyboard hidden while the picker is open. The close handler is set again
              // on every open, replacing the previous one.
              dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
              dialog.show();
              dialog.close.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialog.dismiss();
                  }
              });
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Water.this, Dashboard.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
                // included, and starts the Dashboard as the root of a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_mobile_no = mobile_no.getText().toString();
                get_amount = amount.getText().toString();
                getOp = operator.getText().toString();

                Utils.hideSoftKeyboard(Water.this);

                // Checks run in order and the first failure is reported. For example, "12345"
                // fails the length check. The length test is only a lower bound, so a 12-digit
                // number passes.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (get_mobile_no.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (getOp.length() == 0) {
                    ShowSnackbar("Please select operator.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {

                        // The confirm buttons are bound again on each valid submit. Each
                        // setOnClickListener call replaces the earlier handler, so OK sends the
                        // values read during this tap.
                        confirmDialog.show();

                        confirmDialog.ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                loader.show();
                                submit();
                            }
                        });

                        confirmDialog.cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });

                        confirmDialog.close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }

    /**
     * Posts {"Multi": {userId, operator, mobileNumber, amount, deviceId, tokenNumber}} to the
     * OperatorRecharge path. The amount is sent as the raw text typed by the user.
     */
    private void submit() {
        JSONObject mainObj = new JSONObject();
        JSONObject multiObj = new JSONObject();
        try {
            multiObj.put("userId", userId);
            multiObj.put("operator", get_operator_id);
            multiObj.put("mobileNumber", get_mobile_no);
            multiObj.put("amount", get_amount);
            multiObj.put("deviceId", dev_id);
            multiObj.put("tokenNumber", token);
            mainObj.put("Multi", multiObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject reply = new JSONObject(response.toString());
                                JSONObject jresponse = reply.getJSONObject("Multi");

                                String status = jresponse.getString("response");
                                String msg = jresponse.getString("Message");

                                if (status.equals("Success")) {

                                    // Both balances are saved, then shown on the Dashboard's
                                    // static text views with two decimals; for example, "1234.5"
                                    // is shown as "1234.50".
                                    String bal = jresponse.getString("currentBalance");
                                    String u_bal = jresponse.getString("utilityBalance");
                                    preferences.edit()
                                            .putString("currentBalance", bal)
                                            .putString("utilityBalance", u_bal)
                                            .commit();

                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(bal)));
                                    Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(u_bal)));

                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) { }
                                        ShowSnackbar(msg);
                                        // Closes the screen only on Success. On Fail the form
                                        // stays open with its values so the user can change them
                                        // and send again.
                                        Water.this.finish();
                                } else if (status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) { }
                                }
                            }
                        } catch (JSONException e) {
                            // A reply missing any expected key, such as currentBalance, ends here
                            // and shows the same message as a network error.
                            ShowSnackbar("Request failed. Please check the report before trying again.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        ShowSnackbar("Request failed. Please check the report before trying again.");
                    }
                });
    }

    /**
     * Fills operator_list from the local table. The first moveToNext moves to row 0, and each loop
     * pass reads one row and then advances. With 3 rows, the loop reads rows 0, 1 and 2 and leaves
     * the cursor past the end.
     */
    private void getOperator() {
        operator_list.clear();
        // Selects only rows whose serviceName column equals 'WATER'.
        String qry = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'WATER'";
        Cursor res = db.findCursor(qry, null);
        if (res != null && res.moveToNext()) {
            for (int i = 0; i < res.getCount(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("operatorId", res.getString(res.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", res.getString(res.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", res.getString(res.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                res.moveToNext();
            }
        }
        res.close();

        // With no rows, no adapter is attached, so the picker list stays empty and the user sees
        // "Data not found."
        if (operator_list.size() > 0) {
            water_operator_adapter adapter = new water_operator_adapter(getApplicationContext(), operator_list);
            dialog.rv.setAdapter(adapter);
        } else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception ex) { }
        }
    }

    /**
     * Same snackbar construction as the other screens, anchored to this screen's LinearLayout rl.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View view = layoutInflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageview = view.findViewById(R.id.image);
        TextView mTextView = view.findViewById(R.id.tv);
        mTextView.setText(message);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(view, 0);
        snackbar.show();
    }

    /**
     * The operator picker is a translucent full-screen dialog with a vertical RecyclerView. rv and
     * close are static, so they point at the views of the most recently constructed instance.
     */
    public static class AlertDialog extends Dialog {

        LinearLayoutManager linearLayoutManager;
        public static RecyclerView rv;

        public static RelativeLayout close;

        public AlertDialog(Context context, int theme) {
            super(context, theme);

            setContentView(R.layout.dialog_operator);

            close = findViewById(R.id.close_btn);
            rv = findViewById(R.id.rv);

            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * The confirmation step shown before a recharge is sent. Its ok, cancel and close views are
     * static and are bound by Water's submit handler each time the dialog is shown.
     */
    public static class ConfirmDialog extends Dialog {
        public static Button ok, cancel;
        public static RelativeLayout rl;

        public static RelativeLayout close;

        public ConfirmDialog(Context context, int theme) {
            super(context, theme);

            setContentView(R.layout.dialog_recharge);

            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            rl = findViewById(R.id.rl);

            close = findViewById(R.id.close_btn);
        }
    }
}
