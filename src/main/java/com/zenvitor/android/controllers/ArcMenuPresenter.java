/*
 * Shows a radial feedback menu on the HUD overlay, centred on an anchor view, and reports the
 * chosen item to a callback and to the message model. show() posts its work to hudRoot. That work
 * builds the menu, positions it through layoutMenu, fades the overlay in and then opens the menu.
 * layoutMenu works in hudRoot coordinates and picks another opening direction when the menu would
 * cross an edge. It also installs a touch handler so that a tap on the overlay closes the menu.
 * hide() removes the container, clears the overlay and calls onClosed; detaching the container
 * from the window triggers it too.
 */
package com.zenvitor.android.controllers;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.MessageController;
import com.zenvitor.android.ui.arc_menu.ArcMenu.ArcMenuDirection;
import com.zenvitor.android.ui.custom.ArcFeedbackMenu;

public class ArcMenuPresenter implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener {

    /**
     * onItemSelected receives only nonzero items together with the constructor's model, and
     * onClosed fires after the container has been removed from hudRoot.
     */
    public static interface Callback{
        void onItemSelected(int menuItem, MessageController controller);

        void onClosed();
    }

    private final View anchorView;
    private final Callback callback;
    private final HudRootView hudRoot;
    /**
     * Set in show() and set back to null by hide(); null means no menu is attached, and hide()
     * relies on this.
     */
    private ArcFeedbackMenu arcMenu;
    private MessageController model;

    public ArcMenuPresenter(HudRootView hudRoot, MessageController model, View anchorView, Callback callback){
        this.hudRoot = hudRoot;
        this.model = model;
        this.anchorView = anchorView;
        this.callback = callback;
    }

    public void show() {
        hudRoot.setVisibility(View.VISIBLE);
        // Everything below runs 1 ms later as a posted task on hudRoot, after the visibility
        // change has been made.
        hudRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                hudRoot.setBackgroundColor(ProgramHelper.getColorCompat(R.color.lrp_dark_transparency));
                arcMenu = new ArcFeedbackMenu(ProgramHelper.getContext());
                arcMenu.setListener(new ArcFeedbackMenu.FeedbackListener() {
                    @Override
                    public void onItemClick(int menuItem) {
                        // Item 0 reaches neither the callback nor the model, but it still closes
                        // the menu through hide(true).
                        if (menuItem != 0) {
                            if (callback != null)
                                callback.onItemSelected(menuItem, model);

                            if (model != null)
                                model.sendReply(menuItem);
                        }
                        hide(true);
                    }

                    @Override
                    public void onMenuToggle(boolean opened) {
                        if (!opened)
                            hide(true);
                    }
                });

                final View container = arcMenu.getView();
                // If the container leaves the window by any other route, onViewDetachedFromWindow
                // calls hide(false).
                container.addOnAttachStateChangeListener(ArcMenuPresenter.this);
                // BOTTOM is the default direction, and layoutMenu may replace it.
                arcMenu.setDirection(ArcMenuDirection.BOTTOM);
                hudRoot.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // This must come after addView, because layoutMenu casts the container's layout
                // params to RelativeLayout.LayoutParams, and those are the ones supplied here.
                layoutMenu(arcMenu, true);

                AnimatorSet set = AnimationHelper.createShowAnimation(hudRoot, new AnimationHelper.IAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                        // The check covers a hide that happens during the 50 ms fade, which leaves
                        // arcMenu null or the overlay not shown.
                        if (hudRoot.isShown() && arcMenu != null)
                            arcMenu.animateMenu(true, true);
                    }
                });
                set.setDuration(50L);
                set.start();
            }
        }, 1);
    }

    /**
     * The first call passes shifted=true; in a diagonal overflow it calls itself once with false,
     * so there are at most two passes.
     */
    private void layoutMenu(ArcFeedbackMenu arcMenu, boolean shifted) {
        View container = arcMenu.getView();
        Rect hudRootRect = ViewHelper.getScreenRect(hudRoot);
        Rect anchorRect = ViewHelper.getScreenRect(anchorView);

        // A spec of 0 is UNSPECIFIED with size 0, so the container measures to its natural
        // wrap-content size.
        container.measure(0, 0);
        final int menuWidth = container.getMeasuredWidth();
        final int menuHeight = container.getMeasuredHeight();
        final int top = anchorRect.top + anchorRect.height() / 2;
        // Example: anchor at screen x 100, 40 wide, menu 200 wide, hudRoot at x 0 gives 100 + 20 -
        // 100 - 0 = 20.
        final int left = anchorRect.left + anchorRect.width() / 2 - menuWidth / 2 - hudRootRect.left;
        final int menuTop = top - menuHeight / 2 - hudRootRect.top;
        final int menuLeft = anchorRect.left + anchorRect.width() / 2 - menuWidth / 2 - hudRootRect.left;
        int scrollX = 0, scrollY = 0;
        int horDir = 0, verDir = 0;

        // Overflow to the right: a hud 300 wide with menuLeft 150 and menuWidth 200 gives 150 <
        // 200, so horDir = 1, scrollLen = 300 - 200 - 150 = -50 and scrollX = -25.
        if (hudRootRect.width() - menuLeft < menuWidth) {
            horDir = 1;
            final int scrollLen = hudRootRect.width() - menuWidth - menuLeft;
            scrollX = scrollLen / 2;
        } else if (left < 0) {
            horDir = -1;         //right
        }
        if (hudRootRect.height() - menuTop < menuHeight) {
            verDir = 1;
            final int scrollLen = hudRootRect.height() - menuHeight - menuTop;
            scrollY = scrollLen / 2;
        } else if (menuTop < 0) {
            verDir = -1;
        }


        // A single-axis overflow just changes the direction. A top-only overflow (verDir < 0 with
        // horDir 0) matches no branch and keeps BOTTOM.
        if (shifted && (horDir != 0 || verDir != 0)) {
            if (horDir > 0 && verDir == 0)
                arcMenu.setDirection(ArcMenuDirection.LEFT);
            else if (horDir < 0 && verDir == 0)
                arcMenu.setDirection(ArcMenuDirection.RIGHT);
            else if (horDir == 0 && verDir > 0)
                arcMenu.setDirection(ArcMenuDirection.TOP);
            else if (horDir > 0 && verDir > 0) {
                // In the diagonal cases the whole measure-and-position step runs again under the
                // new direction. shifted=false skips this block, so margins and the touch handler
                // are applied only once.
                arcMenu.setDirection(ArcMenuDirection.TOP_LEFT);
                layoutMenu(arcMenu, false);
                return;
            } else if (horDir < 0 && verDir < 0) {
                arcMenu.setDirection(ArcMenuDirection.BOTTOM_RIGHT);
                layoutMenu(arcMenu, false);
                return;
            } else if (horDir > 0 && verDir < 0) {
                arcMenu.setDirection(ArcMenuDirection.BOTTOM_LEFT);
                layoutMenu(arcMenu, false);
                return;
            } else if (horDir < 0 && verDir > 0) {
                arcMenu.setDirection(ArcMenuDirection.TOP_RIGHT);
                layoutMenu(arcMenu, false);
                return;
            }
        }

        container.scrollTo(scrollX, scrollY);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The margins place the menu's top-left corner at the computed point inside hudRoot.
        lp.setMargins(left, menuTop, 0, 0);


        // Every event returns true. Any ACTION_DOWN on the overlay closes the menu without
        // animation.
        hudRoot.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    hide(false);
                return true;
            }
        });
    }

    private void hide(boolean withAnimation) {
        // Repeated calls, or calls after the container has been detached, do nothing.
        if (arcMenu == null || arcMenu.getView().getParent() == null)
            return;
        final View container = arcMenu.getView();
        // Unregistering first stops removeView below from re-entering hide() through
        // onViewDetachedFromWindow.
        container.removeOnAttachStateChangeListener(this);

        if (withAnimation) {
            AnimatorSet set = AnimationHelper.createHideAnimation(hudRoot, null);
            set.setDuration(150L);
            set.start();
            // Removal waits 200 ms so the 150 ms fade can finish. The runnable checks the state
            // again because a non-animated hide may already have run in the meantime.
            hudRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (arcMenu != null && arcMenu.getView().getParent() != null) {
                        View _container = arcMenu.getView();
                        arcMenu = null;
                        hudRoot.setBackgroundColor(ProgramHelper.getColorCompat(android.R.color.transparent));
                        hudRoot.removeView(_container);
                        hudRoot.setVisibility(View.GONE);
                        arcMenu = null;
                        if (callback != null)
                            callback.onClosed();
                    }
                }
            }, 200);
        } else {
            View _container = arcMenu.getView();
            arcMenu = null;
            hudRoot.setBackgroundColor(ProgramHelper.getColorCompat(android.R.color.transparent));
            hudRoot.removeView(_container);
            hudRoot.setVisibility(View.GONE);
            if (callback != null)
                callback.onClosed();
        }
        // The touch handler is cleared at once in both paths, before the delayed removal runs.
        hudRoot.setTouchListener(null);
    }

    //#region Listeners
    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        hide(false);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    //#endregion Listeners
}
