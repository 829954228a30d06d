/*
 * Presents a list of cards to a ViewPager as a very long virtual sequence so swiping seems to wrap
 * around without end. getCount reports the card count times 100000, each virtual position is
 * folded back onto a real index with a modulo, and the page view comes from a
 * GetStartedItemController. Callers start the pager at startPosition, the middle of that range, so
 * there is room to scroll both ways.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.GetStartedItemController;
import com.zenvitor.android.messages.ChatGroupHeaderModel;

import java.util.List;

public class BoundlessPagerAdapter extends PagerAdapter {

    private final int pageMultiplier = 100000;
    private final int virtualCount;
    public final int startPosition;

    private final Context context;
    private final List<ChatGroupHeaderModel> profileCards;

    public BoundlessPagerAdapter(Context context, List<ChatGroupHeaderModel> cards) {
        this.context = context;
        this.profileCards = cards;
        // With 3 cards the pager sees 300000 pages and startPosition is 150000; an empty list
        // gives 0 pages.
        this.virtualCount = profileCards.size() * pageMultiplier;
        this.startPosition = this.virtualCount / 2;
    }

    /**
     * Takes a real list index, not a pager position, so convert with toRealPosition first.
     */
    public ChatGroupHeaderModel getItem(int position) {
        return this.profileCards.get(position);
    }

    @Override
    public int getCount() {
        return virtualCount;
    }

    public int getRealCount() {
        return profileCards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public int toRealPosition(int position) {
        // Example with 3 cards: virtual position 150001 maps to 150001 % 3 = 2.
        return position % profileCards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);

        GetStartedItemController controller = new GetStartedItemController(context, profileCards.get(realPosition));
        // The tag carries the real index, not the virtual pager position.
        controller.getView().setTag(realPosition);
        container.addView(controller.getView());
        return controller.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
