/*
 * Supplies two-line suggestion rows to a list widget: the first line comes from a list of names
 * and the second from a list of values at the same index. The count and the items come from the
 * value list. getView inflates the layout resource passed in, which must contain tv1 and tv2. Both
 * lists are static fields shared by all instances.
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

import recharge.ag.online.R;

public class suggestion_adapter extends ArrayAdapter {
    Context context;
    /**
     * The two lists are parallel, so suggestionNames must be at least as long as suggestionList,
     * or getView throws IndexOutOfBoundsException.
     */
    public static List<String> suggestionList,suggestionNames;
    int res;

    public suggestion_adapter(@NonNull Context context, int resource,
                              List<String> objects,List<String> names) {
        super(context, resource, objects);
        this.context = context;
        this.suggestionList = objects;
        this.suggestionNames = names;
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
        // The item id is simply the position.
        return i;
    }

    @NonNull
    @Override
    public View getView(final int i, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);

        tv1.setText(suggestionNames.get(i));
        // The second line is the value that getItem returns for the same position.
        tv2.setText((CharSequence) getItem(i));

        return view;
    }
}
