/*
 * Attach and detach contract between a presenter and its ViewTarget view.
 */
package com.zenvitor.android.module.moments.playback;

import com.zenvitor.android.entities.interfaces.Marker2;

public interface ViewBinder<T extends ViewTarget> extends Marker2 {
	void attach(T view);
	void detach(T view);
}
