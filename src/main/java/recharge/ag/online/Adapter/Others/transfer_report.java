/*
 * Lists balance transfers with the company, mobile number, amount, and the date and time of each.
 * Rows are string maps in a static list that the constructor replaces. One addDate value in epoch
 * seconds feeds both getDate and getTime.
 */
package recharge.ag.online.Adapter.Others;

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

public class transfer_report extends RecyclerView.Adapter<transfer_report.MyViewHolder>{
    Context context;
    /**
     * Static, so the last constructed adapter's list is shared by all instances.
     */
    public  static ArrayList<HashMap<String,String>> transfer;
    public transfer_report(Context context, ArrayList<HashMap<String, String>> transfer) {
        this.context=context;
        this.transfer=transfer;
    }
    @Override
    public transfer_report.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transfer_report,viewGroup,false);
        return new transfer_report.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, final  int position) {
        holder.name.setText(transfer.get(position).get("companyName"));
        // Each call parses addDate on its own, and a non-numeric value throws during bind.
        holder.date.setText(getDate(transfer.get(position).get("addDate")));
        holder.time.setText(getTime(transfer.get(position).get("addDate")));
        holder.mobile.setText(transfer.get(position).get("mobileNumber"));
        holder.amount.setText("₹ "+transfer.get(position).get("transferAmount"));
    }
    @Override
    public int getItemCount() {
        return transfer.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView name,date,mobile,time,amount;
        public MyViewHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            date=itemView.findViewById(R.id.date);
            mobile=itemView.findViewById(R.id.mob_no);
            time=itemView.findViewById(R.id.time);
            amount=itemView.findViewById(R.id.amount);
        }
    }
    /**
     * Seconds times 1000 gives the calendar's milliseconds. The pattern "dd-MM-yyyy " leaves a
     * trailing space in the result.
     */
    public String getDate(CharSequence s)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();

    }
    /**
     * Shows 12-hour time with an AM/PM marker. For example, "7200" becomes 7200000 ms, two hours
     * after the epoch, shown in the device time zone.
     */
    public String getTime(CharSequence s)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("hh:mm a", cal).toString();

    }
}
