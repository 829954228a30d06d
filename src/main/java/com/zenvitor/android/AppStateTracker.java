/*
 * Tracks whether any activity of the app is on screen and passes system memory-trim levels on to
 * an optional listener. The activity lifecycle callbacks write a static flag and a static count of
 * started activities, so every instance shares the one answer that isForeground reads.
 * onTrimMemory maps each handled level to one or more listener callbacks. Each group of calls sits
 * in a try that logs any exception instead of letting it escape the system callback. A null
 * listener only skips the calls.
 */
package com.zenvitor.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zenvitor.android.help_classes.AppLogger;

class AppStateTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Has one callback per trim level handled by onTrimMemory. The running-low and
     * running-moderate levels also invoke the callbacks of the milder levels after their own.
     */
    interface TrimMemoryListener {
        void onUiHidden();
        void onBackground();
        void onRunningModerate();
        void onRunningLow();
        void onRunningCritical();
        void onModerate();
        void onComplete();
    }

    /**
     * Static and set by the activity callbacks. A count of started activities keeps it true while
     * any activity is visible.
     */
    private static boolean foreground = false;
    /**
     * Raised by each onActivityStarted and lowered by each onActivityStopped, but never below
     * zero, so a stop with no matching start leaves it at zero.
     */
    private static int startedCount = 0;
    private TrimMemoryListener listener;

    static boolean isForeground() {
        return foreground;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    @Override
    public void onLowMemory() { }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation sets the flag before onActivityStarted has counted the activity.
        foreground = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        foreground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing clears the flag even while another activity is still started, and later
        // callbacks restore it. Switching from A to B: A paused gives false, B started makes the
        // count 2 and the flag true, B resumed keeps it true, and A stopped makes the count 1
        // while the flag stays true.
        foreground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when stops outnumber starts.
        if (startedCount > 0) {
            startedCount--;
        }
        foreground = startedCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Recomputed from the count, so after a pause the flag returns to true if any activity,
        // the saving one included, is still counted as started.
        foreground = startedCount > 0;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destruction changes no count; it only derives the flag again from the current count.
        foreground = startedCount > 0;
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            // This is the only handled level that writes no log line before calling the listener.
            case TRIM_MEMORY_UI_HIDDEN:
                try {
                    if (listener != null) {
                        listener.onUiHidden();
                    }
                } catch (Exception e) {
                    AppLogger.logInfo(e);
                }
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                // a low level also runs the moderate and UI hidden handling
                try {
                    AppLogger.logInfo("TRIM_MEMORY_RUNNING_LOW");
                    if (listener != null) {
                        // All three calls share one try, so an exception from onRunningLow also
                        // skips the moderate and UI-hidden calls.
                        listener.onRunningLow();
                    }

                    AppLogger.logInfo("TRIM_MEMORY_RUNNING_MODERATE");
                    if (listener != null) {
                        listener.onRunningModerate();
                    }

                    if (listener != null) {
                        listener.onUiHidden();
                    }
                } catch (Exception e) {
                    AppLogger.logInfo(e);
                }
                break;

            case TRIM_MEMORY_BACKGROUND:
                try {
                    AppLogger.logInfo("TRIM_MEMORY_BACKGROUND");
                    if (listener != null) {
                        listener.onBackground();
                    }
                } catch (Exception e) {
                    AppLogger.logInfo(e);
                }
                break;

            // onUiHidden runs after onRunningModerate; if the first call throws, the second is
            // skipped.
            case TRIM_MEMORY_RUNNING_MODERATE:
                try {
                    AppLogger.logInfo("TRIM_MEMORY_RUNNING_MODERATE");
                    if (listener != null) {
                        listener.onRunningModerate();
                    }

                    if (listener != null) {
                        listener.onUiHidden();
                    }
                } catch (Exception e) {
                    AppLogger.logInfo(e);
                }
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                try {
                    AppLogger.logInfo("TRIM_MEMORY_RUNNING_CRITICAL");
                    // Asks the runtime for a garbage collection before the listener is told; the
                    // call is only a request to the VM.
                    Runtime.getRuntime().gc();
                    if (listener != null) {
                        listener.onRunningCritical();
                    }
                } catch (Exception e) {
                    AppLogger.logInfo(e);
                }
                break;

            case TRIM_MEMORY_MODERATE:
                try {
                    AppLogger.logInfo("TRIM_MEMORY_MODERATE");
                    if (listener != null) {
                        listener.onModerate();
                    }
                } catch (Exception e) {
                    AppLogger.logInfo(e);
                }
                break;

            case TRIM_MEMORY_COMPLETE:
                try {
                    AppLogger.logInfo("TRIM_MEMORY_COMPLETE");
                    if (listener != null) {
                        listener.onComplete();
                    }
                } catch (Exception e) {
                    AppLogger.logInfo(e);
                }
                break;

            // Any other level is ignored.
            default:
                break;
        }
    }
}
