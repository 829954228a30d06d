/*
 * Fans one shared FileImageListener out to a list of IRemoteFileListener instances held through
 * SoftReference. Callers register with add and unregister with remove, and both go through
 * replace, so emptied slots are reused instead of the list growing. getListener builds the
 * forwarding listener lazily. On start, progress and file arrival, that listener calls
 * onLoadStarted, onProgress and onLoaded on each entry whose referent is still reachable. A
 * listener may disappear without remove ever being called, because only soft references are kept.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.controllers.IRemoteFileListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class FileListenerHolder<T extends IRemoteFileListener> {
	private FileImageListener listener;
	private List<SoftReference<T>> listeners = new ArrayList<>();

	public void add(T listener) {
		// Reuses the first slot whose referent is null, whether it was cleared or emptied by
		// remove; a new entry is appended only when no such slot exists.
		if (!replace(null, listener))
			listeners.add(new SoftReference<>(listener));
	}

	public void remove(T listener) {
		// Overwrites the matching slot with a reference to null rather than shrinking the list;
		// nothing changes if the listener is not registered.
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
	
	public FileImageListener getListener() {
		// Built once and cached, so every call returns the same forwarding instance.
		if (listener == null) 
			listener = new FileImageListener() {
				@Override
				public void onStart() {
					super.onStart();
					for(SoftReference<T> weak : listeners) {
						IRemoteFileListener pl = weak.get();
						// Skips slots that were removed or whose listener has been collected.
						if (pl != null)
							pl.onLoadStarted();
					}	
				}
				@Override
				public void onProgress(int value) {
					super.onProgress(value);
					for(SoftReference<T> weak : listeners) {
						IRemoteFileListener pl = weak.get();
						if (pl != null)
							pl.onProgress(value);
					}	
				}
				@Override
				public void onRemoteFile(RemoteFileArgs e) {
					super.onRemoteFile(e);
					for(SoftReference<T> weak : listeners) {
						IRemoteFileListener pl = weak.get();
						if (pl != null)
							pl.onLoaded(e);
					}
				}
			};
		
			return listener;
	}
}
