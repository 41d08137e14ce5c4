/*
 * Shows a list of operator codes in a RecyclerView, with one row for each map in the list given to
 * the constructor. onCreateViewHolder inflates the operator_code_custom row, and MyViewHolder
 * looks up its three text views once. onBindViewHolder then fills those views from the map at that
 * position. The list is kept in a static field, so every instance shares it, and it is replaced by
 * whichever adapter was constructed last.
 */
package recharge.ag.online.Adapter.Api;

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

public class operator_code_adapter extends RecyclerView.Adapter<operator_code_adapter.MyViewHolder> {

    Context context;
    /**
     * Each map supplies operatorName, serviceName and rechargeOperatorCode. A missing key yields
     * null, which setText shows as empty text.
     */
    public static ArrayList<HashMap<String, String>> operatorCodes;

    public operator_code_adapter(Context context, ArrayList<HashMap<String, String>> operatorCodes) {
        this.context = context;
        this.operatorCodes = operatorCodes;
    }

    @NonNull
    @Override
    public operator_code_adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.operator_code_custom, parent, false);
        return new operator_code_adapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull operator_code_adapter.MyViewHolder holder, int position) {
        holder.operator.setText(operatorCodes.get(position).get("operatorName"));
        holder.service.setText(operatorCodes.get(position).get("serviceName"));
        holder.code.setText(operatorCodes.get(position).get("rechargeOperatorCode"));
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared static list, so it follows whichever list the latest
        // constructor stored.
        return operatorCodes.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView operator, code,service;


        public MyViewHolder(View itemView) {
            super(itemView);

            operator = itemView.findViewById(R.id.operator_name);
            service = itemView.findViewById(R.id.service);
            code = itemView.findViewById(R.id.code);
        }
    }
}
