/*
 * Lets a ViewPager page endlessly through a fixed array of views: getCount reports
 * Integer.MAX_VALUE, and instantiateItem maps each position to a slot by position modulo the array
 * length, so with three views position 4 reuses slot 1.
 */
package com.zenvitor.android.ui.custom.travel_view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class ArrayPagerAdapter<V extends View> extends PagerAdapter {
    private V[] views;

    public ArrayPagerAdapter(V[] views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Once every array view is attached, the view for this slot is detached before it is added
        // again at index 0.
        if (((ViewPager) container).getChildCount() == this.views.length) {
            ((ViewPager) container).removeView(this.views[position % this.views.length]);
        }
        ((ViewPager) container).addView(this.views[position % this.views.length], 0);
        return this.views[position % this.views.length];
    }
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View)object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(container);
    }

    public V[] getViews(){
        return views;
    }

}
