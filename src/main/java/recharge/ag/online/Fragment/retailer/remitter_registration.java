/*
 * Collects a new remitter's mobile number, name, surname and pincode, and checks that each field
 * is non-empty. It then posts them with the stored user id, token and auth key to the registration
 * endpoint. On "Success" it stores the returned remitter id under "remId", shows the server
 * message and has MoneyTransfer load otp_remitter. On "Fail" it shows the message and stays on the
 * form. Its static getmobile is separate from the one in remitter_number, although both keep a
 * number after the fragment is gone.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class remitter_registration extends Fragment {
    Button submit;
    LinearLayout rl;
    CustomLoader loader;
    View view;
    SharedPreferences preferences;
    String  remitterId;
    /**
     * Overwritten with the mobile field's text on each submit tap, before any check runs.
     */
    public static String getmobile;
    String getname,getsname,getpin;
    EditText mobile,name,sname,pin;
    MoneyTransfer moneyTransfer;
    String userId,token,auth_key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.remitter_registration, container,false);

        mobile = view.findViewById(R.id.rem_no);
        name = view.findViewById(R.id.rem_name);
        sname = view.findViewById(R.id.rem_sname);
        pin = view.findViewById(R.id.rem_pin);

        submit = view.findViewById(R.id.submit);
        rl = view.findViewById(R.id.rl);
        moneyTransfer = (MoneyTransfer) getActivity();
        loader =new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        preferences= getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        // This field is not the one updated on success; the response handler stores the new id in
        // a local of the same name.
        remitterId=preferences.getString("remId", null);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getmobile=mobile.getText().toString();
                getname=name.getText().toString();
                getpin=pin.getText().toString();
                getsname=sname.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Fields are checked in a fixed order and only the first empty one is reported;
                // for example, if both name and pincode are blank, only "Please enter name."
                // appears.
                if (getmobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (getname.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else if (getsname.length() == 0) {
                    ShowSnackbar("Please enter surname.");
                } else if (getpin.length() == 0) {
                    ShowSnackbar("Please enter pincode.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        submit();

                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

        return  view;
    }

    /**
     * Posts
     * {"Multi":{"userId","remitterMobile","remitterName","remitterSurname","pincode","tokenNumber"}};
     * the outcome is handled asynchronously in the listener.
     */
    private void submit() {
        JSONObject body=new JSONObject();
        JSONObject multi=new JSONObject();

        try {
            multi.put("userId",userId);
            multi.put("remitterMobile",getmobile);
            multi.put("remitterName",getname);
            multi.put("remitterSurname",getsname);
            multi.put("pincode",getpin);
            multi.put("tokenNumber",token);

            body.put("Multi",multi);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The endpoint is built from resources as http + server + "/" + folder + "/" +
        // RemitterRegister.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RemitterRegister);
        AndroidNetworking.post(url)
                .addJSONObjectBody(body)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String status = null;
                        // Cancelling the loader before parsing means it closes even when the JSON
                        // turns out malformed.
                        loader.cancel();
                        try {
                            JSONObject jobj = new JSONObject(response.toString());
                            JSONObject result = jobj.getJSONObject("Multi");
                            status = result.getString("response");
                             // "Message" is read before the status branch, so a response without
                             // it goes straight to the catch, with no snackbar and no navigation.
                             String message=result.getString("Message");
                            if (status.equals("Success")) {
                                JSONObject data=result.getJSONObject("data");
                                JSONObject jsonObject=data.getJSONObject("remitter");
                                String remitterId=jsonObject.getString("id");
                                // A synchronous commit, so "remId" is saved before the OTP screen
                                // is shown.
                                preferences.edit().putString("remId", remitterId).commit();
                                // Any exception from showing the message is swallowed, so loading
                                // the OTP screen still goes ahead.
                                try{
                                    ShowSnackbar(message);
                                }catch (Exception e){}

                                // Registration continues with OTP entry for the remitter that was
                                // just created.
                                moneyTransfer.load_fragment(new otp_remitter());

                            } else if (status.equals("Fail")) {
                                // On "Fail" the server's message is shown and the entered values
                                // stay in the form so they can be corrected.
                                try{
                                    ShowSnackbar(message);
                                }catch (Exception e){}
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request only closes the loader, and the user sees no message.
                        loader.cancel();
                    }
                });
    }

    /**
     * Creates a snackbar with empty text on rl, then inserts the custom layout at index 0 so the
     * centered white text shows s.
     */
    private void ShowSnackbar(String s) {
        Snackbar snackbar;
        snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView snack = snackView.findViewById(R.id.tv);

        snack.setText(s);

        snack.setGravity(Gravity.CENTER);
        snack.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }
}
