/*
 * Lists payment requests, each row showing bank name, request time, payment id, user and admin
 * remarks, amount and a coloured status. Rows are inflated from payment_request_custom, and
 * MyViewHolder looks up their views once. onBindViewHolder fills each row from the map at its
 * position and passes addDate through getDate for display. The request list is held in a static
 * field shared by all instances and set by the most recent constructor call.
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

public class Sendpayment_request_ extends RecyclerView.Adapter<Sendpayment_request_.MyViewHolder> {

    Context context;
    /**
     * Each map needs addDate as epoch seconds in digit form and a status key. Other keys may be
     * absent and then show as empty text, except requestAmount: it is concatenated into a string,
     * so it would appear as the word null.
     */
    public static ArrayList<HashMap<String, String>> request;

    public Sendpayment_request_(Context context, ArrayList<HashMap<String, String>> request) {
        this.context = context;
        this.request = request;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_request_custom, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.name.setText(request.get(position).get("bankName"));
        holder.date.setText(getDate(request.get(position).get("addDate")));
        holder.ref_no.setText(request.get(position).get("paymentId"));
        holder.remark.setText(request.get(position).get("userRemark"));
        holder.premark.setText(request.get(position).get("adminRemark"));
        // The rupee sign and a space are put in front of the value, so an amount of 500 shows as ₹
        // 500.
        holder.amount.setText("\u20B9 "+request.get(position).get("requestAmount"));

        // Only Pending, Success and Cancel set the status text and colour. Any other value leaves
        // the status view as it was, and a missing status key throws on contentEquals.
        if (request.get(position).get("status").contentEquals("Pending")){
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Receive_button));
        }else if (request.get(position).get("status").contentEquals("Success")){
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Active_button));
        }else if (request.get(position).get("status").contentEquals("Cancel")){
            holder.status.setText(request.get(position).get("status"));
            holder.status.setTextColor(context.getResources().getColor(R.color.Cancel_btton));
        }
    }

    @Override
    public int getItemCount() {
        return request.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name,date,ref_no,amount,remark,premark,status;


        public MyViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.bname);
            date = itemView.findViewById(R.id.date);
            ref_no = itemView.findViewById(R.id.ref_no);
            remark = itemView.findViewById(R.id.remark);
            premark = itemView.findViewById(R.id.premark);
            status = itemView.findViewById(R.id.status);
            amount = itemView.findViewById(R.id.amt);
        }
    }

    // timestamp is given in seconds
    public String getDate(CharSequence s) {
        // Seconds are scaled to milliseconds, so 90 becomes 90000. A non-numeric or null string
        // makes Long.parseLong throw NumberFormatException during binding. The Calendar uses the
        // default time zone, and the output is a 24-hour time with a trailing space.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }
}
