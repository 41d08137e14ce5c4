/*
 * Binds a list of beneficiary rows, each a map of strings, to cards and runs the per-row
 * money-transfer actions: verify by OTP, resend OTP, delete by OTP, validate an account and
 * transfer an amount. Each row button fills the shared fields and the shared dialogs, whose OK
 * handler then calls one private request method. Each request method posts a JSON body wrapped
 * under "Multi" to an endpoint built from string resources, using credentials read from
 * SharedPreferences when the adapter is created. Replies are read from "Multi" and branch on
 * "response" being "Success" or "Fail", with the outcome shown in a custom snackbar on the
 * fragment's layout. Deleting takes two calls in order: an OTP request, and on its success the OTP
 * dialog, whose OK sends the entered code.
 */
package recharge.ag.online.Adapter.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Fragment.retailer.beneficiary_list;
import recharge.ag.online.Fragment.retailer.remitter_number;
import recharge.ag.online.Fragment.retailer.remitter_registration;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

/**
 * The rows live in the static field b_list, so reading beneficiary_list_adapter.b_list gives the
 * list of the most recently created adapter. Each adapter builds one OTP/amount dialog and one
 * confirmation dialog, and every row reuses them.
 */
public class beneficiary_list_adapter extends RecyclerView.Adapter<beneficiary_list_adapter.MyViewHolder> {
    Context context;
    /**
     * The constructor assigns this static field, so creating another adapter swaps the list for
     * every instance, including ones still attached to a view.
     */
    public static ArrayList<HashMap<String, String>> b_list;
    private AlertDialog dialog;
    private DialogValidate validate_dialog;
    SharedPreferences preferences;
    CustomLoader loader;
    /**
     * These are set by a row's click handler and read later when a dialog's OK is pressed, so they
     * always hold the values of the row clicked last.
     */
    String bId,recId,ifsc,acc_no;
    /**
     * These four preference values are read once in the constructor, so values written to
     * "Mypreference" later (such as the "remId" stored by getbeneficiarylist) only reach adapters
     * created after the write.
     */
    String userId;
    String token;
    String auth_key;
    String remitterId;
    /**
     * The caller's list is kept by reference and not copied. Both dialog constructors assign
     * static widget fields, so building this adapter rebinds AlertDialog.ok, DialogValidate.ok and
     * the others to this adapter's dialogs.
     */
    public beneficiary_list_adapter(Context context, ArrayList<HashMap<String, String>> beneficiary_list) {
        this.context = context;
        this.b_list = beneficiary_list;
        dialog = new AlertDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        validate_dialog = new DialogValidate(context, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);
        // getString returns null for a missing key, and org.json's put with a null value removes
        // the key, so a missing preference means that key is left out of every request body.
        preferences = context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);

    }

    /**
     * Inflates the card without attaching it (false), because the RecyclerView attaches the view
     * itself when it lays out the holder.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout has to contain every id that MyViewHolder looks up, because the bind
        // code uses those views without null checks.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.beneficiary_list_custom, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Text comes from the row map keys "name", "mobile", "account" and "ifsc". The "status" value
     * picks the buttons: for example, a row with status "0" gets Verify and Resend, and one with
     * "1" gets Transfer and Validate. Delete's visibility is never changed here. Listeners are set
     * again on each bind and capture this position.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.name.setText(b_list.get(position).get("name"));
        holder.mobile.setText(b_list.get(position).get("mobile"));
        holder.acc.setText(b_list.get(position).get("account"));
        holder.ifsc.setText(b_list.get(position).get("ifsc"));

        // A "0" row is waiting for OTP verification, so only the verify and resend actions are
        // offered and money actions are hidden.
        if(b_list.get(position).get("status").contentEquals("0")){
            holder.verify.setVisibility(View.VISIBLE);
            holder.resend.setVisibility(View.VISIBLE);
            holder.transfer.setVisibility(View.GONE);
            holder.validate.setVisibility(View.GONE);
        }else if(b_list.get(position).get("status").contentEquals("1")){
            holder.transfer.setVisibility(View.VISIBLE);
            holder.validate.setVisibility(View.VISIBLE);
            holder.verify.setVisibility(View.GONE);
            holder.resend.setVisibility(View.GONE);

        }

        // The AlertDialog widgets are static and shared by all rows, and setOnClickListener
        // replaces the previous listener. So the OK, cancel and close handlers are set again on
        // each click, and they always act on the row opened last.
        holder.verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is copied into the shared field before the dialog opens, so the OK
                // handler sends whichever row last stored an id.
                bId = b_list.get(position).get("id");
                dialog.show();
                AlertDialog.heading.setText("Enter OTP");
                AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = AlertDialog.otp.getText().toString();
                        // Only an empty entry is rejected, and the dialog stays open. Any other
                        // text is sent unchanged as the OTP.
                        if (text.length() == 0) {
                            ShowSnackbar("Please enter OTP", beneficiary_list.rl);
                        } else {
                            // The dialog closes and the loader shows before the request starts.
                            // Both callbacks of verifyOTP cancel the loader.
                            dialog.dismiss();
                            loader.show();
                            verifyOTP(text, bId, holder);
                        }
                    }
                });

                AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Unlike verify, this does not open the dialog. ResendOTP shows it only after a "Success"
        // reply, and the listeners set here are in place by the time that reply arrives.
        holder.resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bId = b_list.get(position).get("id");
                // The loader is shown here and cancelled by ResendOTP's callback, whichever way
                // the request ends.
                loader.show();
                ResendOTP(bId);
                AlertDialog.heading.setText("Enter OTP");
                AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = AlertDialog.otp.getText().toString();
                        if (text.length() == 0) {
                            ShowSnackbar("Please enter OTP", beneficiary_list.rl);
                        } else {
                            dialog.dismiss();
                            loader.show();
                            verifyOTP(text, bId, holder);
                        }
                    }
                });

                AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Step one of deleting: delBeneficiary_otp asks the server to send an OTP and opens the
        // dialog only on "Success". The OK handler set below then sends the typed code to
        // delBeneficiary.
        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  loader.show();
                bId = b_list.get(position).get("id");
                delBeneficiary_otp(bId);
                // No dialog is shown yet. Only the heading and listeners are prepared for the
                // dialog that delBeneficiary_otp may open.
                AlertDialog.heading.setText("Enter OTP");
                AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = AlertDialog.otp.getText().toString();
                        if (text.length() == 0) {
                            ShowSnackbar("Please enter OTP", beneficiary_list.rl);
                        } else {
                            // The entered OTP goes out together with the id stored when Delete was
                            // clicked. delBeneficiary's callbacks cancel the loader shown next.
                            delBeneficiary(text, bId, holder);
                            dialog.dismiss();
                            loader.show();
                        }
                    }
                });
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // The account number and IFSC are copied into the shared fields when the button is
        // clicked, not when OK is pressed. OK then sends exactly these two values to validate.
        holder.validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acc_no = b_list.get(position).get("account");
                ifsc = b_list.get(position).get("ifsc");
                // The confirmation dialog reuses the layout whose fields DialogValidate binds. Its
                // heading is hidden, so only this message shows.
                validate_dialog.msg.setText("Are you sure you want to validate this account?");
                validate_dialog.show();
                validate_dialog.heading.setVisibility(View.INVISIBLE);

                validate_dialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validate_dialog.dismiss();
                        loader.show();
                        validate(acc_no,ifsc);
                    }
                });
                validate_dialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validate_dialog.dismiss();
                    }
                });
                validate_dialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validate_dialog.dismiss();
                    }
                });
            }
        });

        // The same OTP dialog doubles as an amount prompt: its heading changes and its text field
        // holds the amount. The device id is read once, when the row's Transfer is clicked.
        holder.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String dev_id = Utils.getDeviceID(context);
                AlertDialog.heading.setText("Enter some amount");
                dialog.show();
                AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = AlertDialog.otp.getText().toString();
                        // Only emptiness is checked here. The text is sent to the server as typed,
                        // for example "500" or "12.50".
                        if (text.length() == 0) {
                            ShowSnackbar("Please enter some amount", beneficiary_list.rl);
                        } else {
                            // The row id is read at OK time from the position captured when this
                            // row was bound.
                            bId = b_list.get(position).get("id");
                            dialog.dismiss();
                            loader.show();
                            transfer_amt(text, dev_id, bId);

                        }
                    }
                });
                AlertDialog.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                AlertDialog.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });
    }


    /**
     * Sends {"Multi":{userId, remitterMobile, amount, beneficiaryId, deviceId, tokenNumber}} to
     * the transfer endpoint. The remitter mobile comes from the static field on remitter_number,
     * so it has to be set before a transfer starts. On success the new balances are saved and
     * shown on the Dashboard.
     */
    private void transfer_amt(String amt, String devicid, String recevicer_id) {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterMobile", remitter_number.getmobile);
            jsonObject.put("amount", amt);
            jsonObject.put("beneficiaryId", recevicer_id);
            jsonObject.put("deviceId", devicid);
            jsonObject.put("tokenNumber", token);
            object.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the "http", "server" and "folder" resources and then the endpoint name,
        // joined with "/" after server and folder. auth_key goes in the "Authentication" header.
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.BeneficiaryAmountTransfer))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Clears the shared field, so the next dialog opens empty; the loader is
                        // cancelled before parsing, so it closes even when the response is malformed.
                        AlertDialog.otp.setText("");
                        loader.cancel();
                        JSONObject jsonObject;
                        try {
                            // Reparsing from the string produces a separate copy to read from; a
                            // missing "Multi", "response" or "Message" key throws JSONException,
                            // and the user is told to check the report.
                            jsonObject = new JSONObject(response.toString());
                            JSONObject multi=jsonObject.getJSONObject("Multi");
                            String response_ = multi.getString("response");
                            // Only "Success" and "Fail" are handled. Any other value just leaves
                            // the loader closed and shows nothing.
                            if (response_.equals("Success")) {
                                String msg = multi.getString("Message");
                                // commit writes the balances synchronously before the Dashboard
                                // labels change, so the stored and shown values match.
                                // String.format uses the default locale, so "1234.5" shows as
                                // "1234.50" or with a comma, depending on the device.
                                preferences.edit()
                                        .putString("currentBalance", multi.getString("currentBalance"))
                                        .putString("utilityBalance", multi.getString("utilityBalance"))
                                        .commit();
                                Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));
                                // beneficiary_list.rl is a static layout on the fragment. Any
                                // exception while building the snackbar is swallowed, so a missing
                                // layout only loses the message.
                                try {
                                    ShowSnackbar(msg, beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            } else if (response_.equals("Fail")) {
                                String msg = multi.getString("Message");
                                try {
                                    ShowSnackbar(msg, beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                            try {
                                ShowSnackbar("Request failed. Please check the report before trying again.", beneficiary_list.rl);
                            } catch (Exception ex) {
                            }
                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and HTTP errors close the loader and tell the user to check the
                        // report, since the money may have moved.
                        loader.cancel();
                        try {
                            ShowSnackbar("Request failed. Please check the report before trying again.", beneficiary_list.rl);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Posts the account number and IFSC with the user, remitter mobile and token to the validation
     * endpoint. A "Success" reply carries new balances, which are saved and shown like a
     * transfer's. Unlike transfer_amt, a malformed reply or a network error only closes the
     * loader.
     */
    private void validate(String acc_no, String ifsc) {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterMobile", remitter_number.getmobile);
            jsonObject.put("accountNumber", acc_no);
            jsonObject.put("ifscCode", ifsc);
            jsonObject.put("tokenNumber", token);
            object.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.BeneficiaryAccountValidation))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The OTP field is not cleared here, because validation uses
                        // DialogValidate and not the OTP dialog.
                        loader.cancel();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            JSONObject multi=jsonObject.getJSONObject("Multi");
                            String response_ = multi.getString("response");
                            if (response_.equals("Success")) {
                                String msg = multi.getString("Message");
                                try {
                                    ShowSnackbar(msg,beneficiary_list.rl);
                                    // The snackbar is shown before the balances are read. If a
                                    // balance key is missing, the inner catch swallows that error
                                    // and the message has already appeared.
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .commit();
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                } catch (Exception e) {
                                }
                            } else if (response_.equals("Fail")) {
                                String msg = multi.getString("Message");
                                try {
                                    ShowSnackbar(msg, beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Step two of deleting: sends the remitter id from preferences, the beneficiary id and the
     * typed OTP. On "Success" the whole list is fetched again through getbeneficiarylist instead
     * of removing the row locally.
     */
    private void delBeneficiary(String otp, String bId, final MyViewHolder holder) {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterId", remitterId);
            jsonObject.put("beneficiaryId", bId);
            jsonObject.put("otp", otp);
            jsonObject.put("tokenNumber", token);
            object.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.DeleteBeneficiary))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The loader closes here, and getbeneficiarylist does not show it again,
                        // so the refresh runs without a spinner.
                        loader.cancel();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            JSONObject multi=jsonObject.getJSONObject("Multi");
                            String response_ = multi.getString("response");
                            if (response_.equals("Success")) {
                                String msg = multi.getString("Message");
                                // The refresh starts before the message is shown. It ends by
                                // replacing the fragment, so the snackbar targets the layout of
                                // the fragment being replaced.
                                getbeneficiarylist();
                                try {
                                    ShowSnackbar(msg,beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            } else if (response_.equals("Fail")) {
                                String msg = multi.getString("Message");
                                try {
                                    ShowSnackbar(msg, beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Step one of deleting: the same body as the resend request, without an OTP. On "Success" it
     * opens the OTP dialog whose listeners the Delete click prepared. On "Fail" it shows a fixed
     * "Failed!" instead of the server's message.
     */
    private void delBeneficiary_otp(String bId) {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterId", remitterId);
            jsonObject.put("beneficiaryId", bId);
            jsonObject.put("tokenNumber", token);
            object.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.DeleteBeneficiaryOtp))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The field is emptied before the dialog can open again, so an earlier OTP
                        // or amount doesn't carry over.
                        AlertDialog.otp.setText("");
                        loader.cancel();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            JSONObject multi=jsonObject.getJSONObject("Multi");
                            String response_ = multi.getString("response");
                            if (response_.equals("Success")) {
                                dialog.show();
                            } else if (response_.equals("Fail")) {
                                try {
                                    ShowSnackbar("Failed!",beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Asks the server to send the verification OTP again for this beneficiary. On "Success" it
     * shows the message and opens the OTP dialog prepared by the Resend click.
     */
    private void ResendOTP(String bId) {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterId", remitterId);
            jsonObject.put("beneficiaryId", bId);
            jsonObject.put("tokenNumber", token);
            object.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.BeneficiaryVerifyResendOtp))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            JSONObject multi=jsonObject.getJSONObject("Multi");
                            String response_ = multi.getString("response");
                            // "Message" is read before the branch, so a reply without it throws
                            // into the empty catch. For example, {"response":"Success"} alone
                            // opens no dialog and shows nothing.
                            String msg = multi.getString("Message");
                            if (response_.equals("Success")) {
                                ShowSnackbar(msg,beneficiary_list.rl);
                                dialog.show();
                            } else if (response_.equals("Fail")) {
                                try {
                                    ShowSnackbar(msg,beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Fetches the remitter's details by mobile number. On "Success" it saves the remitter id as
     * "remId", rebuilds the shared beneficiary list and loads a new beneficiary_list fragment. On
     * "Fail" it loads the registration fragment. The context has to be a MoneyTransfer for the
     * load_fragment casts.
     */
    private void getbeneficiarylist() {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterMobile", remitter_number.getmobile);
            jsonObject.put("tokenNumber", token);
            object.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.RemitterDetails))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loader.cancel();
                        // The shared list is emptied before the reply is parsed, so a malformed
                        // reply still leaves it empty while the current screen stays.
                        if (remitter_number.Beneficiary_list != null) {
                            remitter_number.Beneficiary_list.clear();
                        }

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            JSONObject multi = jsonObject.getJSONObject("Multi");
                            String response_ = multi.getString("response");
                            if (response_.equals("Success")) {
                                // The expected shape is Multi.data.remitter.id and the array
                                // Multi.data.beneficiary.
                                JSONObject object = multi.getJSONObject("data");

                                JSONObject rem_obj = object.getJSONObject("remitter");
                                String id = rem_obj.getString("id");

                                preferences.edit().putString("remId", id).commit();
                                JSONArray array = object.getJSONArray("beneficiary");
                                // Every key is read with getString, which throws if the key is
                                // missing. For example, if the third entry lacks "imps", the first
                                // two rows stay in the list and no fragment is loaded.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject beneficiary = array.getJSONObject(i);
                                    HashMap<String, String> row = new HashMap<>();
                                    row.put("id", beneficiary.getString("id"));
                                    row.put("name", beneficiary.getString("name"));
                                    row.put("mobile", beneficiary.getString("mobile"));
                                    row.put("account", beneficiary.getString("account"));
                                    row.put("bank", beneficiary.getString("bank"));
                                    row.put("status", beneficiary.getString("status"));
                                    row.put("last_success_date", beneficiary.getString("last_success_date"));
                                    row.put("last_success_name", beneficiary.getString("last_success_name"));
                                    row.put("last_success_imps", beneficiary.getString("last_success_imps"));
                                    row.put("ifsc", beneficiary.getString("ifsc"));
                                    row.put("imps", beneficiary.getString("imps"));

                                    remitter_number.Beneficiary_list.add(row);
                                }

                                // A fresh fragment is loaded and not the current one notified, so
                                // the new screen builds its own adapter from the refilled list.
                                beneficiary_list fragment = new beneficiary_list();
                                ((MoneyTransfer) context).load_fragment(fragment);
                            } else if (response_.equals("Fail")) {
                                remitter_registration remitter_registration = new remitter_registration();
                                ((MoneyTransfer) context).load_fragment(remitter_registration);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Submits the OTP for a pending beneficiary; on success it flips the given holder's buttons in
     * place to the verified state and marks the beneficiary verified in the list.
     */
    private void verifyOTP(String text, String bId, final MyViewHolder holder) {
        // The body has the remitter id from preferences, the beneficiary id and the OTP. Each is
        // needed, because a null value drops its key from the JSON.
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterId", remitterId);
            jsonObject.put("beneficiaryId", bId);
            jsonObject.put("otp", text);
            jsonObject.put("tokenNumber", token);
            object.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.BeneficiaryOtpVerify))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AlertDialog.otp.setText("");
                        loader.cancel();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.toString());
                            JSONObject multi=jsonObject.getJSONObject("Multi");
                            String response_ = multi.getString("response");
                            // As in ResendOTP, a missing "Message" ends in the empty catch before
                            // any branch, so no UI change happens even if the OTP was accepted.
                            String msg = multi.getString("Message");
                            if (response_.equals("Success")) {
                                ShowSnackbar(msg,beneficiary_list.rl);
                                // The bound views change at once; the "status" value in the list
                                // is set too, and the rows rebound, so the holder shows whichever
                                // beneficiary it holds by then.
                                holder.transfer.setVisibility(View.VISIBLE);
                                holder.validate.setVisibility(View.VISIBLE);
                                holder.verify.setVisibility(View.GONE);
                                holder.resend.setVisibility(View.GONE);
                                // The row is matched by id and not by position, so the right map
                                // gets status "1" even if the list changed while the request was
                                // running.
                                for (HashMap<String, String> b : b_list) if (bId.equals(b.get("id"))) b.put("status", "1");
                                notifyDataSetChanged();

                            } else if (response_.equals("Fail")) {
                                try {
                                    ShowSnackbar(msg,beneficiary_list.rl);

                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * The count comes from the static list, so it follows whichever list the latest adapter
     * stored.
     */
    @Override
    public int getItemCount() {
        return b_list.size();
    }

    /**
     * The argument must be a String holding Unix seconds; it is multiplied by 1000 to get
     * milliseconds. A non-numeric string throws NumberFormatException. For example, "86400" gives
     * "02-01-1970 " in a UTC time zone, with the pattern's trailing space kept. The device's
     * default time zone applies.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    /**
     * The same seconds-to-milliseconds conversion, with a 12-hour clock. For example, "0" in a UTC
     * time zone gives 12:00 followed by the locale's morning marker.
     */
    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }

    /**
     * Makes a snackbar with empty text and inserts the inflated snackbar_custom view at index 0 of
     * its layout, so the custom text sits in front of the snackbar's own empty text view.
     * Snackbar.make throws if parentlayout has no suitable parent, which is why callers wrap this
     * in try.
     */
    private void ShowSnackbar(String message, RelativeLayout parentlayout) {
        Snackbar snackbar = Snackbar.make(parentlayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv;

        LayoutInflater inflater = LayoutInflater.from(context);
        View customView = inflater.inflate(R.layout.snackbar_custom, null);

        // Defines the custom snackbar text
        ImageView image = customView.findViewById(R.id.image);
        tv = customView.findViewById(R.id.tv);
        tv.setText(message);
        // The text is centred and white, and the layout gets 10 px of left padding, so the custom
        // view carries the message.
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // Styles the background
        layout.setPadding(10, 0, 0, 0);
        // Adds the custom snackbar
        layout.addView(customView, 0);
        snackbar.show();

    }

    /**
     * Caches the card's views once per holder, so binding only sets text, visibility and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, mobile, ifsc, acc;
        Button verify, resend, transfer, Delete, validate;
        ImageView status;
        LinearLayout parentlayout;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.benf_name);
            mobile = view.findViewById(R.id.mobile);
            ifsc = view.findViewById(R.id.ifsc);
            status = view.findViewById(R.id.status);
            acc = view.findViewById(R.id.account);
            verify = view.findViewById(R.id.Verify);
            resend = view.findViewById(R.id.Resend);
            transfer = view.findViewById(R.id.Transfer);
            Delete = view.findViewById(R.id.Delete);
            validate = view.findViewById(R.id.validate);
            parentlayout = view.findViewById(R.id.layoutId);

        }
    }

    //Dialog otp
    public static class AlertDialog extends Dialog {
        /**
         * These fields are static, and each AlertDialog constructor reassigns them. They always
         * point to the widgets of the dialog built last, which is the one the adapter's handlers
         * change.
         */
        public static EditText otp;
        public static Button ok, cancel;
        public static TextView heading;
        public static RelativeLayout close;

        /**
         * setContentView has to run before the lookups, because a Dialog's findViewById finds
         * nothing until its content view exists.
         */
        public AlertDialog(Context context, int themeResId) {

            super(context, themeResId);
            setContentView(R.layout.dialog_otp);
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            otp = findViewById(R.id.otp);
            heading = findViewById(R.id.heading);
            close = findViewById(R.id.close_btn);
        }
    }

    /**
     * A confirmation dialog built on the dialog_logout layout. Its widget fields follow the same
     * static rule as AlertDialog, so the latest construction decides which dialog
     * validate_dialog.ok refers to.
     */
    public static class DialogValidate extends Dialog {
        public static Button ok, cancel;
        public static RelativeLayout close;
        public static TextView msg, heading;

        /**
         * The layout is set first so the following lookups can find ok_btn, cancel, dialog_tv,
         * dialog_heading and close_btn.
         */
        public DialogValidate(Context context, int themeResId) {

            super(context, themeResId);
            setContentView(R.layout.dialog_logout);
            ok = findViewById(R.id.ok_btn);
            cancel = findViewById(R.id.cancel);
            msg = findViewById(R.id.dialog_tv);
            heading = findViewById(R.id.dialog_heading);
            close = findViewById(R.id.close_btn);
        }
    }

}
