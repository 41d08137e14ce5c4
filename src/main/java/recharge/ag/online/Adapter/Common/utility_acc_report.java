/*
 * Shows utility transaction reports, each row giving recipient, transfer type, mobile number,
 * time, debit, final amount and a coloured status. onCreateViewHolder inflates
 * utility_acc_report_customlist, and MyViewHolder caches the text views. onBindViewHolder fills
 * them from upper-case keys of the map at each position and converts DATE_TIME with getDate. The
 * report list sits in a static field shared by every instance.
 */
package recharge.ag.online.Adapter.Common;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import recharge.ag.online.R;

public class utility_acc_report extends RecyclerView.Adapter<utility_acc_report.MyViewHolder> {

    Context context;
    /**
     * Each map needs DATE_TIME as epoch seconds and a STATUS key, since STATUS is compared with
     * contentEquals. DEBIT and FINAL_AMOUNT are shown as given, with no currency sign.
     */
    public static ArrayList<HashMap<String, String>> report;
    String request_for;

    public utility_acc_report(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
        this.request_for = request_for;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.utility_acc_report_customlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.paymentTo.setText(report.get(position).get("PAYMENT_TO"));
        holder.transferType.setText(report.get(position).get("TRANSFERTYPE"));
        holder.mob_no.setText(report.get(position).get("MOBILE_NUMBER"));

        holder.date.setText(getDate(report.get(position).get("DATE_TIME")));

        holder.debit.setText(report.get(position).get("DEBIT"));
        holder.amount.setText(report.get(position).get("FINAL_AMOUNT"));
        // Pending and Success show the status value from the map, while Refund and Failure set the
        // same word as a literal. The colours are Receive_button, Active_button, Send_button and
        // Cancel_btton, in that order. Any other status leaves the view's text and colour from its
        // last bind.
        if (report.get(position).get("STATUS").contentEquals("Pending")){
            holder.status.setText(report.get(position).get("STATUS"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
        }else if (report.get(position).get("STATUS").contentEquals("Success")){
            holder.status.setText(report.get(position).get("STATUS"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }else if (report.get(position).get("STATUS").contentEquals("Refund")){
            holder.status.setText("Refund");
            holder.status.setTextColor(context.getResources().getColor(R.color.Send_button));
        }else if (report.get(position).get("STATUS").contentEquals("Failure")){
            holder.status.setText("Failure");
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
        }
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * cr_heading, db_heading and amt_heading are declared but not looked up in the
         * constructor.
         */
        TextView paymentTo,date,mob_no,transferType,
                debit,amount,status,cr_heading,db_heading,amt_heading;


        public MyViewHolder(View itemView) {
            super(itemView);

            paymentTo = itemView.findViewById(R.id.payment_to);
            date = itemView.findViewById(R.id.date);
            transferType = itemView.findViewById(R.id.type);
            amount = itemView.findViewById(R.id.amount);
            mob_no = itemView.findViewById(R.id.mob_no);
            status = itemView.findViewById(R.id.status);
            debit = itemView.findViewById(R.id.debit);
            amount = itemView.findViewById(R.id.final_amount);
        }
    }

    // timestamp is given in seconds
    public String getDate(CharSequence s) {
        // Seconds times 1000 gives the time in milliseconds, so 45 becomes 45000. The result is
        // day-month-year with a 24-hour time in the default time zone, ending in a space.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }
}
