/*
 * Lists the user's complaints with the complaint text, the admin remark, the complaint date, the
 * solve date, who solved it and a colored status. Dates arrive as epoch seconds in strings, and
 * getDate turns them into day-month-year text. The status string picks one of three colors.
 */
package recharge.ag.online.Adapter.Retailer;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import recharge.ag.online.R;

public class complain_retailer_adapter extends RecyclerView.Adapter<complain_retailer_adapter.MyViewHolder> {
    /**
     * Static, so every instance binds the list given to the latest constructor. Each map needs
     * complain, adminRemark, addDate, solveDate, solveBy and status.
     */
    public static ArrayList<HashMap<String,String>> complain;
    Context context;

    public complain_retailer_adapter(Context context, ArrayList<HashMap<String, String>> complain) {
        this.context = context;
        this.complain = complain;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_list_cstom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.complain.setText(complain.get(position).get("complain"));
        holder.response.setText(complain.get(position).get("adminRemark"));
        // addDate must parse as a long, or NumberFormatException ends the bind.
        holder.date.setText("Complaint Date: "+getDate(complain.get(position).get("addDate")));

        // A solveDate of "0" means unsolved, so the field is cleared, which on a recycled holder
        // would otherwise keep the previous row's date.
        if(!complain.get(position).get("solveDate").contentEquals("0")){
            holder.solved_date.setText(getDate(complain.get(position).get("solveDate")));
        }else{
            holder.solved_date.setText("");
        }

        holder.solved_by.setText(complain.get(position).get("solveBy"));

        // Pending, Solved and Cancel each take their own color resource, and the status text is
        // shown as received. Any other status leaves the holder's earlier text and color in place.
        if(complain.get(position).get("status").contentEquals("Pending")){
            holder.status.setText(complain.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
        }else if(complain.get(position).get("status").contentEquals("Solved")){
            holder.status.setText(complain.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }else if(complain.get(position).get("status").contentEquals("Cancel")){
            holder.status.setText(complain.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
        }
    }

    @Override
    public int getItemCount() {
        return complain.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each of the six text fields is looked up once per inflated row and reused on every bind.
         */
        TextView complain,status,response,solved_date,solved_by,date;
        public MyViewHolder(View itemView) {
            super(itemView);
            complain=itemView.findViewById(R.id.complain);
            status=itemView.findViewById(R.id.status);
            response=itemView.findViewById(R.id.response);
            solved_date=itemView.findViewById(R.id.solved_date);
            solved_by=itemView.findViewById(R.id.solved_by);
            date=itemView.findViewById(R.id.date);

        }
    }
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Text of epoch seconds is multiplied by 1000 and formatted as day-month-year with a
        // trailing space. For example, "86400" gives 02-01-1970 in a UTC zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", calendar).toString();
    }
}
