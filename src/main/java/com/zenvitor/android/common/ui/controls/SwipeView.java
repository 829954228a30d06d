/*
 * Watches every touch passing through the frame for flings and reports them as right, left, down
 * or up swipes to a SwipeHandler. Each event goes to the gesture detector first and then through
 * normal dispatch, so children still receive it. Swipes are therefore detected over the whole
 * area.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.SwipeHelper;

public class SwipeView extends FrameLayout {

    /**
     * Its callbacks are empty, so a subclass overrides only the directions it needs.
     */
    public static class SwipeHandler {
        public SwipeHandler(){

        }
        public void onSwipeRight(){

        }
        public void onSwipeLeft(){

        }
        public void onSwipeDown(){

        }
        public void onSwipeUp(){

        }
    }

    private SwipeHandler swipeHandler;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private final GestureDetector gestureDetector ;

    public void setSwipeHandler(SwipeHandler swipeHandler) {
        this.swipeHandler = swipeHandler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true whatever the children did keeps the rest of the gesture coming to this
        // view and its detector.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        return super.onFilterTouchEventForSecurity(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        // Swipe properties: minimal distance and speed of a swipe
        private final int swipeThreshold = SwipeHelper.getSwipeThreshold(SwipeView.this.getResources());
        /**
         * A fling must travel farther than swipeThreshold and move faster than 150 along its main
         * axis.
         */
        private final int swipeVelocityThreshold = 150;

        @Override
        public boolean onDown(MotionEvent e){
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            boolean result = false;
            // Any exception during the check is dropped and the fling produces no swipe; the
            // method always returns false.
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger travel decides the direction. A fling 200 right and 50
                // up is horizontal, and it becomes a right swipe only if 200 exceeds
                // swipeThreshold and velocityX exceeds 150. A mostly horizontal fling that fails
                // these tests is not tried as a vertical one.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
                        if (diffX > 0) {
                            if(swipeHandler != null)
                                swipeHandler.onSwipeRight();
                        } else {
                            if(swipeHandler != null)
                                swipeHandler.onSwipeLeft();
                        }
                    }
                }
                else if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > swipeVelocityThreshold) {
                    if(diffY > 0){
                        if(swipeHandler != null)
                            swipeHandler.onSwipeDown();}
                    else{
                        if(swipeHandler != null)
                            swipeHandler.onSwipeUp();}
                }
            }
            catch (Exception e) {
            }
            return result;
        }
    }
}
