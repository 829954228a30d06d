/*
 * Contract through which a fragment reports its type and receives key events.
 */
package com.zenvitor.android.common.ui.interfaces;

import android.view.KeyEvent;

public interface IFragmentBase {
	public int getFragmentType();
	public boolean onKeyEvent(int keyCode, KeyEvent event);
}
