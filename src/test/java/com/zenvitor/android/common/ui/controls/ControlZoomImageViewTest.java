/*
 * Drives ControlZoomImageView with synthetic touch events and records which swipe callbacks reach
 * its FlipperGestureFilter listener. An unzoomed view passes a leftward fling on as a left swipe.
 * A view whose picture is scaled to twice the view's width takes the fling itself. isZoomed is
 * checked after swapping between pictures of different sizes.
 */
package com.zenvitor.android.common.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvitor.android.common.help_classes.FlipperGestureFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The zoomable picture of the image previews: which way a finger's quick slide is passed on.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlZoomImageViewTest {

    /**
     * Collects callback names in order. JUnit creates a new test instance per method, so each test
     * starts empty.
     */
    private final StringBuilder swipes = new StringBuilder();

    private ControlZoomImageView view() {
        // A new view has no size until it is measured, which the zoom tests do before scaling.
        ControlZoomImageView view = new ControlZoomImageView(RuntimeEnvironment.getApplication());
        view.setListener(new FlipperGestureFilter.FlipperGestureFilterListener() {
            @Override
            public void onSwipeLeft() {
                swipes.append("left ");
            }

            @Override
            public void onSwipeRight() {
                swipes.append("right ");
            }
        });
        return view;
    }

    /** A quick slide of the finger from x 300 to x 20, as a user flings to the next picture. */
    private static void flingLeft(View view) {
        long now = SystemClock.uptimeMillis();
        // Four x positions 15 ms apart: 280 px in 45 ms, fast enough to be read as a fling.
        float[] xs = {300, 200, 100, 20};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last UP and the middle ones MOVE. y stays at 200 and
            // meta state is 0.
            MotionEvent event = MotionEvent.obtain(now, now + i * 15L, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 200, 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to the pool after dispatch, as MotionEvent.obtain requires.
            event.recycle();
        }
    }

    @Test
    public void aFlingLeftIsASwipeLeft() {
        flingLeft(view());
        assertEquals("left ", swipes.toString());
    }

    @Test
    public void aFlingLeftOnAPictureZoomedWiderThanTheViewOnlyPans() {
        ControlZoomImageView view = view();
        // A 400 × 400 bitmap, with the view measured exactly to the picture's intrinsic width so
        // that it fits at scale 1.
        BitmapDrawable picture = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.setImageDrawable(picture);
        int size = View.MeasureSpec.makeMeasureSpec(picture.getIntrinsicWidth(), View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        // Scale 2 makes the picture twice as wide as the view, so a fling is used for panning.
        view.setScaleValue(2f);
        flingLeft(view);
        // An empty string means neither swipe callback ran.
        assertEquals("", swipes.toString());
    }

    /** A small picture, fitted larger, then a large one zoomed to twice its fitted size counts as zoomed. */
    @Test
    public void aLargePictureAfterASmallOneIsZoomedWhenZoomedIn() {
        ControlZoomImageView view = view();
        // Exactly 400 in both directions for both measures.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // A 100 × 100 picture is fitted into the 400 view.
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        view.measure(size, size);
        // Measuring again after the new picture lets the view fit the 800 × 800 picture before the
        // scale is applied.
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)));
        view.measure(size, size);
        view.setScaleValue(2f);
        assertTrue(view.isZoomed());
    }
}
