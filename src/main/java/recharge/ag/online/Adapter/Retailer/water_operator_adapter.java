/*
 * Lists water operators with their name and logo for selection. Tapping a card writes the chosen
 * operator's name, id and instantPayCode into static fields of the Water screen and closes that
 * screen's dialog. Rows are maps with operatorName, imgUrl, operatorId and instantPayCode keys.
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

import recharge.ag.online.Activity.Retailer.Water;
import recharge.ag.online.R;

public class water_operator_adapter extends RecyclerView.Adapter<water_operator_adapter.MyViewHolder> {

    Context context;
    /**
     * Static, so every instance reads the list from the most recently constructed adapter.
     */
    public static ArrayList<HashMap<String,String>> report;
    public water_operator_adapter(Context context, ArrayList<HashMap<String, String>> list){
        this.context=context;
        this.report=list;

    }

    @Override
    public water_operator_adapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operator_custom, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final water_operator_adapter.MyViewHolder holder, final int position) {
        holder.name.setText(report.get(position).get("operatorName"));
        // Loads the logo URL into the card, fitted to the view's size, with the light drawable
        // shown meanwhile. Both callbacks are empty, so a failed load is ignored.
        Picasso.with(context).load(report.get(position).get("imgUrl").toString()).placeholder(R.drawable.light).fit().into(holder.img, new com.squareup.picasso.Callback() {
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
                // The name is copied from the bound text view rather than the map, so it matches
                // what the user tapped.
                Water.operator.setText(holder.name.getText());
                Water.dialog.dismiss();
                Water.get_operator_id=report.get(position).get("operatorId");
                // Water reads the selected operator from these static fields once the dialog is
                // gone.
                Water.get_plan_code=report.get(position).get("instantPayCode");

            }
        });


    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CardView cv;
        ImageView img;
        public  MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.opname);
            cv=view.findViewById(R.id.cv);
            img=view.findViewById(R.id.imageView);
        }
    }
    /**
     * Same conversion as in the history adapter: epoch seconds times 1000, formatted in the
     * default time zone. For example, "86400" in a UTC zone gives "02-01-1970 ".
     */
    public String getDate(CharSequence s) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();
    }
    public String getTime(CharSequence s) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000);
        return DateFormat.format("hh:mm a", cal).toString();
    }

}
