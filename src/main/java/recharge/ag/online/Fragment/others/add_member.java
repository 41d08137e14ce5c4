/*
 * Collects a new member's name, mobile number, address and PIN code, checks them on submit, and
 * posts them as one JSON request to the add-member endpoint. The click listener copies the four
 * inputs into fields, and register() reads those fields to build the body, so the copy must happen
 * before the call. The user id, token and auth key come from the shared preferences when the view
 * is built. On a Success reply the balances are saved and shown on the host Dashboard, which then
 * loads another fragment and clears its back stack. Check failures and server messages are shown
 * through ShowSnackbar.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class add_member extends Fragment {
    View view;
    CustomLoader loader;
    /**
     * Session values from preferences, plus the text last read from the inputs; register() sends
     * whatever these hold when it is called.
     */
    String userId,token,auth_key,get_mobile,get_name,get_address,get_pin;
    SharedPreferences preferences;
    EditText mobile_no,name;
    /**
     * Host activity, whose balance views are rewritten after a successful add.
     */
    Dashboard dashboard;
    RelativeLayout rl;
    EditText address,pin;
    Button submit;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_user, container, false);
        name = view.findViewById(R.id.name);
        mobile_no =view.findViewById(R.id.mobile);
        address=view.findViewById(R.id.address);
        pin=view.findViewById(R.id.pin);
        submit =view.findViewById(R.id.submit);
        // Shown just before register() and dismissed by either network callback.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl=view.findViewById(R.id.rl);

        // Any of the three keys not yet stored reads back as null here.
        preferences =  getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

        // The cast assumes the host activity is a Dashboard; any other host throws
        // ClassCastException here.
        dashboard =(Dashboard)getActivity();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_mobile= mobile_no.getText().toString();
                get_name=name.getText().toString();
                get_address=address.getText().toString();
                get_pin=pin.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in this order and only the first failing one is reported; for
                // example, an empty name with a 5-character mobile shows only the name message.
                if (get_name.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else if (get_mobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (get_mobile.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_address.length() ==0) {
                    ShowSnackbar("Please enter address.");
                }else if (get_pin.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (get_pin.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                }
                else if(Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    register();
                }
                else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        return view;
    }

    private void register() {
        JSONObject json = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", userId);
            jsonObj.put("companyName",get_name);
            jsonObj.put("mobileNumber",get_mobile);
            jsonObj.put("address",get_address);
            jsonObj.put("pincode",get_pin);
            jsonObj.put("tokenNumber", token);
            // All fields are nested under one "Multi" key, the same envelope the reply is read
            // from; the name input is sent as companyName.
            json.put("Multi",jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from four string resources, and the auth key travels as the
        // Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddMember))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // If the fragment has left its activity when the reply arrives, the
                        // callback returns before touching views or the loader.
                        if (getActivity() == null) return;
                        loader.cancel();
                        try {
                            // A reply without "Multi", or with a status other than Success or
                            // Fail, changes nothing beyond dismissing the loader.
                            if (json.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(json.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                final String status = multi.getString("response");
                                final String message=multi.getString("Message");
                                if (status.equals("Success")) {
                                    // commit() writes synchronously, so the stored balances are in
                                    // place before the Dashboard views are updated and the
                                    // fragment is replaced.
                                    preferences.edit().putString ("currentBalance",multi.getString("currentBalance"))
                                            .putString ("utilityBalance",multi.getString("utilityBalance")).commit();
                                    // %.2f rounds to two decimal places; for example, "1234.5"
                                    // shows as 1234.50.
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.u_bal.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance"))));
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                    // The try/catch keeps a failure to show the message from
                                    // stopping clearBackstack() on the next line.
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){}
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                                else if (status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){}

                                }

                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }
    /**
     * Builds a long snackbar on rl with empty text and inserts an inflated custom view at index 0
     * of its layout. The message is shown there, centred and white, with 10 px of left padding.
     */
    private void ShowSnackbar(String s) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
