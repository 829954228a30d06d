/*
 * Shows a MomentsArcMenu over a HudRootView overlay, centred on an anchor view, and takes it down
 * again. show makes the overlay visible. A posted runnable then builds the menu, adds it to the
 * overlay, places it with positionMenu, and fades the overlay in before opening the menu. Each way
 * of closing ends in dismiss: a menu click, a closing toggle, a touch down on the overlay, or the
 * menu view leaving its window. dismiss removes the menu, hides the overlay and reports
 * onDismissed. The arcMenu field is the shared state: it is set when the menu is built and cleared
 * when its view is removed.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.arc_menu.ArcMenu;
import com.zenvitor.android.ui.custom.MomentsArcMenu;

public class ArcMenuAnchor<T extends IIndexListener> implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener{
	private final HudRootView hudRoot;
	/**
	 * Checked for null by the fade-in callback and by dismiss. Clearing it before the view is
	 * removed makes later or repeated dismiss calls return early.
	 */
	private MomentsArcMenu arcMenu;
	private T item;
    private final View anchorView;
	private final ItemMenuListener listener;
	
	public ArcMenuAnchor(HudRootView hudRoot, T item, View anchorView, ItemMenuListener listener){
		this.hudRoot = hudRoot;
		this.item = item;
        this.anchorView = anchorView;
		this.listener = listener;
	}
	
	/**
	 * Returns at once. The menu is created from a runnable posted on hudRoot, so arcMenu is still
	 * null right after this call.
	 */
	public void show(){
		hudRoot.setVisibility(View.VISIBLE);
        hudRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                hudRoot.setBackgroundColor(ProgramHelper.getColor(android.R.color.transparent));
                arcMenu = new MomentsArcMenu(ProgramHelper.getContext());
                arcMenu.setListener(new MomentsArcMenu.MomentsListener() {

                    @Override
                    public void onItemClick(int index) {
                        // Index 0 closes the menu without notifying anyone. Any other index goes
                        // first to the listener, then to the item, and after that the menu is
                        // dismissed with animation.
                        if (index != 0) {
                            if (listener != null)
                                listener.onItemSelected(index, item);
                            if (item != null)
                                item.onIndexChanged(index);
                        }
                        dismiss(true);
                    }

                    @Override
                    public void onMenuToggle(boolean on) {
                        if (!on)
                            dismiss(true);
                    }
                });
                View v = arcMenu.getView();
                // If the menu view is detached from its window, onViewDetachedFromWindow dismisses
                // without animation. dismiss unregisters this listener before it removes the view
                // itself.
                v.addOnAttachStateChangeListener(ArcMenuAnchor.this);
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.RIGHT);
                // positionMenu casts these layout params to RelativeLayout.LayoutParams to set
                // margins, so the view must be added with this type before positionMenu runs.
                hudRoot.addView(v, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                positionMenu(arcMenu, true);

                AnimatorSet menuAnimatorSet = AnimationHelper.createFadeInAnimator(hudRoot, new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                        // The fade may end after the overlay was hidden or the menu was dismissed;
                        // in that case opening the menu is skipped.
                        if (!hudRoot.isShown() || arcMenu == null)
                            return;
                        arcMenu.animateMenu(true, true);
                    }
                });
                menuAnimatorSet.setDuration(50);
                menuAnimatorSet.start();
            }
        }, 1);
	}
	
	/**
	 * Centres the menu on the anchor in hudRoot coordinates. When checkPlace is true and the menu
	 * would cross the overlay's edges, it turns the menu to a direction away from them. The corner
	 * cases recurse once with checkPlace false, which measures again for the new direction and
	 * applies that result without turning further.
	 */
	private void positionMenu(MomentsArcMenu arcMenu, boolean checkPlace){
		View menu = arcMenu.getView();
        Rect rParent = ViewHelper.getBounds(hudRoot);
        Rect rAnchor = ViewHelper.getBounds(anchorView);

        // A measure spec of 0 is UNSPECIFIED mode with size 0, so this yields the menu's natural
        // size for its current direction.
        menu.measure(0, 0);
        int menuWidth = menu.getMeasuredWidth();
        int menuHeight = menu.getMeasuredHeight();

        // Example: anchor left 100 and width 40, menu width 200, parent left 0 give x = 100 + 20 -
        // 100 - 0 = 20. That is the menu's left edge relative to the overlay.
        int x = rAnchor.left + rAnchor.width()/2 - menuWidth/2 - rParent.left;
        int y = rAnchor.top + rAnchor.height()/2 - menuHeight/2 - rParent.top;

        // True when the room from x to the overlay's right edge is less than the menu width. With
        // the numbers above and an overlay 200 wide, 200 - 20 = 180 < 200. Only when this is false
        // can a negative x set the other flag.
        boolean isOutOfSideBoundLeft = rParent.width() - x < menuWidth;
        boolean isOutOfSideBoundRight = !isOutOfSideBoundLeft && x < 0;
        boolean isOutOfSideBound = false;
        int xScroll = 0;
        if (isOutOfSideBoundLeft){
            // Continuing the example, xScroll = (200 - 200 - 20) / 2 = -10, which menu.scrollTo
            // later applies to the menu's content.
            xScroll = (rParent.width() - menuWidth - x)/2;
            isOutOfSideBound = true;
        } else if (isOutOfSideBoundRight){
            isOutOfSideBound = true;
        }

        // Same test on the vertical axis. The first flag means the menu runs past the bottom edge;
        // the second, checked only when the first is false, means y is negative.
        boolean isOutOfVerticalBoundTop = rParent.height() - y < menuHeight;
        boolean isOutOfVerticalBoundBottom = !isOutOfVerticalBoundTop && y < 0;
        boolean isOutOfVerticalBound = false;
        int yScroll = 0;
        if (isOutOfVerticalBoundTop){
            isOutOfVerticalBound = true;
            yScroll = (rParent.height() - menuHeight - y)/2;
        } else if (isOutOfVerticalBoundBottom){
            isOutOfVerticalBound = true;
        }

        // When only one axis overflows, the direction is set and layout continues below with this
        // pass's x and y. When both overflow, the matching corner direction is set and
        // positionMenu runs again, so the margins, scroll and touch listener come from the
        // re-measured pass.
        if (checkPlace && (isOutOfVerticalBound || isOutOfSideBound)) {
            if (isOutOfSideBoundLeft && !isOutOfVerticalBound) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.LEFT);
            } else if (isOutOfSideBoundRight && !isOutOfVerticalBound) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.RIGHT);
            } else if (!isOutOfSideBound && isOutOfVerticalBoundTop) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.TOP);
            } else if (!isOutOfSideBound && isOutOfVerticalBoundBottom) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.BOTTOM);
            } else if (isOutOfSideBoundLeft && isOutOfVerticalBoundTop) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.TOP_LEFT);
                positionMenu(arcMenu, false);
                return;
            } else if (isOutOfSideBoundRight && isOutOfVerticalBoundBottom) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.BOTTOM_RIGHT);
                positionMenu(arcMenu, false);
                return;
            } else if (isOutOfSideBoundLeft && isOutOfVerticalBoundBottom) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.BOTTOM_LEFT);
                positionMenu(arcMenu, false);
                return;
            } else if (isOutOfSideBoundRight && isOutOfVerticalBoundTop) {
                arcMenu.setDirection(ArcMenu.ArcMenuDirection.TOP_RIGHT);
                positionMenu(arcMenu, false);
                return;
            }
        }

        // The margins put the menu's top-left at (x, y) inside the overlay. The scroll offsets
        // stay zero unless an overflow past the right or bottom edge set them.
        menu.scrollTo(xScroll, yScroll);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)menu.getLayoutParams();
        lp.setMargins(x, y, 0, 0);

        // Every touch on the overlay is consumed, and a press down dismisses without animation.
        hudRoot.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    dismiss(false);
                return true;
            }
        });
	}
	
	/**
	 * Returns early if no menu exists or its view has no parent, so repeated calls do nothing.
	 * With animate, the overlay fades over 150 ms and the view is removed 200 ms later; without
	 * it, the view is removed at once. Both paths hide the overlay and call onDismissed once the
	 * view is gone.
	 */
	private void dismiss(boolean animate){
		if (arcMenu == null)
			return;
		
		View menu = arcMenu.getView();
		if (menu.getParent() == null)
			return;
		
		// Unregistered first, so removing the view below does not call back into dismiss through
		// onViewDetachedFromWindow.
		menu.removeOnAttachStateChangeListener(this);
		if (animate){
			AnimatorSet menuAnimatorSet = AnimationHelper.createFadeOutAnimator(hudRoot, null);
			menuAnimatorSet.setDuration(150);
			menuAnimatorSet.start();
            // Runs after the 150 ms fade has ended. The null and parent checks make it skip when
            // another dismiss already removed the menu in the meantime.
            hudRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (arcMenu == null)
                        return;

                    View menu = arcMenu.getView();
                    if (menu.getParent() == null)
                        return;

                    arcMenu = null;
                    hudRoot.removeView(menu);
                    hudRoot.setVisibility(View.GONE);
                    arcMenu = null;
                    if (listener != null)
                        listener.onDismissed();
                }
            }, 200);
		} else {
            View v = arcMenu.getView();
            arcMenu = null;
            // Only the immediate path resets the background to transparent, the same value show
            // sets before building the menu.
            hudRoot.setBackgroundColor(ProgramHelper.getColor(android.R.color.transparent));
            hudRoot.removeView(v);
            hudRoot.setVisibility(View.GONE);
            if (listener != null)
                listener.onDismissed();
        }
        // In the animated path this runs right away, before the delayed removal.
        hudRoot.setTouchListener(null);
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// A menu view detached by anything other than dismiss takes the anchor down without
		// animation.
		dismiss(false);	
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {		
	}

	/**
	 * Receives each non-zero selected index with the anchored item, and onDismissed after the menu
	 * view is removed.
	 */
	public interface ItemMenuListener<T extends IIndexListener> {
		void onItemSelected(int index, T item);
		void onDismissed();
	}
	
}
