/*
 * Lists complaints with their status, admin reply and filing date, plus the solve date and solver
 * once solved. Rows come from a static list of string maps that the constructor replaces. Dates
 * arrive as epoch seconds, which getDate formats.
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

public class complain_other_adapter extends RecyclerView.Adapter<complain_other_adapter.MyViewHolder>{

    Context context;
    /**
     * Static, so the newest adapter's list is the one every instance binds.
     */
    public static ArrayList<HashMap<String,String>> complain;
    public complain_other_adapter(Context context, ArrayList<HashMap<String, String>> complain)
    {
        this.context=context;
        this.complain=complain;
    }
    @Override
    public complain_other_adapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.complaint_list_cstom,viewGroup,false);
        return new complain_other_adapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, final  int position) {
        holder.complain.setText(complain.get(position).get("complain"));
        holder.status.setText(complain.get(position).get("status"));
        holder.response.setText(complain.get(position).get("adminRemark"));
        // addDate has to be numeric text, because getDate throws on anything else.
        holder.date.setText(getDate(complain.get(position).get("addDate")));
        // "0" means not solved yet. In that case the date is cleared, so a recycled view does not
        // show another row's solved date; a null solveDate throws.
        if (!complain.get(position).get("solveDate").contentEquals("0"))
        {
            holder.solved_date.setText(getDate(complain.get(position).get("solveDate")));
        }
        else
        {
            holder.solved_date.setText("");
        }
        holder.solved_by.setText(complain.get(position).get("solveBy"));

    }

    @Override
    public int getItemCount() {
        return complain.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView complain,response,status,solved_by,solved_date,date;
        public MyViewHolder(View itemView) {
            super(itemView);
            complain=itemView.findViewById(R.id.complain);
            status=itemView.findViewById(R.id.status);
            response=itemView.findViewById(R.id.response);
            solved_date=itemView.findViewById(R.id.solved_date);
            solved_by=itemView.findViewById(R.id.solved_by);
            date=itemView.findViewById(R.id.date);
        }
    }

    /**
     * Multiplies epoch seconds by 1000 before setting the calendar and formats the result as
     * day-month-year with a trailing space, in the device time zone. A solveDate of "0" never
     * reaches here, because the bind checks for it first.
     */
    public String getDate(CharSequence s)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s) * 1000L);
        return DateFormat.format("dd-MM-yyyy ", cal).toString();

    }
}
