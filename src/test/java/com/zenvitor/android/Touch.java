package com.zenvitor.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job tests' touches: a finger's tap at a control's place on its window (tests run at w360dp-h640dp), after
 * scrolling it into view as a user does, instead of {@code performClick}, so a control that draws nothing, or
 * stands outside the screen or under another view, fails its job test. A control fails too when neither it nor a
 * view shown inside it has a text or hint, a picture or a background: a user can't tell it is there.
 */
public final class Touch {
    /** The least width and height, in dp, of a control a finger taps. */
    public static final int MIN_DP = 24;
    /** How long a user looks at the screen before a tap, in ms. */
    private static final long LOOK_MS = 300;

    private Touch() {
    }

    /** Scrolls the view into its window, checks a finger can reach it, and taps its middle. */
    public static void tap(View view) {
        // a user looks before tapping: the screen's pending layout and scrolling settle meanwhile
        ShadowLooper.idleMainLooper(LOOK_MS, TimeUnit.MILLISECONDS);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        View root = view.getRootView();
        Rect seen = new Rect();
        assertTrue(describe(view) + " is not shown", view.isShown() && view.getGlobalVisibleRect(seen));
        seen.intersect(0, 0, root.getWidth(), root.getHeight());
        float min = MIN_DP * view.getResources().getDisplayMetrics().density;
        assertTrue(describe(view) + " on screen is " + seen.width() + "x" + seen.height() + " px, too small to tap",
                seen.width() >= min && seen.height() >= min);
        assertTrue(describe(view) + " shows no word or picture", draws(view));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0);
        root.dispatchTouchEvent(down);
        ShadowLooper.idleMainLooper();
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // a list runs a row's click once its pressed state ends
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration() * 2L, TimeUnit.MILLISECONDS);
    }

    /** A finger's slide from the view's right edge leftwards across most of it, as a user slides a list row open. */
    public static void swipeLeft(View view) {
        ShadowLooper.idleMainLooper(LOOK_MS, TimeUnit.MILLISECONDS);
        Rect seen = new Rect();
        assertTrue(describe(view) + " is not shown", view.isShown() && view.getGlobalVisibleRect(seen));
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            MotionEvent move = MotionEvent.obtain(now, now + step * 20L, step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, seen.right - 1 - step * seen.width() * 0.08f, seen.exactCenterY(), 0);
            view.getRootView().dispatchTouchEvent(move);
            move.recycle();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the view by its id within the root (an activity's window, a dialog's, a row). */
    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("no view " + id + " in " + describe(root), view != null);
        tap(view);
    }

    /** Taps the shown text view that reads this text within the root. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no text \"" + text + "\" shown in " + describe(root), view != null);
        tap(view);
    }

    /** Whether the view, or a view shown inside it, has a text or hint, a picture or a background. */
    private static boolean draws(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view.getBackground() != null
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
                || view instanceof Switch && ((Switch) view).getThumbDrawable() != null) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0) {
                return true;
            }
            for (Drawable picture : text.getCompoundDrawables()) {
                if (picture != null) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (draws(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String describe(View view) {
        try {
            return view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }
}
