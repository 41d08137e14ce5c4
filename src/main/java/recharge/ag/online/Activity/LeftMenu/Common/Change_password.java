/*
 * Lets a logged-in user change their password. The submit handler reads the three fields and
 * checks them in a fixed order, stopping at the first failed check with a snackbar. If a network
 * is available it shows the loader and calls update_password. That method posts the old and new
 * passwords with userId and token, both read from the "Mypreference" preferences in onCreate,
 * inside a "Multi" object. On a "Success" reply it stores the returned balances, shows the server
 * message and opens Dashboard, and both the reply and error callbacks cancel the loader.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class Change_password extends AppCompatActivity {

    EditText pass,new_pass,confirm_pass;
    /**
     * Filled on each click; update_password reads get_pass and get_newpass from here, so the click
     * handler must set them before calling it.
     */
    String get_pass,get_newpass,get_confirm_pass;
    Button submit;
    SharedPreferences preferences;
    /**
     * Read once in onCreate; each is null when its key is missing from the preferences file.
     */
    String userId,token,auth_key,UserType;
    RelativeLayout rl;
    Dashboard dashboard;

    CustomLoader loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        submit=findViewById(R.id.submit);
        loader = new CustomLoader(Change_password.this, android.R.style.Theme_Translucent_NoTitleBar);

        pass=findViewById(R.id.oldP);
        new_pass=findViewById(R.id.newP);
        confirm_pass=findViewById(R.id.confirmP);
        rl=findViewById(R.id.rl);

        // The same preferences file is written in onResponse, where the balances from a successful
        // reply are stored.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId=preferences.getString("userId", null);
        token=preferences.getString("tokenNumber", null);
        auth_key=preferences.getString("authoKey", null);

        UserType=preferences.getString("userType",null);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Change_password.this);
                get_pass=pass.getText().toString();
                get_newpass=new_pass.getText().toString();
                get_confirm_pass=confirm_pass.getText().toString();

                // Checks run in order and only the first failure is shown: new "abc" with confirm
                // "abd" fails the 6-character rule before the match check, so the user sees the
                // length message.
                if (get_pass.length() == 0) {
                    ShowSnackbar("Please enter old password.");
                } else if (get_newpass.length() == 0) {
                    ShowSnackbar("Please enter new password.");
                } else if (get_confirm_pass.length() == 0) {
                    ShowSnackbar("Please enter new password again.");
                } else if (get_newpass.length() < 6) {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                } else if (!get_newpass.contentEquals(get_confirm_pass)) {
                    ShowSnackbar("Password do not matched.");
                } else {
                    Boolean isConnected = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if (isConnected == true) {
                        // The loader stays up until onResponse or onError cancels it; both
                        // callbacks do so before anything else.
                        loader.show();
                        update_password();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }

    private void update_password() {
        JSONObject postData = new JSONObject();
            JSONObject multi = new JSONObject();
            try {
                multi.put("userId", userId);
                multi.put("password", get_pass);
                multi.put("newPassword", get_newpass);
                multi.put("tokenNumber", token);
                // The body has the shape {"Multi": {"userId", "password", "newPassword",
                // "tokenNumber"}}. If a put throws, the body built so far is still posted.
                postData.put("Multi", multi);
            }  catch (JSONException e) {
                e.printStackTrace();
            }
                // The URL joins the http, server, folder and UpdatePassword string resources with
                // "/" between server, folder and endpoint.
                AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/"+getString(R.string.folder)+"/" + getString(R.string.UpdatePassword))
                        .addJSONObjectBody(postData)
                        .addHeaders("Authentication", auth_key)
                        .setTag("test").setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                loader.cancel();
                                try {
                                    // A reply without "Multi" is ignored apart from the loader
                                    // being cancelled.
                                    if(response.has("Multi")) {
                                        JSONObject object = new JSONObject(response.toString());
                                        JSONObject jsonObject = object.getJSONObject("Multi");
                                        // A missing "response" key throws JSONException, which the
                                        // outer catch swallows with no message shown.
                                        String res = jsonObject.getString("response");
                                        if (res.equals("Success")) {
                                            String msg = jsonObject.getString("Message");

                                            // Both balance keys must be present; if either is
                                            // missing, getString throws and the message and
                                            // navigation below are skipped. commit writes
                                            // synchronously.
                                            preferences.edit().putString("currentBalance",jsonObject.getString("currentBalance")).putString("utilityBalance",jsonObject.getString("utilityBalance")).commit();
                                            // The balance is shown with two decimals, so "1234.5"
                                            // appears as "1234.50"; a value that is not a number
                                            // makes parseFloat throw, which the catch below drops.
                                            dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance"))));//set balance

                                            try {
                                                ShowSnackbar(msg);

                                            } catch (Exception i) {

                                            }
                                            // Both branches start Dashboard, so the user type does
                                            // not change the destination.
                                            if (UserType.contentEquals("Retailer")) {
                                                Intent homePage = new Intent(Change_password.this, Dashboard.class);
                                                startActivity(homePage);
                                            } else {
                                                Intent homePage = new Intent(Change_password.this, Dashboard.class);
                                                startActivity(homePage);
                                            }
                                        } else if(res.equals("Fail")) {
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
                                loader.cancel();
                            }
                        });

        }

    /**
     * The snackbar is created with empty text and a custom view inflated from snackbar_custom is
     * inserted at index 0, so the message appears in that view. rl must be attached for
     * Snackbar.make to find a parent.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewsnack = snackView.findViewById(R.id.tv);
        textViewsnack.setText(msg);
        textViewsnack.setGravity(Gravity.CENTER);
        textViewsnack.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
