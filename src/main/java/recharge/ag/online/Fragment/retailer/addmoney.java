package recharge.ag.online.Fragment.retailer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class addmoney extends Fragment {
    View view;
    /**
     * Identifies the chooser launch when its result comes back to this fragment.
     */
    public static int UPI_PAYMENT_REQUEST_CODE = 1;
    RadioButton upi, payment;
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Button submit;
    EditText amount;
    /**
     * Static, so it keeps the last submitted amount across instances. It is overwritten on every
     * submit, before the request is sent.
     */
    public static String get_amount;
    CustomLoader loader;
    /**
     * rl anchors only the plain "no UPI app" snackbar; ShowSnackbar uses the Dashboard's cl layout
     * instead.
     */
    RelativeLayout rl, tile_500, tile_1000, tile_1500;
    SharedPreferences preferences;
    String userId, token, auth_key;
    Dashboard dashboard;

    public addmoney() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_money, container, false);
        rl = view.findViewById(R.id.rl);
        tile_500 = view.findViewById(R.id.rl1);
        tile_1000 = view.findViewById(R.id.rl2);
        tile_1500 = view.findViewById(R.id.rl3);
        submit = view.findViewById(R.id.submit);
        amount = view.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        auth_key = preferences.getString("authoKey", null);
        // Each tile replaces the whole amount text and moves the cursor to the end. For example,
        // tapping the 1000 tile gives "1000" with the selection at 4.
        tile_500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount.setText("500");
                amount.setSelection(amount.getText().length());
            }
        });
        tile_1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount.setText("1000");
                amount.setSelection(amount.getText().length());
            }
        });
        tile_1500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount.setText("1500");
                amount.setSelection(amount.getText().length());
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                get_amount = amount.getText().toString();
                // Only emptiness is checked; any non-empty text, including "0", goes to the server
                // as it is.
                if (get_amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    getToken(get_amount);
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return view;
    }

    /**
     * Asks the server for an order id for the amount and, on success, opens the matching payment
     * apps. The parameter shadows the static field, so the callback uses the value passed in.
     */
    private void getToken(String get_amount) {

        JSONObject jsonBody = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("amount", get_amount);
            Multi.put("tokenNumber", token);
            jsonBody.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GenerateUpiToken))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", auth_key)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // If the fragment is no longer attached when the reply arrives, it returns
                        // early, so getContext() and preferences are never used without a host.
                        if (getActivity() == null) return;
                        loader.cancel();
                        try {
                            // A reply without a "Multi" key is ignored; the loader has already
                            // been dismissed above.
                            if (response.has("Multi")) {
                                JSONObject data = new JSONObject(response.toString());
                                JSONObject data_result = data.getJSONObject("Multi");
                                String res = data_result.getString("response");
                                if (res.contentEquals("Success")) {
                                    List<Intent> intentList = new ArrayList<>();
                                    String oid = data_result.getString("OrderId");
                                    // The order id is committed synchronously before any payment
                                    // app opens, so it is stored even if this process is stopped
                                    // while the user is in the other app.
                                    preferences.edit().putString("oid", oid).commit();
                                    loader.cancel();
                                    // The order id is passed as the last argument, which
                                    // getUPIString places in the tr parameter of the payment URI.
                                    String uri = getUPIString("merchant@okbizaxis", "Sample Payee", get_amount, "INR", oid);
                                    Uri upiScheme = new Uri.Builder()
                                            .scheme("upi")
                                            .authority("pay")
                                            .build();
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setData(upiScheme);
                                    final PackageManager packageManager = getContext().getPackageManager();
                                    // MATCH_DEFAULT_ONLY limits the results to activities that
                                    // accept implicit intents in the default category.
                                    List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

                                    // Only Google Pay and PhonePe are offered in the chooser
                                    for (final ResolveInfo app : list) {
                                        String label = String.valueOf(app.activityInfo.loadLabel(packageManager));
                                        if (app.activityInfo.applicationInfo.packageName.toLowerCase().contains(".nbu.paisa.user") ||
                                                app.activityInfo.applicationInfo.packageName.toLowerCase().contains("phonepe")) {
                                            // Each matching app gets an explicit intent with its
                                            // component and package, so the chooser can only route
                                            // the payment URI to that app.
                                            final Intent intent = new Intent();
                                            ComponentName name = new ComponentName(app.activityInfo.applicationInfo.packageName,
                                                    app.activityInfo.name);
                                            intent.setComponent(name);
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(uri));
                                            intent.setPackage(app.activityInfo.applicationInfo.packageName);
                                            intentList.add(intent);
                                        }
                                    }
                                    // The first intent becomes the chooser's main target and the
                                    // rest go in EXTRA_INITIAL_INTENTS. For example, two matches
                                    // give one main target and one extra, and one match gives an
                                    // empty extra array.
                                    if (intentList.size() > 0) {
                                        Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Choose app to share");
                                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                                        startActivityForResult(chooserIntent, UPI_PAYMENT_REQUEST_CODE);
                                    } else {
                                        Snackbar.make(rl, "You don't have any UPI app.", Snackbar.LENGTH_SHORT).show();
                                    }
                                } else if (res.contentEquals("Fail")) {
                                    loader.cancel();
                                    String text = data_result.getString("Message");
                                    ShowSnackbar(text);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }


    private String getUPIString(String id, String name, String amount, String txnCur, String note) {
        String str = "upi://pay?" +
                "pa=" + id +
                "&pn=" + name +
                "&tr=" + note +
                "&am=" + amount +
                "&cu=" + txnCur;
        str = str.replace(" ", "+");
        return str;
    }

    /**
     * Same custom snackbar as elsewhere, but anchored on the host Dashboard's cl layout, so
     * dashboard must already be set from onCreateView.
     */
    private void ShowSnackbar(String data) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(data);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
}
