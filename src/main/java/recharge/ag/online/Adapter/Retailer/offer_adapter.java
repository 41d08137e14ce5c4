/*
 * Lists recharge plans, each showing its description and a rupee-prefixed amount button. Pressing
 * the button copies the plan's "rs" value into a static amount field chosen by req_from:
 * "prepaid_new_" targets frag_prepaid and "dth" targets DTH. It then moves the cursor to the end
 * of the text and finishes the hosting Offers activity. Any other req_from value makes the button
 * do nothing.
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

import recharge.ag.online.Activity.Retailer.DTH;
import recharge.ag.online.Activity.Retailer.Offers;
import recharge.ag.online.Fragment.retailer.frag_prepaid;
import recharge.ag.online.R;

public class offer_adapter extends RecyclerView.Adapter<offer_adapter.MyViewHolder> {
    Context context;
    /**
     * Static, though the constructor assigns it through this, so the most recent constructor call
     * sets the plans for every instance.
     */
    public static ArrayList<HashMap<String, String>> plans;
    /**
     * Selects which screen receives the amount. It is compared with contentEquals, so it must not
     * be null when a button is pressed.
     */
    String req_from;

    public offer_adapter(Context context, ArrayList<HashMap<String, String>> plans, String req_from) {
        this.context = context;
        this.plans = plans;
        this.req_from = req_from;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView details, talktime, validity;
        Button amount;

        public MyViewHolder(View view) {
            super(view);
            details = view.findViewById(R.id.details);
            amount = view.findViewById(R.id.amount);

        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public offer_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_offer_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.details.setText(plans.get(position).get("desc"));
        // The rupee sign and a space are added only for display. The click copies the raw "rs"
        // value.
        holder.amount.setText("\u20B9 " + plans.get(position).get("rs"));

        holder.amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Casting context to Offers means the adapter must be created with an Offers
                // activity, or the cast throws ClassCastException.
                if (req_from.contentEquals("prepaid_new_")) {
                    frag_prepaid.amount.setText(plans.get(position).get("rs"));
                    // Selecting at the string length places the cursor after the last digit, e.g.
                    // "199" puts it at index 3.
                    frag_prepaid.amount.setSelection(plans.get(position).get("rs").length());
                    ((Offers) context).finish();
                } else if (req_from.contentEquals("dth")) {
                    DTH.amount.setText(plans.get(position).get("rs"));
                    DTH.amount.setSelection(plans.get(position).get("rs").length());
                    ((Offers) context).finish();
                }
            }
        });

    }

    public int getItemCount() {
        return plans.size();
    }

    /**
     * Multiplies the seconds value by 1000 and formats it as "dd-MM-yyyy ", including the trailing
     * space. The argument must be a numeric String.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }


}
