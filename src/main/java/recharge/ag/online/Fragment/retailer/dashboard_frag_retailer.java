/*
 * Builds the retailer home view and keeps its banner moving. A pager is fed by
 * CustomPagerAdapter2, and flipper pages are made from a JSON array cached in the "Mypreference"
 * preferences. Each tile gets one tap listener that starts its screen. A Timer created in
 * onCreateView advances the pager from a background thread by posting to the UI thread, and
 * onDestroyView cancels it, so each created view owns one timer.
 */
package recharge.ag.online.Fragment.retailer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import recharge.ag.online.Activity.Retailer.DTH;
import recharge.ag.online.Activity.Retailer.Electricity;
import recharge.ag.online.Activity.Retailer.Landline;
import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.Activity.Retailer.Recharge;
import recharge.ag.online.Activity.Retailer.Water;
import recharge.ag.online.Activity.Retailer.cart;
import recharge.ag.online.Activity.Retailer.datacard;
import recharge.ag.online.Activity.Retailer.gas;
import recharge.ag.online.Activity.common.ComingSoon;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomPagerAdapter2;

/**
 * Home screen for retailers: a paged banner, scrolling news and tiles that open the recharge,
 * bill-payment, money-transfer and cart screens.
 */
public class dashboard_frag_retailer extends Fragment {

    View view;
    ViewPager mViewPager;
    ViewFlipper vf;
    SharedPreferences preferences;
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.dashboard_retailer, container, false);

        vf = view.findViewById(R.id.viewflipper);
        mViewPager = view.findViewById(R.id.pager);
        mViewPager.setAdapter(new CustomPagerAdapter2(getContext()));

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // The offers that log-in cached; entries for retailers become flipper pages.
            JSONArray news = new JSONArray(preferences.getString("ret_holiday_array", "[]"));
            for (int i = 0; i < news.length(); i++) {
                // Matching is exact and case-sensitive. An entry lacking "newsFor" or "message"
                // makes getString throw, which ends the loop but keeps the pages already added.
                if (news.getJSONObject(i).getString("newsFor").contentEquals("Retailer")) {
                    TextView textView = new TextView(getContext());
                    textView.setTextColor(Color.WHITE);
                    textView.setText(news.getJSONObject(i).getString("message"));
                    textView.setTextSize(15);
                    textView.setTypeface(Typeface.DEFAULT);
                    vf.addView(textView);
                }
            }
        } catch (JSONException e) {
            // A bad entry or array only loses news pages; the view is still returned with the
            // timer started and the tiles wired.
            e.printStackTrace();
        }

        timer = new Timer();
        // The first step comes after 4 s, then one every 6 s; a TimerTask runs on the timer's own
        // thread, not the UI thread.
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

        // Each id must name a LinearLayout in dashboard_retailer, or the cast or the listener call
        // inside open fails.
        open(R.id.recharge, Recharge.class);
        open(R.id.dth, DTH.class);
        open(R.id.electricity, Electricity.class);
        open(R.id.gas, gas.class);
        open(R.id.water, Water.class);
        open(R.id.landline, Landline.class);
        open(R.id.datacard, datacard.class);
        open(R.id.money_transfer, MoneyTransfer.class);
        open(R.id.cart, cart.class);
        open(R.id.coming_soon, ComingSoon.class);
        return view;
    }

    /**
     * screen is final so the anonymous listener can keep it; each tap starts a new instance of
     * that activity with no extras.
     */
    private void open(int tile, final Class<?> screen) {
        ((LinearLayout) view.findViewById(tile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Without cancel the timer thread would go on posting steps for a pager that is no longer
        // shown; the next view makes its own timer.
        timer.cancel();
        super.onDestroyView();
    }

    /**
     * Not static, so it reaches the fragment's mViewPager and getActivity().
     */
    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            // The task can still fire after the fragment is detached; getActivity() is then null
            // and that step is skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps around: with 3 pages the items go 0, 1, 2, 0. With 0 pages, count
                        // − 1 is −1, so it simply calls setCurrentItem(0).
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
}
