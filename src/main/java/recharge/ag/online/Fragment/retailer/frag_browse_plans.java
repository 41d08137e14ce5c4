package recharge.ag.online.Fragment.retailer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import recharge.ag.online.Activity.Retailer.Browse_plan;
import recharge.ag.online.Adapter.Retailer.browse_plans_adapter;
import recharge.ag.online.R;

/**
 * One plan category of Browse_plan: the plans in Browse_plan.Plans whose short description is the
 * "type" argument; "rtype" tells the adapter which screen's amount a tapped plan fills.
 */
public class frag_browse_plans extends Fragment {

    /**
     * This fragment must be hosted by Browse_plan and given the "type" and "rtype" arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_browse_plans, container, false);
        Browse_plan browse_plan = (Browse_plan) getActivity();
        // State_code_list hid these while the circles were listed.
        browse_plan.toolbar.setVisibility(View.VISIBLE);
        browse_plan.linear_scroll.setVisibility(View.VISIBLE);

        String type = getArguments().getString("type");
        ArrayList<HashMap<String, String>> plans = new ArrayList<>();
        // Every plan must carry "recharge_short_description". The match is exact and
        // case-sensitive, and no match gives an empty list.
        for (HashMap<String, String> plan : Browse_plan.Plans) {
            if (plan.get("recharge_short_description").contentEquals(type)) {
                plans.add(plan);
            }
        }
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the activity, not this fragment, as its screen.
        rv.setAdapter(new browse_plans_adapter(browse_plan, plans, getArguments().getString("rtype")));
        return view;
    }
}
