package com.zenvitor.android.common.ui.dialogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps track of the dialogs shown through DialogContainer, so a screen can wait with its own
 * popups while one is open.
 */
public class DialogsStatistic {
	public static final DialogsStatistic instance = new DialogsStatistic();

	private final List<WeakReference<DialogContainer>> shown = new ArrayList<>();

	synchronized void onShown(DialogContainer dialog) {
		shown.add(new WeakReference<>(dialog));
	}

	/**
	 * The number of those dialogs still showing.
	 */
	public synchronized int getActiveCount() {
		int count = 0;
		for (Iterator<WeakReference<DialogContainer>> it = shown.iterator(); it.hasNext(); ) {
			DialogContainer dialog = it.next().get();
			if (dialog == null || !dialog.isShowing())
				it.remove();
			else
				count++;
		}
		return count;
	}

	public int getOpenedCount() {
		return getActiveCount();
	}
}
