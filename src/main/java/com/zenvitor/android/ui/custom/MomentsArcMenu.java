/*
 * Wraps an ArcMenu that getView inflates on first use, with one item per IntegerSequence value
 * drawn with ReactionDrawableCache's default images and with no hint images. Item clicks and
 * toggles go to a single MomentsListener, which is read when events fire. getView must run before
 * setDirection or animateMenu, because both dereference arcMenu.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.module.moments.order.IntegerSequence;
import com.zenvitor.android.ui.arc_menu.ArcMenu;
import com.zenvitor.travel.android.R;

public class MomentsArcMenu {
    private ArcMenu arcMenu;
    private MomentsListener listener;
    private Context context;

    public MomentsArcMenu(Context context) {
        this.context = context;
    }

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
        // Both hint drawables are cleared rather than set, unlike the feedback menu built from the
        // same layout.
        arcMenu.setHintDrawable(null);
        arcMenu.setHintBackDrawable(null);
        for (int type : new IntegerSequence()) {
            ImageView imageView = new ImageView(context);
            // The default drawable is held softly by the cache, so it may be a newly loaded copy
            // if memory was reclaimed in between.
            imageView.setImageDrawable(ReactionDrawableCache.instance.getDefaultDrawable(type));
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
     * The four left-side directions set left alignment and the four right-side ones clear it. Any
     * other value keeps the current alignment.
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

    public void setListener(MomentsListener listener) {
        this.listener = listener;
    }

    /**
     * Requires the menu created by getView.
     */
    public void animateMenu(boolean open, boolean reversed) {
        arcMenu.toggleMenu(open, reversed);
    }

    public interface MomentsListener {
        void onItemClick(int type);

        void onMenuToggle(boolean open);
    }
}
