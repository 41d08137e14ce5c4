/*
 * Collects a new beneficiary's name, mobile, account number and IFSC, checks them, and posts them
 * to the BeneficiaryRegistration endpoint. When the server answers "Success", getbeneficiarylist
 * posts to RemitterDetails and refills the shared remitter_number.Beneficiary_list. It also stores
 * the remitter id under "remId". Then it asks the MoneyTransfer host to show beneficiary_list, or
 * remitter_registration on "Fail". Credentials come from the "Mypreference" preferences, read once
 * in onCreateView. The click handler copies the field texts into the get* strings before submit()
 * reads them.
 */
package recharge.ag.online.Fragment.retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class add_beneficiary extends Fragment {
    EditText name, mobile, account_no, ifsc;
    LinearLayout ll;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * The click handler writes getname, getmobile, getacc and getifsc just before it calls
     * submit(), which builds the request body from them. Setting them in any other order would
     * send stale or null values.
     */
    String userId, token, auth_key, remitterId, getname, getmobile, getacc, getifsc;
    MoneyTransfer moneyTransfer;
    Button submit;
    LinearLayout rl;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_beneficiary, container, false);
        name = view.findViewById(R.id.bname);
        mobile = view.findViewById(R.id.mobile);
        account_no = view.findViewById(R.id.acc);
        ifsc = view.findViewById(R.id.ifsc);
        submit = view.findViewById(R.id.submit);
        rl = view.findViewById(R.id.rl);
        ll = view.findViewById(R.id.ll);
        // The host activity must be a MoneyTransfer; both success paths call its load_fragment to
        // switch screens.
        moneyTransfer = (MoneyTransfer) getActivity();
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Each of these is null if its key was never saved. org.json's put with a null value
        // removes the key, so that field would simply be missing from the request body.
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);
        // Returning true consumes the touch on the outer layout, so tapping outside a field only
        // hides the keyboard.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getname = name.getText().toString();
                getmobile = mobile.getText().toString();
                getacc = account_no.getText().toString();
                getifsc = ifsc.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The checks run top to bottom and only the first one that fails is reported. For
                // example, name "A", mobile "98765" and any account give "Mobile no. should be of
                // 10 digits.". Only lengths below 10 are rejected, so an 11-character mobile
                // number passes.
                if (getname.length() == 0) {
                    ShowSnackbar("Please enter beneficiary name.");
                } else if (getmobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (getacc.length() == 0) {
                    ShowSnackbar("Please enter account number.");
                } else if (getmobile.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (getacc.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (getifsc.length() == 0) {
                    ShowSnackbar("Please enter IFSC.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return view;
    }

    private void submit() {
        // The server expects every field wrapped in an outer object under the "Multi" key, as
        // {"Multi": {...}}.
        JSONObject jsonBody = new JSONObject();
        JSONObject Multi = new JSONObject();

        try {
            Multi.put("userId", userId);
            Multi.put("remitterId", remitterId);
            Multi.put("beneficiaryName", getname);
            Multi.put("mobileNumber", getmobile);
            Multi.put("ifsc", getifsc);
            Multi.put("accountNumber", getacc);
            Multi.put("tokenNumber", token);
            jsonBody.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the string resources http + server + "/" + folder + "/" +
        // BeneficiaryRegistration joined together. The stored authoKey is sent in the
        // "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BeneficiaryRegistration))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is dismissed before parsing, so it closes even when the body
                        // lacks the expected keys.
                        loader.cancel();
                        loader.cancel();
                        try {
                            // The reply must hold "Multi" with both "response" and "Message". If
                            // either key is missing, getString throws, the catch below swallows
                            // it, and nothing is shown.
                            JSONObject data = new JSONObject(response.toString());
                            JSONObject data_result = data.getJSONObject("Multi");
                            String res = data_result.getString("response");
                            String text = data_result.getString("Message");

                            // Only the exact strings "Success" and "Fail" are handled; any other
                            // response value produces no message and no screen change.
                            if (res.equals("Success")) {

                                try {
                                    // Any exception from showing the message is ignored, so the
                                    // list refresh on the next line still runs.
                                    ShowSnackbar(text);
                                } catch (Exception e) {

                                }
                                getbeneficiarylist();
                            } else if (res.equals("Fail")) {
                                try {
                                    ShowSnackbar(text);
                                } catch (Exception e) {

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
     * Fetches the remitter's details using the mobile held in remitter_number.getmobile, then
     * rebuilds the shared beneficiary list that beneficiary_list displays.
     */
    private void getbeneficiarylist() {
        JSONObject jsonBody = new JSONObject();
        JSONObject Multi = new JSONObject();

        try {
            Multi.put("userId", userId);
            Multi.put("remitterMobile", remitter_number.getmobile);
            Multi.put("tokenNumber", token);
            jsonBody.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loader.cancel();
                        // The shared list is emptied before parsing. After a "Fail" reply or a
                        // parse error it therefore stays empty instead of keeping the old entries.
                        if (remitter_number.Beneficiary_list != null) {
                            remitter_number.Beneficiary_list.clear();
                        }
                        try {
                            JSONObject data = new JSONObject(response.toString());
                            JSONObject data_result = data.getJSONObject("Multi");
                            String res = data_result.getString("response");

                            if (res.equals("Success")) {

                                JSONObject check = data_result.getJSONObject("data");
                                JSONObject rem = check.getJSONObject("remitter");
                                String rem_id = rem.getString("id");
                                // commit() writes synchronously, so the new "remId" is saved
                                // before the next screen is loaded and can read it.
                                preferences.edit().putString("remId", rem_id).commit();
                                JSONArray bene = check.getJSONArray("beneficiary");
                                // Each beneficiary becomes a map with eleven string keys. A
                                // missing key makes getString throw and stops the loop. The
                                // entries added so far stay in the list, and load_fragment below
                                // is never reached.
                                for (int i = 0; i < bene.length(); i++) {

                                    JSONObject obj = bene.getJSONObject(i);

                                    HashMap<String, String> value = new HashMap<>();
                                    value.put("id", obj.getString("id"));
                                    value.put("name", obj.getString("name"));
                                    value.put("mobile", obj.getString("mobile"));
                                    value.put("account", obj.getString("account"));
                                    value.put("bank", obj.getString("bank"));
                                    value.put("status", obj.getString("status"));
                                    value.put("last_success_date", obj.getString("last_success_date"));
                                    value.put("last_success_name", obj.getString("last_success_name"));
                                    value.put("last_success_imps", obj.getString("last_success_imps"));
                                    value.put("ifsc", obj.getString("ifsc"));
                                    value.put("imps", obj.getString("imps"));
                                    remitter_number.Beneficiary_list.add(value);
                                }
                                // beneficiary_list reads remitter_number.Beneficiary_list
                                // directly, so it has to be filled before this call.
                                moneyTransfer.load_fragment(new beneficiary_list());
                            } else if (res.equals("Fail")) {
                                // A "Fail" from the details lookup sends the user to remitter
                                // registration.
                                moneyTransfer.load_fragment(new remitter_registration());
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
     * Builds a snackbar with empty text, anchored on rl. It then inserts the inflated
     * snackbar_custom view at index 0 of the snackbar's layout, so the custom text view is what
     * the user sees.
     */
    private void ShowSnackbar(String data) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(data);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Only forwards to the superclass.
     */
    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
