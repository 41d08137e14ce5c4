/*
 * Shows a form for a remitter's mobile number and looks that remitter up on the server. The
 * request carries the user id, token and auth key read from "Mypreference" when the view is
 * created. When the server answers "Success", the remitter id is stored back into the same
 * preferences, the static Beneficiary_list is refilled, and the host MoneyTransfer activity loads
 * beneficiary_list. When it answers "Fail", remitter_registration is loaded instead.
 * Beneficiary_list and getmobile are static, so they keep their values after this fragment is
 * gone.
 */
package recharge.ag.online.Fragment.retailer;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.Activity.Retailer.Outlet_otp;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class remitter_number extends Fragment {
    /**
     * Each entry holds one beneficiary row from the latest lookup, with every value stored as a
     * string; the list is cleared whenever a response arrives.
     */
    public static ArrayList<HashMap<String, String>> Beneficiary_list =new ArrayList<HashMap<String, String>>();
    Button submit;
    LinearLayout rl;
    CustomLoader loader;
    View view;
    SharedPreferences preferences;
    String token,auth_key,remitterId,outletId;
    String userId;
    /**
     * Overwritten on every submit tap, before validation, with the raw text of the mobile field.
     */
    public static String getmobile;
    EditText mobile;
    MoneyTransfer moneyTransfer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.remitter_mobile_number, container,false);
        mobile = view.findViewById(R.id.mobile);
        submit = view.findViewById(R.id.submit);
        rl = view.findViewById(R.id.rl);
        // The cast requires the host to be MoneyTransfer; it is used only to swap fragments once
        // the lookup is answered.
        moneyTransfer = (MoneyTransfer) getActivity();
        loader =new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        preferences= getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        remitterId=preferences.getString("remId", null);
        outletId=preferences.getString("outletId", null);



        // An outlet id of "0" opens Outlet_otp with "_from" set; this fragment still returns its
        // view and stays underneath that activity.
        if (outletId.contentEquals("0")){
            Intent intent=new Intent(getActivity(), Outlet_otp.class);
            intent.putExtra("_from","moneyTRansfer");
            startActivity(intent);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getmobile=mobile.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only emptiness is checked, so any non-empty text, such as "12", is sent
                // unchanged.
                if (getmobile.length() == 0) {

                    ShowSnackbar("Please enter mobile number.");

                } else  {
                    if (Utils.isNetworkConnectedAvail(getContext())) {

                        // The loader stays up until the request ends; both onResponse and onError
                        // cancel it.
                        loader.show();
                        getbeneficiarylist();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });
        return  view;
    }

    /**
     * Builds {"Multi":{"userId","remitterMobile","tokenNumber"}} and posts it; the result arrives
     * later on the listener callbacks, not as a return value.
     */
    public void getbeneficiarylist(){
        JSONObject body=new JSONObject();
        JSONObject multi=new JSONObject();

        try {
            multi.put("userId",userId);
            multi.put("remitterMobile",getmobile);
            multi.put("tokenNumber",token);

            body.put("Multi",multi);

        }catch (JSONException e){
            e.printStackTrace();
        }
        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // RemitterDetails.
        String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RemitterDetails);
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
                        // The loader is cancelled first so that it closes whichever branch
                        // follows, including a parse failure.
                        loader.cancel();


                        // The list is cleared before parsing, so a "Fail" answer or a parse error
                        // never leaves the previous remitter's beneficiaries in it.
                        if (Beneficiary_list!=null){
                            Beneficiary_list.clear();
                        }
                        try {
                            JSONObject jobj = new JSONObject(response.toString());
                            JSONObject result = jobj.getJSONObject("Multi");
                            status = result.getString("response");

                            if (status.equals("Success")) {

                                JSONObject data=result.getJSONObject("data");
                                JSONObject jsonObject=data.getJSONObject("remitter");
                                String remitterId=jsonObject.getString("id");
                                // commit() writes synchronously, so "remId" is stored before the
                                // next fragment is loaded; this local remitterId hides the field
                                // of the same name.
                                preferences.edit().putString("remId", remitterId).commit();

                                JSONArray jsonArray=data.getJSONArray("beneficiary");
                                // Each row must contain all eleven keys; a missing key throws,
                                // which leaves only the rows added so far and skips navigation.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    hashMap.put("id",row.getString("id"));
                                    hashMap.put("name",row.getString("name"));
                                    hashMap.put("mobile",row.getString("mobile"));
                                    hashMap.put("account",row.getString("account"));
                                    hashMap.put("bank",row.getString("bank"));
                                    hashMap.put("status",row.getString("status"));
                                    hashMap.put("last_success_date",row.getString("last_success_date"));
                                    hashMap.put("last_success_name",row.getString("last_success_name"));
                                    hashMap.put("last_success_imps",row.getString("last_success_imps"));
                                    hashMap.put("ifsc",row.getString("ifsc"));
                                    hashMap.put("imps",row.getString("imps"));
                                    Beneficiary_list.add(hashMap);
                                }


                                // Navigation happens only after the loop finishes, so
                                // beneficiary_list reads the complete list.
                                moneyTransfer.load_fragment(new beneficiary_list());


                            } else if (status.equals("Fail")) {
                                moneyTransfer.load_fragment(new remitter_registration());

                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP error only closes the loader, and no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Creates a snackbar with empty text on rl and puts the inflated custom view at index 0 of its
     * layout, showing s in centered white text.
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
}
