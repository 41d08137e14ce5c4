/*
 * Sends an amount against a mobile number to one of two server endpoints, and suggests numbers
 * while the user types. Two tab buttons choose the endpoint. onCreateView reads userId,
 * tokenNumber and authoKey from the "Mypreference" store and wires the tabs to set request_for. On
 * submit the input is checked and revert() or utility_revert() is called, which read get_amount
 * and get_mobileno as captured at click time. Each request wraps its fields in a "Multi" object
 * and sends authoKey in the Authentication header; replies are read from their own "Multi" object.
 * On "Success" the returned balances go into preferences, Dashboard_frag_other is loaded, the
 * server message is shown and the back stack is cleared.
 */
package recharge.ag.online.Fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Common.suggestion_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

/**
 * Holds the views found in onCreateView plus the request state; the network callbacks run later on
 * this same instance and read these fields.
 */
public class revert_balance extends Fragment{
    View view;
    AutoCompleteTextView mobile_no;
    EditText amount;
    Button submit,default_tab,utility_tab;
    RelativeLayout rl;
    CustomLoader loader;
    /**
     * request_for is either "default" or "utility" and decides which endpoint submit calls. list
     * holds suggested mobile numbers and names holds the matching company names, index for index.
     */
    Dashboard dashboard;String request_for;List<String> list = new ArrayList<>();
    List<String> names = new ArrayList<>();
    SharedPreferences preferences;
    /**
     * get_amount and get_mobileno are filled only by the submit click and read by revert() and
     * utility_revert(), so a request always carries what was typed at the last submit.
     */
    String get_amount, get_mobileno, userId, token,auth_key,mob_no;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.revert_balance, container, false);

        mobile_no = view.findViewById(R.id.mobile);
        amount=view.findViewById(R.id.amount);
        submit=view.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        default_tab=view.findViewById(R.id.defaulttab);
        utility_tab=view.findViewById(R.id.utility);

        // Missing keys come back as null. org.json's put removes a key whose value is null, so a
        // missing userId or tokenNumber leaves that key out of the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key=preferences.getString("authoKey", null);

        // The default tab starts highlighted so its look matches the initial request_for value.
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        request_for="default";

        dashboard=(Dashboard)getActivity();
        // When opened with a "mob_no" argument, the number is filled in and the field is locked,
        // so submit always sends that number.
        if(getArguments()!=null){
            mob_no=getArguments().getString("mob_no");
            mobile_no.setText(mob_no);
            mobile_no.setEnabled(false);

        }

        // The watcher is registered after the prefill above, so setting mob_no does not start a
        // suggestion lookup.
        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lookups start at two characters: typing "9" does nothing, "98" sends searchKey
                // "98", and each further edit sends another request with the full text.
                int length= mobile_no.getText().length();
                String query_no= mobile_no.getText().toString();
                if (length>=2){
                    autosuggest(query_no);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Each tab click recolours both buttons so only the chosen one shows saffron with white
        // text, then records the choice in request_for.
        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));

                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));
                request_for="default";
            }
        });
        // Mirror of the default tab handler; it selects the utility endpoint.
        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));

                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));
                request_for="utility";
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_amount=amount.getText().toString();
                get_mobileno=mobile_no.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in this order and only test for emptiness. With both fields empty,
                // only the amount message shows; a non-numeric amount or a short number goes to
                // the server unchanged.
                if (get_amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }
                else if (get_mobileno.length()==0){
                    ShowSnackbar("Please enter mobile number.");
                }

                else {
                    // The loader is shown before the request and dismissed in that request's
                    // response or error callback.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // request_for only ever holds one of these two values, so exactly one
                        // branch runs per submit.
                        if (request_for.contentEquals("default")){
                            loader.show();
                            revert();
                        }
                        else if(request_for.contentEquals("utility")){
                            loader.show();
                            utility_revert();
                        }
                    } else {
                        ShowSnackbar("No Internet Connection");

                    }
                }
            }
        });
        return view;
    }

    /**
     * Posts the partial number as searchKey. On a "Success" reply it rebuilds the suggestion lists
     * from the "result" array and attaches a new adapter to the number field.
     */
    private void autosuggest(String query_no) {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("searchKey", query_no);
            object.put("tokenNumber", token);
            jsonObject.put("Multi", object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest))
                .addJSONObjectBody(jsonObject)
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

                                // Clearing instead of appending means each reply replaces the
                                // earlier suggestions. The lists are cleared before the response
                                // text is checked, so a non-"Success" reply leaves them empty.
                                if (list == null && names == null) {
                                    list = new ArrayList<>();
                                    names = new ArrayList<>();
                                } else {
                                    list.clear();
                                    names.clear();
                                }
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject result = new JSONObject(jsonObject.getJSONObject("Multi").toString());
                                String response_msg = result.getString("response");
                                // Any other response text skips the loop and setSuggestions, so no
                                // new adapter is attached.
                                if (response_msg.equals("Success")) {
                                    JSONArray array = result.getJSONArray("result");
                                    // list and names must grow together; the adapter pairs
                                    // mobileNumber i with companyName i.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        list.add(obj.getString("mobileNumber"));
                                        names.add(obj.getString("companyName"));
                                    }
                                    // Any exception from building or attaching the adapter is
                                    // discarded, so the field keeps whatever adapter it had.
                                    try {
                                        setSuggestions();
                                    } catch (Exception e) {

                                    }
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
     * A new adapter is made on each call over the same two list objects, which autosuggest refills
     * just before calling here.
     */
    private void setSuggestions() {
        suggestion_adapter adapter = new suggestion_adapter(getContext(), R.layout.suggestion_item, list, names);
        mobile_no.setAdapter(adapter);
    }



    /**
     * Same body as revert() but posted to the UtilityBalanceRevert endpoint. On success only
     * utilityBalance is stored, and Dashboard's balance text views are not updated.
     */
    private void utility_revert() {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("mobileNumber", get_mobileno);
            object.put("amount", get_amount );
            object.put("tokenNumber", token);
            jsonObject.put("Multi", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceRevert))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the fragment has been detached, the reply is dropped entirely,
                        // including the loader dismissal.
                        if (getActivity() == null) return;
                        loader.cancel();
                        try{
                            // A reply without a "Multi" object is ignored apart from closing the
                            // loader.
                            if(response.has("Multi")){
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject result = new JSONObject(jsonObject.getJSONObject("Multi").toString());
                                String response_msg  = result.getString("response");
                                // Message is read before the result is checked. A reply lacking it
                                // throws JSONException, which is swallowed below, so nothing is
                                // shown even on success.
                                String message=result.getString("Message");
                                if (response_msg.equals("Success")){

                                    // commit() writes synchronously, so the new balance is stored
                                    // before the next fragment is loaded.
                                    preferences.edit().putString("utilityBalance",result.getString("utilityBalance")).commit();

                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }
                                    ((Dashboard)getContext()).clearBackstack();

                                }
                                else if (response_msg.equals("Fail")){
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }
                                    ShowSnackbar(message);
                                }
                            }

                        }catch (JSONException e){


                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();

                    }
                });

    }

    /**
     * Posts to the RevertBalance endpoint. On success it stores both currentBalance and
     * utilityBalance and shows them in Dashboard's static text views.
     */
    private void revert() {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("mobileNumber", get_mobileno);
            object.put("amount", get_amount);
            object.put("tokenNumber", token);
            jsonObject.put("Multi", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RevertBalance))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return;
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject result = new JSONObject(jsonObject.getJSONObject("Multi").toString());
                                String response_msg = result.getString("response");
                                String message = result.getString("Message");
                                if (response_msg.equals("Success")) {

                                    // Both balances are committed before the text views are set,
                                    // so preferences hold the new values even if the formatting
                                    // below throws.
                                    preferences.edit().putString("currentBalance",result.getString("currentBalance"))
                                            .putString("utilityBalance", result.getString("utilityBalance")).commit();

                                    // The balance string is parsed and shown with two decimals,
                                    // e.g. "1234.5" becomes "1234.50". A non-numeric value throws
                                    // NumberFormatException, which the JSONException handler does
                                    // not catch.
                                    Dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(result.getString("currentBalance"))));
                                    Dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(result.getString("utilityBalance"))));


                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard)getContext()).clearBackstack();

                                } else if (response_msg.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }
                                    ShowSnackbar(message);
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
     * Builds a Snackbar with empty text on rl and inserts the snackbar_custom view at index 0 of
     * its layout, so the message shows in that view's tv, centred and white.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG ); // Wrap our view into a Snackbar

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Only the left side gets padding; the others are set to zero.
        layout.setPadding(10,0,0,0);
        // Inflate our custom view
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);


        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();

    }

    /**
     * Only defers to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
