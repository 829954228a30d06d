/*
 * Wraps a paged emoticon grid with a row of paging dots and forwards emoticon taps and backspace
 * from the adapter to one select listener. getView inflates the view once. It also links page
 * changes to dot highlighting and rebuilds the grid when the pager's size changes. The adapter
 * reports page counts through onPageCountChanged, which rebuilds the dots. When the recent page is
 * enabled it takes dot slot 0 with its own icon, so dot index always equals pager position. The
 * owner calls refreshRecentFlag and updateHeight to keep the panel in line with saved smiles and
 * keyboard height.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.adapters.EmoticonPageAdapter;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.ControlViewPager;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.smiles.RecentSmilesStore;
import com.zenvitor.travel.android.R;

public class EmoticonPagerPanel {
    public interface EmoticonSelectListener {
        void onEmoticonSelected(String emoticon);

        void onBackspace();
    }

    private ControlViewPager pager;
    private LinearLayout dotsPanel;
    private EmoticonPageAdapter emoticonAdapter;
    private Context context;
    private EmoticonSelectListener listener;
    private IKeyboardHolder keyboardHolder;
    private View rootView;
    /**
     * Stays null until the first page-count report, so that report only records the state and does
     * not move the pager.
     */
    private Boolean lastRecentState = null;
    private View contentView;

    public EmoticonPagerPanel(Context context, IKeyboardHolder keyboardHolder) {
        this.context = context;
        this.keyboardHolder = keyboardHolder;
    }

    public void setSelectListener(EmoticonSelectListener listener) {
        this.listener = listener;
    }

    /**
     * One adapter is created on first use and shared by the pager, its callbacks and
     * refreshRecentFlag, so the flag can be set before the view exists.
     */
    private EmoticonPageAdapter getEmoticonAdapter() {
        if (emoticonAdapter == null) {
            emoticonAdapter = createEmoticonAdapter();
        }
        return emoticonAdapter;
    }

    private EmoticonPageAdapter createEmoticonAdapter() {
        return new EmoticonPageAdapter(context, new EmoticonPageAdapter.EmoticonPageListener() {
            @Override
            public void onEmoticonSelected(String emoticon) {
                if (listener != null) {
                    listener.onEmoticonSelected(emoticon);
                }
            }

            @Override
            public void onBackspace() {
                if (listener != null) {
                    listener.onBackspace();
                }
            }

            @Override
            public void onPageCountChanged(int pageCount, boolean hasRecent) {
                // Reports that arrive before getView has found the pager are ignored; dotsPanel is
                // also still null at that point.
                if (pager != null) {
                    if (lastRecentState == null)
                        lastRecentState = hasRecent;
                    else if (lastRecentState != hasRecent) {
                        lastRecentState = hasRecent;
                        pager.setCurrentItem(0);
                    }

                    buildDots(pageCount, hasRecent);
                }
            }
        });
    }

    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_pager_emoticons, null);
            // updateHeight resizes contentView; rootView is what callers attach.
            contentView = rootView.findViewById(R.id.viewContent);
            dotsPanel = (LinearLayout) contentView.findViewById(R.id.pagingDotsPanel);
            pager = (ControlViewPager) contentView.findViewById(R.id.pagerEmoticons);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    int offset = getEmoticonAdapter().getRecentEnabled() ? 1 : 0;
                    updateDots(position, offset);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            pager.setListener(new ControlViewPager.IControlViewPagerListener() {
                @Override
                public void onSizeChanged(int width, int height) {
                    // The rebuild is posted 50 ms after the size change. The pager is hidden while
                    // the adapter gets the new grid size and is attached again, then the dots are
                    // redrawn for the current page.
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setVisibility(View.INVISIBLE);
                            getEmoticonAdapter().setGridSize(pager.getWidth(), pager.getHeight());
                            pager.setAdapter(getEmoticonAdapter());
                            pager.setVisibility(View.VISIBLE);
                            int offset = getEmoticonAdapter().getRecentEnabled() ? 1 : 0;
                            updateDots(pager.getCurrentItem(), offset);
                        }
                    }, 50);

                }
            });

            // Before the first layout pass the pager reports width and height 0; the onSizeChanged
            // handler above recomputes the grid once real sizes arrive.
            getEmoticonAdapter().setGridSize(pager.getWidth(), pager.getHeight());
            pager.setAdapter(getEmoticonAdapter());

            int offset = getEmoticonAdapter().getRecentEnabled() ? 1 : 0;
            updateDots(pager.getCurrentItem(), offset);
        }

        return rootView;
    }

    /**
     * startingFrom is 1 when dot 0 is the recent icon, which shows its light image only while page
     * 0 is displayed. Each later dot i is active when i equals activePage. With recent enabled,
     * position 2 lights the dot at index 2, the second regular dot.
     */
    private void updateDots(int activePage, int startingFrom) {
        if (startingFrom == 1 && dotsPanel.getChildCount() > 0) {
            View firstView = dotsPanel.getChildAt(0);
            ImageView imgDot = (ImageView)firstView;
            int resImg = activePage == 0 ? R.drawable.ic_chat_recent_phrase_light : R.drawable.ic_chat_recent_phrase;
            Bitmap bmp = ImageLoaderHelper.loadBitmapFromResource(resImg);
            imgDot.setImageBitmap(bmp);
        }

        for (int i= startingFrom; i < dotsPanel.getChildCount(); i++) {
            View firstView = dotsPanel.getChildAt(i);
            ImageView imgDot = (ImageView)firstView;
            int resImg = activePage == i ? R.drawable.ic_settings_pagination_active : R.drawable.ic_settings_pagination;
            Bitmap bmp = ImageLoaderHelper.loadBitmapFromResource(resImg);
            imgDot.setImageBitmap(bmp);
        }
    }

    /**
     * Clears and recreates every dot: an optional recent icon sized by its own dimension, then
     * itemCount regular dots. It then highlights the pager's current page. With itemCount 0 and no
     * recent page the panel is left empty.
     */
    private void buildDots(int itemCount, boolean hasRecent) {
        dotsPanel.removeAllViews();

        if (hasRecent) {
            ImageView imgDot = new ImageView(context);
            int resImg = R.drawable.ic_chat_recent_phrase;
            Bitmap bmp = ImageLoaderHelper.loadBitmapFromResource(resImg);
            imgDot.setImageBitmap(bmp);

            int dotSize = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.pagination_recent_item_size);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotsPanel.addView(imgDot, dotParams);
        }

        for (int i = 0; i < itemCount; i++) {
            ImageView imgDot = new ImageView(context);
            int resImg = R.drawable.ic_settings_pagination;
            Bitmap bmp = ImageLoaderHelper.loadBitmapFromResource(resImg);
            imgDot.setImageBitmap(bmp);

            int dotSize = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.pagination_item_size_15);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotsPanel.addView(imgDot, dotParams);
        }

        updateDots(pager.getCurrentItem(), (hasRecent ? 1 : 0));
    }

    public void refreshRecentFlag() {
        // the recent page is enabled only once at least 12 rated smiles exist
        getEmoticonAdapter().setRecentEnabled(RecentSmilesStore.INSTANCE.getRatedSmiles().size() >= 12);
    }

    /**
     * Has no effect until getView has inflated the content and the view has layout params from its
     * parent. It then sets the height to the keyboard height and requests a new layout.
     */
    public void updateHeight() {
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            if (params != null) {
                params.height = keyboardHolder.getKeyboardHeight();
                contentView.requestLayout();
            }
        }
    }
}
