/*
 * Verifies an outlet registration with a one-time password. As soon as the screen opens it asks
 * the server to send an OTP, and the resend icon repeats that request. The submit button posts the
 * typed code. When the server answers Success, the returned outletId is stored in the shared
 * preferences and the screen closes. Both requests use the user id, token and auth key that
 * onCreate reads from the "Mypreference" file, so those values must be loaded before either
 * request is built. Every reply is read from a "Multi" object: its "response" field is "Success"
 * or "Fail", and its "Message" is shown in a custom snackbar.
 */
package recharge.ag.online.Activity.Retailer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Outlet_otp extends AppCompatActivity {

    Button submit;
    ImageView resend;
    EditText otp;

    SharedPreferences preferences;
    /**
     * userId, token and auth_key are loaded once in onCreate. getotp holds the code typed at the
     * last submit tap, and submit() sends that value.
     */
    String userId, token, auth_key, getotp, request_from;
    /**
     * One loader is shared by both requests, and every response or error handler cancels it.
     */
    CustomLoader loader;
    RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_otp);

        otp = findViewById(R.id.otp);
        submit = findViewById(R.id.submit_login);
        resend = findViewById(R.id.resend);
        rl = findViewById(R.id.rl);

        loader = new CustomLoader(Outlet_otp.this, android.R.style.Theme_Translucent_NoTitleBar);

        // A missing key leaves the field null. Android's JSONObject.put with a null value removes
        // the mapping, so that key is simply absent from the request body.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key  = preferences.getString("authoKey", null);

        // Requests an OTP on entry without showing the loader. Only the resend icon and the submit
        // button show it.
        getotp();

        request_from = getIntent().getStringExtra("_from");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getotp = otp.getText().toString();
                // Only emptiness is checked, so any non-empty text of any length is sent as the
                // code.
                if (getotp.length() == 0) {
                    ShowSnackbar("Please enter otp.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        // block touches while the request runs
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // Unlike submit, resend shows the loader without blocking touches and without checking
        // connectivity.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.show();
                getotp();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Starts the Dashboard before the default handling finishes this screen, so leaving by
        // back lands on a new Dashboard instance.
        startActivity(new Intent(Outlet_otp.this, Dashboard.class));
        super.onBackPressed();
    }

    private void submit() {
        // The body has the shape {"Multi": {"userId": ..., "otp": ..., "tokenNumber": ...}} and is
        // sent with an "Authentication" header carrying auth_key.
        JSONObject mainObj = new JSONObject();
        JSONObject multiObj = new JSONObject();
        try {
            multiObj.put("userId", userId);
            multiObj.put("otp", getotp);
            multiObj.put("tokenNumber", token);
            mainObj.put("Multi", multiObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from four string resources: http + server + "/" + folder + "/" + the
        // OutletRegister path.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OutletRegister))
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Touches are re-enabled and the loader hidden before the reply is parsed.
                        // A malformed reply, a missing "Multi" or an unknown status therefore
                        // still leaves the screen usable, though no message is shown in those
                        // cases.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject reply = new JSONObject(response.toString());
                                JSONObject jresponse = reply.getJSONObject("Multi");

                                String status = jresponse.getString("response");
                                String msg = jresponse.getString("Message");

                                // Only the exact strings "Success" and "Fail" are handled; any
                                // other status is ignored.
                                if (status.equals("Success")) {
                                    try {
                                        ShowSnackbar(msg);
                                        String outletId = jresponse.getString("outletId");
                                        // commit() writes synchronously, so the outletId is saved
                                        // before finish() closes the screen.
                                        preferences.edit().putString("outletId", outletId).commit();

                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        loader.cancel();
                                        finish();
                                    } catch (Exception ex) { }
                                } else if (status.equals("Fail")) {
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loader.cancel();
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) { }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error the screen is unblocked, the loader hidden
                        // and the user told.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        ShowSnackbar("Request failed. Please try again.");

                    }
                });
    }

    /**
     * Asks the server to send an OTP. The body is {"Multi": {"userId", "tokenNumber"}}, posted to
     * the OutletOtp path with the same Authentication header as submit. Success and Fail both only
     * show the server's message; nothing is stored.
     */
    private void getotp() {
        JSONObject mainObj = new JSONObject();
        JSONObject multiObj = new JSONObject();
        try {
            multiObj.put("userId", userId);
            multiObj.put("tokenNumber", token);
            mainObj.put("Multi", multiObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OutletOtp))
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject reply = new JSONObject(response.toString());
                                JSONObject jresponse = reply.getJSONObject("Multi");

                                String status = jresponse.getString("response");
                                String msg = jresponse.getString("Message");

                                if (status.equals("Success")) {

                                    try {
                                        loader.cancel();
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) { }

                                } else if (status.equals("Fail")) {
                                    loader.cancel();
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) { }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        ShowSnackbar("Request failed. Please try again.");
                    }
                });
    }

    /**
     * Builds a long snackbar on rl with empty stock text. It inflates the custom snackbar layout,
     * puts the message in its text view (centered, white) and inserts that view as the first child
     * of the snackbar's layout with 10 pixels of left padding. Each call inflates a fresh view, so
     * no message carries over to the next.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View view = layoutInflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageview = view.findViewById(R.id.image);
        TextView mTextView = view.findViewById(R.id.tv);
        mTextView.setText(message);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(view, 0);
        snackbar.show();
    }
}
