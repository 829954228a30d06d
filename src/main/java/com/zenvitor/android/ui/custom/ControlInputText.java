/*
 * An EditText that reports Alt+Enter to an optional `KeyboardListener` and routes backspace
 * through DEL key events. Single-character deletions from an input method go through the
 * `InputConnection` wrapper and become DEL key presses, and `sendBackspace` dispatches a DEL press
 * directly.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class ControlInputText extends AppCompatEditText {
    public enum ShortcutKey {
        ALT_ENTER
    }
    public interface KeyboardListener {
        public boolean onShortcut(ShortcutKey key);
    }

    public KeyboardListener keyboardListener;

    public ControlInputText(Context context) {
        super(context);
    }

    public ControlInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlInputText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void sendBackspace() {
        // Only a key-down event is dispatched, flagged as coming from the soft keyboard and
        // keeping touch mode.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        this.dispatchKeyEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the connection the platform builds, so all input-method traffic passes through
        // `BackspaceInputConnection`.
        return new BackspaceInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class BackspaceInputConnection extends InputConnectionWrapper {

        public BackspaceInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single-character backspace is sent as DEL key down/up events
            if (beforeLength == 1 && afterLength == 0) {
                // Returns true only if both events were sent. Because of `&&`, the key-up is
                // skipped when the key-down is rejected.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL));
            }

            // Any other deletion length goes to the wrapped connection unchanged.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode ) {
            case KeyEvent.KEYCODE_ENTER:
                // If no listener is set or the listener returns false, the Enter case falls
                // through to `default` and the key reaches the superclass.
                if (event.isAltPressed() && dispatchShortcut(ShortcutKey.ALT_ENTER))
                    return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Returns false when no listener is set, so the event goes on to the default handling.
     */
    private boolean dispatchShortcut(ShortcutKey key) {
        if (keyboardListener != null)
            return keyboardListener.onShortcut(key);
        return false;
    }
}
