/*
 * Completes a password reset for the mobile number passed in the launching Intent. The submit
 * handler reads the new password, its confirmation and the OTP into fields, validates them in
 * order and, when online, calls create_password(). That method posts the values wrapped under
 * "Multi" to the CreatePassword endpoint. On "Success" it shows the message and opens Login. On
 * "Fail" it shows the message and, when the server reports an otpAttempt of "3", opens
 * Forget_password.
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

public class activity_otp extends AppCompatActivity {

    /**
     * Shared between the click handler, which fills them, and create_password(), which sends them.
     */
    String get_pass, get_otp,get_confirmpass,get_number;

    EditText  otp,password,confirm_password;
    Button submit;

    CustomLoader loader;
    LinearLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.password_confirm);
        otp = findViewById(R.id.otp);
        submit = findViewById(R.id.submit);

        loader = new CustomLoader(activity_otp.this, android.R.style.Theme_Translucent_NoTitleBar);

        rl = findViewById(R.id.rl);

        // Read once here and sent unchanged; getStringExtra gives null when the caller supplied no
        // "mobile_number" extra.
        get_number = getIntent().getStringExtra("mobile_number");

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                get_pass = password.getText().toString();
                get_confirmpass = confirm_password.getText().toString();
                get_otp = otp.getText().toString();

                Utils.hideSoftKeyboard(activity_otp.this);

                // The order is password, confirmation, match, then OTP, and the first failure
                // alone is reported.
                if (get_pass.length() == 0)
                {
                    ShowSnackbar("Please enter password.");
                }
                else if (get_confirmpass.length() == 0)
                {
                    ShowSnackbar("Please enter password again.");
                }
                else if (!(get_pass.contentEquals(get_confirmpass)))
                {
                    ShowSnackbar("Password do not matched.");
                }
                else if (get_otp.length() == 0)
                {
                    ShowSnackbar("Please enter OTP.");
                }
                else if (Utils.isNetworkConnectedAvail(getApplicationContext()))
                {
                    loader.show();
                    create_password();
                } else
                {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

    }

    private void create_password()
    {
        // Same envelope as the reply: the fields sit in an inner object under "Multi".
        final JSONObject body = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("password", get_pass);
            // With org.json, putting a null value removes the key, so a missing extra means
            // mobileNumber is left out of the request.
            jsonObject.put("mobileNumber", get_number);
            jsonObject.put("otp", get_otp);

            body.put("Multi", jsonObject);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }


        // The URL is built as http + server + "/" + folder + "/" + CreatePassword endpoint from
        // string resources.
        AndroidNetworking.post(getString(R.string.http) +
                getString(R.string.server) + "/" +
                getString(R.string.folder) + "/" + getString(R.string.CreatePassword))
                .addJSONObjectBody(body)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();
                        try
                        {
                            // A reply lacking "Multi" is dropped silently after the loader closes.
                            if (response.has("Multi"))
                            {
                                JSONObject reply = new JSONObject(response.toString());
                                JSONObject multi = reply.getJSONObject("Multi");

                                String status = multi.getString("response");
                                if (status.equals("Success"))
                                {
                                    String msg = multi.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(msg);

                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    // Login is opened on top; this screen is not finished.
                                    Intent intent = new Intent(activity_otp.this, Login.class);
                                    startActivity(intent);
                                }
                                else if(status.equals("Fail"))
                                {
                                    // The message is shown before otpAttempt is read. If a Fail
                                    // reply lacks that key, getString throws, the catch below
                                    // swallows it, and no navigation happens. A numeric 3 also
                                    // matches, because getString turns numbers into their text
                                    // form.
                                    String msg = multi.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(msg);

                                    }
                                    catch (Exception e)
                                    {
                                    }

                                    // After the third failed OTP attempt, restart the reset flow
                                    if(multi.getString("otpAttempt").contentEquals("3"))
                                    {
                                        Intent intent = new Intent(activity_otp.this,Forget_password.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                        }
                    }

                    @Override
                    public void onError(ANError error)
                    {
                        // On a network error the loader is only dismissed, and no message is
                        // shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds the same custom Snackbar as the sign-up screen: a centred white message inserted at
     * index 0 of the Snackbar layout on rl.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textView = snackView.findViewById(R.id.tv);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation after the default back handling.
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }


}
