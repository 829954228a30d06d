/*
 * Adds one optional key listener to the platform dialog, and that listener is asked before the
 * default key handling runs; Dialogs uses this class for its progress dialogs.
 */
package com.zenvitor.android.common.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * A dialog that hands its key presses to a listener first.
 */
public class DialogExtended extends Dialog {

	public interface IOnKeyDownListener {
		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	private IOnKeyDownListener keyDownListener;

	public DialogExtended(Context context) {
		super(context);
	}

	public DialogExtended(Context context, int themeResId) {
		super(context, themeResId);
	}

	public void setOnKeyDownListener(IOnKeyDownListener listener) {
		keyDownListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a listener that returns true stops the key here; with no listener, or a false
		// return, the normal Dialog handling still runs.
		if (keyDownListener != null && keyDownListener.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
