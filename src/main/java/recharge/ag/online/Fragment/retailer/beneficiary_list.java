/*
 * Displays the beneficiaries held in the static remitter_number.Beneficiary_list through
 * beneficiary_list_adapter, with a fall-down layout animation. It only displays that list and
 * never loads or changes it. The add button asks the MoneyTransfer host to load a new
 * add_beneficiary, whose successful registration refills the list and shows this screen again.
 */
package recharge.ag.online.Fragment.retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recharge.ag.online.Activity.Retailer.MoneyTransfer;
import recharge.ag.online.Activity.common.Dashboard;
import recharge.ag.online.Adapter.Retailer.beneficiary_list_adapter;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;

public class beneficiary_list extends Fragment {
    View view;
    /**
     * Static, so it always points to the layout of the most recently created view of this
     * fragment.
     */
    public static RelativeLayout rl;
    RecyclerView rv;
    LinearLayoutManager linearLayoutManager;
    MoneyTransfer moneyTransfer;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId, token, auth_key, remitterId;
    public static Dashboard dashboard;
    ImageView addBeneficiary;

    public beneficiary_list(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.beneficiary_list, container, false);
        rl = view.findViewById(R.id.rl);
        rv = view.findViewById(R.id.rv);
        addBeneficiary = view.findViewById(R.id.add_request);
        // The host activity must be a MoneyTransfer, or this cast throws ClassCastException.
        moneyTransfer = (MoneyTransfer) getActivity();
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // Beneficiary_list must be non-null here, or size() throws. When it is empty, no adapter
        // is set, and the animation is skipped too, since runLayoutAnimation dereferences
        // getAdapter().
        if (remitter_number.Beneficiary_list.size() > 0) {
            runAdapter();
        }
        addBeneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a fresh add_beneficiary, so its form always starts empty.
                moneyTransfer.load_fragment(new add_beneficiary());
            }
        });
        return view;
    }

    /**
     * Sets the fall-down animation, re-binds all rows, and schedules the animation for the next
     * layout pass. It needs an adapter already set on the list.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void runAdapter() {
        // The adapter gets the shared list object itself, so it shows whatever add_beneficiary
        // last put into it.
        beneficiary_list_adapter adapter = new beneficiary_list_adapter(getContext(), remitter_number.Beneficiary_list);
        rv.setAdapter(adapter);
        runLayoutAnimation(rv);
    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
