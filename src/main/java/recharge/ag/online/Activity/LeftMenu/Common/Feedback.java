/*
 * Sends free-text feedback for the logged-in user. The submit handler rejects an empty message,
 * checks the network, shows the loader and calls sendFeedback. That method posts userId, the
 * message and token inside a "Multi" object, using the key stored in the "Mypreference"
 * preferences as the "Authentication" header. On "Success" it shows a fixed thank-you message and
 * opens Dashboard, and on "Fail" it shows the server's message; both callbacks cancel the loader.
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

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Feedback extends AppCompatActivity {

    EditText feedback;
    Button submit;
    LinearLayout rl;

    /**
     * Holds the text read on each click; sendFeedback puts this field into the request body.
     */
    String msg;
    SharedPreferences preferences;
    /**
     * Read once in onCreate from the preferences file; each is null when its key is absent.
     */
    String userId,token,auth_key,UserType;
    CustomLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedback=findViewById(R.id.feedback);
        submit=findViewById(R.id.submit);
        rl=findViewById(R.id.rl);

        // the loader is a window, so it needs the activity context
        loader = new CustomLoader(Feedback.this, android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId=preferences.getString("userId", null);
        token=preferences.getString("tokenNumber", null);
        auth_key=preferences.getString("authoKey", null);
        UserType=preferences.getString("userType",null);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg=feedback.getText().toString();
                // Only a completely empty field is rejected; whitespace-only text passes and is
                // sent.
                if (msg.length() == 0) {
                    ShowSnackbar("Please enter your feedback.");
                } else {

                    Boolean isConnected = Utils.isNetworkConnectedAvail(getApplicationContext());

                    if (isConnected == true) {
                        // The loader stays visible until onResponse or onError cancels it.
                        loader.show();
                        sendFeedback();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });
    }

    private void sendFeedback() {
        JSONObject postData = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("message", msg);
            multi.put("tokenNumber", token);
            // The body has the shape {"Multi": {"userId", "message", "tokenNumber"}}; if a put
            // throws, the partial body is still posted.
            postData.put("Multi", multi);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/"+getString(R.string.folder)+"/" + getString(R.string.AddFeedBack))
                .addJSONObjectBody(postData)
                .addHeaders("Authentication", auth_key)
                .setTag("test").setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            // Unlike the password screen, "Multi" is not checked first; its
                            // absence throws JSONException and the catch below drops it silently.
                            JSONObject jsonObject = object.getJSONObject("Multi");
                            String res = jsonObject.getString("response");
                            // "Message" is read before branching, so a success reply without it
                            // also skips the thank-you and navigation.
                            String msg = jsonObject.getString("Message");

                            if (res.equals("Success")) {

                                try {
                                    // Success shows fixed text rather than the server message.
                                    ShowSnackbar("Thankyou for your feedback.");
                                } catch (Exception i) {

                                }
                                // All three branches start Dashboard, so the user type does not
                                // change the destination.
                                if (UserType.contentEquals("Retailer")) {
                                    Intent homePage = new Intent(Feedback.this, Dashboard.class);
                                    startActivity(homePage);
                                } else if (UserType.contentEquals("ApiUser")) {
                                    Intent homePage = new Intent(Feedback.this, Dashboard.class);
                                    startActivity(homePage);
                                } else {
                                    Intent homePage = new Intent(Feedback.this, Dashboard.class);
                                    startActivity(homePage);
                                }
                            } else if (res.equals("Fail")) {
                                try {
                                    ShowSnackbar(msg);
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
     * The snackbar is created with empty text and the inflated snackbar_custom view is inserted at
     * index 0 to display msg. It anchors to rl, here a LinearLayout.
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
