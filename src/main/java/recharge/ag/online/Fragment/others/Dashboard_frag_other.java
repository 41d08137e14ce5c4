/*
 * Home screen for this account type, with three parts: a ViewPager carousel advanced by a Timer, a
 * ViewFlipper holding news messages read from shared preferences, and tiles that open other
 * screens. Most tiles ask the hosting Dashboard to load a fragment, while the account report and
 * payment request tiles start activities. The timer is created for each view in onCreateView and
 * cancelled in onDestroyView. Its task posts the page change to the UI thread because Timer runs
 * its tasks on a background thread.
 */
package recharge.ag.online.Fragment.others;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import recharge.ag.online.Activity.LeftMenu.Common.Ledger_report;
import recharge.ag.online.Activity.LeftMenu.Common.Payment_request;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomPagerAdapter2;

public class Dashboard_frag_other extends Fragment {

    /**
     * Parsed from the "ret_holiday_array" preference; each entry is read for its newsFor and
     * message fields.
     */
    JSONArray news;
    View view;
    ViewPager mViewPager;
    CustomPagerAdapter2 mCustomPagerAdapter;
    ViewFlipper vf;
    SharedPreferences preferences;
    LinearLayout transfer_report, revert, send_balance, user_list, send_request, add_user, acc_rep, member_rep;
    /**
     * Created anew in each onCreateView; once cancelled, a Timer cannot be reused.
     */
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard_other_new, container, false);

        vf = view.findViewById(R.id.viewflipper);
        mViewPager = view.findViewById(R.id.pager);
        revert = view.findViewById(R.id.revert);
        transfer_report = view.findViewById(R.id.transfer_report);
        send_balance = view.findViewById(R.id.send_balance);
        user_list = view.findViewById(R.id.user_list);
        send_request = view.findViewById(R.id.send_req);
        add_user = view.findViewById(R.id.add_user);
        acc_rep = view.findViewById(R.id.acc_report);
        member_rep = view.findViewById(R.id.mem_report);

        // Pass context into the Adapter
        mCustomPagerAdapter = new CustomPagerAdapter2(getContext());
        // Set the Adapter onto the View Pager
        mViewPager.setAdapter(mCustomPagerAdapter);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        try {
            // If "ret_holiday_array" is missing an empty array is read, and no news is shown.
            news = new JSONArray(preferences.getString("ret_holiday_array", "[]"));
            for (int j = 0; j < news.length(); j++) {
                // Only entries whose newsFor equals "Parent" become flipper pages; an entry
                // lacking newsFor or message throws, ending the loop with the earlier pages kept.
                if(news.getJSONObject(j).getString("newsFor").contentEquals("Parent")){
                    String message = news.getJSONObject(j).getString("message");
                    TextView textView = new TextView(getContext());
                    textView.setTextColor(Color.WHITE);
                    textView.setText(message);
                    // setTextSize with one argument uses scaled-pixel units.
                    textView.setTextSize(15);
                    textView.setTypeface(Typeface.DEFAULT);
                    vf.addView(textView);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // All three callbacks are empty, so page changes trigger no extra work.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Start timer that slides the pager forward
        timer = new Timer();
        // First slide after 4 seconds, then every 6 seconds; onDestroyView cancels it, and each new
        // view starts its own.
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

        // Each load_fragment tile relies on the host being a Dashboard; the cast throws otherwise.
        revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new revert_balance());
            }
        });

        transfer_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new frag_transfer_report());
            }
        });

        send_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new Balance_transfer());
            }
        });

        user_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new frag_user_list());
            }
        });

        add_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new add_member());
            }
        });

        acc_rep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile starts a separate activity instead of swapping fragments inside the
                // Dashboard.
                startActivity(new Intent(getContext(), Ledger_report.class));
            }
        });

        member_rep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) getActivity()).load_fragment(new member_recharge_report());
            }
        });

        send_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Payment_request.class));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelled before super so that no further slide ticks are scheduled once the view is
        // being torn down.
        timer.cancel();
        super.onDestroyView();
    }

    /**
     * Runs on the Timer's thread; the getActivity null check skips ticks after the fragment is
     * detached, and the page change itself is posted to the UI thread.
     */
    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Advances one page and wraps to the start: with three pages it goes 0, 1,
                        // 2, 0; with an empty adapter the test 0 < -1 fails, and it stays on item
                        // 0.
                        if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1) {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        } else {
                            mViewPager.setCurrentItem(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * s must be a String holding Unix seconds, or the cast throws ClassCastException; it is
     * multiplied by 1000 for milliseconds and formatted as month-day-year plus weekday, with a
     * trailing space.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
