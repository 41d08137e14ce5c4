/*
 * Renders landline operators from a static list of string maps as cards, each showing a name and a
 * logo downloaded with Picasso. The click handler is the only link back to the Landline screen. It
 * sets Landline's operator text, dismisses Landline's dialog and stores the selected operator id
 * and instant-pay code in Landline's static fields. Those fields must already hold views before a
 * card can be tapped.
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

import recharge.ag.online.Activity.Retailer.Landline;
import recharge.ag.online.R;

public class landline_operator_adapter extends RecyclerView.Adapter<landline_operator_adapter.MyViewHolder> {
    Context context;
    /**
     * Static: constructing another adapter of this class swaps the list for every existing
     * instance as well.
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


    public landline_operator_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        // The reference is stored as is, so later changes to the caller's list show up here after
        // the adapter is notified.
        landline_operator_adapter.report = report;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public landline_operator_adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row correct layout parameters
        // without adding it twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.operator_custom, parent, false);
        return new landline_operator_adapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(landline_operator_adapter.MyViewHolder holder, final int position) {

        holder.name.setText(report.get(position).get("operatorName"));
        // toString on the map value throws if "imgUrl" is absent. fit() waits until the ImageView
        // has a size and then scales the image to it.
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
                // The dialog is dismissed before the id and plan code are stored. Both run in the
                // same click, so Landline sees both fields once control returns to it.
                Landline.operator.setText(holder.name.getText());
                Landline.dialog.dismiss();
                Landline.get_operator_id=report.get(position).get("operatorId");
                Landline.get_plan_code=report.get(position).get("instantPayCode");
            }
        });

    }

    public int getItemCount() {
        return report.size();
    }

    /**
     * The input is whole seconds, so it is multiplied by 1000, e.g. "120" becomes 120000 ms, in
     * the default time zone. The output is "dd-MM-yyyy" plus a trailing space.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }

    /**
     * Reuses the seconds conversion and prints hour, minute and AM/PM on a 12-hour clock.
     */
    public String getTime(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }


}
