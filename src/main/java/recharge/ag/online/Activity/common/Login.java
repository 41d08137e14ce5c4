/*
 * Signs a user in, or goes straight to Dashboard when the stored "false" preference already reads
 * "true". onCreate reads saved state from the Mypreference file, fetches a Firebase instance token
 * in the background and restores remembered credentials. It also wires the remember box, the login
 * button and the links to Forget_password and SignUp. A valid login tap runs App_Login, which
 * posts the number, password, token and device id. On Success, App_Login writes the session fields
 * and server arrays into preferences, refreshes the operator table for retailers and opens
 * Dashboard, and the "false" key it writes is the flag onCreate checks on the next launch.
 */
package recharge.ag.online.Activity.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.DB;
import recharge.ag.online.classes.Utils;

public class Login extends AppCompatActivity {
    RelativeLayout login;
    TextView forgot_pswd,sign_up;
    EditText phn_no,pswd;
    CustomLoader loader;
    RelativeLayout rl;
    SharedPreferences preference;
    /**
     * token is filled later by the Firebase callback and stays null until that succeeds; mobileno
     * and password hold the field text from the last login click or remember check.
     */
    String mobileno,password,token,get_isRemember,rem_mobileno,rem_pass;
    DB db;
    /**
     * isLoggedIn holds the value of the preference key "false", which App_Login sets to "true"
     * after a successful login; it is null when no login was stored. dev_id comes from
     * Utils.getDeviceID.
     */
    String isLoggedIn,dev_id;
    CheckBox remember ;
    /**
     * The four permissions requested together by getPermissionToReadUserContacts.
     */
    private static String[] PERMISSIONS =
            {  Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
    /**
     * Request code that onRequestPermissionsResult matches to recognise the result of that
     * request.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int READ_EXTRENAL_MEDIA_PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db=new DB(this);
        preference = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Read before any view is bound so the redirect below can decide at once; the key is
        // literally "false" and its value is "true" once logged in.
        isLoggedIn=preference.getString("false", null);
        login=findViewById(R.id.Login);
        rl=findViewById(R.id.rl);
        phn_no=findViewById(R.id.mobile);
        pswd=findViewById(R.id.Password);
        forgot_pswd=findViewById(R.id.forgot);
        sign_up=findViewById(R.id.signup);
        remember = findViewById(R.id.remember_me);
        // Initialises the networking library before App_Login can post.
        AndroidNetworking.initialize(getApplicationContext());
        preference = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        dev_id = Utils.getDeviceID(getApplicationContext());
        get_isRemember="No";
        preference = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        rem_mobileno=preference.getString("phone", null);
        rem_pass=preference.getString("pass", null);
        // Falls back to an empty string, so a device with nothing stored never matches "Yes" and
        // the fields stay empty.
        get_isRemember=preference.getString("isRemember", "");
        // Each branch opens Dashboard only when isLoggedIn is "true". A launch that carries a noti
        // extra forwards it as noti=notification. finish() does not return from onCreate, so the
        // setup below still runs on this closing activity.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("noti")){
                if (isLoggedIn!=null && (isLoggedIn.contentEquals("true"))){
                    Intent i = new Intent(this, Dashboard.class);
                    i.putExtra("noti","notification");
                    startActivity(i);
                    finish(); }
            }else{
                if (isLoggedIn != null && isLoggedIn.contentEquals("true")) {
                    Intent i = new Intent(Login.this, Dashboard.class);
                    startActivity(i);
                    finish();
                }
            }
        }else{
            if (isLoggedIn != null && (isLoggedIn.contentEquals("true"))){
                Intent i = new Intent(Login.this, Dashboard.class);
                startActivity(i);
                finish(); }
        }
        // The token request completes later. A login tapped before it finishes sends a null token,
        // and JSONObject.put with a null value leaves fcmId out of the body.
        FirebaseApp.initializeApp(Login.this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new Instance ID token
                token = task.getResult().getToken();
            }
        });
         // Restores the remembered number and password and puts the cursor at the end of each
         // field.
         if(get_isRemember.contentEquals("Yes")){
             remember.setChecked(true);
            phn_no.setText(rem_mobileno);
            pswd.setText(rem_pass);
            phn_no.setSelection(phn_no.getText().length());
            pswd.setSelection(pswd.getText().length());
        }
        remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The saved values are the field contents at the moment the box is checked; later
                // edits are saved only if the box is toggled again.
                if (isChecked){
                    mobileno= phn_no.getText().toString();
                    password= pswd.getText().toString();
                    preference.edit().putString("phone", mobileno).putString("pass", password).putString("isRemember", "Yes").commit();
                      }
                if(isChecked==false){
                    // Passing null to putString removes the key, so unchecking erases the stored
                    // number and password and sets isRemember to "No".
                    preference.edit().putString("phone", null).putString("pass", null).putString("isRemember", "No").commit();
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftKeyboard(Login.this);
                    mobileno= phn_no.getText().toString();
                    password= pswd.getText().toString();
                    // Checks run in order and stop at the first failure: empty number, then a
                    // number shorter than 10 characters, then an empty password. For example,
                    // "12345" with any password gets the 10-digit message, and a password is never
                    // checked for length.
                    if (mobileno.length()==0)
                    {
                        ShowSnackbar("Please enter Mobile number.");
                    } else if(mobileno.length()<10)
                    {
                        ShowSnackbar("Phone no. should be of 10 digits.");
                    }else if (password.length()==0){
                        ShowSnackbar("Please enter password.");
                    }
                    else {
                        // Connectivity is checked before the loader appears, so an offline tap
                        // shows only a message.
                        if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                            loader.show();
                            App_Login();
                        } else {
                            ShowSnackbar("No Internet Connection.");
                        }
                    }


                }
            });
        forgot_pswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(Login.this,Forget_password.class);
                startActivity(i);
            }
        });
        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(Login.this,SignUp.class);
                startActivity(i);
            }
        });
    }

    /**
     * Posts {"Multi":{mobileNumber,password,fcmId,deviceId}} to the URL joined from the http,
     * server, folder and AppLoginFcm string resources. mobileno, password and dev_id must already
     * be set; token may still be null.
     */
    private void App_Login() {
        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("mobileNumber",mobileno);
            multi.put("password", password);
            multi.put("fcmId", token);
            multi.put("deviceId", dev_id);
            body.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AppLoginFcm)).addJSONObjectBody(body)
                .setTag("test").setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject reply) {
                        try {
                            if (reply.has("Multi")) {

                                JSONObject jsonObject = new JSONObject(reply.toString());
                                JSONObject result = jsonObject.getJSONObject("Multi");
                                String response = result.getString("response");

                                // Each field below is read with getString or getJSONArray, so a
                                // missing one throws JSONException and jumps to the catch before
                                // anything is committed to preferences.
                                if (response.contentEquals("Success")) {
                                    String userId = result.getString("userId");
                                    String authoKey = result.getString("authoKey");
                                    String outletId = result.getString("outletId");
                                    String tokenNumber = result.getString("tokenNumber");
                                    String currentBalance = result.getString("currentBalance");
                                    String utilityBalance = result.getString("utilityBalance");
                                    String companyName = result.getString("companyName");
                                    String parentId = result.getString("parentId");
                                    String userType = result.getString("userType");
                                    // Only Retailer users get the operator list. The table is
                                    // emptied first, then each entry is passed to autoInsertUpdate
                                    // with a where clause on operatorId, and the server's planCode
                                    // is stored under operatorCode.
                                    if(userType.contentEquals("Retailer")) {
                                        db.delete("operator",null,null);
                                        JSONArray operator = result.getJSONArray("operator");
                                        for (int i = 0; i < operator.length(); i++) {
                                            JSONObject jo = operator.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("operatorId", jo.getString("operatorId"));
                                            map.put("operatorName", jo.getString("operatorName"));
                                            map.put("instantPayCode", jo.getString("instantPayCode"));
                                            map.put("serviceName", jo.getString("serviceName"));
                                            map.put("imgUrl", jo.getString("imgUrl"));
                                            map.put("operatorCode", jo.getString("planCode"));
                                            db.autoInsertUpdate("operator", map, DB.Table.Name.operatorId+" = ?", new String[]{jo.getString("operatorId")});
                                        }
                                    }
                                    // The four arrays are kept as JSON text for later screens to
                                    // parse; offers is stored under ret_holiday_array and account
                                    // under acc_array.
                                    JSONArray bank= result.getJSONArray("bank");
                                    JSONArray account= result.getJSONArray("account");
                                    JSONArray holiday_array= result.getJSONArray("holiday");
                                    JSONArray retailer_holiday_array= result.getJSONArray("offers");
                                    // Sets the "false" key to "true", the logged-in flag that
                                    // onCreate checks. commit() writes synchronously, so the
                                    // values are on disk before Dashboard opens.
                                    preference.edit().putString("userId", userId).putString("authoKey", authoKey).putString("tokenNumber", tokenNumber)
                                            .putString("currentBalance", currentBalance).putString("outletId", outletId).putString("utilityBalance", utilityBalance).putString("companyName",companyName)
                                            .putString("parentId",parentId).putString("userType",userType).putString("false","true").putString("bank_array",bank.toString()).putString("holiday_array",holiday_array.toString()).putString("acc_array",account.toString()).putString("ret_holiday_array",retailer_holiday_array.toString()).commit();
                                    loader.cancel();
                                    Intent i = new Intent(Login.this, Dashboard.class);
                                    startActivity(i);
                                    finish();
                                } else if (response.contentEquals("Fail")) {
                                    loader.cancel();
                                    String message = result.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException je) {
                            // Any parse failure or missing field ends here with the loader
                            // dismissed and a generic message.
                            loader.cancel();
                            ShowSnackbar("Request failed. Please try again.");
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
     * Requests every entry of PERMISSIONS under REQUEST_PERMISSIONS; both branches make the same
     * call, whatever the rationale checks return.
     */
    public void getPermissionToReadUserContacts() {
        if ((ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.INTERNET))
                || (ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.READ_EXTERNAL_STORAGE))
                || (ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                || (ActivityCompat.shouldShowRequestPermissionRationale(Login.this, Manifest.permission.ACCESS_NETWORK_STATE))) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);

        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A result for REQUEST_PERMISSIONS is consumed with no action, whatever was granted; any
        // other request code goes to the superclass.
        switch (requestCode) {

            case REQUEST_PERMISSIONS: {
                if (grantResults.length == 1) {

                }
                // Manage what you need to do after permission granted
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Builds a long snackbar on rl with empty text and inserts the inflated snackbar_custom view
     * at index 0 of its layout. The message then shows as centred white text inside that view. A
     * new view is inflated on every call, so each message gets its own snackbar.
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

}
