/*
 * Lets a retailer pay a landline bill by customer id. onCreate builds two dialogs, reads session
 * values from preferences and fills a static operator list from the local database into the picker
 * dialog's RecyclerView. Submit validates the form, opens a confirm dialog, and its OK button
 * calls submit(), which posts a "Multi" JSON object to the OperatorRecharge endpoint. On "Success"
 * the new balances are stored in preferences, written to the Dashboard labels and the screen
 * closes. The operator text, amount field and selected operator id are public static, so code
 * outside this class can set them; submit() reads get_operator_id from there.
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
import recharge.ag.online.Adapter.Retailer.landline_operator_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class Landline extends AppCompatActivity
{
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * Static, and AlertDialog keeps its RecyclerView and close button in static fields too, so the
     * dialog built most recently decides what AlertDialog.rv points to.
     */
    public static AlertDialog dialog;
    public static ConfirmDialog confirmDialog;
    String auth_key, token, userId, dev_id, get_mobile_no;
    long mobno = 0;
    RelativeLayout rl, back, sel_operator;
    public static TextView operator;
    Button submit;
    DB db;

    /**
     * Static list shared with the operator adapter; getOperator() clears and refills it on every
     * onCreate, so entries never pile up across visits.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();

    public static EditText amount;
    EditText mobile_no;
    /**
     * Nothing in this class assigns get_operator_id, so it must be set elsewhere before OK is
     * pressed; submit() sends it as "operator".
     */
    public static String get_operator_id, get_plan_code;
    String get_amount, getOp, requestFrom;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);

        // Both dialogs are built before getOperator() runs, because it sets an adapter on
        // AlertDialog.rv, which exists only after the AlertDialog constructor has run.
        dialog = new AlertDialog(Landline.this, android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog = new ConfirmDialog(Landline.this, android.R.style.Theme_Translucent_NoTitleBar);

        back = findViewById(R.id.back);
        operator = findViewById(R.id.operator);
        sel_operator = findViewById(R.id.select_op);
        mobile_no = findViewById(R.id.mobile_no);
        amount = findViewById(R.id.amount);
        rl = findViewById(R.id.rl);
        submit = findViewById(R.id.submit);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Landline.this, Dashboard.class);
                // NEW_TASK with CLEAR_TASK starts Dashboard in a fresh task and removes this
                // screen and everything beneath it, so Back cannot return here.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });
        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();
                // close is a static field of AlertDialog, so its listener is set again each time
                // the picker opens.
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        db = new DB(getApplicationContext());
        dev_id = Utils.getDeviceID(getApplicationContext());
        loader = new CustomLoader(Landline.this, android.R.style.Theme_Translucent_NoTitleBar);
        // Missing keys give null, which submit() then sends unchanged.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        getOperator();

        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_mobile_no = mobile_no.getText().toString();
                get_amount = amount.getText().toString();
                getOp = operator.getText().toString();
                Utils.hideSoftKeyboard(Landline.this);

                // Checks run in this order and only the first failure is shown, e.g. an empty
                // customer id and empty amount show only the customer id message; only emptiness
                // is checked, not the number format.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your customer Id.");
                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (getOp.length() == 0) {
                    ShowSnackbar("Please select operator.");
                } else if (Utils.isNetworkConnectedAvail(getApplicationContext())) {

                    // Connectivity is checked before the confirm dialog opens, not again when OK
                    // is pressed.
                    confirmDialog.show();
                    // The confirm buttons are static fields of ConfirmDialog, so their listeners
                    // are reattached on every submit to capture the current values.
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
        });
    }

    /**
     * Sends the values captured when Submit was tapped, wrapped as {"Multi": {userId, operator,
     * mobileNumber, amount, deviceId, tokenNumber}}.
     */
    private void submit() {
        JSONObject parent = new JSONObject();
        JSONObject jobject = new JSONObject();

        try {
            jobject.put("userId", userId);
            jobject.put("operator", get_operator_id);
            jobject.put("mobileNumber", get_mobile_no);
            jobject.put("amount", get_amount);
            jobject.put("deviceId", dev_id);
            jobject.put("tokenNumber", token);

            parent.put("Multi", jobject);

        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }

        // The URL joins string resources: http + server + "/" + folder + "/" + OperatorRecharge,
        // with the auth key in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled first so it is hidden on every response path,
                        // including parse failures.
                        loader.cancel();

                        try {
                            // A response without "Multi" shows nothing to the user.
                            if (response.has("Multi")) {
                                // Copies the response before reading it; the "Multi" object must
                                // carry "response" and "Message", otherwise the JSONException
                                // handler below tells the user to check the report.
                                JSONObject jobj = new JSONObject(response.toString());
                                JSONObject multi = jobj.getJSONObject("Multi");
                                String responsetype = multi.getString("response");
                                String Message = multi.getString("Message");

                                if (responsetype.equals("Success")) {
                                    // commit() writes synchronously, so the stored balances are
                                    // updated before the labels and finish().
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance")).commit();

                                    // Balances are shown with two decimals, e.g. "1234.5" becomes
                                    // "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception ex) {
                                    }
                                    finish();

                                } else if (responsetype.equals("Fail")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception ex) {
                                    }

                                }
                            }
                        } catch (JSONException e) {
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

    private void getOperator() {
        operator_list.clear();
        // Only rows whose service name is the literal 'LAND LINE' are loaded.
        String sql = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'LAND LINE'";

        Cursor cursor = db.findCursor(sql, null);
        // moveToNext() places the cursor on the first row; the loop then runs getCount() times and
        // advances after each read, e.g. three rows read rows 0, 1 and 2, and the final advance
        // just returns false.
        if (cursor != null && cursor.moveToNext())
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> data = new HashMap<>();
                data.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                data.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                data.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                data.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(data);
                cursor.moveToNext();
            }
        cursor.close();
        // With no operators the picker keeps no adapter and the user sees "Data not found."; rl is
        // already bound, so the snackbar has a parent.
        if(operator_list.size()>0){
            landline_operator_adapter adapter = new landline_operator_adapter(getApplicationContext(), operator_list);
            AlertDialog.rv.setAdapter(adapter);
        }
        else {
            ShowSnackbar("Data not found.");
        }
    }

    /**
     * Builds an empty snackbar on rl and inserts the custom message view at index 0 of its layout,
     * ahead of the default content.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView tvMsg = snackView.findViewById(R.id.tv);
        tvMsg.setText(msg);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Operator picker; rv and close are static so the activity and adapter code can reach them
     * without holding the dialog.
     */
    public static class AlertDialog extends Dialog {
        public static RecyclerView rv;
        public static RelativeLayout close;
        LinearLayoutManager lm;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_operator);
            close = findViewById(R.id.close_btn);
            rv = findViewById(R.id.rv);
            lm = new LinearLayoutManager(getContext());
            rv.setLayoutManager(lm);
        }
    }

    /**
     * Confirmation dialog for a recharge; its buttons are static, and the listeners attached in
     * onCreate decide what each one does.
     */
    public static class ConfirmDialog extends Dialog {
        public static Button ok, cancel;
        public static RelativeLayout rl, close;

        public ConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_recharge);
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close_btn);
        }
    }

}
