/*
 * Shows a member's recharge history: number, operator, amount, operator reference, company, time,
 * date and a coloured status. Each row is a string map from a static list. The single addDate
 * value in epoch seconds feeds both getTime and getDate, so one timestamp fills two columns.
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

public class member_recharge_report_adapter extends RecyclerView.Adapter<member_recharge_report_adapter.MyViewHolder>{
    Context context;
    /**
     * Static, so each constructor call replaces the list that all instances read.
     */
    public  static ArrayList<HashMap<String,String>> report;
    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> report)
    {
        this.context=context;
        this.report=report;
    }
    @Override
    public member_recharge_report_adapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.member_recharge_report_custom,viewGroup,false);
        return new member_recharge_report_adapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, final  int position) {
        holder.number.setText(report.get(position).get("mobileNumber"));
        holder.operator.setText(report.get(position).get("operatorName"));
        holder.amount.setText("₹"+report.get(position).get("rechargeAmount"));
        holder.operator_id.setText(report.get(position).get("operatorNumber"));
        holder.time.setText(getTime(report.get(position).get("addDate")));
        holder.date.setText(getDate(report.get(position).get("addDate")));
        holder.name.setText(report.get(position).get("companyName"));
        // number and mob_no refer to the same view, so this writes the same mobile number into it
        // again.
        holder.mob_no.setText(report.get(position).get("mobileNumber"));
        // Only Pending, Success and Failure are handled. Any other status leaves the text and
        // colour as last bound, and a missing status key throws.
        if (report.get(position).get("status").contentEquals("Pending"))
        {
            holder.status.setText(report.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));

        }
        else if (report.get(position).get("status").contentEquals("Success"))
        {
            holder.status.setText(report.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }
        else if (report.get(position).get("status").contentEquals("Failure"))
        {
            holder.status.setText("Failure");
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
        }

    }

    @Override
    public int getItemCount() {
        return report.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView name,number,operator,amount,operator_id,time,date,mob_no,status;
        public MyViewHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            number=itemView.findViewById(R.id.number);
            operator=itemView.findViewById(R.id.operator);
            operator_id=itemView.findViewById(R.id.oid);
            status=itemView.findViewById(R.id.status);
            amount=itemView.findViewById(R.id.amount);
            time=itemView.findViewById(R.id.time);
            date=itemView.findViewById(R.id.date);
            // Looks up R.id.number, the same id used for number, so both fields refer to one view.
            mob_no=itemView.findViewById(R.id.number);
        }
    }

    /**
     * Treats the text as epoch seconds and multiplies it by 1000. The output is day-month-year
     * with a trailing space, in the device time zone.
     */
    public String getDate(CharSequence s)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();

    }
    /**
     * Uses the same epoch-seconds conversion as getDate, formatted as a 12-hour clock with an
     * AM/PM marker. For example, "3600" becomes 3600000 ms, one hour after the epoch, shown in the
     * device time zone.
     */
    public String getTime(CharSequence s)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("hh:mm a", cal).toString();

    }
}
