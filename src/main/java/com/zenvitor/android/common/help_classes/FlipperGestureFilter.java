/*
 * Turns raw touch events on a view into tap and swipe callbacks. Unless the filter is locked,
 * onTouch passes each event to a GestureDetector whose GestureListener classifies confirmed single
 * taps and flings. These go through the on... methods to the current FlipperGestureFilterListener,
 * which may be null or replaced at any time. Construction reads resources and the context from
 * ContextHelper, so ContextHelper must be initialized first.
 */
package com.zenvitor.android.common.help_classes;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class FlipperGestureFilter implements View.OnTouchListener {
    /**
     * Minimum fling distance, read once per instance through SwipeHelper from the shared
     * resources.
     */
    private final int swipeThreshold = SwipeHelper.getSwipeMinDistance(ContextHelper.getContextResources());
    private float downX, downY, upX, upY;

    private boolean locked;
    private final GestureDetector detector;
    private FlipperGestureFilterListener listener;

    public FlipperGestureFilter(FlipperGestureFilterListener _listener) {
        listener = _listener;
        detector = new GestureDetector(ContextHelper.getContext(), new GestureListener());
    }

    public void setListener(FlipperGestureFilterListener value){
        listener = value;
    }

    /**
     * Each dispatcher returns silently when no listener is set.
     */
    public void onSingleTap(){
        if(listener != null)
            listener.onSingleTap();
    }

    public void onSwipeLeft() {
        if (listener != null)
            listener.onSwipeLeft();
    }

    public void onSwipeRight() {
        if (listener != null)
            listener.onSwipeRight();
    }

    public void onSwipeDown() {
        if (listener != null)
            listener.onSwipeDown();
    }

    public void onSwipeUp() {
        if (listener != null)
            listener.onSwipeUp();
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        // While locked, events are neither recorded nor forwarded, and returning false leaves them
        // to the view.
        if (!locked) {
            switch (m.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                case MotionEvent.ACTION_POINTER_3_DOWN:
                    downX = m.getX();
                    downY = m.getY();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                case MotionEvent.ACTION_POINTER_3_UP:
                    upX = m.getX();
                    upY = m.getY();
                    break;
            }

            // A NullPointerException raised while the detector handles the event is swallowed and
            // reported as not handled.
            try{
                return detector.onTouchEvent(m);
            }catch(NullPointerException e){
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Listener of taps and horizontal swipes.
     */
    public interface IFlipperGestureFilterListener {
        void onSingleTap();

        void onDoubleTap();

        void onSwipeLeft();

        void onSwipeRight();

        void onLongPress();
    }

    /**
     * Base class with empty handlers, so a subclass overrides only the gestures it needs; unlike
     * IFlipperGestureFilterListener, it has vertical swipes and no double tap or long press.
     */
    public static class FlipperGestureFilterListener{
        public void onSingleTap(){
        }

        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }

        public void onSwipeDown() {
        }

        public void onSwipeUp() {
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum speed on the dominant axis, compared with the absolute fling velocity that
         * GestureDetector reports in pixels per second.
         */
        private final int minVelocity = 150;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report the down event as handled, so onTouch
            // returns true and the view keeps receiving the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the detector rules out a double tap, so it comes slightly after the
            // finger lifts.
            onSingleTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger movement decides the direction, and both its distance
                // and its speed must pass the limits. Example: a move of 200 left and 30 down at
                // velocityX -900 is horizontal; if the threshold were 100, then 200 > 100 and 900
                // > 150 give onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > minVelocity) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > minVelocity) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Any exception during classification is dropped, and returning false reports the
            // fling as unhandled even when a swipe callback ran.
            return false;
        }
    }
}
