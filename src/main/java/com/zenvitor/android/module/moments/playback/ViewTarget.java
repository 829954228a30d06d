/*
 * Marker type with no methods, for views that presenters attach to.
 */
package com.zenvitor.android.module.moments.playback;

public interface ViewTarget  {
}
