/*
 * Collects a complaint typed by the user and submits it to the server. The submit handler rejects
 * empty text and a missing connection, then shows the loader and calls add_complain. That method
 * posts the user id, an empty rechargeId, the text and the token, with the auth key as the
 * Authentication header. On "Success" it shows the server's message, saves the balances and opens
 * the complaint list. On "Fail" it only shows the message, and a network error only hides the
 * loader.
 */
package recharge.ag.online.Activity.LeftMenu.others;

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

public class Complain_other extends AppCompatActivity {
    EditText complain;
    Dashboard dashboard;
    Button submit;
    CustomLoader loader;
    RelativeLayout rl;
    /**
     * get_complain holds the text captured at the moment of the click, and add_complain reads it
     * from there, so it must be set before that call.
     */
    String auth_key,token,userId,get_complain,recharge_id;
    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_other);
        complain=findViewById(R.id.complain);
        submit=findViewById(R.id.submit);
        loader=new CustomLoader(Complain_other.this, android.R.style.Theme_Translucent_NoTitleBar);
        rl=findViewById(R.id.rl);
        preferences =getApplication().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read again on every click, so editing and resubmitting sends the new
                // text.
                get_complain=complain.getText().toString();
                Utils.hideSoftKeyboard(Complain_other.this);
                // Only zero-length input is rejected; whitespace such as "  " has length 2 and is
                // sent.
                if (!(get_complain.length()>0))
                {
                    ShowSnackbar("Please enter complain.");
                }else {
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        // The loader is shown before the request and is cancelled in both
                        // onResponse and onError.
                        loader.show();                        add_complain();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
    }
    private void add_complain() {
        JSONObject json=new JSONObject();
        JSONObject multi=new JSONObject();
        try {
            multi.put("userId",userId);
            // From this screen rechargeId is always sent as an empty string.
            multi.put("rechargeId","");
            multi.put("complain",get_complain);
            multi.put("tokenNumber",token);
            json.put("Multi",multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL follows the same pattern as the list screen but ends in the AddComplains
        // endpoint name.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddComplains))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();
                        try
                        {
                            // A reply without "Multi" only cancels the loader and leaves the form
                            // as it is.
                            if(response.has("Multi"))
                            {
                                String value;
                                JSONObject jsonObject=new JSONObject(response.toString());
                                jsonObject=jsonObject.getJSONObject("Multi");
                                value=jsonObject.getString("response");
                                if(value.equals("Success"))
                                {
                                    // Message is read first. If it is missing, JSONException skips
                                    // the balance update and the navigation.
                                    String message = jsonObject.getString("Message");
                                    try
                                    {                                        ShowSnackbar(message);
                                    }catch (Exception e)
                                    {
                                    }
                                    // commit() stores the balances returned with the reply in the
                                    // shared preferences file.
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject.getString("currentBalance"))
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance"))
                                            .commit();
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance"))));
                                    // After a successful submit the list screen opens; its
                                    // onCreate resets to page 0 and reloads from the server.
                                    Intent intent=new Intent(Complain_other.this,Complain_list_other.class);
                                    startActivity(intent);
                                }
                                else if(value.equals("Fail"))
                                {
                                    // On "Fail" the message is shown and the user stays on the
                                    // form with the typed text intact.
                                    String message = jsonObject.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(message);
                                    }catch (Exception e)
                                    {
                                    }
                                }
                            }
                        } catch (JSONException e)
                        {
                         }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Network errors only hide the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }
    @Override
    public void onBackPressed() {
        // Back opens the Dashboard with a new intent rather than finishing this activity.
        Intent intent=new Intent(Complain_other.this,Dashboard.class);
        startActivity(intent);
    }

    /**
     * Same custom snackbar as the list screen, but with no try block here; the callers wrap the
     * calls they make from the response handler.
     */
    private void ShowSnackbar(String message) {
            Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
            ImageView img = customView.findViewById(R.id.image);
            TextView tv = customView.findViewById(R.id.tv);
            tv.setText(message);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            snackBarLayout.setPadding(10, 0, 0, 0);
            snackBarLayout.addView(customView, 0);
            snackbar.show();
    }
}
