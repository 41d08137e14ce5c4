/*
 * Collects a mobile number, sends it to the forgot-password endpoint and, on a Success reply,
 * opens activity_otp with that number. The submit click listener checks the field and
 * connectivity, then shows the loader and calls submit(). submit() reads get_number, which the
 * listener sets just before, and both of its response callbacks cancel the loader. Validation and
 * server messages all go through ShowSnackbar, which anchors to rl. Slide animations run on entry,
 * on moving to the OTP screen and on back.
 */
package recharge.ag.online.Activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Forget_password extends AppCompatActivity {
    Button submit;
    EditText number;
    CustomLoader loader;
    /**
     * Number as typed at the last submit click; both submit() and the OTP intent read it, so it
     * must be set before submit() runs.
     */
    String get_number;
    LinearLayout rl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        number=findViewById(R.id.mobile);
        submit=findViewById(R.id.submit);
        // Full-screen translucent dialog shown while the request is in flight; the click listener
        // shows it and both response callbacks cancel it.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        rl=findViewById(R.id.rl);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Forget_password.this);
                get_number=number.getText().toString();
                // Only the length is checked: an empty field and one shorter than 10 characters
                // each get their own message, while 10 or more characters of any kind pass. For
                // example, "98765" has length 5 and gets the 10-digit message.
                if (get_number.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (get_number.length()<10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else {
                        // Connectivity is checked before the loader appears, so an offline tap
                        // shows a message without a spinner.
                        if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                            loader.show();
                            submit();
                        } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }
    /**
     * Posts {"Multi":{"mobileNumber":...}} to the URL joined from the http, server, folder and
     * ForgotPassword string resources. It then reads response and Message from the Multi object of
     * the reply.
     */
    private void submit() {
        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("mobileNumber",get_number);
            body.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ForgotPassword)).addJSONObjectBody(body)
                .setTag("test").setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        // Cancelled before any parsing, so the dialog is dismissed even when the
                        // reply lacks Multi or fails to parse.
                        loader.cancel();
                        try {
                            // A reply without Multi, or with a response other than Success or
                            // Fail, ends with no message shown.
                            if (reply.has("Multi")) {

                                JSONObject jsonObject = new JSONObject(reply.toString());
                                JSONObject result = jsonObject.getJSONObject("Multi");
                                String response = result.getString("response");
                                String message = result.getString("Message");

                                if (response.equals("Success")) {

                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                   // The OTP screen gets the number under the mobile_number extra;
                                   // this activity is not finished, so it stays on the back stack.
                                   Intent i=new Intent(Forget_password.this,activity_otp.class);
                                    i.putExtra("mobile_number",get_number);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                                } else if (response.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException je) {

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
     * Builds a long snackbar on rl with empty text and inserts the inflated snackbar_custom view
     * at index 0 of its layout. The message then shows as centred white text inside that view. The
     * image view is looked up but left as inflated.
     */
    private void ShowSnackbar(String message){
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        //Configure view
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        //set your layout here, using a LayoutInflater with "null" parent

        View child = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageview=child.findViewById(R.id.image);
        TextView textview=child.findViewById(R.id.tv);
        textview.setText(message);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(child, 0);
        snackbar.show();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit slide when the user leaves with back.
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);

    }
}
