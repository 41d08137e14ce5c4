/*
 * Runs a postpaid recharge screen: it loads POST-PAID operators from the local database into a
 * list dialog, checks the entered mobile number, amount and chosen operator, asks for
 * confirmation, then posts the recharge to the server. The user id, token and auth key come from
 * shared preferences once, when the view is created, and are reused by submit. Several fields are
 * public static, so the operator text, amount field, operator id and operator list are shared
 * across instances and reachable from outside this class. All user messages go through
 * ShowSnackbar, which is anchored on Recharge.rl rather than on this fragment's view.
 */
package recharge.ag.online.Fragment.retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

import recharge.ag.online.Activity.Retailer.Recharge;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Retailer.postpaid_operator_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class frag_postpaid extends Fragment {

    /**
     * Recreated on every onCreateView, so it always belongs to the latest fragment's context.
     */
    public static AlertDialog dialog;
    ConfirmDialog confirmDialog;
    View view;
    /**
     * Its text decides whether an operator counts as chosen: an empty text blocks submission.
     */
    public static TextView operator;
    RelativeLayout sel_operator;
    Button browse, offer;
    DB db;
    String dev_id, getOp;
    /**
     * submit sends get_operator_id as the operator field. This class only reads it, so it holds
     * whatever value was last assigned to it when submit runs.
     */
    public static String get_operator_id, get_plan_code;
    CustomLoader loader;
    Button submit;
    String get_mobile_no, get_amount;
    SharedPreferences preferences;
    String userId, token, auth_key;
    public static EditText amount;
    EditText mobile_no;
    String requestFrom;
    long mobno = 0;
    RelativeLayout rl;
    Dashboard dashboard;

    /**
     * Static, so every instance shares one list. getOperator clears and refills it, and the
     * adapter is given this same list object.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_postpaid, container, false);

        // Both dialogs must exist before getOperator runs, because getOperator sets the adapter on
        // dialog.rv.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog = new ConfirmDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        operator = view.findViewById(R.id.operator);
        sel_operator = view.findViewById(R.id.select_op);
        browse = view.findViewById(R.id.browse);
        offer = view.findViewById(R.id.offer);
        mobile_no = view.findViewById(R.id.mobile_no);
        amount = view.findViewById(R.id.amount);
        rl = view.findViewById(R.id.rl);
        submit = view.findViewById(R.id.submit);


        db = new DB(getContext());
        dev_id = Utils.getDeviceID(getContext());
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // A missing key yields null. JSONObject.put with a null value drops that field from the
        // request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);


        getOperator();

        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();

                // The close listener is set again on every open and replaces the previous one.
                dialog.close.setOnClickListener(new View.OnClickListener() {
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

                Utils.hideSoftKeyboard(getActivity());

                // Checks run in order and only the first failure is shown. For example, "98765" is
                // rejected with the 10-digit message. Only lengths below 10 are rejected, and the
                // amount is only checked for being non-empty.
                if (get_mobile_no.length() == 0)  ShowSnackbar("Please enter your mobile number.");
                
                else if (get_mobile_no.length() < 10)   ShowSnackbar("Mobile no. should be of 10 digits.");

                else if (get_amount.length() == 0)  ShowSnackbar("Please enter some amount.");

                else if (getOp.length() == 0)  ShowSnackbar("Please select operator.");

                else if (Utils.isNetworkConnectedAvail(getContext())) {

                    // The listeners are attached after show on each valid submit, and each
                    // replaces the last. A confirmed tap therefore triggers exactly one submit,
                    // using the values read just above.
                    confirmDialog.show();

                    confirmDialog.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            confirmDialog.dismiss();
                            // The loader stays up until the request ends. It is cancelled in both
                            // onResponse and onError.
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

        // The view must hold focus to receive key events. Back then opens Dashboard and returns
        // true, which consumes the event so the default back handling does not run.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    Intent intent = new Intent(getContext(), Dashboard.class);
                    startActivity(intent);

                    return true;

                } else
                    return false;

            }
        });

        return view;

    }

    //get operator list
    private void getOperator() {
        // Clearing first keeps repeated view creation from duplicating operators in the shared
        // list.
        operator_list.clear();

        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'POST-PAID'";
        Cursor c = db.findCursor(query, null);

        // moveToNext places the cursor on the first row. The loop runs getCount times and advances
        // at the end of each pass, so with 3 rows it reads rows 0, 1 and 2 and the last move goes
        // past the end.
        if (c != null && c.moveToNext()) {

            for (int i = 0; i < c.getCount(); i++) {

                HashMap<String, String> map = new HashMap<>();

                map.put("operatorId", c.getString(c.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", c.getString(c.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", c.getString(c.getColumnIndex(DB.Table.Name.imgUrl.toString())));

                operator_list.add(map);
                c.moveToNext();

            }
        }
        c.close();

        // With no matching rows, no adapter is set and the dialog list stays as it was.
        if (operator_list.size() > 0) {
            postpaid_operator_adapter operator_adapter = new postpaid_operator_adapter(getContext(), operator_list);
            dialog.rv.setAdapter(operator_adapter);
        } else
            ShowSnackbar("Data not found.");

    }


    //submit recharge
    private void submit() {

        // The request body has the shape {"Multi": {userId, operator, mobileNumber, amount,
        // deviceId, tokenNumber}}.
        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("operator", get_operator_id);
            multi.put("mobileNumber", get_mobile_no);
            multi.put("amount", get_amount);
            multi.put("deviceId", dev_id);
            multi.put("tokenNumber", token);

            body.put("Multi", multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL joins four string resources as http + server + "/" + folder + "/" +
        // OperatorRecharge. The auth key goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();

                        try {

                            // A response without a "Multi" object is ignored, and so is a response
                            // value other than "Success" or "Fail": in both cases the user sees
                            // nothing.
                            if (response.has("Multi")) {
                                // Reparses a copy of the response and works only on its "Multi"
                                // object.
                                JSONObject result = new JSONObject(response.toString());
                                result = result.getJSONObject("Multi");
                                String resp = result.getString("response");
                                String msg = result.getString("Message");

                                if (resp.equals("Success")) {

                                    // commit writes synchronously, so the stored balances are
                                    // updated before the labels are set.
                                    preferences.edit()
                                            .putString("currentBalance", result.getString("currentBalance"))
                                            .putString("utilityBalance", result.getString("utilityBalance"))
                                            .commit();

                                    // The balances are shown with two decimals. For example, "150.5"
                                    // is displayed as "150.50".
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(result.getString("currentBalance"))));
                                    dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(result.getString("utilityBalance"))));

                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                        // message could not be shown; ignored
                                    }
                                } else if (resp.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                        // message could not be shown; ignored
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // malformed response is ignored
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or server error only hides the loader and shows no message.
                        loader.cancel();

                    }
                });

    }

    /**
     * Full-screen dialog listing operators. rv and close are static, so they point at the views of
     * the most recently constructed dialog. The fragment reads them through its own instance.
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

            // A vertical list layout is needed before the adapter set in getOperator can show its
            // rows.
            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);

        }
    }

    /**
     * ok, cancel, close and rl are static and hold the views of the last ConfirmDialog that was
     * constructed.
     */
    public static class ConfirmDialog extends Dialog {
        public static Button ok;
        public static Button cancel;
        public static RelativeLayout close;
        public static RelativeLayout rl;

        /**
         * Inflates the confirmation layout and stores its buttons in the static fields,
         * overwriting the ones from any earlier dialog.
         */
        public ConfirmDialog(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_recharge);

            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close_btn);
        }
    }

    /**
     * Shows msg in a long-duration snackbar with a custom layout. The snackbar's own text is left
     * empty and the custom view supplies the centred white message.
     */
    private void ShowSnackbar(String msg) {

        int duration = Snackbar.LENGTH_LONG;
        // The anchor is the static Recharge.rl, not this fragment's view, so that view must exist
        // when a message is shown.
        Snackbar snackbar = Snackbar.make(Recharge.rl, "", duration);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView sub_image = snackView.findViewById(R.id.image);
        TextView sub_text = snackView.findViewById(R.id.tv);
        sub_text.setText(msg);

        sub_text.setGravity(Gravity.CENTER);
        sub_text.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        // Index 0 places the custom view ahead of the snackbar's built-in content. The 10-pixel
        // left padding is applied to the snackbar layout itself.
        layout.addView(snackView, 0);
        snackbar.show();
    }

}
