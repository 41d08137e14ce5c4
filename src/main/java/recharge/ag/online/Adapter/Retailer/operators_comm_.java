/*
 * Builds a table of commission rates from a static list of string maps, one row per map. Each row
 * shows the operator name, the recharge amount and the commission amount prefixed with a rupee
 * sign. Rows do not respond to taps.
 */
package recharge.ag.online.Adapter.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import recharge.ag.online.R;

public class operators_comm_ extends RecyclerView.Adapter<operators_comm_.MyViewHolder> {
    Context context;
    /**
     * Static, so constructing another operators_comm_ replaces the rows of all instances.
     */
    public static ArrayList<HashMap<String, String>> report;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView op_name,rec_amount,comm_amount;

        public MyViewHolder(View view) {
            super(view);
            op_name=view.findViewById(R.id.oname);
            rec_amount=view.findViewById(R.id.ramount);
            comm_amount=view.findViewById(R.id.camount);

        }
    }


    public operators_comm_(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        operators_comm_.report= report;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public operators_comm_.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates operators_commission_custom, which must contain oname, ramount and camount for
        // the holder lookups to work.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.operators_commission_custom, parent, false);
        return new operators_comm_.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(operators_comm_.MyViewHolder holder, final int position) {

        holder.op_name.setText(report.get(position).get("operatorName"));
        // The recharge amount is shown exactly as stored, while the commission gets a rupee
        // prefix. An absent "commissionAmount" would show as "₹null" because of string
        // concatenation.
        holder.rec_amount.setText(report.get(position).get("rechargeAmount"));
        holder.comm_amount.setText("\u20B9"+report.get(position).get("commissionAmount"));

    }

    public int getItemCount() {
        return report.size();
    }



}
