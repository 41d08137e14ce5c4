/*
 * Renders ledger rows showing recipient, transfer type, time, a credit or debit amount, the user
 * balance and a coloured status. onCreateViewHolder inflates acc_report_customlist and
 * MyViewHolder caches its text views. onBindViewHolder reads upper-case keys from the map at each
 * position and converts DATE_TIME with getDate. The list is a static field, so all instances read
 * the one assigned last.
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

public class ledger_report_adapter extends RecyclerView.Adapter<ledger_report_adapter.MyViewHolder> {

    Context context;
    /**
     * Each map needs DATE_TIME as epoch seconds, plus both CREDIT_DEBIT and STATUS, because those
     * two are compared with contentEquals and a missing key would throw.
     */
    public static ArrayList<HashMap<String, String>> report;
    String request_for;

    public ledger_report_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
        this.request_for = request_for;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_report_customlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.paymentTo.setText(report.get(position).get("PAYMENT_TO"));
        holder.transferType.setText(report.get(position).get("TRANSFERTYPE"));

        holder.date.setText(getDate(report.get(position).get("DATE_TIME")));

        // AMOUNT goes into exactly one of the two columns and the other is set to empty, so a
        // reused row does not keep the previous entry's figure in the other column. A value other
        // than CREDIT or DEBIT leaves both columns as they were.
        if (report.get(position).get("CREDIT_DEBIT").contentEquals("CREDIT")){
            holder.credit.setText(report.get(position).get("AMOUNT"));
            holder.debit.setText("");
        }else if (report.get(position).get("CREDIT_DEBIT").contentEquals("DEBIT")){
            holder.debit.setText(report.get(position).get("AMOUNT"));
            holder.credit.setText("");
        }
        // The amount view shows USERBALANCE rather than AMOUNT, with the rupee sign in front, so a
        // USERBALANCE of 1200 shows as ₹ 1200.
        holder.amount.setText("\u20B9 "+report.get(position).get("USERBALANCE"));
        holder.status.setText(report.get(position).get("STATUS"));

        // Only the colour is chosen here, since the text was set just above: Pending is yellow,
        // Success uses Active_button and Failure uses Cancel_btton. Any other status keeps the
        // view's previous colour.
        if (report.get(position).get("STATUS").contentEquals("Pending")){
            holder.status.setTextColor(context.getResources().getColor(R.color.yellow));
        }else if (report.get(position).get("STATUS").contentEquals("Success")){
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }else if (report.get(position).get("STATUS").contentEquals("Failure")){
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
        }

    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * cr_heading, db_heading, amt_heading and paymentId are looked up in the constructor but
         * are not written in onBindViewHolder.
         */
        TextView paymentTo,date,paymentId,transferType,
                credit,debit,amount,status,cr_heading,db_heading,amt_heading;


        public MyViewHolder(View itemView) {
            super(itemView);

            paymentTo = itemView.findViewById(R.id.payment_to);
            date = itemView.findViewById(R.id.date);
            transferType = itemView.findViewById(R.id.type);
            amount = itemView.findViewById(R.id.amount);
            paymentId = itemView.findViewById(R.id.paymentid);
            credit = itemView.findViewById(R.id.credit);
            cr_heading = itemView.findViewById(R.id.credit_heading);
            db_heading = itemView.findViewById(R.id.debit_heading);
            amt_heading = itemView.findViewById(R.id.amt_heading);
            debit = itemView.findViewById(R.id.debit);
            amount = itemView.findViewById(R.id.final_amount);
            status = itemView.findViewById(R.id.status);
        }
    }

    // timestamp is given in seconds
    public String getDate(CharSequence s) {
        // Multiplies seconds by 1000 for the Calendar, so 3600 becomes 3600000 ms. The result is
        // formatted in the default time zone as day-month-two-digit-year with a 24-hour time and a
        // trailing space.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }
}
