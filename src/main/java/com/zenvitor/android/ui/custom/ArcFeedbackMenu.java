/*
 * Wraps an ArcMenu that getView inflates on first use, with one image item per IntegerSequence
 * value, and passes item clicks and open/close toggles on to a single FeedbackListener. Items use
 * drawables from SmileyDrawableCache, and the hint images are set from resources. setDirection and
 * animateMenu dereference arcMenu, so getView must be called first. The callbacks read the
 * listener field when they fire, so the listener can be set or replaced at any time, and events
 * are dropped while it is null.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.arc_menu.ArcMenu;
import com.zenvitor.android.module.moments.order.IntegerSequence;
import com.zenvitor.travel.android.R;

public class ArcFeedbackMenu {
    private ArcMenu arcMenu;
    private FeedbackListener listener;
    private Context context;

    public ArcFeedbackMenu(Context context) {
        this.context = context;
    }

    /**
     * Inflates with a null parent, so the view has no layout params until the caller adds it
     * somewhere. Later calls return the same instance without rebuilding the items.
     */
    public View getView() {
        if (arcMenu == null) {
            arcMenu = (ArcMenu) LayoutInflater.from(context).inflate(R.layout.layout_arcfeedback, null);
            arcMenu.setListener(new ArcMenu.OnToggleListener() {
                @Override
                public void onToggle(boolean open) {
                    if (listener != null)
                        listener.onMenuToggle(open);
                }
            });
            setupItems(arcMenu);
        }
        return arcMenu;
    }

    private void setupItems(ArcMenu arcMenu) {
        // Both hint bitmaps are loaded and wrapped each time a menu is built, unlike the item
        // drawables, which come from the cache.
        arcMenu.setHintDrawable(new BitmapDrawable(ProgramHelper.getContext().getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_smiley_none_white)));
        arcMenu.setHintBackDrawable(new BitmapDrawable(ProgramHelper.getContext().getResources(), ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_feedback_btn)));
        // One item per IntegerSequence value. The tag carries the type back to onItemClick, and the
        // drawables come from the shared SmileyDrawableCache.
        for (int type : new IntegerSequence()) {
            ImageView imageView = new ImageView(context);
            // The cache hands back the same BitmapDrawable object for a type, so several menus
            // built in one process share drawable instances.
            imageView.setImageDrawable(SmileyDrawableCache.instance.getDrawable(type));
            imageView.setTag(type);
            arcMenu.addItem(imageView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemClick((Integer) view.getTag());
                }
            });
        }
    }

    /**
     * BOTTOM, LEFT, BOTTOM_LEFT and TOP_LEFT select left alignment, and RIGHT, TOP, BOTTOM_RIGHT
     * and TOP_RIGHT select right alignment. A direction not listed leaves the previous alignment
     * unchanged.
     */
    public void setDirection(ArcMenu.ArcMenuDirection direction) {
        arcMenu.setDirection(direction);
        switch (direction) {
            case BOTTOM:
            case LEFT:
            case BOTTOM_LEFT:
            case TOP_LEFT:
                arcMenu.setLeftAligned(true);
                break;
            case RIGHT:
            case TOP:
            case BOTTOM_RIGHT:
            case TOP_RIGHT:
                arcMenu.setLeftAligned(false);
                break;
        }
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates straight to toggleMenu, so getView must already have created the menu.
     */
    public void animateMenu(boolean open, boolean reversed) {
        arcMenu.toggleMenu(open, reversed);
    }

    public interface FeedbackListener {
        void onItemClick(int type);

        void onMenuToggle(boolean open);
    }
}
