package com.zenvitor.android.common.ui.interfaces;

import android.view.KeyEvent;

import com.zenvitor.android.common.help_classes.IEventListener;

/**
 * Fragment hosted by a screen that listens to its events and may hand it data. A fragment that
 * gives no type, takes no keys or data keeps the defaults: type -1, keys not handled, data ignored.
 */
public interface IFragmentBaseExtended extends IFragmentBase {
	public void setEventListener(IEventListener listener);

	/**
	 * Hands the data on to onResult, for fragments that take it there.
	 */
	public default void setData(Object data) {
		onResult(data);
	}

	public default void onResult(Object data) {
	}

	/**
	 * Hands the data on to setData, as a screen handing a page its record expects.
	 */
	public default void onDataChanged(Object data) {
		setData(data);
	}

	@Override
	public default int getFragmentType() {
		return -1;
	}

	/**
	 * Hands the key on to onKeyDown, for fragments that take keys there.
	 */
	@Override
	public default boolean onKeyEvent(int keyCode, KeyEvent event) {
		return onKeyDown(keyCode, event);
	}

	public default boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
