/*
 * Listener base with a no-op onChanged; NONE ignores every change.
 */
package com.zenvitor.android.module.moments.counters;

public abstract class MomentListener {
	public static final MomentListener NONE = new MomentListener() {};

	public void onChanged(){

	}
}
