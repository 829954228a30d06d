/*
 * Extends EditText so that two kinds of keyboard input reach the app in a uniform way. A
 * single-character backward delete from the keyboard is rewritten into DEL key events through a
 * wrapped input connection. Releasing Enter while Alt is held is offered to an optional listener,
 * which may consume it.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ControlChatInputText extends EditText {

	public ControlChatInputText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ControlChatInputText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlChatInputText(Context context) {
		super(context);
	}
	
	public KeyboardListener keyboardListener;
	public void setKeyboardListener(KeyboardListener listener){
		this.keyboardListener = listener;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The connection built by EditText is wrapped on each call, so the rewrite below covers
		// every connection this view hands out.
		return new BackspaceInputConnection(super.onCreateInputConnection(outAttrs), true);
	}
	
	private class BackspaceInputConnection extends InputConnectionWrapper{
		
		public BackspaceInputConnection(InputConnection target,boolean mutable) {
			super(target, mutable);
		}
		
		// A single-character backward delete is sent as DEL key down/up events instead.
		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength){
			if (beforeLength == 1 && afterLength == 0) {
				boolean event1 = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				// The release is sent only if the press succeeded, and the result is true only
				// when both events were accepted.
				boolean event2 = event1 && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
				return event1 && event2;
			}else
				return super.deleteSurroundingText(beforeLength, afterLength);
		}
	};
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_ENTER:
				// With no break, Enter falls into default whenever Alt is up or the listener
				// returns false, so the normal Enter handling still runs.
				if (event.isAltPressed())
					if (notifyShortcut(KeyShortcut.ALT_ENTER))
						return true;
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

    private boolean notifyShortcut(KeyShortcut shortcut){
        // A missing listener counts as not consumed.
        return keyboardListener != null && keyboardListener.onShortcut(shortcut);
    }

    public interface KeyboardListener{
        boolean onShortcut(KeyShortcut shortcut);
    }

    public static enum KeyShortcut{
        ALT_ENTER,
    }
}
