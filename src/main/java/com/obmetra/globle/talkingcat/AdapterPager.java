/*
 * Supplies a ViewPager with one ImageView per drawable resource id in the given array, so the page
 * count is the array length. instantiateItem builds a page view, adds it to the pager and returns
 * that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem removes the key object itself.
 */
package com.obmetra.globle.talkingcat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

public class AdapterPager extends PagerAdapter {

    private Context mContext;
    int[] mBackgroundArray;

    public AdapterPager(Context ctx, int[] BackgroudArray) {
        this.mContext = ctx;
        this.mBackgroundArray = BackgroudArray;
    }

    @Override
    public int getCount() {
        return mBackgroundArray.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Object instantiateItem(View container, int position) {

        ImageView imgV = new ImageView(mContext);
        imgV.setImageResource(mBackgroundArray[position]);
        ((ViewPager) container).addView(imgV);
        return imgV;
    }

    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((ImageView) object);

    }

    /**
     * Returns the resource id stored at that position, not the page view; an index outside the
     * array throws.
     */
    public int getItem(int position_) {
        return mBackgroundArray[position_];
    }

    public long getItemId(int position_) {
        return position_;
    }

}
