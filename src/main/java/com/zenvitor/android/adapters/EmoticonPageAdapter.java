/*
 * Splits the smiley registry into grid pages for a ViewPager, optionally led by a page of recently
 * used smileys. setGridSize must be called with the measured size first, because it works out how
 * many smileys fit on a page and how many pages there are. Each page is a GridView filled with up
 * to itemsPerPage smileys, padded with "EmptySpace" placeholders and ended by a "BackSpace" key.
 * Taps come back through onEmoticonSelected, which sends them to the listener and records real
 * smileys as recent uses.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvitor.android.help_classes.smiles.RecentSmilesStore;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.help_classes.smiles.TextSmile;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPageAdapter extends PagerAdapter implements AdapterEmoticons.OnEmoticonSelectedListener {
    public interface EmoticonPageListener extends AdapterEmoticons.OnEmoticonSelectedListener {
        @Override
        void onEmoticonSelected(String block);
        /**
         * count is the number of registry pages only; recentEnabled tells whether one more page is
         * shown in front of them.
         */
        void onPageCountChanged(int count, boolean recentEnabled);
        void onBackspace();
    }

    private Context context;
    private int selectedIndex = -1;
    private EmoticonPageListener listener;
    private boolean recentEnabled;
    /**
     * Registry pages only; it stays zero until setGridSize computes it.
     */
    private int pageCount;
    private LayoutInflater inflater;
    private int itemsPerPage;
    private int lastWidth;
    private int lastHeight;

    @Override
    public int getCount() {
        // An enabled recent page adds one page in front of the registry pages.
        return pageCount + (recentEnabled ? 1 : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public EmoticonPageAdapter(Context context, EmoticonPageListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild all grids after a size or recent-page change, since the items on
        // every page may have moved.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List items = new ArrayList<>();

        int recentCount = recentEnabled ? 1 : 0;
        // Page 0 is the recent page only while it is enabled; otherwise page 0 is the first
        // registry page.
        if (position == 0 && recentCount > 0) {
            List<RecentSmilesStore.RecentSmile> ratedList = RecentSmilesStore.INSTANCE.getRatedSmiles();
            for (int i = 0; i < itemsPerPage && i < ratedList.size(); i++) {
                items.add(ratedList.get(i).getSmile());
            }
            // Padding starts at the rated count. Example: 5 rated smileys and 20 cells per page
            // give 15 placeholders; if more are rated than fit, none are added.
            for (int i = ratedList.size(); i < itemsPerPage; i++) {
                items.add(new TextSmile("EmptySpace", R.drawable.ic_smiley_empty, "ic_smiley_empty", ""));
            }
            items.add(new TextSmile("BackSpace", R.drawable.ic_chat_backspace, "ic_chat_backspace", ""));
        } else {
            // Shifts past the recent page so registry pages are numbered from 0.
            position -= recentCount;
            // Example: with 20 per page, registry page 2 takes indices 40 to 59, and the last page
            // stops early at the end of the registry.
            for (int i = itemsPerPage * position; i < itemsPerPage + itemsPerPage * position && i < SmileyRegistry.INSTANCE.smileys.size(); i++) {
                items.add(SmileyRegistry.INSTANCE.smileys.get(i));
            }
            // Pads the last partial page so every grid has the same number of cells and the
            // backspace key stays in the final cell.
            for (int i = items.size(); i < itemsPerPage; i++) {
                items.add(new TextSmile("EmptySpace", R.drawable.ic_smiley_empty, "ic_smiley_empty", ""));
            }
            items.add(new TextSmile("BackSpace", R.drawable.ic_chat_backspace, "ic_chat_backspace", ""));
        }
        // Inflated without a parent; the container.addView below attaches it.
        View grid = inflater.inflate(R.layout.layout_gridemoticons, null);
        GridView gridView = (GridView) grid.findViewById(R.id.gridEmoticons);
        gridView.setAdapter(new AdapterEmoticons(context, this).setEmoticons(items));
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onEmoticonSelected(String value) {
        if (listener != null) {
            // Keys are recognized by their value strings. Backspace goes to the listener,
            // placeholders are ignored, and anything else is recorded as a recent use and passed
            // on.
            if (value.compareTo("BackSpace") == 0) {
                listener.onBackspace();
            } else if (value.compareTo("EmptySpace") != 0) {
                RecentSmilesStore.INSTANCE.recordUse(value);
                listener.onEmoticonSelected(value);
            }
        }
    }

    public void setGridSize(int width, int height) {
        // Recomputes only when the size really changes, so repeated layout passes with the same
        // size do not rebuild pages.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;
            int spacing = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.smile_grid_spacing);
            int imageSize = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.smile_grid_image_size);

            // Example: width 500, spacing 10 and image size 50 give 490 / 60 = 8 per row; height
            // 250 gives 240 / 60 = 4 rows, so 32 cells and 31 smileys per page.
            int itemsPerRow = (width - spacing) / (imageSize + spacing);
            int itemsPerColumn = (height - spacing) / (imageSize + spacing);
            // one cell of each page is reserved for the backspace key
            int itemsPerPage_ = (itemsPerRow * itemsPerColumn) - 1;

            if (itemsPerPage != itemsPerPage_) {
                itemsPerPage = itemsPerPage_;
                // Example: 100 smileys at 31 per page gives ceil(3.2) = 4 pages.
                int countPage = (int) Math.ceil((double) SmileyRegistry.INSTANCE.smileys.size() / (double) itemsPerPage);
                if (pageCount != countPage) {
                    pageCount = countPage;
                    notifyDataSetChanged();
                    if (listener != null)
                        listener.onPageCountChanged(pageCount, recentEnabled);
                } else {
                    // The page count is the same, but the items on each page have moved, so the
                    // pages still need rebuilding.
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void setRecentEnabled(boolean recentEnabled) {
        if (this.recentEnabled != recentEnabled) {
            this.recentEnabled = recentEnabled;
            notifyDataSetChanged();
            if (listener != null)
                listener.onPageCountChanged(pageCount, recentEnabled);
        }
    }

    public boolean getRecentEnabled() {
        return recentEnabled;
    }
}
