/*
 * Turns each connectivity broadcast into one yes-or-no answer, whether the active network is
 * connected, and passes it to every registered listener in order of registration. One shared
 * instance is both the receiver and the listener registry.
 */
package com.zenvitor.android.common.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the connectivity broadcasts (registered by the application) and tells its listeners
 * whether a network is now connected.
 */
public class ReceiverConnectivity extends BroadcastReceiver {

	public interface IConnectivityListener {
		void onConnectivityChanged(boolean available);
	}

	/**
	 * The single shared receiver; receiver below is the same object typed as a BroadcastReceiver.
	 */
	public static final ReceiverConnectivity instance = new ReceiverConnectivity();
	public static final BroadcastReceiver receiver = instance;

	/**
	 * Copy-on-write, so a listener added during delivery does not disturb the loop in progress.
	 */
	private final List<IConnectivityListener> listeners = new CopyOnWriteArrayList<>();

	public void addListener(IConnectivityListener listener) {
		// Null and already present listeners (judged by equals) are ignored, so each listener is
		// told once per broadcast.
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		// Having no manager or no active network counts as unavailable.
		boolean available = info != null && info.isConnected();
		for (IConnectivityListener listener : listeners)
			listener.onConnectivityChanged(available);
	}
}
