/*
 * Shows commission rates per operator, each row holding an operator name and a rate whose suffix
 * depends on how the commission is expressed. Rows come from commission_rate_custom, MyViewHolder
 * caches the two views, and onBindViewHolder reads the map at each position. The list is a static
 * field shared across all instances, holding whatever the latest constructor passed in.
 */
package recharge.ag.online.Adapter.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import recharge.ag.online.R;

public class margin_rate extends RecyclerView.Adapter<margin_rate.MyViewHolder> {

    Context context;
    /**
     * Each map needs operatorName, commissionPercentage and amountType. amountType must be
     * present, because contentEquals is called on it and a null would throw.
     */
    public static ArrayList<HashMap<String, String>> operatorCommission;

    public margin_rate(Context context, ArrayList<HashMap<String, String>> operatorCommission) {
        this.context = context;
        this.operatorCommission = operatorCommission;
    }

    @NonNull
    @Override
    public margin_rate.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.commission_rate_custom, parent, false);
        return new margin_rate.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull margin_rate.MyViewHolder holder, int position) {
        holder.operator.setText(operatorCommission.get(position).get("operatorName"));
        // A Percent type appends a percent sign, so 2.5 shows as 2.5%. Any other type is treated
        // as a flat amount and gets the rupee sign appended, so 10 shows as 10₹.
        if (operatorCommission.get(position).get("amountType").contentEquals("Percent")){
            holder.rate.setText(operatorCommission.get(position).get("commissionPercentage")+"%");
        }else {
            holder.rate.setText(operatorCommission.get(position).get("commissionPercentage")+"\u20B9");
        }
    }

    @Override
    public int getItemCount() {
        return operatorCommission.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView operator,rate;


        public MyViewHolder(View itemView) {
            super(itemView);

            operator = itemView.findViewById(R.id.operator);
            rate = itemView.findViewById(R.id.rate);
        }
    }
}
