/*
 * Turns raw device angles from OrientationEventListener into one of four screen orientations and
 * sends an analytics event whenever the resolved orientation changes. onOrientationChanged skips
 * unknown readings and maps the angle through resolveOrientation. On a change it logs the old and
 * new names from orientationName with the current activity's class name. The first orientation
 * found after construction is stored without an event, because lastAngle is still -1 then.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import com.zenvitor.android.services.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class OrientationTracker extends OrientationEventListener {
    /**
     * This is NONE until the first valid reading is resolved.
     */
    private ScreenOrientation orientation = ScreenOrientation.NONE;
    /**
     * -1 means no reading has been accepted yet; after that it holds an angle from 0 to 359.
     */
    private int lastAngle = -1;

    public OrientationTracker(Context context, int rate) {
        super(context, rate);
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    @Override
    public void onOrientationChanged(int angle) {
        // Negative angles (the listener reports -1 when the angle can't be found, such as when the
        // device lies flat) are skipped without touching any state.
        if (angle < 0)
            return;

        ScreenOrientation current = orientation;
        ScreenOrientation resolved = resolveOrientation(angle, current);
        if (resolved != current && resolved != ScreenOrientation.NONE) {
            Activity curActivity = ProgramHelper.getProgramController().getCurrentActivity();
            // With no current activity the change is dropped and orientation and lastAngle stay as
            // they were, so the same change is tried again on the next reading.
            if (curActivity == null)
                return;

            // Example: current PORTRAIT and angle 100 resolve to LANDSCAPE_LEFT, which logs From
            // "Portrait" To "Landscape Left".
            if (lastAngle != -1) {
                Map<String, String> params = new HashMap<>();
                params.put("From", orientationName(current));
                params.put("To", orientationName(resolved));
                params.put("Source", curActivity.getClass().getSimpleName());
                AnalyticsTracker.logEventWithParams("Action Orientation", params);
            }
            orientation = resolved;
        }
        // This also runs when the orientation is unchanged, so any accepted reading ends the
        // silent first-reading phase.
        lastAngle = angle;
    }

    /**
     * NONE, or any value not listed, maps to an empty string.
     */
    public static String orientationName(ScreenOrientation orientation) {
        String result = "";
        switch (orientation) {
            case PORTRAIT:
                result = "Portrait";
                break;
            case PORTRAIT_UPSIDE:
                result = "Portrait Upside";
                break;
            case LANDSCAPE_LEFT:
                result = "Landscape Left";
                break;
            case LANDSCAPE_RIGHT:
                result = "Landscape Right";
                break;
        }
        return result;
    }

    /**
     * The four ranges don't overlap and together cover 0 to 359, so every branch returns the same
     * orientation for a given angle. The current orientation only decides which range is tested
     * first, and NONE comes back only for angles outside 0 to 359.
     */
    private ScreenOrientation resolveOrientation(int angle, ScreenOrientation light) {
        switch (light) {
            case PORTRAIT:
                if (isPortrait(angle))
                    return ScreenOrientation.PORTRAIT;
                if (isPortraitUpside(angle))
                    return ScreenOrientation.PORTRAIT_UPSIDE;
                if (isLandscapeLeft(angle))
                    return ScreenOrientation.LANDSCAPE_LEFT;
                if (isLandscapeRight(angle))
                    return ScreenOrientation.LANDSCAPE_RIGHT;
                break;
            case PORTRAIT_UPSIDE:
                if (isPortraitUpside(angle))
                    return ScreenOrientation.PORTRAIT_UPSIDE;
                if (isPortrait(angle))
                    return ScreenOrientation.PORTRAIT;
                if (isLandscapeLeft(angle))
                    return ScreenOrientation.LANDSCAPE_LEFT;
                if (isLandscapeRight(angle))
                    return ScreenOrientation.LANDSCAPE_RIGHT;
                break;
            case LANDSCAPE_LEFT:
                if (isLandscapeLeft(angle))
                    return ScreenOrientation.LANDSCAPE_LEFT;
                if (isPortrait(angle))
                    return ScreenOrientation.PORTRAIT;
                if (isPortraitUpside(angle))
                    return ScreenOrientation.PORTRAIT_UPSIDE;
                if (isLandscapeRight(angle))
                    return ScreenOrientation.LANDSCAPE_RIGHT;
                break;
            case LANDSCAPE_RIGHT:
                if (isLandscapeRight(angle))
                    return ScreenOrientation.LANDSCAPE_RIGHT;
                if (isPortrait(angle))
                    return ScreenOrientation.PORTRAIT;
                if (isPortraitUpside(angle))
                    return ScreenOrientation.PORTRAIT_UPSIDE;
                if (isLandscapeLeft(angle))
                    return ScreenOrientation.LANDSCAPE_LEFT;
                break;
            case NONE:
            default:
                if (isPortrait(angle))
                    return ScreenOrientation.PORTRAIT;
                if (isPortraitUpside(angle))
                    return ScreenOrientation.PORTRAIT_UPSIDE;
                if (isLandscapeLeft(angle))
                    return ScreenOrientation.LANDSCAPE_LEFT;
                if (isLandscapeRight(angle))
                    return ScreenOrientation.LANDSCAPE_RIGHT;
        }
        return ScreenOrientation.NONE;
    }

    /**
     * Portrait spans 316 to 359 and 0 to 45. Each range leaves out its lower bound and includes
     * its upper one, so 45 is portrait and 46 is landscape left.
     */
    private boolean isPortrait(int angle) {
        return (angle > 315) || (angle <= 45);
    }

    private boolean isLandscapeLeft(int angle) {
        return (angle > 45) && (angle <= 135);
    }

    private boolean isPortraitUpside(int angle) {
        return (angle > 135) && (angle <= 225);
    }

    private boolean isLandscapeRight(int angle) {
        return (angle > 225) && (angle <= 315);
    }

    public enum ScreenOrientation {
        NONE,
        PORTRAIT,
        PORTRAIT_UPSIDE,
        LANDSCAPE_LEFT,
        LANDSCAPE_RIGHT
    }
}
