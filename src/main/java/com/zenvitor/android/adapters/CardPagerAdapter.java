/*
 * Holds a mutable list of image cards for a ViewPager and builds one LocalImageItem view per page.
 * Each mutator changes the list and then calls notifyDataSetChanged. Because getItemPosition
 * always returns POSITION_NONE, the pager then drops and rebuilds every page instead of trying to
 * keep existing ones, so removals and reorders show up correctly.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.LocalImageItem;
import com.zenvitor.android.help_classes.FileImageSource;
import com.zenvitor.android.messages.ImageListenerRegistrar;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<ImageListenerRegistrar> cards;

    public CardPagerAdapter(Context context){
        // Starts with its own empty ArrayList, which the add methods can grow.
        this(context, new ArrayList<ImageListenerRegistrar>());
    }

    public CardPagerAdapter(Context context, List<ImageListenerRegistrar> cards){
        this.context = context;
        // The given list is kept by reference. Changes the caller makes to it later are shared,
        // but they do not notify the pager.
        this.cards = cards;
    }

    public void addCards(List<ImageListenerRegistrar> cards){
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    public void addCard(ImageListenerRegistrar card){
        this.cards.add(card);
        notifyDataSetChanged();
    }

    public void setCards(ArrayList<FileImageSource> cards) {
        this.cards.clear();
        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    public void removeCard(int index){
        // An index at or past the end is ignored, but the pager is still notified.
        if (cards.size() > index)
            this.cards.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated after each notifyDataSetChanged, so no stale page
        // stays at an index whose card has changed.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LocalImageItem controller = new LocalImageItem(context, cards.get(position));
        // The tag holds the page index the view was built for.
        controller.getView().setTag(position);
        container.addView(controller.getView());
        return controller.getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
