/*
 * Feeds a ViewPager a fixed set of five banner drawables, one per page. instantiateItem inflates
 * the pager layout, puts that page's drawable into its ImageView, attaches the view to the
 * container and returns the view itself as the page key. destroyItem removes that same view again.
 */
package recharge.ag.online.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import recharge.ag.online.R;

public class CustomPagerAdapter2 extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The array order is the page order, so position 0 shows bnnr5 and position 4 shows bnnr.
     * getCount follows the length, so adding an entry adds a page.
     */
    int[] mResources = {
            R.drawable.bnnr5,
            R.drawable.bnnr2,
            R.drawable.bnnr3,
            R.drawable.bnnr1,
            R.drawable.bnnr
    };
    public CustomPagerAdapter2(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the inflated view, so an identity check is enough. The cast means the
        // pager layout's root must be a LinearLayout, or a ClassCastException is thrown.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated with attachToRoot false and then added explicitly below, so it is
        // attached exactly once.
        View itemView = mLayoutInflater.inflate(R.layout.pager, container, false);


        ImageView imageView = itemView.findViewById(R.id.imageView);
        imageView.setImageResource(mResources[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
