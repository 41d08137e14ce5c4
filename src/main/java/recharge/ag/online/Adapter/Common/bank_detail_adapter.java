/*
 * Displays bank account details, one row per map: bank name, address, IFSC code and account
 * number. onCreateViewHolder inflates bank_details_custom, MyViewHolder caches the four text views
 * by id, and onBindViewHolder copies the four map values into them. The list is stored statically,
 * so every instance shares it and the list from the most recently constructed adapter is the one
 * in effect.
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

public class bank_detail_adapter extends RecyclerView.Adapter<bank_detail_adapter.MyViewHolder> {

    Context context;
    /**
     * The keys read are bankName, bankAddress, ifscCode and accountNumber. Absent keys give null,
     * which shows as empty text.
     */
    public static ArrayList<HashMap<String, String>> blist;

    public bank_detail_adapter(Context context, ArrayList<HashMap<String, String>> blist) {
        this.context = context;
        this.blist = blist;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_details_custom, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bname.setText(blist.get(position).get("bankName"));
        holder.baddress.setText(blist.get(position).get("bankAddress"));
        holder.bifsc.setText(blist.get(position).get("ifscCode"));
        holder.bacc_no.setText(blist.get(position).get("accountNumber"));
    }

    @Override
    public int getItemCount() {
        return blist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bname,baddress,bifsc,bacc_no;


        public MyViewHolder(View itemView) {
            super(itemView);

            bname = itemView.findViewById(R.id.bname);
            baddress = itemView.findViewById(R.id.baddress);
            bifsc = itemView.findViewById(R.id.bifsc);
            // The account number view is found under the id bacc.
            bacc_no = itemView.findViewById(R.id.bacc);
        }
    }
}
