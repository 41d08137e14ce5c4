/*
 * Loads, shows and saves the signed-in user's profile. On creation it reads the user id, token,
 * auth key and user type from the "Mypreference" shared preferences and, if a network is
 * available, posts them to the profile-details endpoint. The reply fills the text fields and the
 * state spinner, and stores the cities in three parallel lists. Picking a state rebuilds the city
 * spinner from those lists, and picking a city stores its id. Submit checks the fields in a fixed
 * order and, only when every check passes, posts the edited profile with the chosen state and city
 * ids to the update endpoint, then opens Dashboard on success.
 */
package recharge.ag.online.Activity.LeftMenu.Common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

/**
 * The fields below are shared between the listeners set up in onCreate and the two network
 * callbacks, so each works on values left by the others.
 */
public class Update_profile extends AppCompatActivity {

    String token, auth_key, userId, UserType;
    EditText fname, lname, address, pin, mail, pan, alt_mobile;
    Spinner ctSpinner, stSpinner;
    Button submit;
    RelativeLayout rl;
    LinearLayout ll;
    /**
     * Parallel lists: index j in ctId, ctName and ctStateId describes the same city, so they are
     * always added to and cleared together.
     */
    List<String> ctId, ctName, ctStateId;
    /**
     * st_id and ct_id hold the saved state and city ids from the profile reply; ct_id is what the
     * state listener matches to preselect a city.
     */
    String cityId, cityName, city_state_id, stateId, stateName, st_id, ct_id;
    /**
     * city_list backs the city spinner and is rebuilt on every state change; state_list backs the
     * state spinner.
     */
    List<City> city_list;
    List<State> state_list;
    SharedPreferences preferences;
    ArrayAdapter adapter_st, adapter_ct;
    EditText adhar;
    /**
     * Values sent by update_profile; get_state and get_city come from the spinner listeners, the
     * rest are read when submit is tapped.
     */
    String get_fname, get_lname, get_mobile, get_mail, get_pan, get_address, get_state, get_city, get_pin;
    String emailPattern;
    /**
     * selectedPos and setSelectedCity are scratch counters used only inside the state listener and
     * reset to 0 at its end.
     */
    int selectedPos = 0;
    Dashboard dashboard;
    int setSelectedCity;
    CustomLoader loader;
    /**
     * toString returns the name so the ArrayAdapter shows the city name while the id travels with
     * the item.
     */
    class City {
        String id, name;

        public City(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Same pattern as City: the spinner shows the name and the listener reads the id.
     */
    class State {
        String id, name;

        public State(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        fname = findViewById(R.id.fname);
        lname = findViewById(R.id.lname);
        alt_mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);
        pin = findViewById(R.id.pin);
        submit = findViewById(R.id.submit);
        loader=new CustomLoader(Update_profile.this, android.R.style.Theme_Translucent_NoTitleBar);

        stSpinner = findViewById(R.id.state);
        ctSpinner = findViewById(R.id.city);

        mail = findViewById(R.id.mail_id);
        rl = findViewById(R.id.rl);
        ll = findViewById(R.id.ll);
        pan = findViewById(R.id.pan);
        emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

        // Each getString returns null when its key is absent, and these values go unchanged into
        // both requests.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        UserType = preferences.getString("userType", null);

        // The loader shown here is cancelled in both the response and error callbacks of
        // GetProfileDetails.
        if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
            loader.show();
            GetProfileDetails();
        } else {
            ShowSnackbar("No Internet Connection.");
        }

        // Touching the background layout hides the keyboard; returning true consumes the touch.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(Update_profile.this);
                return true;
            }
        });

        stSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are State objects because the adapter was built from state_list.
                State state = (State) adapterView.getItemAtPosition(i);
                get_state = state.id;
                if (city_list == null) {
                    city_list = new ArrayList<>();
                } else {
                    city_list.clear();
                }

                // Collect the cities of the chosen state and remember the position of the saved city
                for (int j = 0; j < ctStateId.size(); j++) {
                    if (ctStateId.get(j).contentEquals(state.id)) {
                        String id = ctId.get(j);
                        String name = ctName.get(j);
                        city_list.add(new City(id, name));
                        // selectedPos counts matching cities from 1, so setSelectedCity ends as
                        // the 1-based position of the saved city; e.g. if the saved city is the
                        // third city of this state, setSelectedCity is 3 and the spinner selects
                        // index 2.
                        selectedPos++;
                        if (id.contentEquals(ct_id)) {
                            setSelectedCity = selectedPos;
                        }
                    }
                }
                // A new adapter is made for each state change, built on the freshly refilled
                // city_list.
                adapter_ct = new ArrayAdapter<>(Update_profile.this, R.layout.support_simple_spinner_dropdown_item, city_list);
                adapter_ct.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                adapter_ct.notifyDataSetChanged();
                ctSpinner.setAdapter(adapter_ct);
                ctSpinner.setSelection(setSelectedCity - 1);
                if (setSelectedCity <= city_list.size()) {
                    ctSpinner.setSelection(setSelectedCity - 1);
                }
                // Reset so the next state selection counts from the start again.
                selectedPos = 0;
                setSelectedCity = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        ctSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are City objects from city_list; only the id is kept for the update
                // request.
                City city = (City) adapterView.getItemAtPosition(i);
                get_city = city.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Update_profile.this);
                get_mobile = alt_mobile.getText().toString();
                get_fname = fname.getText().toString();
                get_lname = lname.getText().toString();
                get_address = address.getText().toString();
                get_pin = pin.getText().toString();
                get_mail = mail.getText().toString();
                get_pan = pan.getText().toString();

                // Checks run in this order and stop at the first failure, so each tap shows at
                // most one message.
                if (get_fname.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if (get_lname.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                } else if (get_mobile.length() != 0 && get_mobile.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (get_pan.length() == 0) {
                    ShowSnackbar("Please enter PAN number");
                } else if (get_pan.length() != 0 && get_pan.length() < 10) {
                    ShowSnackbar("Please enter a valid PAN number");
                } else if (get_mail.length() == 0) {
                    ShowSnackbar("Please enter your email address.");
                } else if (!get_mail.matches(emailPattern)) {
                    ShowSnackbar("Invalid email address.");
                    loader.cancel();
                } else if (get_address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (get_pin.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (get_pin.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                    loader.show();
                    update_profile();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
    }

    private void GetProfileDetails() {
        JSONObject parent = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("tokenNumber", token);
            // The body wraps the parameters in a "Multi" object, e.g. {"Multi":{"userId":...,
            // "tokenNumber":...}}, and the reply is read from the same key.
            parent.put("Multi", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built from string resources, and the auth key is sent in the Authentication
        // header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" +
                getString(R.string.GetProfileDetails))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The lists are created on the first reply and cleared on later ones, so a
                        // repeated load does not duplicate states or cities.
                        if (state_list == null && city_list == null && ctId == null && ctName == null && ctStateId == null) {
                            state_list = new ArrayList<>();
                            city_list = new ArrayList<>();
                            ctName = new ArrayList<>();
                            ctStateId = new ArrayList<>();
                            ctId = new ArrayList<>();
                        } else {
                            state_list.clear();
                            city_list.clear();
                            ctId.clear();
                            ctStateId.clear();
                            ctName.clear();
                        }
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            JSONObject multi = object.getJSONObject("Multi");
                            String res = multi.getString("response");
                            String msg = multi.getString("Message");
                            // Only "Success" and "Fail" are handled; any other response value
                            // leaves the screen unchanged.
                            if (res.equals("Success")) {
                                preferences.edit().putString("currentBalance", multi.getString("currentBalance"))
                                        .putString("utilityBalance", multi.getString("utilityBalance"))
                                        .commit();
                                // The balance is shown with two decimals, e.g. "1234.5" becomes
                                // "1234.50". A value that is not a number throws
                                // NumberFormatException, which the handler below drops.
                                dashboard.bal_tv.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                JSONObject obj = multi.getJSONObject("data");
                                st_id = obj.getString("stateId");
                                ct_id = obj.getString("cityId");
                                // The first-name field is filled from companyName, and
                                // update_profile sends it back under the same key.
                                fname.setText(obj.getString("companyName"));
                                lname.setText(obj.getString("lastName"));
                                address.setText(obj.getString("address"));
                                pin.setText(obj.getString("pincode"));
                                mail.setText(obj.getString("emailId"));
                                pan.setText(obj.getString("panNumber"));
                                // An alternate number of "0" leaves the field empty, so it passes
                                // the optional-mobile check on submit.
                                if (!obj.getString("alternateNumber").contentEquals("0")) {
                                    alt_mobile.setText(obj.getString("alternateNumber"));
                                }

                                JSONArray jsonArray = multi.getJSONArray("state");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    stateId = jsonObject.getString("stateId");
                                    stateName = jsonObject.getString("stateName");
                                    state_list.add(new State(stateId, stateName));
                                }
                                try {
                                    adapter_st = new ArrayAdapter<>(Update_profile.this, R.layout.support_simple_spinner_dropdown_item, state_list);
                                    adapter_st.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stSpinner.setAdapter(adapter_st);
                                    // The state is chosen by treating its id as a 1-based
                                    // position, e.g. stateId "5" selects index 4. A non-numeric id
                                    // throws NumberFormatException into the empty catch below,
                                    // which then skips loading the cities.
                                    stSpinner.setSelection(Integer.parseInt(st_id) - 1);

                                    // Cities are only stored in the parallel lists here; the state
                                    // listener turns the ones for the chosen state into spinner
                                    // items.
                                    JSONArray cities = multi.getJSONArray("city");
                                    for (int i = 0; i < cities.length(); i++) {
                                        JSONObject jsonObject = cities.getJSONObject(i);
                                        cityId = jsonObject.getString("cityId");
                                        cityName = jsonObject.getString("cityName");
                                        city_state_id = jsonObject.getString("stateId");
                                        ctId.add(cityId);
                                        ctName.add(cityName);
                                        ctStateId.add(city_state_id);
                                    }
                                } catch (Exception e) {
                                }

                            } else if (res.equals("Fail")) {
                                // Any exception from building or showing the snackbar is dropped.
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Sends the values captured at submit plus the state and city ids set by the spinner
     * listeners, using the same "Multi" wrapper and headers as GetProfileDetails.
     */
    private void update_profile() {
        JSONObject parent = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("companyName", get_fname);
            params.put("lastName", get_lname);
            params.put("emailId", get_mail);
            params.put("alternateNumber", get_mobile);
            params.put("pincode", get_pin);
            params.put("panNumber", get_pan);
            params.put("address", get_address);
            // JSONObject.put with a null value removes the key, so a state or city that was never
            // selected is left out of the body.
            params.put("stateId", get_state);
            params.put("cityId", get_city);
            params.put("tokenNumber", token);
            parent.put("Multi", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" +
                getString(R.string.UpdateProfile))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            JSONObject multi = object.getJSONObject("Multi");
                            String res = multi.getString("response");
                            String msg = multi.getString("Message");
                            // On success the new balance is saved, the message shown and Dashboard
                            // started; on "Fail" only the message is shown.
                            if (res.equals("Success")) {
                                preferences.edit()
                                        .putString("currentBalance", multi.getString("currentBalance"))
                                        .commit();
                                // Here the balance is shown with a rupee sign and the raw server
                                // string, unlike the two-decimal format used after loading.
                                dashboard.bal_tv.setText("\u20B9 " + multi.getString("currentBalance"));
                                try {
                                    ShowSnackbar(msg);
                                } catch (Exception e) {
                                }
                                if (UserType.contentEquals("Retailer")) {
                                    // Dashboard is started on top of this activity, which stays on
                                    // the back stack because finish is not called.
                                    Intent intent=new Intent(Update_profile.this,Dashboard.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent=new Intent(Update_profile.this,Dashboard.class);
                                    startActivity(intent);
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
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }


    /**
     * Builds a long snackbar on rl with empty built-in text and inserts the inflated
     * snackbar_custom view at index 0 of its layout, so the message appears in that view's
     * TextView, centred and white.
     */
    private void ShowSnackbar(String str){
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView textView = snackView.findViewById(R.id.tv);
        textView.setText(str);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // A small left padding offsets the custom view inside the snackbar layout.
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
    
}
