/*
 * Backs a two-line suggestion list whose first line is the suggestion string and whose second line
 * comes from frag_user_list.list at the same index. The count and items follow the static
 * suggestionList. Each getView call inflates the layout resource passed to the constructor, which
 * must contain tv1 and tv2.
 */
package recharge.ag.online.Adapter.Common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import recharge.ag.online.Fragment.others.frag_user_list;
import recharge.ag.online.R;

public class suggestion_adapter_name extends ArrayAdapter {
    Context context;
    /**
     * Static, so every instance shares the list given to the most recent constructor.
     */
    public static List<String> suggestionList;
    int res;

    public suggestion_adapter_name(@NonNull Context context, int resource,
                              List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        this.suggestionList = objects;
        this.res = resource;
    }

    @Override
    public int getCount() {
        return suggestionList.size();
    }

    @Override
    public Object getItem(int i) {
        return suggestionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position itself.
        return i;
    }

    @NonNull
    @Override
    public View getView(final int i, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);

        tv1.setText((CharSequence) getItem(i));
        // frag_user_list.list is read by position, so it must hold at least as many entries as
        // suggestionList, or this call throws IndexOutOfBoundsException.
        tv2.setText(frag_user_list.list.get(i));

        return view;
    }
}
