/*
 * Shows a list of zones from two string-array resources inside the Browse_plan host activity, and
 * hides that host's toolbar and scroll strip while it is shown. onCreateView pairs each name with
 * the code at the same index into a map keyed "zone_name" and "zone_code". It then hands the list
 * to the state_code adapter and plays a fall-down layout animation over the rows.
 */
package recharge.ag.online.Fragment.retailer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import recharge.ag.online.Activity.Retailer.Browse_plan;
import recharge.ag.online.Adapter.Retailer.state_code;
import recharge.ag.online.R;

public class State_code_list extends Fragment {
    View view;
    ArrayList<HashMap<String, String>> Zone = new ArrayList<>();
    List<String> zone_code, zone_name;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    Browse_plan browse_plan;
    public State_code_list() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.state_code, container, false);
        // The host activity must be a Browse_plan, or this cast throws ClassCastException. Its
        // toolbar and linear_scroll fields must already be set up, because the next two lines
        // dereference them.
        browse_plan = (Browse_plan) getActivity();
        browse_plan.toolbar.setVisibility(View.GONE);
        browse_plan.linear_scroll.setVisibility(View.GONE);

        rv = view.findViewById(R.id.rv);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        zone_name = Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zone_code = Arrays.asList(getResources().getStringArray(R.array.Zone_code));
        // Entries are paired by index, so the Zone_code array needs at least as many items as
        // Zone_name, or get(i) throws. Extra codes are ignored. Zone is a field, so a view
        // created again on this instance starts from an empty list.
        Zone.clear();
        for (int i = 0; i < zone_name.size(); i++) {
            HashMap<String, String> values = new HashMap<>();
            values.put("zone_name", zone_name.get(i));
            values.put("zone_code", zone_code.get(i));
            Zone.add(values);
        }
            // The adapter takes the same Zone list object, so rows read the "zone_name" and
            // "zone_code" keys written in the loop above.
            state_code adapter = new state_code(getContext(), Zone);
            rv.setAdapter(adapter);
            runLayoutAnimation(rv);

        return view;
    }


    /**
     * Reloads the fall-down animation for the list, re-binds every row and asks for the animation
     * to play on the next layout pass. The adapter has to be set first, because getAdapter() is
     * dereferenced here; onCreateView does this on the line before the call.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        // Calling notifyDataSetChanged before scheduleLayoutAnimation makes the rows lay out
        // again, so the animation runs over them instead of over an empty pass.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Only forwards to the superclass; this fragment has no setup that depends on the activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
