/*
 * Fills a list of electricity operators from a static list of string maps, showing each operator's
 * name and a remotely loaded logo on a card. Tapping a card passes the choice back through static
 * fields of Electricity: it sets that screen's operator text, dismisses its dialog and stores the
 * operator id and plan code. The Electricity fields it writes must already hold live views, and
 * the list must be set through the constructor before the RecyclerView asks for items.
 */
package recharge.ag.online.Adapter.Retailer;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import recharge.ag.online.Activity.Retailer.Electricity;
import recharge.ag.online.R;

public class electricity_operator_adapter extends RecyclerView.Adapter<electricity_operator_adapter.MyViewHolder> {
    Context context;
    /**
     * Static, so each new adapter replaces the list that every instance binds and counts. Each map
     * is read by the keys "operatorName", "imgUrl", "operatorId" and "instantPayCode".
     */
    public static ArrayList<HashMap<String, String>> report;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CardView cv;
        ImageView img;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.opname);
            cv = view.findViewById(R.id.cv);
            img = view.findViewById(R.id.imageView);
        }
    }


    public electricity_operator_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        electricity_operator_adapter.report = report;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public electricity_operator_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to RecyclerView, which attaches
        // recycled item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.operator_custom, parent, false);
        return new electricity_operator_adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(electricity_operator_adapter.MyViewHolder holder, final int position) {

        holder.name.setText(report.get(position).get("operatorName"));
        // The logo is scaled to fit the ImageView and shows the placeholder until loading ends.
        // Every row needs an "imgUrl" value, since calling toString on a missing one throws
        // NullPointerException.
        Picasso.with(context).load(report.get(position).get("imgUrl").toString()).placeholder(R.drawable.light).fit().into(holder.img, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is captured at bind time. The map at that index is read only
                // when the card is clicked, so the list should not change while rows are shown.
                Electricity.operator.setText(holder.name.getText());
                Electricity.dialog.dismiss();
                Electricity.get_operator_id=report.get(position).get("operatorId");
                Electricity.get_plan_code=report.get(position).get("instantPayCode");
            }
        });

    }

    public int getItemCount() {
        return report.size();
    }

    /**
     * Reads s as seconds since the epoch and multiplies by 1000 for Calendar's milliseconds, so
     * "60" becomes 60000 ms. It throws if s is not a String or not numeric, and the pattern leaves
     * a trailing space after the year.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    /**
     * Same seconds-to-milliseconds step as getDate, formatted as a 12-hour clock with an AM/PM
     * marker, e.g. "03:05 PM".
     */
    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }


}
