/*
 * Lets a user send a payment request to the admin: pick a bank and one of its accounts, type a
 * reference id, amount and remarks, and post them. onCreate loads banks and accounts from JSON
 * arrays cached in preferences, fills the bank spinner, and keeps the accounts in three parallel
 * lists. Selecting a bank rebuilds the account spinner from the matching entries, and selecting an
 * account records its id. Submit checks that the three text fields are not empty and that a
 * network is available, blocks touches, shows the loader and calls request. Its reply either opens
 * the Payment_request screen or shows the server's failure message.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class New_payment extends AppCompatActivity
{
    /**
     * Items for the bank spinner, which shows each bank's name through its toString.
     */
    List<banks> bank_list;
    /**
     * Accounts of the currently selected bank, rebuilt on every bank selection.
     */
    List<accounts> acc_list;
    Spinner bank_name,acc_spinner;
    EditText ref_id,amount,remarks;
    Button submit;
    /**
     * The get_* fields hold what request sends: get_bid and get_accId come from the spinner
     * listeners, and the rest are read when submit is pressed.
     */
    String bid,bname,acc_bId,acc_num,acc_id,get_bid,get_rid,get_amount,get_remarks,get_accId,UserType;
    String auth_key,token,userId;
    /**
     * Parallel lists: index i in each describes the same cached account, so they are always filled
     * and cleared together.
     */
    List<String> acc_bankId,acc_Id,acc_No;
    SharedPreferences preferences;
    LinearLayoutManager linearLayoutManager;
    CustomLoader loader;
    RelativeLayout rl;
    ArrayAdapter acc_adapter,bank_adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_payment);

        bank_name = findViewById(R.id.bank);
        acc_spinner = findViewById(R.id.acc);
        ref_id = findViewById(R.id.ref_no);
        amount = findViewById(R.id.amount);
        remarks = findViewById(R.id.remark);
        submit = findViewById(R.id.submit);
        loader = new CustomLoader(New_payment.this,android.R.style.Theme_Translucent_NoTitleBar);
        rl = findViewById(R.id.rl);

        preferences = getApplicationContext().getSharedPreferences("Mypreference", MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        UserType = preferences.getString("userType", null);

        try
        {
            // The bank and account lists come from JSON cached in preferences, not from the
            // network. A missing key reads as an empty list.
            JSONArray array = new JSONArray(preferences.getString("bank_array", "[]"));

            // bank_list is null on a fresh activity; clearing in the other case keeps a repeat run
            // from adding duplicates.
            if (bank_list == null)
            {
                bank_list = new ArrayList<>();
            }
            else
            {
                bank_list.clear();
            }

            // Every entry must have bankId and bankName. If one is missing, the throw skips to the
            // catch below, which leaves the bank spinner without an adapter.
            for (int i = 0; i < array.length(); i++)
            {
                bid = array.getJSONObject(i).getString("bankId");
                bname = array.getJSONObject(i).getString("bankName");
                bank_list.add(new banks(bid, bname));
            }

            array = new JSONArray(preferences.getString("acc_array", "[]"));

            // The three lists are created together, so all three being null marks a fresh start.
            if (acc_bankId == null && acc_Id == null && acc_No == null)
            {
                acc_bankId = new ArrayList<>();
                acc_Id = new ArrayList<>();
                acc_No = new ArrayList<>();
            }

            else
            {
                acc_bankId.clear();
                acc_Id.clear();
                acc_No.clear();
            }

            for (int i = 0; i < array.length(); i++)
            {
                acc_bId = array.getJSONObject(i).getString("bankId");
                acc_num = array.getJSONObject(i).getString("accountNumber");
                acc_id = array.getJSONObject(i).getString("accountId");
                acc_bankId.add(acc_bId);
                acc_Id.add(acc_id);
                acc_No.add(acc_num);
            }

            // Reached only if both arrays parse. Setting the adapter makes the first bank the
            // selection, and the spinner reports it to the listener below, so the account spinner
            // fills without a tap.
            bank_adapter = new ArrayAdapter<>(New_payment.this, R.layout.outer_spinner, bank_list);
            bank_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bank_name.setAdapter(bank_adapter);
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Each bank selection rebuilds the account spinner from the accounts whose bankId matches.
        // A bank with no accounts gives an empty spinner, and no account id is sent with it.
        bank_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                banks obj = (banks) parent.getItemAtPosition(position);
                get_bid = obj.id;
                // Cleared so that an account of the previous bank is never sent with the new bank;
                // the account spinner sets it again when it reports its first item.
                get_accId = null;

                if (acc_list == null)
                {
                    acc_list = new ArrayList<>();
                }
                else
                {
                    acc_list.clear();
                }

                // Walks the parallel lists in step. With accounts tagged A, B, A, choosing bank A
                // gives the first and third accounts, in that order.
                for (int i = 0; i < acc_bankId.size(); i++)
                {
                    // contentEquals compares characters exactly, so ids that differ in case or
                    // spacing do not match.
                    if (acc_bankId.get(i).contentEquals(obj.id))
                    {
                        String aid = acc_Id.get(i);
                        String no = acc_No.get(i);
                        acc_list.add(new accounts(aid, no));
                    }
                }

                // A new adapter is made on each selection; the spinner shows account numbers
                // through accounts.toString.
                acc_adapter = new ArrayAdapter<>(New_payment.this, R.layout.support_simple_spinner_dropdown_item, acc_list);
                acc_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                acc_adapter.notifyDataSetChanged();
                acc_spinner.setAdapter(acc_adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        acc_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                accounts obj = (accounts) parent.getItemAtPosition(position);
                // Only the id is kept; the account number shown stays in the item.
                get_accId= obj.acc_id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values are read exactly as typed, without trimming, so a field holding only
                // spaces passes the empty checks below.
                get_rid = ref_id.getText().toString();
                get_amount = amount.getText().toString();
                get_remarks = remarks.getText().toString();

                Utils.hideSoftKeyboard(New_payment.this);

                // Checks run in field order and stop at the first empty field, so only one message
                // shows at a time. The amount is not checked to be numeric; it is sent as a
                // string.
                if (get_rid.length()==0)
                {
                    ShowSnackbar("Please enter reference Id.");
                }

                else if (get_amount.length()==0)
                {
                    ShowSnackbar("Please enter some amount.");
                }

                else if (get_remarks.length()==0)
                {
                    ShowSnackbar("Please enter remarks.");
                }

                else
                {
                    if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext())))
                    {
                        // FLAG_NOT_TOUCHABLE blocks further taps, a second submit included, until
                        // request's listener clears it on reply or error.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.show();
                        request();
                    }

                    else
                    {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }

    /**
     * Builds {"Multi": {...}} from the selected bank and account, the typed fields, the requestFor
     * value read from Payment_request and the token. It posts that with the auth key as the
     * Authentication header. When get_accId is null, JSONObject.put with a null value removes the
     * key, so the body has no accountId.
     */
    private void request()
    {
        final JSONObject request = new JSONObject();
        JSONObject body = new JSONObject();

        try
        {
            body.put("userId", userId);
            body.put("bankId", get_bid);
            body.put("accountId", get_accId);
            body.put("referenceId", get_rid);
            body.put("amount", get_amount);
            body.put("message", get_remarks);
            body.put("requestFor",Payment_request.request_for);
            body.put("tokenNumber", token);

            request.put("Multi", body);
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Same URL scheme as the other endpoints: scheme and server, then folder and endpoint name
        // after slashes.
        final String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequestToAdmin);

        AndroidNetworking.post(url)
                .addJSONObjectBody(request)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Whatever the reply holds, the touch block and the loader come off.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try
                        {
                            if (response.has("Multi"))
                            {
                                JSONObject obj = new JSONObject(response.toString()).getJSONObject("Multi");
                                // A response other than Success or Fail falls through without any
                                // message.
                                String res = obj.getString("response");

                                if (res.equals("Success"))
                                {
                                    String msg = obj.getString("Message");
                                    // ShowSnackbar has its own catch so that an exception while
                                    // building the snackbar cannot stop the screen change below.
                                    try
                                    {
                                        ShowSnackbar(msg);
                                    }

                                    catch (Exception e)
                                    {

                                    }

                                    // Opens Payment_request on top of this screen. This activity
                                    // is not finished, so Back returns to the filled form.
                                    Intent intent = new Intent(New_payment.this, Payment_request.class);
                                    startActivity(intent);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loader.cancel();
                                }

                                else if (res.equals("Fail"))
                                {
                                    String msg = obj.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(msg);
                                    }

                                    catch (Exception e)
                                    {

                                    }

                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loader.cancel();
                                }
                            }
                        }

                        catch (JSONException e)
                        {
                            // A Multi object lacking response or Message lands here and shows a
                            // generic retry message.
                            ShowSnackbar("Request failed. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // Errors only restore touch and hide the loader; no message is shown.
                        loader.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }

    /**
     * Bank item for the spinner: ArrayAdapter displays name through toString, and id is the bankId
     * that request sends.
     */
    class banks
    {
        String id,name;
        public banks(String id,String name)
        {
            this.id = id;
            this.name = name;
        }

        public String toString()
        {
            return this.name;
        }
    }

    /**
     * Account item: the spinner shows acc_no through toString, and the selection listener takes
     * acc_id.
     */
    class accounts
    {
        String acc_id,acc_no;

        public accounts(String acc_id,String acc_no)
        {
            this.acc_id = acc_id;
            this.acc_no = acc_no;
        }

        public String toString()
        {
            return this.acc_no;
        }

    }

    /**
     * Shows msg in a custom view added on top of a long-duration snackbar anchored to rl. The
     * snackbar's own text is empty, so only the inflated view's centred white text is seen.
     */
    private void ShowSnackbar(String msg)
    {
        Snackbar snackbar = Snackbar.make(rl,"", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        View snackView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);

        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);

        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
