/*
 * Lists recharge plans, and when a plan's amount is tapped, writes that amount into the amount
 * field of the screen that opened the plan browser, then closes the browser. The from string picks
 * the target: prepaid writes to frag_prepaid.amount, and anything else writes to DTH.amount. Both
 * are static fields that must be set before a tap. The context must be the Browse_plan activity,
 * because the handler casts it in order to finish it.
 */
package recharge.ag.online.Adapter.Retailer;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import recharge.ag.online.Activity.Retailer.Browse_plan;
import recharge.ag.online.Activity.Retailer.DTH;
import recharge.ag.online.Fragment.retailer.frag_prepaid;
import recharge.ag.online.R;

public class browse_plans_adapter extends RecyclerView.Adapter<browse_plans_adapter.MyViewHolder> {
    /**
     * Static, so every instance binds the list handed to the latest constructor. Each map needs
     * recharge_talktime, recharge_description, recharge_validity and recharge_value.
     */
    public static ArrayList<HashMap<String,String>>plans;
    Context context;

    public browse_plans_adapter(Context context, ArrayList<HashMap<String, String>> plans, String from) {
        this.context = context;
        this.plans = plans;
        this.from = from;
    }

    String from;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_browse_plans_custom, parent, false);
        return new browse_plans_adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.talktime.setText("Talktime: \u20B9 "+plans.get(position).get("recharge_talktime"));
        holder.details.setText(plans.get(position).get("recharge_description"));
        holder.validity.setText("Validity: "+plans.get(position).get("recharge_validity"));
        holder.amount.setText("\u20B9 "+plans.get(position).get("recharge_value"));

        holder.amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contentEquals compares the whole text, so only the exact string prepaid routes
                // to the prepaid field.
                if(from.contentEquals("prepaid")){
                    frag_prepaid.amount.setText(plans.get(position).get("recharge_value"));
                    // Places the cursor after the inserted text: for 199, the length is 3, so the
                    // selection goes to index 3.
                    frag_prepaid.amount.setSelection(plans.get(position).get("recharge_value").length());
                    ((Browse_plan)context).finish();
                }else{
                    DTH.amount.setText(plans.get(position).get("recharge_value"));
                    DTH.amount.setSelection(plans.get(position).get("recharge_value").length());
                    ((Browse_plan)context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView talktime,details,validity;
        Button amount;
        public MyViewHolder(View itemView) {
            super(itemView);
            talktime=itemView.findViewById(R.id.talktime);
            details=itemView.findViewById(R.id.details);
            validity=itemView.findViewById(R.id.validity);
            amount=itemView.findViewById(R.id.amount);
        }
    }
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Text of epoch seconds is multiplied by 1000 and formatted as day-month-year with a
        // trailing space; "0" gives 01-01-1970 in a UTC zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", calendar).toString();
    }
}
