/*
 * Lets the user file a payment request against one of their banks. onCreate fills the bank spinner
 * from the "bank_array" preference, and the selection listener keeps the chosen bank's id in
 * get_bid. The submit button checks the reference id, amount and remarks, in that order, for
 * emptiness. If all are filled and the network is up, it shows the loader and calls add_request.
 * add_request posts those values with Payment_request.request_for inside a "Multi" object. On
 * "Success" it saves and shows the new balances, shows the message and closes the screen; on
 * "Fail" it only shows the message.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Add_request extends AppCompatActivity {

    String userId;
    CustomLoader loader;
    SharedPreferences preferences;
    LinearLayoutManager linearLayoutManager;
    String token, auth_key, UserType;
    /*all for widget*/
    RelativeLayout rl;
    Spinner bank_name;
    EditText ref_id, amount, remarks;
    Button submit;
    /*all for converting to json*/
    String get_bid, get_rid, get_amount, get_remarks, bid, bname;
    /**
     * Holds banks objects; their toString returns the name, which is what the ArrayAdapter shows
     * in the spinner.
     */
    List<banks> bank_list;
    ArrayAdapter bank_adapter;
    Dashboard dashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_request);

        bank_name = findViewById(R.id.bank);
        ref_id = findViewById(R.id.ref_no);
        amount = findViewById(R.id.amount);
        remarks = findViewById(R.id.remark);
        submit = findViewById(R.id.submit);

        loader = new CustomLoader(Add_request.this, android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", getApplicationContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        UserType = preferences.getString("userType", null);

        try {
            // If "bank_array" is missing the spinner is left empty; if it is not valid JSON the
            // spinner gets no adapter. Either way get_bid stays null.
            JSONArray bank_array = new JSONArray(preferences.getString("bank_array", "[]"));


            // The list is null on first use and cleared otherwise, so running this block again
            // does not duplicate banks.
            if (bank_list == null) {
                bank_list = new ArrayList<>();
            } else {
                bank_list.clear();
            }


            // Every entry needs both bankId and bankName. A missing key throws, which also skips
            // the adapter setup below and leaves the spinner empty.
            for (int i = 0; i < bank_array.length(); i++) {
                bid = bank_array.getJSONObject(i).getString("bankId");
                bname = bank_array.getJSONObject(i).getString("bankName");

                bank_list.add(new banks(bid, bname));
            }
            // outer_spinner is used for the closed spinner and the platform item layout for the
            // drop-down. The ArrayAdapter renders each banks object through its toString, so the
            // bank name is shown.
            bank_adapter = new ArrayAdapter(Add_request.this, R.layout.outer_spinner, bank_list);
            bank_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bank_name.setAdapter(bank_adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When a non-empty adapter is set, the spinner selects position 0 and calls onItemSelected
        // on its first layout, so get_bid holds the first bank's id even if the user never touches
        // the spinner.
        bank_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the adapter holds only banks objects.
                banks bank = (banks) parent.getItemAtPosition(position);
                get_bid = bank.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read at click time, so edits made after an earlier failed attempt are
                // picked up.
                get_rid = ref_id.getText().toString();
                get_amount = amount.getText().toString();
                get_remarks = remarks.getText().toString();

                // The keyboard is hidden before any message, so the snackbar is not covered.
                Utils.hideSoftKeyboard(Add_request.this);
                // Only the first empty field is reported. The test is on length alone, so a single
                // space passes, and the amount is sent as typed with no check that it is a number.
                if (get_rid.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                } else if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (get_remarks.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        add_request();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }

    /**
     * Sends the body {"Multi":{userId, bankId, referenceId, amount, message, requestFor,
     * tokenNumber}}. requestFor is read from the static Payment_request.request_for at the moment
     * of the call.
     */
    private void add_request() {
        // api call for a payment request
        JSONObject params = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            // If no bank was ever selected, get_bid is null and org.json leaves the bankId key out
            // of the body.
            multi.put("bankId", get_bid);
            multi.put("referenceId", get_rid);
            multi.put("amount", get_amount);
            multi.put("message", get_remarks);
            multi.put("requestFor", Payment_request.request_for);
            multi.put("tokenNumber", token);
            params.put("Multi", multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequest))
                .addJSONObjectBody(params)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed before parsing, so the loader is dismissed even when the reply is
                        // unusable.
                        loader.cancel();
                        String res = null;
                        try {
                            if (response.has("Multi")) {
                                JSONObject mainJson = new JSONObject(response.toString());
                                JSONObject jsonObject = mainJson.getJSONObject("Multi");
                                res = jsonObject.getString("response");
                                if (res.equals("Success")) {
                                    String msg = jsonObject.getString("Message");

                                    // The balances are committed before they are parsed below. A
                                    // non-numeric balance therefore still updates the preferences,
                                    // but the NumberFormatException then skips the labels, the
                                    // message and finish().
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance")).commit();
                                    // Both static dashboard labels are refreshed with two
                                    // decimals; for example, a utility balance of "50" shows as
                                    // "50.00".
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance"))));


                                    // The guard makes sure a failure inside the snackbar code
                                    // cannot stop finish() from running.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                    // Closes the form and returns to the previous screen once the
                                    // request succeeds.
                                    finish();
                                } else if (res.equals("Fail")) {
                                    String msg = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a request error, only the loader is closed and the form stays open
                        // with its input.
                        loader.cancel();
                    }
                });


    }

    /**
     * Builds a snackbar with empty text on rl and puts the inflated snackbar_custom view first in
     * its layout. The message is centred, in white, with a 10-pixel left padding.
     */
    private void ShowSnackbar(String msg) {
        Snackbar mSnackbar = Snackbar.make(rl, "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout mainLayout = (Snackbar.SnackbarLayout) mSnackbar.getView();

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View snackbarView = li.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackbarView.findViewById(R.id.image);
        TextView tvText = snackbarView.findViewById(R.id.tv);
        tvText.setText(msg);

        tvText.setGravity(Gravity.CENTER);
        tvText.setTextColor(Color.WHITE);
        mainLayout.setPadding(10, 0, 0, 0);
        mainLayout.addView(snackbarView, 0);

        mSnackbar.show();
    }

    /**
     * A non-static inner class pairing a bank's id with its display name. id is what the request
     * sends, and name is what the spinner shows.
     */
    class banks {
        String id;
        String name;

        public banks(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
