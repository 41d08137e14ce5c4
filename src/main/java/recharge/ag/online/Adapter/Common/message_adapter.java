/*
 * Lists notification messages together with the time each was added. onCreateViewHolder inflates
 * message_layout, and MyViewHolder looks up the message and date views. onBindViewHolder fills
 * them from the map at each position, formatting addDate through getDate. The list is held
 * statically, so every instance sees the list from the latest constructor call.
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

public class message_adapter extends RecyclerView.Adapter<message_adapter.MyViewHolder> {

    Context context;
    /**
     * Each map needs the notification text and addDate as epoch seconds in string form. A missing
     * addDate makes the date conversion throw during binding.
     */
    public static ArrayList<HashMap<String, String>> report;

    public message_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.message.setText(report.get(position).get("notification"));
        holder.date.setText(getDate(report.get(position).get("addDate")));
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView message,date;


        public MyViewHolder(View itemView) {
            super(itemView);

            message = itemView.findViewById(R.id.msg);

            date = itemView.findViewById(R.id.date);
        }
    }

    // timestamp is given in seconds
    public String getDate(CharSequence s) {
        // addDate is in seconds, hence the factor of 1000: 120 becomes 120000 ms. The output uses
        // the default time zone and a 24-hour clock with a trailing space. A non-numeric addDate
        // throws NumberFormatException.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
    }
}
