/*
 * Handles gas bill payment for the retailer. onCreate builds two dialogs: one for picking an
 * operator and one for confirming. It then calls getOperator, which loads the local "operator"
 * rows whose serviceName is GAS into the static operator_list and shows them in the picker
 * dialog's recycler view. Submit validates the fields and checks the network, then opens the
 * confirm dialog; its OK button calls submit. submit posts the consumer number, amount, operator
 * id and device id. On "Success" it stores and shows the new balances and finishes the activity.
 * The two dialogs, their buttons, the operator and amount views and get_operator_id are public
 * static, so other classes can reach them while this screen is open.
 */
package recharge.ag.online.Activity.Retailer;

import android.annotation.SuppressLint;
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
import recharge.ag.online.Adapter.Retailer.gas_operator_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class gas extends AppCompatActivity {
    RelativeLayout back, sel_operator, rl;
    public static TextView operator;
    public static EditText amount;
    Button browse, offer, submit;
    EditText mobile_no;
    /**
     * Both dialogs are static and are rebuilt on each onCreate, so they always refer to the most
     * recently created screen.
     */
    public static AlertDialog dialog;
    public static ConfirmDialog confirmDialog;
    String get_mobile_no, get_amount, dev_id, getOp, requestFrom;
    /**
     * Filled by getOperator from the local database. It is cleared before each fill, so it never
     * holds entries from an earlier load.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    SharedPreferences preferences;
    String userId, token, auth_key;
    /**
     * submit reads get_operator_id when it builds the body, so it must hold the chosen operator's
     * id before OK is pressed.
     */
    public static String get_operator_id, get_plan_code;
    CustomLoader loader;
    DB db;
    Dashboard dashboard;
    long mobno = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);

        // This must come before getOperator. The AlertDialog constructor assigns the static
        // AlertDialog.rv, and getOperator sets its adapter.
        dialog = new AlertDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog = new ConfirmDialog(this, android.R.style.Theme_Translucent_NoTitleBar);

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
        // Sent as "deviceId" with each recharge request.
        dev_id = Utils.getDeviceID(getApplicationContext());

        loader = new CustomLoader(gas.this, android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", getApplicationContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        getOperator();


        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gas.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                gas.dialog.show();

                // The listener is attached each time the picker opens. Because close is static, it
                // belongs to the newest AlertDialog instance.
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gas.dialog.dismiss();
                    }
                });
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(gas.this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_mobile_no = mobile_no.getText().toString();
                get_amount = amount.getText().toString();
                getOp = gas.operator.getText().toString();

                // The keyboard is hidden before validation so that any Snackbar shown next is not
                // covered by it.
                Utils.hideSoftKeyboard(gas.this);

                // The checks run in order and only the first failure is shown. For example,
                // "12345" with an amount gives the 10-digit message. Any length of 10 or more
                // passes, with no upper limit or digit check here.
                if (get_mobile_no.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (get_mobile_no.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (getOp.length() == 0) {
                    ShowSnackbar("Please select operator.");
                } else {
                    // The network check runs before the confirm dialog opens, so an offline user
                    // never sees the confirm step.
                    Boolean internetAvail = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if (internetAvail) {
                        confirmDialog.show();

                        // setOnClickListener replaces the previous listener. Pressing submit
                        // several times still leaves only one handler, so one OK press sends one
                        // request.
                        ConfirmDialog.ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                // The loader shown here is closed as the first step of submit's
                                // response and error handlers.
                                loader.show();
                                submit();
                            }
                        });

                        ConfirmDialog.cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });

                        ConfirmDialog.close.setOnClickListener(new View.OnClickListener() {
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
     * Sends the recharge to the OperatorRecharge endpoint with user, operator, number, amount,
     * device and token fields under "Multi". It reports the result through ShowSnackbar.
     */
    private void submit() {

        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();

        try {
            child.put("userId", userId);
            child.put("operator", get_operator_id);
            child.put("mobileNumber", get_mobile_no);
            child.put("amount", get_amount);
            child.put("deviceId", dev_id);
            child.put("tokenNumber", token);

            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before any parsing, so it goes away even when the
                        // reply has no Multi or is missing keys.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonobject = new JSONObject(response.toString());
                                JSONObject multi = jsonobject.getJSONObject("Multi");

                                String status = multi.getString("response");
                                String Message = multi.getString("Message");

                                if (status.equals("Success")) {

                                    // commit writes both balances to preferences synchronously, as
                                    // the server's strings, before the views are updated.
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .commit();

                                    // Each balance is parsed as a float and shown with two
                                    // decimals. For example, "1234.5" becomes "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }

                                    ShowSnackbar(Message);
                                    // A successful recharge closes this screen, which returns to
                                    // whatever activity is below it.
                                    finish();
                                } else if (status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when Multi lacks "response", "Message" or a balance key. The
                            // text points the user to the report rather than asking for a simple
                            // retry.
                            ShowSnackbar("Request failed. Please check the report before trying again.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // Network and server errors show the same fixed text; the ANError details
                        // are not displayed.
                        ShowSnackbar("Request failed. Please check the report before trying again.");
                    }
                });
    }

    /**
     * Loads gas operators from the local database into operator_list and binds them to the picker
     * dialog. It reads the operatorId, operatorName and imgUrl columns of each row.
     */
    private void getOperator() {
        operator_list.clear();
        String sqlQuery = null;
        Cursor cursor = null;
        // Matches rows whose serviceName column equals 'GAS' exactly.
        sqlQuery = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'GAS'";
        cursor = db.findCursor(sqlQuery, null);

        // moveToNext puts the cursor on the first row. The loop then runs getCount times, reading
        // the current row and then advancing. With 3 rows it reads rows 0, 1 and 2.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // With no GAS rows, no adapter is set and a "Data not found." message is tried. Any error
        // from showing it is ignored.
        if (operator_list.size() > 0) {
            gas_operator_adapter adapter = new gas_operator_adapter(getApplicationContext(), operator_list);
            AlertDialog.rv.setAdapter(adapter);
        } else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Operator picker dialog. Its constructor assigns the static close and rv fields, so each new
     * instance replaces the ones other code reaches through the class.
     */
    public static class AlertDialog extends Dialog {
        public static RelativeLayout close;
        public static RecyclerView rv;
        LinearLayoutManager linearLayoutManager;

        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_operator);

            close = findViewById(R.id.close_btn);

            rv = findViewById(R.id.rv);
            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * Recharge confirmation dialog. Like AlertDialog, it stores its buttons in static fields that
     * each new instance overwrites; the submit handler attaches their listeners.
     */
    public static class ConfirmDialog extends Dialog {
        public static RelativeLayout rl, close;
        public static Button ok, cancel;

        public ConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_recharge);

            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);

            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close_btn);
        }
    }

    /**
     * Same custom Snackbar as on the other screens, anchored to rl. The message is centred in
     * white in the inflated snackbar_custom view, which is inserted at index 0 of the Snackbar
     * layout.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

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
