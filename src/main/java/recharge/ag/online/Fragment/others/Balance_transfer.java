/*
 * Transfers balance from the logged-in account to another user, who is identified by mobile
 * number. Two tab buttons choose between a default transfer and a utility transfer. onCreateView
 * reads the user id, token and auth key from the "Mypreference" preferences and wires the tabs to
 * request_for. On submit it copies the inputs into fields that transfer or utility_transfer read
 * to build a JSON body wrapped in a "Multi" object. Typing two or more characters posts to an
 * auto-suggest endpoint that refills the mobile field's dropdown. On "Success" the new balances go
 * back to preferences and the Dashboard returns to Dashboard_frag_other with a cleared back stack.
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

public class Balance_transfer extends Fragment {

    View view;
    AutoCompleteTextView mobile_no;
    Button submit;
    EditText amount, remark;
    CustomLoader loader;
    /**
     * Never reassigned in this class, so both transfer requests send "0" as requestId.
     */
    String req_id = "0";
    /**
     * userId, token and auth_key are filled from preferences in onCreateView and are null if those
     * keys are absent; token goes into every request body and auth_key into every Authentication
     * header.
     */
    String userId, user_id, token, auth_key;
    SharedPreferences preferences;
    /**
     * Snapshot of the inputs taken at submit time; transfer and utility_transfer read these fields
     * rather than the views, so they must be set before either method runs.
     */
    String get_amount, get_remark, mob_no;
    RelativeLayout rl;
    Button default_tab, utility_tab;
    /**
     * list and names are parallel: index i in both comes from the same result row, mobileNumber
     * and companyName respectively.
     */
    List<String> list = new ArrayList<>();
    List<String> names = new ArrayList<>();
    /**
     * Holds "default" or "utility"; the tab listeners set it and the submit listener dispatches on
     * it.
     */
    String request_for;
    /**
     * The cast assumes the host activity is a Dashboard; hosting this fragment anywhere else
     * throws ClassCastException here.
     */
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.balance_transfer, container, false);

        mobile_no = view.findViewById(R.id.mobile);
        amount = view.findViewById(R.id.amount);
        remark = view.findViewById(R.id.remark);
        submit = view.findViewById(R.id.submit);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = view.findViewById(R.id.rl);
        default_tab = view.findViewById(R.id.defaulttab);
        utility_tab = view.findViewById(R.id.utility);
        // The default tab starts highlighted so that the screen matches the initial request_for
        // value of "default".
        default_tab.setBackgroundResource(R.color.saffron);
        default_tab.setTextColor(getResources().getColor(R.color.white));
        request_for = "default";

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        dashboard = (Dashboard) getActivity();

        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is read from the widget, not from s; typing "9" sends nothing, "98" sends
                // a lookup, and each further change at two or more characters sends another
                // request.
                int len = mobile_no.getText().length();
                String searchText = mobile_no.getText().toString();
                if (len >= 2) {
                    autosuggest(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        default_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                default_tab.setBackgroundResource(R.color.saffron);
                default_tab.setTextColor(getResources().getColor(R.color.white));
                // The inactive tab goes back to a white background with the validity text colour,
                // mirroring the utility listener below.
                utility_tab.setBackgroundResource(R.color.white);
                utility_tab.setTextColor(getResources().getColor(R.color.validity));

                request_for = "default";
            }
        });

        utility_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utility_tab.setBackgroundResource(R.color.saffron);
                utility_tab.setTextColor(getResources().getColor(R.color.white));
                default_tab.setBackgroundResource(R.color.white);
                default_tab.setTextColor(getResources().getColor(R.color.validity));

                request_for = "utility";
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_amount = amount.getText().toString();
                get_remark = remark.getText().toString();
                mob_no = mobile_no.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only the amount is checked, and only for being empty; the mobile number and
                // remark are sent as typed, and the amount as a raw string.
                if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                        // If request_for held any value other than the two tab values, neither
                        // branch runs and the loader is not shown.
                        if (request_for.contentEquals("default")) {
                            // The loader stays up until a response or error callback cancels it.
                            loader.show();
                            transfer();
                        } else if(request_for.contentEquals("utility")){
                            loader.show();
                            utility_transfer();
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
     * Posts {"Multi":{userId, searchKey, tokenNumber}} to a URL joined from four string resources
     * as http + server + "/" + folder + "/" + endpoint, the same pattern both transfer methods
     * use.
     */
    private void autosuggest(String searchText) {
        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("searchKey", searchText);
            multi.put("tokenNumber", token);
            body.put("Multi" , multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AutoSuggest))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Replies without a "Multi" object are ignored and leave the current
                            // suggestions untouched.
                            if (response.has("Multi")) {
                                if (list == null && names == null) {
                                    list = new ArrayList<String>();
                                    names = new ArrayList<String>();
                                } else {
                                    // Both lists are emptied before refilling so that old rows do
                                    // not mix with new ones; this happens even when the status is
                                    // not Success, while setSuggestions only runs on Success.
                                    list.clear();
                                    names.clear();
                                }
                                // Reparses the reply from its string form into a fresh JSONObject
                                // before reading "Multi".
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject jsonObj = json.getJSONObject("Multi");
                                String status = jsonObj.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray rows = jsonObj.getJSONArray("result");
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject suggestion = rows.getJSONObject(i);
                                        // getString throws if a row lacks either key; the outer
                                        // catch then drops the remaining rows, and the lists stay
                                        // partly filled without the adapter being rebuilt.
                                        list.add(suggestion.getString("mobileNumber"));
                                        names.add(suggestion.getString("companyName"));
                                    }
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
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }


    /**
     * Builds a new adapter from the current list and names on each call and replaces the one on
     * the mobile field.
     */
    private void setSuggestions() {
        suggestion_adapter adapter = new suggestion_adapter(getContext(), R.layout.suggestion_item, list, names);
        mobile_no.setAdapter(adapter);
    }

    /**
     * Sends the same body as transfer to the UtilityBalanceTransfer endpoint; on success only
     * utilityBalance is stored, and the Dashboard balance views are not updated here.
     */
    private void utility_transfer() {
        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("transferTo", mob_no);
            multi.put("requestId", req_id);
            multi.put("amount", get_amount);
            multi.put("message", get_remark);
            multi.put("tokenNumber", token);
            body.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(body)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getActivity() is null once the fragment is detached, and returning early
                        // keeps the callback from calling getContext() or touching views.
                        if (getActivity() == null) return;
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject jsonObj = json.getJSONObject("Multi");

                                String status = jsonObj.getString("response");
                                // "Message" is read before the status is checked, so a reply
                                // without it throws, and the catch below skips every branch.
                                String msg = jsonObj.getString("Message");
                                if (status.equals("Success")) {
                                    // commit() writes synchronously, so the new value is in
                                    // preferences before the next fragment is loaded.
                                    preferences.edit().putString("utilityBalance", jsonObj.getString("utilityBalance")).commit();
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // ShowSnackbar runs after the replacement fragment is
                                    // requested; any exception it throws is swallowed, so
                                    // clearBackstack is still reached.
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(status.equals("Fail")) {
                                    // On "Fail" only the server message is shown and the typed
                                    // inputs stay in place; any other status shows nothing, and
                                    // the loader was already cancelled above.
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }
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
     * Posts the same Multi body as utility_transfer to the TransferBalance endpoint; on success it
     * stores and displays both the current and the utility balance.
     */
    private void transfer() {
        JSONObject body = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("transferTo", mob_no);
            multi.put("requestId", req_id);
            multi.put("amount", get_amount);
            multi.put("message", get_remark);
            multi.put("tokenNumber", token);
            body.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferBalance))
                .addJSONObjectBody(body)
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
                                JSONObject json = new JSONObject(response.toString());
                                JSONObject jsonObj = json.getJSONObject("Multi");

                                String status = jsonObj.getString("response");
                                String msg = jsonObj.getString("Message");
                                if (status.equals("Success")) {
                                    // Both balances are saved in one editor commit before the
                                    // Dashboard text views are updated from the same reply.
                                    preferences.edit().putString("currentBalance", jsonObj.getString("currentBalance"))
                                            .putString("utilityBalance", jsonObj.getString("utilityBalance"))
                                            .commit();
                                    // The string balance is parsed as a float and shown with two
                                    // decimals, so "1234.5" is displayed as "1234.50".
                                    dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(jsonObj.getString("currentBalance"))));
                                    dashboard.u_bal.setText(String.format("%.2f", Float.parseFloat(jsonObj.getString("utilityBalance"))));
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }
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
     * Creates a Snackbar with empty text on rl and inflates the custom layout carrying msg; it
     * adds that layout at index 0 of the snackbar view, ahead of the default content.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);

        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        // The 10 px left padding, with 0 on the other sides, offsets the custom content inside the
        // snackbar.
        snackbarView.setPadding(10, 0, 0, 0);

        snackbarView.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
