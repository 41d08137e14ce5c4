/*
 * Shows per-operator recharge and commission totals for a date range the user picks. Two date
 * pickers write dd-MM-yyyy text into the from and to fields. Tapping search clears the current
 * rows and, if both fields have text, posts the range with the credentials read in onCreate. A
 * Success response stores the balances, fills Report with operator name, recharge amount and
 * commission amount per row, and attaches a new adapter with a fall-down animation; a Fail
 * response shows the server message in a custom snackbar.
 */
package recharge.ag.online.Activity.LeftMenu.Retailer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Retailer.operators_comm_;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;
import recharge.ag.online.classes.Utils;

public class Operators_commision extends AppCompatActivity
{
    LinearLayoutManager linearLayoutManager;
    RecyclerView rv;
    RelativeLayout rl;
    /**
     * Rows from the latest search only. It is cleared on each search tap and filled by one
     * response.
     */
    ArrayList<HashMap<String,String>> Report = new ArrayList<HashMap<String, String>>();

    /**
     * Their text is sent to the server exactly as shown, in dd-MM-yyyy form.
     */
    EditText from_date,to_date;
    LinearLayout search;

    SharedPreferences preferences;
    String userId,token,auth_key;

    CustomLoader loader;

    Dashboard dashboard;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operators_commision);

        rv=findViewById(R.id.rv);
        rl=findViewById(R.id.rl);
        from_date=findViewById(R.id.from_);
        to_date=findViewById(R.id.to_);
        search=findViewById(R.id.search);
        loader=new CustomLoader(Operators_commision.this, android.R.style.Theme_Translucent_NoTitleBar);

        // Each value is null when its key was never stored.
        preferences=getApplicationContext().getSharedPreferences("Mypreference",getApplicationContext().MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        auth_key=preferences.getString("authoKey",null);

        // The field initializer always assigns Report, so this only empties it.
        if (Report!=null)
        {
            Report.clear();
        }

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv.setLayoutManager(linearLayoutManager);




        //// Date
        final Calendar myCalendar1 = Calendar.getInstance();
        // Each picker keeps its own calendar, starting at the current date, so reopening a picker
        // shows that field's last chosen date.
        final Calendar myCalendar2 = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // unchanged.
                myCalendar1.set(Calendar.YEAR, year);
                myCalendar1.set(Calendar.MONTH, monthOfYear);
                myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar1);

            }

        };

        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);

            }

        };

        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Utils.hideSoftKeyboard(Operators_commision.this);
                // Opens the picker on the from calendar's current date. The keyboard is hidden
                // first because the field is an EditText.
                new DatePickerDialog(Operators_commision.this, fromDate, myCalendar1
                        .get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
                        myCalendar1.get(Calendar.DAY_OF_MONTH)).show();

            }

        });

        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Utils.hideSoftKeyboard(Operators_commision.this);

                // Opens the picker on the to calendar's current date, independently of the from
                // date.
                new DatePickerDialog(Operators_commision.this, toDate, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();

            }

        });




        // Search button
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The list is cleared even if validation fails below, and the adapter is told, so
                // the rows of an earlier search leave the screen.
                if(Report!=null)
                {
                    Report.clear();
                    if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
                }

                // The only check is that both fields have text. The from and to dates are not
                // compared.
                if(from_date.getText().toString().length()==0 ||to_date.getText().toString().length()==0 )
                {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {

                    }
                }
                else
                {
                    // The loader is cancelled in both callbacks of search_recharge.
                    loader.show();
                    search_recharge();
                }

            }
        });



    }

    /**
     * Posts {"Multi": {userId, fromDate, toDate, tokenNumber}} to the recharge commission
     * endpoint, with the auth key in the Authentication header. Results are appended to Report,
     * which the search tap has just emptied.
     */
    private void search_recharge() {

        JSONObject body = new JSONObject();
        JSONObject Multi = new JSONObject();
        try
        {
            Multi.put("userId",userId);
            Multi.put("fromDate",from_date.getText().toString());
            Multi.put("toDate",to_date.getText().toString());

            Multi.put("tokenNumber",token);
            body.put("Multi",Multi);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The URL is the concatenation of the http, server, folder and RechargeCommission string
        // resources, joined by slashes.
        AndroidNetworking.post(getResources().getString(R.string.http) + getResources().getString(R.string.server)
                + "/" + getResources().getString(R.string.folder) + "/" + getResources().getString(R.string.RechargeCommission))
                .addJSONObjectBody(body)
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
                            if (response.has("Multi"))
                            {
                                // Re-parses the response from its text and reads the nested Multi
                                // object.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");

                                String res = multi.getString("response");
                                if (res.equals("Success"))
                                {

                                    JSONArray data = multi.getJSONArray("data");

                                    // Stores both balances with commit, which writes
                                    // synchronously, before the rows are parsed.
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    // Shows the balance with two decimals, so "250" becomes
                                    // "250.00".
                                    dashboard.bal_tv.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));

                                    // A row missing any of the three keys throws JSONException.
                                    // Control jumps to the outer catch, and no adapter is attached
                                    // for this search.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject row = data.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();

                                        map.put("operatorName", row.getString("operatorName"));
                                        map.put("rechargeAmount",row.getString("rechargeAmount"));
                                        map.put("commissionAmount",row.getString("commissionAmount"));

                                        Report.add(map);

                                    }



                                    // When a search returns no rows, no new adapter is attached;
                                    // the search tap already cleared the list on screen.
                                    if (Report.size() > 0)
                                    {
                                        runAdapter();
                                    }

                                }

                                else if (res.equals("Fail"))
                                {
                                    // The server's Message text is shown; any exception thrown
                                    // while showing it is swallowed.
                                    String message=multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the loader is hidden; the list stays cleared from the search tap.
                        loader.cancel();

                    }
                });
    }

//  Adapter
    private void runAdapter()
    {
        // Replaces the adapter on each successful search instead of updating the old one.
        operators_comm_ reports_adapter = new operators_comm_(getApplicationContext(), Report);
        rv.setAdapter(reports_adapter);

        runLayoutAnimation(rv);
    }

    /**
     * Attaches the fall-down layout animation and rebinds all rows so that the animation plays
     * over them.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView)
    {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    // Date
    private void updateFromDate(Calendar myCalendar)
    {
        // Locale.US keeps the digits ASCII whatever the device locale. For example, day 5 with
        // month index 2 gives "05-03-" followed by the four-digit year.
        SimpleDateFormat sdfs = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        from_date.setText(sdfs.format(myCalendar.getTime()));
    }

    private void updateToDate(Calendar myCalendar)
    {
        // Same format as the from field, so both dates reach the server in the same form.
        SimpleDateFormat sdfs = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        to_date.setText(sdfs.format(myCalendar.getTime()));
    }

    private void ShowSnackbar(String message)
    {
        // Creates a snackbar with empty text anchored to rl. It inflates the custom layout, sets
        // its centred white message and inserts it at index 0 of the snackbar's own layout.
        Snackbar snackbar = Snackbar.make(rl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);


        ImageView image = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);

        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
