/*
 * Keeps IconListener instances through SoftReference and hands loaded icons to them. add reuses a
 * slot whose referent is null via replace, and remove nulls the matching slot in place.
 * getListener lazily builds one BitmapLoader.BitmapCallback that passes each loaded BitmapDrawable
 * to onIconLoaded of every still-reachable entry. The RemoteImageArgs that the callback receives
 * are not passed on.
 */
package com.zenvitor.android.messages;

import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.help_classes.BitmapLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class IconListenerHolder<T extends IconListener> {
	private BitmapLoader.BitmapCallback listener;
	private List<SoftReference<T>> listeners = new ArrayList<>();

	public void add(T listener) {
		if (!replace(null, listener))
			listeners.add(new SoftReference<>(listener));
	}

	public void remove(T listener) {
		replace(listener, null);
	}
	
	// Swaps the first entry referring to listener (or a cleared entry when null) for newListener
	public boolean replace(T listener, T newListener) {
		boolean replaced = false;
		for(int i = 0; i < listeners.size(); ++i)
			if (listeners.get(i).get() == listener) {
				listeners.set(i, new SoftReference<>(newListener));
				replaced = true;
				break;
			}
		
		return replaced;
	}
	
	public BitmapLoader.BitmapCallback getListener() {
		// Created on the first call and cached, so repeated calls return the same callback.
		if (listener == null)
			listener = new BitmapLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(BitmapDrawable result, RemoteImageArgs e) {					
					for(SoftReference<T> weak : listeners) {
						IconListener pl = weak.get();
						if (pl != null)
							pl.onIconLoaded(result);
					}
				}
			};
		return listener;
	}
}
