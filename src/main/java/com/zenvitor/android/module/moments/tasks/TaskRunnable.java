/*
 * Marker type for moment tasks; it adds nothing to Runnable.
 */
package com.zenvitor.android.module.moments.tasks;

public interface TaskRunnable extends Runnable {
}
