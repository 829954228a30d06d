/*
 * Passes int values to a listener, delivering a new value at once and holding back a repeat of the
 * current value until the delay has passed since the last delivery. A held-back repeat is posted
 * on the Handler, and its runnable resubmits the stored value so the check runs again. Each submit
 * first cancels any pending repost.
 */
package com.zenvitor.android.help_classes;

import android.os.Handler;

public class DelayedValueSetter {

    public interface ValueListener {
        void onValueChanged(int value);
    }

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that creates this
     * object.
     */
    private final Handler handler = new Handler();
    private long lastNotifyTime;
    private int value;
    private final long delayMillis;
    private final ValueListener listener;

    public DelayedValueSetter(final ValueListener listener, long delayMillis) {
        this.listener = listener;
        this.delayMillis = delayMillis;
    }

    public void submit(int value) {
        handler.removeCallbacks(pendingRunnable);

        if (listener != null) {
            boolean needSkip = false;
            if (this.value != value) {
                this.value = value;
                needSkip = false;
            } else
                needSkip = true;

            // A repeated value is delivered only once the delay has passed since the last notification
            if (needSkip) {
                if (System.currentTimeMillis() - lastNotifyTime > delayMillis) {
                    needSkip = false;
                } else {
                    // With a 500 ms delay, a repeat 200 ms after delivery is reposted; the repost
                    // at 700 ms passes the check and delivers.
                    handler.postDelayed(pendingRunnable, delayMillis);
                }
            }

            if (!needSkip) {
                listener.onValueChanged(value);
                lastNotifyTime = System.currentTimeMillis();
            }
        }
    }

    private final Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            submit(value);
        }
    };

}
