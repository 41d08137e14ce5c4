/*
 * Shows DTH operators as cards with a name and a Picasso-loaded logo. Tapping a card copies that
 * operator's name, operatorId and instantPayCode into static fields of the DTH activity and
 * dismisses its operator dialog. DTH.operator and DTH.dialog must therefore be set before any tap.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import recharge.ag.online.Activity.Retailer.DTH;
import recharge.ag.online.R;

public class dth_operator_adapter extends RecyclerView.Adapter<dth_operator_adapter.MyViewHolder> {
    /**
     * Static, so every instance binds the list given to the latest constructor. Each map needs
     * operatorName, imgUrl, operatorId and instantPayCode.
     */
    public static ArrayList<HashMap<String,String>> report;
    Context context;

    public dth_operator_adapter(Context context, ArrayList<HashMap<String, String>> report) {
        this.context = context;
        this.report = report;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.operator_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.name.setText(report.get(position).get("operatorName"));

        // The placeholder shows R.drawable.light until the logo arrives. fit scales the image to
        // the ImageView's measured size, so Picasso waits for layout before loading. A missing
        // imgUrl makes toString throw NullPointerException.
        Picasso.with(context)
                .load(report.get(position)
                        .get("imgUrl").toString())
                .placeholder(R.drawable.light)
                .fit()
                .into(holder.img, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError() {}
                });

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read back from the bound TextView, while the id and the plan code
                // come from the list at the bound position.
                DTH.operator.setText(holder.name.getText());
                DTH.dialog.dismiss();
                DTH.get_operator_id=report.get(position).get("operatorId");
                DTH.get_plan_code=report.get(position).get("instantPayCode");
            }
        });
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView  name;
        CardView cv;
        ImageView img;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.opname);
            cv = view.findViewById(R.id.cv);
            img = view.findViewById(R.id.imageView);

        }
    }
    public String getDate(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Text of epoch seconds is multiplied by 1000 and formatted as day-month-year with a
        // trailing space; "0" gives 01-01-1970 in a UTC zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", calendar).toString();
    }
    public String getTime(CharSequence s) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Uses the same seconds-to-milliseconds step as getDate, then formats 12-hour time with AM
        // or PM: "0" shows 12:00 AM in a UTC zone.
        calendar.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("hh:mm a", calendar).toString();
    }
}
