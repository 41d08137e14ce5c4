/*
 * Registers a new account from a form. onCreate binds the views, fills both spinners from array
 * resources and attaches listeners that copy the current selection into fields. On submit the
 * click handler reads the text boxes into fields, validates them in a fixed order and stops at the
 * first failure. If the network check passes, it shows the loader and calls signup(). signup()
 * reads those same fields, posts them as JSON wrapped under "Multi", and on a "Success" reply
 * shows the server message and opens Login. The fields are the only channel between the listeners,
 * the click handler and the request.
 */
package recharge.ag.online.Activity.common;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class SignUp extends AppCompatActivity
{
    EditText name,
            phn_number,
            password,confirm_password;

    /**
     * user_type holds the selected entry's label text, which is the value sent as userType in the
     * request.
     */
    String user_type,commissionType;

    String get_name;
    String get_mobileno;
    String get_password;
    String get_password2;

    String get_adhaar ;
    String get_pan;

    Spinner spUserTYpe;
    Spinner spCommissionTYpe;

    Button sign_up;

    CustomLoader loader;

    LinearLayout rl;
    /**
     * Spinner positions written by the item listeners; the submit check rejects position 0 for
     * either spinner.
     */
    int user,comm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

        spUserTYpe = findViewById(R.id.userType);
        spCommissionTYpe = findViewById(R.id.commissionType);

        sign_up = findViewById(R.id.submit);

        name = findViewById(R.id.name);
        phn_number = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.password_confirm);

        // Shown just before the request starts and cancelled in both the response and error
        // callbacks.
        loader = new CustomLoader(SignUp.this,android.R.style.Theme_Translucent_NoTitleBar);

        rl = findViewById(R.id.rl);

        // The closed spinner uses the app's outer_spinner layout, while the open dropdown rows use
        // the platform's standard dropdown item.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.userType, R.layout.outer_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spUserTYpe.setAdapter(adapter);


        ArrayAdapter<CharSequence> commissionAdapter = ArrayAdapter.createFromResource(this,
                R.array.commissionType, R.layout.outer_spinner);
        commissionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spCommissionTYpe.setAdapter(commissionAdapter);



        spUserTYpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Both the label and the index are kept: the label is sent to the server, while
                // the index decides whether a real choice was made.
                user_type = spUserTYpe.getSelectedItem().toString();
                user = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spCommissionTYpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Only the index is stored, and it is sent as commissionType; picking the second
                // entry sends 1.
                comm = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        sign_up.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Values are read at click time into fields because signup() reads them from
                // there, not from the views.
                get_mobileno    = phn_number.getText().toString();
                get_name        = name.getText().toString();
                get_password    = password.getText().toString();
                get_password2   = confirm_password.getText().toString();

                Utils.hideSoftKeyboard(SignUp.this);

                // Checks run top to bottom and only the first failing one shows a message, so a
                // form with both the name and the password empty reports only the name.
                if (user_type.length() == 0)
                {
                    ShowSnackbar("Please select user type.");
                }
                else if(get_name.length()==0)
                {
                    ShowSnackbar("Please enter your name.");
                }
                else if(get_mobileno.length()==0)
                {
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if(get_mobileno.length()<10)
                {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if(get_password.length()==0)
                {
                    ShowSnackbar("Please enter your password.");
                }
                else if(get_password.length()<6)
                {
                    ShowSnackbar("The Password field must be at least 6 characters in length.");
                }
                else if(get_password2.length()==0)
                {
                    ShowSnackbar("Please re-enter your password.");
                }
                else if(!(get_password.contentEquals(get_password2)))
                {
                    ShowSnackbar("Password do not match.");
                }
                else if (user == 0)
                {
                    ShowSnackbar("Select user type.");
                }
                else if (comm == 0)
                {
                    ShowSnackbar("Select commission type.");
                }
                else if(Utils.isNetworkConnectedAvail(getApplicationContext()))
                {
                    loader.show();
                    signup();
                }
                else
                {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

    }

    private void signup()
    {
        // The fields go in an inner object placed under the "Multi" key; the reply is read through
        // the same key.
        final JSONObject body = new JSONObject();
        final JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put("userType",user_type);
            // The commission value is sent as the integer position, not as the label text.
            jsonObject.put("commissionType",comm);
            jsonObject.put("companyName",get_name);
            jsonObject.put("mobileNumber",get_mobileno);
            jsonObject.put("password",get_password);

            body.put("Multi",jsonObject);

        }
        catch (JSONException e)
        {
            // If a put throws, the exception is only printed and the request below is still sent
            // with whatever was added.
            e.printStackTrace();
        }



        // The URL is joined from four string resources as http + server + "/" + folder + "/" +
        // SignUp endpoint.
        AndroidNetworking.post(getString(R.string.http)+
                getString(R.string.server)+"/"+
                getString(R.string.folder)+"/"+getString(R.string.SignUp))
                .addJSONObjectBody(body)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The loader is dismissed before parsing, so it closes whatever the reply
                        // contains.
                        loader.cancel();
                        try
                        {
                            // A reply without "Multi" is ignored with no message; otherwise the
                            // status is read from Multi.response.
                            if(response.has("Multi"))
                            {
                                JSONObject reply = new JSONObject(response.toString());
                                JSONObject multi = reply.getJSONObject("Multi");

                                String status = multi.getString("response");

                                // Only the exact values "Success" and "Fail" are acted on; any
                                // other status leaves the screen unchanged.
                                if(status.equals("Success"))
                                {
                                    String msg = multi.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(msg);

                                    }
                                    catch (Exception e)
                                    {
                                    }

                                    // Login is started without finishing this activity, so it
                                    // stays on the back stack.
                                    Intent intent = new Intent(SignUp.this,Login.class);
                                    startActivity(intent);


                                }
                                else if(status.equals("Fail"))
                                {
                                    String msg = multi.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(msg);

                                    }
                                    catch (Exception e)
                                    {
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
                        loader.cancel();
                        // The error is shown as its string form.
                        ShowSnackbar(String.valueOf(error));
                    }
                });
    }

    /**
     * Builds a Snackbar with empty text on rl and inserts the inflated custom view at index 0,
     * ahead of the default content, with the message centred in white and a 10-pixel left padding.
     */
    private void ShowSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar.make(rl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textView = snackView.findViewById(R.id.tv);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Plays the exit animation after the default back handling.
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }
}
