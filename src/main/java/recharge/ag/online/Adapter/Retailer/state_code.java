/*
 * Lists state or zone names in a RecyclerView. Tapping a name sends its zone code to the hosting
 * Browse_plan screen and shows a loading dialog. Rows are maps with zone_name and zone_code keys.
 */
package recharge.ag.online.Adapter.Retailer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import recharge.ag.online.Activity.Retailer.Browse_plan;
import recharge.ag.online.R;
import recharge.ag.online.classes.CustomLoader;

public class state_code extends RecyclerView.Adapter<state_code.MyViewHolder> {

    /**
     * Public and static, so the loader shown by the last tap can be reached without an adapter
     * instance.
     */
    public static CustomLoader loader;
    Context context;
    /**
     * Static, so every instance reads the list from the most recently constructed adapter.
     */
    public static ArrayList<HashMap<String,String>> zone;
    public state_code(Context context, ArrayList<HashMap<String, String>> list){
        this.context=context;
        this.zone=list;


    }

    @Override
    public state_code.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.state_code_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final state_code.MyViewHolder holder, final int position) {
        holder.state.setText(zone.get(position).get("zone_name"));

        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new loader is created on each tap and replaces the previous one in the static
                // field.
                loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);

                // The context is cast to Browse_plan, so this adapter must be built with that
                // screen as its context, or the cast throws ClassCastException. The loader is
                // shown after get_request has been called.
                final String code=
                        zone.get(position).get("zone_code").toString();

                ((Browse_plan) context).get_request(code);
                loader.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return zone.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView state;
        public  MyViewHolder(View view) {
            super(view);
            state = view.findViewById(R.id.state_code);

        }
    }

}
