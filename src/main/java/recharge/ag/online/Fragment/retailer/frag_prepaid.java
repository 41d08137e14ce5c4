/*
 * Runs the prepaid mobile recharge screen. It loads prepaid operators from the local database into
 * a picker dialog, validates the number, amount and chosen operator, asks for confirmation, and
 * then posts the recharge to the server. The picked operator's id and plan code arrive through
 * public static fields that code outside this class sets; this class only reads them, and it also
 * reads the operator and amount views. Session values read once from shared preferences in
 * onCreateView are reused by submit(), and a successful reply stores the new balances before
 * opening the recharge report.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import recharge.ag.online.Activity.LeftMenu.Retailer.RechargeReport;
import recharge.ag.online.Activity.Retailer.Browse_plan;
import recharge.ag.online.Activity.Retailer.Offers;
import recharge.ag.online.Activity.Retailer.Recharge;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Retailer.mob_operator_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class frag_prepaid extends Fragment {

    View view;
    /**
     * Shows the chosen operator's name; the offer, browse and submit handlers treat empty text as
     * "no operator chosen".
     */
    public static TextView operator;
    RelativeLayout sel_operator,prepaid_new_,rl,browse,offer,postpaid;
    EditText mobile_no;
    public static EditText amount;
    String get_mobile_no,get_amount,getOp;
    /**
     * Neither field is assigned in this class: get_plan_code goes to Browse_plan, and
     * get_operator_id goes to Offers and is sent as "operator" in submit().
     */
    public static String get_plan_code,get_operator_id;
    long  mobno = 0;
    DB db;
    String dev_id,userId,token,auth_key;
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * Operator picker dialog; getOperator() installs the list adapter on its rv, so it must exist
     * before that call.
     */
    public static AlertDialog dialog;
    ConfirmDialog confirmDialog;
    CustomLoader loader;
    Button submit;
    RelativeLayout back,contact;
    /**
     * Shared across instances and cleared on every getOperator() call; each entry holds the keys
     * operatorId, operatorName, imgUrl and instantPayCode.
     */
    public static ArrayList<HashMap<String,String>> operator_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.new_act_prepaid, container, false);
        // Both dialogs are built before getOperator() runs, because getOperator() writes into
        // dialog.rv.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog = new ConfirmDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        operator = view.findViewById(R.id.operator);
        sel_operator  = view.findViewById(R.id.select_op);
        browse = view.findViewById(R.id.browse);
        offer = view.findViewById(R.id.offer);
        mobile_no = view.findViewById(R.id.mobile_no);
        amount = view.findViewById(R.id.amount);
        rl = view.findViewById(R.id.rl);
        submit = view.findViewById(R.id.submit);
        db = new DB(getContext());
        dev_id = Utils.getDeviceID(getContext());
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each of these is null when the key is absent, and submit() sends them unchanged.
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);

        getOperator();

        sel_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the soft keyboard hidden while the operator list is open.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.show();
                // The close listener is replaced on every show, so only one listener is ever
                // attached.
                dialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_mobile_no = mobile_no.getText().toString();
                getOp = operator.getText().toString();

                Utils.hideSoftKeyboard(getActivity());
                // Only the length is checked, and only as a lower bound: "98765" is rejected,
                // while an 11-character entry passes.
                if (get_mobile_no.length() == 0){
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if (get_mobile_no.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if (getOp.length() == 0){
                    ShowSnackbar("Please select operator.");
                }
                else {
                    // Connectivity is checked only at click time; a later drop surfaces through
                    // the request callbacks.
                    Boolean isInternetPresent =Utils.isNetworkConnectedAvail(getContext());
                    if (isInternetPresent) {
                        Intent intent = new Intent(getContext(), Offers.class);
                        intent.putExtra("mobile_no",get_mobile_no);
                        intent.putExtra("operator_id",get_operator_id);
                        intent.putExtra("requestFrom", "prepaid_new_");
                        startActivity(intent);
                    }
                    else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                getOp = operator.getText().toString();
                // Browsing plans needs only an operator; the mobile number is not checked here.
                if (getOp.length() == 0){
                    ShowSnackbar("Please select operator.");
                }
                else {
                    Intent intent = new Intent(getContext(), Browse_plan.class);
                    intent.putExtra("PlanCode",get_plan_code);
                    intent.putExtra("searchbar","prepaid_new_");
                    startActivity(intent);
                }

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is captured into fields here, so submit() later sends these values even if
                // the user edits the views while the confirm dialog is open.
                get_mobile_no = mobile_no.getText().toString();
                get_amount = amount.getText().toString();
                getOp = operator.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order (number present, length, amount, operator); the first
                // failure shows its message and stops the chain.
                if (get_mobile_no.length() == 0){
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if (get_mobile_no.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if (get_amount.length() == 0){
                    ShowSnackbar("Please enter some amount.");
                }
                else if (getOp.length() == 0){
                    ShowSnackbar("Please select operator.");
                }
                else {
                    Boolean isInternetPresent =Utils.isNetworkConnectedAvail(getContext());
                    if (isInternetPresent) {
                        confirmDialog.show();
                        // The ok, cancel and close listeners are re-set on each confirmation,
                        // replacing the earlier ones, so one tap on ok starts exactly one
                        // submit().
                        confirmDialog.ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                // The loader is shown before the request and hidden in both
                                // onResponse and onError.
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
                    }
                    else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // The root view must hold focus to receive key events; Back then opens Dashboard and
        // consumes the event instead of letting the default handling run.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    Intent intent = new Intent(getContext(), Dashboard.class);
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });
        return view;
    }

    /**
     * Wraps the fields in {"Multi": {...}} and posts it to http + server + "/" + folder + "/" +
     * OperatorRecharge, with the stored auth key in the Authentication header.
     */
    private void  submit(){
        JSONObject object = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId",userId);
            multi.put("operator",get_operator_id);
            multi.put("mobileNumber",get_mobile_no);
            multi.put("amount",get_amount);
            multi.put("deviceId",dev_id);
            multi.put("tokenNumber",token);
            object.put("Multi", multi);

        } catch (JSONException e) {
            // If a put fails, the request is still sent with whatever the object holds.
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorRecharge))
                .addJSONObjectBody(object)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // Returns before touching any view or context once the fragment is no
                        // longer attached.
                        if (getActivity() == null) return;
                        loader.cancel();
                        try {
                            if (object.has("Multi")) {
                                // Reparses a copy of the reply before reading the "Multi" object.
                                JSONObject  reply = new JSONObject(object.toString());
                                JSONObject jsonObject = reply.getJSONObject("Multi");
                                String response = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");
                                // Only "Success" and "Fail" are acted on; any other response value
                                // leaves the screen unchanged.
                                if (response.equals("Success")) {
                                    // commit() writes both balances synchronously before the
                                    // dashboard label is updated.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance")).commit();
                                    // Formats the balance to two decimals: a reply of "1234.5" is
                                    // shown as "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    // Any exception while showing the message is swallowed, so
                                    // navigation to the report still happens.
                                    try {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e){

                                    }
                                    // After a successful recharge the report screen is opened.
                                    Intent intent = new Intent(getContext(), RechargeReport.class);
                                    startActivity(intent);
                                }
                                else if (response.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e){
                                    }
                                }
                            }
                        }catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure only hides the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Selects rows whose serviceName is 'PRE-PAID'. The first moveToNext positions the cursor on
     * row one, and the loop reads getCount() rows, advancing once per pass.
     */
    private void getOperator() {
        operator_list.clear();
        String sql = " SELECT * FROM operator WHERE "+ DB.Table.Name.serviceName.toString()+" = 'PRE-PAID'";
        Cursor cursor = db.findCursor(sql,null);
        if (cursor != null && cursor.moveToNext()) {
            for (int i =0; i<cursor.getCount(); i++)  {
                HashMap<String,String> map = new HashMap();
                map.put("operatorId",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl",cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                map.put("instantPayCode",cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // With no rows, the picker's list gets no adapter and a "Data not found." message is shown
        // instead.
        if (operator_list.size()>0){
            mob_operator_adapter adapter = new mob_operator_adapter(getContext(), operator_list);
            dialog.rv.setAdapter(adapter);
        }
        else {
            ShowSnackbar("Data not found.");
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void ShowSnackbar(String text){
            // Anchored on the static Recharge.rl view rather than this fragment's layout; the
            // custom view is inserted at index 0 with the default text left empty.
            com.google.android.material.snackbar.Snackbar snackbar= com.google.android.material.snackbar.Snackbar.make(Recharge.rl, "",   com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
            com.google.android.material.snackbar.Snackbar.SnackbarLayout snackBarView = (com.google.android.material.snackbar.Snackbar.SnackbarLayout) snackbar.getView();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View snackView = inflater.inflate(R.layout.snackbar_custom, null);
            ImageView icon = snackView.findViewById(R.id.image);
            TextView textViewTop = snackView.findViewById(R.id.tv);
            textViewTop.setText(text);
            textViewTop.setGravity(Gravity.CENTER);
            textViewTop.setTextColor(Color.WHITE);
            snackBarView.setPadding(10, 0, 0, 0);
            snackBarView.addView(snackView, 0);
            snackbar.show();
    }

    /**
     * Its view fields are static, so each new instance overwrites them and the last dialog built
     * owns ok, cancel and close.
     */
    public static class ConfirmDialog extends Dialog {
        public static GifImageView loader;
        public static Button ok,cancel;
        public static RelativeLayout rl,close;

        public ConfirmDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_recharge);
            ok  = findViewById(R.id.ok_btn);
            cancel  = findViewById(R.id.cancel);
            loader = findViewById(R.id.loader);
            rl = findViewById(R.id.rl);
            close = findViewById(R.id.close_btn);
        }
    }

    /**
     * Static close and rv, as in ConfirmDialog; rv gets a LinearLayoutManager, which lays items
     * out vertically by default.
     */
    public static class AlertDialog extends Dialog {
        public static RelativeLayout close;
        public static RecyclerView rv;
        LinearLayoutManager linearLayoutManager;
        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_operator);
            close  = findViewById(R.id.close_btn);
            rv = findViewById(R.id.rv);
            linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
        }
    }

}
