/*
 * Inflates a dashboard layout and fills its ViewFlipper with one white text view per cached news
 * item meant for "Parent". The news is JSON stored under "holiday_array" in the "Mypreference"
 * preferences, so it has to be saved there before this view is created. getDate turns a seconds
 * timestamp into a readable date string.
 */
package recharge.ag.online.Fragment.APIuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;

public class Dashboard_frag_api extends Fragment {

    View view;
    SharedPreferences preferences;
    Dashboard dashboard;
    JSONArray news;

    RelativeLayout user_list, send_balance, transfer_report, revert;
    ViewFlipper vf;

    public Dashboard_frag_api() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard_other_api, container, false);
        vf = view.findViewById(R.id.viewflipper);
        dashboard = (Dashboard) getActivity();
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // Any JSONException from parsing or from a missing field ends the loop; views already
            // added stay in the flipper.
            news = new JSONArray(preferences.getString("holiday_array", null));
            for (int i = 0; i < news.length(); i++) {
                // contentEquals is an exact, case-sensitive match, so items for any other audience
                // are skipped.
                if( news.getJSONObject(i).getString("newsFor").contentEquals("Parent") ) {
                    String message = news.getJSONObject(i).getString("message");
                    TextView tv = new TextView(getContext());
                    tv.setTextColor(Color.WHITE);
                    tv.setText(message);
                    tv.setTextSize(17);
                    tv.setTypeface(Typeface.DEFAULT);
                    vf.addView(tv);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * Expects a String holding seconds since the epoch; the cast fails for other CharSequence
     * types and a non-numeric value throws NumberFormatException.
     */
    public String getDate(CharSequence s) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Seconds times 1000 gives milliseconds, e.g. "90" becomes 90000.
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        // Yields abbreviated month, day, four-digit year, then the full weekday name followed by a
        // trailing space.
        return android.text.format.DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
    }


    /**
     * Only delegates to the superclass; no extra setup happens here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
