/*
 * Feeds remote images to a ViewPager as a looping sequence. With more than one card, the pager
 * sees the card count times 100000 pages and should start at startPosition in the middle. A single
 * card gets exactly one page, so there is no looping, and an empty list gets none. Virtual
 * positions are folded onto real indices with a modulo, and each page is a RemoteImageController
 * view.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.RemoteImageController;
import com.zenvitor.android.messages.ImageListenerRegistrar;

import java.util.List;

public class LoopPagerAdapter extends PagerAdapter {

    private final int loopFactor = 100000;
    private final int virtualCount;
    public final int startPosition;

    private final Context context;
    private final List<ImageListenerRegistrar> cards;

    public LoopPagerAdapter(Context context, List<ImageListenerRegistrar> cards) {
        this.context = context;
        this.cards = cards;
        // Example: 4 cards give 400000 pages, and startPosition 200000 maps to real index 0.
        if (this.cards.size() > 1) {
            this.virtualCount = this.cards.size() * loopFactor;
            this.startPosition = this.virtualCount / 2;
        } else if (this.cards.size() == 1) {
            this.virtualCount = 1;
            this.startPosition = 0;
        }
        else {
            this.virtualCount = 0;
            this.startPosition = 0;
        }
    }

    @Override
    public int getCount() {
        return virtualCount;
    }

    public int getRealCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public int toRealPosition(int position) {
        // With one card every position maps to 0.
        return position % cards.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);

        RemoteImageController controller = new RemoteImageController(context, cards.get(realPosition));
        // The tag holds the real card index, not the virtual position.
        controller.getView().setTag(realPosition);
        container.addView(controller.getView());
        return controller.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
