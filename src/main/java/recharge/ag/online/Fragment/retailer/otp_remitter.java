/*
 * Handles the OTP step of remitter validation inside MoneyTransfer. On submit it locks the whole
 * activity window against touches, shows a loader, and posts the user id, the stored remitter id,
 * the mobile number from remitter_registration.getmobile, the OTP and the token. A "Success" reply
 * swaps in remitter_number through MoneyTransfer.load_firstfragment, while "Fail" just shows the
 * server's message. The touch lock is lifted in onResponse, onError and onDestroyView, so every
 * way the request can end unlocks the screen.
 */
package recharge.ag.online.Fragment.retailer;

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

import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class otp_remitter extends Fragment {

    View view;
    Button submit;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Session values and the remitter id are read from preferences once in onCreateView; getotp
     * holds the last submitted entry.
     */
    String userId,remitterId,token,auth_key,getotp;
    EditText otp;
    ImageView resend;
    RelativeLayout rl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.remitter_otp, container, false);
        otp = view.findViewById(R.id.otp);
        submit  = view.findViewById(R.id.submit_login);
        rl  = view.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        // Stored under "remId"; null if absent, and sent as-is.
        remitterId = preferences.getString("remId", null);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getotp = otp.getText().toString();

                // Only emptiness is checked; length and digits are left to the server.
                if (getotp.length() == 0) {
                    ShowSnackbar("Please enter otp.");
                }
                else {
                    Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getContext());
                    if (isInternetPresent) {
                        // FLAG_NOT_TOUCHABLE blocks input on the whole activity window until
                        // cleared, which prevents a second submit while the request runs.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return view;
    }

    /**
     * Builds {"Multi": {...}} and posts it to http + server + "/" + folder + "/" +
     * RemitterValidation with the Authentication header.
     */
    private void  submit(){
        JSONObject object = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId",userId);
            multi.put("remitterId",remitterId);
            // The number comes from the static getmobile field of remitter_registration, not from
            // this screen.
            multi.put("remitterMobile",remitter_registration.getmobile);
            multi.put("otp",getotp);
            multi.put("tokenNumber",token);
            object.put("Multi", multi);

        } catch (JSONException e) {
            // If a put fails, the request still goes out with the partial body.
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RemitterValidation))
                .addJSONObjectBody(object)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        if (getActivity() == null) return;
                        // Cleared before parsing, so a reply without "Multi", with another
                        // response or with a missing field still leaves the screen usable.
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try {
                            if (object.has("Multi")) {
                                // Reparses a copy of the reply before reading "Multi".
                                JSONObject  reply = new JSONObject(object.toString());
                                JSONObject jsonObject = reply.getJSONObject("Multi");
                                String response = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");
                                // Only "Success" and "Fail" are acted on; other values leave the
                                // screen unlocked but silent.
                                if (response.equals("Success")) {
                                    try {
                                        ShowSnackbar(msg);
                                        // Repeating the clear and cancel already done above has no
                                        // further effect.
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        loader.cancel();
                                        // If the host activity is not MoneyTransfer, the cast
                                        // throws and the catch swallows it, so the OTP screen
                                        // stays.
                                        Fragment fragment = new remitter_number();
                                        ((MoneyTransfer)getActivity()).load_firstfragment(fragment);
                                    }
                                    catch (Exception e){
                                    }
                                }
                                else if (response.equals("Fail")) {
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loader.cancel();
                                    try {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e){
                                    }
                                }
                            }
                        }catch (JSONException e) {
                            // Also covers a missing "response" or "Message" key.
                            ShowSnackbar("Request failed. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Once the fragment has left, onDestroyView has unlocked the window.
                        if (getActivity() == null) return;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        ShowSnackbar("Request failed. Please try again.");
                    }
                });
    }

    private void ShowSnackbar(String text){
        // Anchored on this fragment's own rl layout.
        com.google.android.material.snackbar.Snackbar snackbar= com.google.android.material.snackbar.Snackbar.make(rl, "",   com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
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

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The activity is still attached during onDestroyView, so getActivity() can be used here.
        super.onDestroyView();
        // A reply that lands after this step is left no longer unlocks the activity: do it here.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}
