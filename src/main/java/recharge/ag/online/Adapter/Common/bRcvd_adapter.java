/*
 * Lists received balance transfers, each row showing company name, transfer time and amount from
 * the map at that position. Rows come from brcvd_custom, and MyViewHolder caches their three text
 * views. The report list is a static field, shared by every instance and set by the latest
 * constructor call.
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

public class bRcvd_adapter extends RecyclerView.Adapter<bRcvd_adapter.MyViewHolder> {

    Context context;
    /**
     * Each map needs companyName, addDate as epoch seconds in string form, and transferAmount.
     */
    public static ArrayList<HashMap<String, String>> report;
    String request_for;

    public bRcvd_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
        this.request_for = request_for;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brcvd_custom, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.name.setText(report.get(position).get("companyName"));
        holder.date.setText(getDate(report.get(position).get("addDate")));
        // transferAmount gets the rupee sign and a space in front of it, so 250 shows as ₹ 250. A
        // missing key would show as null after the sign.
        holder.amount.setText("\u20B9 "+report.get(position).get("transferAmount"));
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView date,name,amount;


        public MyViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            amount = itemView.findViewById(R.id.amount);
            name = itemView.findViewById(R.id.name);
        }
    }

    // timestamp is given in seconds
    public String getDate(CharSequence s) {
        // Unlike the other report adapters here, this one formats as 12-hour time with an AM/PM
        // marker, so 14:05 shows as 02:05 PM. The input is epoch seconds, multiplied by 1000 for
        // the Calendar, and must parse as a long.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yy hh:mm a", cal).toString();
    }
}
