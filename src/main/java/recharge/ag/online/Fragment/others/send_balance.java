/*
 * Sends an amount, a remark and a target mobile number to one of two transfer endpoints, chosen by
 * two tab buttons. Arguments can prefill and lock the number, prefill the amount and supply a
 * request id, sent as requestId and defaulting to "0". On submit the amount is checked, the loader
 * is shown and the activity window stops taking touches. transfer() or utility_transfer() then
 * posts a "Multi" JSON body with the stored userId and tokenNumber, plus an Authentication header.
 * The touch block is lifted in the response and error callbacks and in onDestroyView; on "Success"
 * the balances are stored, Dashboard_frag_other is loaded and the back stack is cleared.
 */
package recharge.ag.online.Fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class send_balance extends Fragment {
    View view;
    EditText mobile_no,amount,remark;
    Button submit,default_tab,utility_tab;
    RelativeLayout rl;
    CustomLoader loader;
    Dashboard dashboard;

    /**
     * Being static, request_for is shared by every instance of this class. Each onCreateView
     * resets it to "Recharge", and the tabs switch it between "Recharge" and "Utility".
     */
    public static String request_for;
    SharedPreferences preferences;
    /**
     * req_id starts as "0", so a fragment opened without arguments sends requestId "0". mob_no is
     * overwritten from the field on each submit.
     */
    String get_amount, get_remark, userId, token,auth_key,mob_no,user_id,amount_toPay,req_id="0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_send_bal, container, false);

        mobile_no = view.findViewById(R.id.mobile);
        amount=view.findViewById(R.id.amount);
        remark=view.findViewById(R.id.remark);
        submit=view.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        default_tab=view.findViewById(R.id.defaulttab);
        utility_tab=view.findViewById(R.id.utility);

        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        request_for="Recharge";

        // Missing keys give null, and org.json's put removes a key whose value is null, so that
        // key is left out of the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key=preferences.getString("authoKey", null);

        dashboard=(Dashboard)getActivity();

        // With arguments, the number field is locked but the prefilled amount stays editable.
        if(getArguments()!=null){
            mob_no=getArguments().getString("mob_no");
            req_id=getArguments().getString("req_id");
            amount_toPay=getArguments().getString("amt");
            
            // getString returns null for a missing "req_id", so it falls back to "0". For example,
            // arguments with only mob_no and amt still send requestId "0".
            if (req_id==null){
                req_id="0";
            }
            mobile_no.setText(mob_no);
            mobile_no.setEnabled(false);
            amount.setText(amount_toPay);

        }

        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));

                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
                request_for="Recharge";
            }
        });
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));

                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
                request_for="Utility";
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                get_amount=amount.getText().toString();
                get_remark=remark.getText().toString();
                // The number is re-read here even when locked. Only the amount is validated, so an
                // empty number or remark is sent as typed.
                mob_no=mobile_no.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (get_amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }

                else {
                    // With no connection, neither the loader nor the touch block is applied.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // block touches while the request is running
                        if (request_for.contentEquals("Recharge")){
                            loader.show();
                            // FLAG_NOT_TOUCHABLE stays on the activity window until a callback or
                            // onDestroyView clears it, so each way out of a request has to clear
                            // it.
                            getActivity().getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            transfer();
                        }
                        else if (request_for.contentEquals("Utility")){
                            loader.show();
                            getActivity().getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            utility_transfer();
                        }
                    } else {
                        ShowSnackbar("No Internet Connection.");

                    }
                }
            }
        });
        return view;
    }



    /**
     * Posts to UtilityBalanceTransfer with the same body as transfer(). On success only
     * utilityBalance is stored, and Dashboard's balance text views are left unchanged.
     */
    private void utility_transfer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("transferTo", mob_no);
            object.put("requestId", req_id);
            object.put("amount", get_amount);
            object.put("message", get_remark);
            object.put("tokenNumber", token);
            jsonObject.put("Multi", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Once the fragment is detached there is no screen to update;
                        // onDestroyView has given the window its touches back.
                        if (getActivity() == null) return;
                        loader.cancel();
                        // Clear the touch block before parsing, so a JSON error or an unexpected
                        // response still leaves the screen usable.
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject result = new JSONObject(jsonObject.getJSONObject("Multi").toString());
                                String response_msg = result.getString("response");
                                // A reply without Message throws here and is swallowed below, so
                                // nothing is shown, though the window is already touchable again.
                                String message = result.getString("Message");
                                if (response_msg.equals("Success")) {

                                    // commit() stores the new balance synchronously, before the
                                    // next fragment is loaded.
                                    preferences.edit().putString("utilityBalance",result.getString("utilityBalance")).commit();
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (response_msg.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // getActivity() is null after detach; by then onDestroyView has already
                        // cleared the flag, so returning early loses nothing.
                        if (getActivity() == null) return;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                    }
                });
    }

    /**
     * Posts to TransferBalance. On success it stores currentBalance and utilityBalance, shows both
     * with two decimals in Dashboard's static text views, then navigates the same way as
     * utility_transfer().
     */
    private void transfer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("transferTo", mob_no);
            object.put("requestId", req_id );
            object.put("amount", get_amount);
            object.put("message", get_remark);
            object.put("tokenNumber", token);
            jsonObject.put("Multi", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferBalance))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        loader.cancel();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject result = new JSONObject(jsonObject.getJSONObject("Multi").toString());
                                String response_msg = result.getString("response");
                                String message = result.getString("Message");
                                if (response_msg.equals("Success")) {
                                    // Both balances are committed before display, so they are
                                    // saved even if a value below fails to parse.
                                    preferences.edit().putString("currentBalance",result.getString("currentBalance"))
                                            .putString("utilityBalance", result.getString("utilityBalance")).commit();

                                    // For example, "250" shows as "250.00". A non-numeric value
                                    // throws NumberFormatException, which the JSONException
                                    // handler does not catch.
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(result.getString("currentBalance"))));
                                    Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(result.getString("utilityBalance"))));


                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (response_msg.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() == null) return;
                        loader.cancel();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

    }

    /**
     * Builds a Snackbar with empty text on rl and inserts snackbar_custom at index 0 of its
     * layout, with the message centred in white in that view's tv.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG ); // Wrap our view into a Snackbar

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setPadding(10,0,0,0);
        // Inflate our custom view
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);


        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();

    }

    /**
     * Only calls through to the superclass; setup lives in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Runs while the fragment is still attached, so getActivity() is still available to lift the
     * touch block.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that lands after this screen is left no longer unlocks the window: do it here.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
