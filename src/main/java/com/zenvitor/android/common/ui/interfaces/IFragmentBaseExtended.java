package com.zenvitor.android.common.ui.interfaces;

import android.view.KeyEvent;

import com.zenvitor.android.common.help_classes.IEventListener;

/**
 * Fragment hosted by a screen that listens to its events and may hand it data. A fragment that
 * gives no type, takes no keys or data keeps the defaults: type -1, keys not handled, data ignored.
 */
public interface IFragmentBaseExtended extends IFragmentBase {
	public void setEventListener(IEventListener listener);

	public default void setData(Object data) {
	}

	public default void onDataChanged(Object data) {
	}

	@Override
	public default int getFragmentType() {
		return -1;
	}

	@Override
	public default boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
}
