/*
 * Tracks whether the soft keyboard is showing by comparing this layout's new measured height with
 * its last laid-out height on every measure pass. The tallest height seen so far stands for the
 * full screen, so the keyboard height is that maximum minus the current measured height. Listeners
 * hear about each shown or hidden change, and about the height on every pass where the two heights
 * differ. showKeyboard and hideKeyboard send InputMethodManager toggles only between start(),
 * which calls enableToggle, and stop(), which calls restoreKeyboard and then clears toggleEnabled.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.R;

import java.util.ArrayList;

public class ControlKeyboardDetector extends RelativeLayout {

	public static enum EKeyboardState {
		HIDDEN, 
		SHOWN
	}

	public static interface IControlKeyboardDetectorListener {
		void onKeyboardShown();

		void onKeyboardHeightChanged(int height);

		void onKeyboardHidden();
	}

	/**
	 * Starts HIDDEN and changes only in onMeasure, when the height change exceeds the visibility
	 * step.
	 */
	private EKeyboardState currentState = EKeyboardState.HIDDEN;
	private ArrayList<IControlKeyboardDetectorListener> listeners = new ArrayList<IControlKeyboardDetectorListener>();
	/**
	 * Starts at the default dimension and is replaced only by a positive difference between
	 * maxHeight and the measured height, so a full-height pass keeps the last known value.
	 */
	private int keyboardHeight;
	/**
	 * Largest laid-out height seen so far; it never decreases.
	 */
	private int maxHeight;
	private boolean toggleEnabled;
	/**
	 * Set when showKeyboard sends a toggle, and cleared when onMeasure sees a state change or when
	 * enableToggle runs.
	 */
	private boolean pendingShow;

	public ControlKeyboardDetector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		keyboardHeight = getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_height_default);
	}
	
	public ControlKeyboardDetector(Context context) {
		this(context, null);
	}

	public ControlKeyboardDetector(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public EKeyboardState getCurrentKeyboardState() {
		return currentState;
	}

	/**
	 * A shown keyboard is hidden, but only while toggleEnabled is still true. A show that was
	 * requested but never seen is toggled once more after 250 ms.
	 */
	public void restoreKeyboard() {
		if ( getCurrentKeyboardState() == EKeyboardState.SHOWN ) {
			hideKeyboard();
		}
		else if ( pendingShow ) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked when the delayed task runs, so a start() inside the 250 ms window
					// suppresses the extra toggle.
					if (  !toggleEnabled ) {
						final InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					}					
				} 
			}, 250);
		}
		// Cleared after both branches, so the hideKeyboard call above still passes its
		// toggleEnabled check.
		toggleEnabled = false;
	}
	
	public void enableToggle() {
		toggleEnabled = true;		
		pendingShow = false;
	}
	
	/**
	 * Duplicates are detected with equals. setListener also only adds, so earlier listeners stay
	 * registered.
	 */
	public void addListener(IControlKeyboardDetectorListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void setListener(IControlKeyboardDetectorListener listener) {
		addListener(listener);
	}

	/**
	 * The screen is shown: showing and hiding the keyboard are allowed again.
	 */
	public void start() {
		enableToggle();
	}

	/**
	 * The screen goes away: the keyboard is put back as it was and no longer toggled.
	 */
	public void stop() {
		restoreKeyboard();
	}

	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	public boolean showKeyboard() {
		boolean result = false;
		// Returns true only when a toggle was actually sent; nothing happens before start() or
		// while the state is already SHOWN.
		if ( getCurrentKeyboardState() != EKeyboardState.SHOWN && toggleEnabled ) {
			pendingShow = true;
			final InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			result = true;
		}
		return result;
	}
	
	public boolean hideKeyboard() {
		boolean result = false;
		if ( getCurrentKeyboardState() != EKeyboardState.HIDDEN  && toggleEnabled ) {
			final InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			result = true;
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured height is the size about to be applied and getHeight() is the previous
		// layout's. With maxHeight 1800 and a measured 1100, keyboardHeight becomes 700 and delta
		// is 700; if that exceeds the step, the shrink marks SHOWN.
		int curHeight = this.getMeasuredHeight();
        int currentDisplay = getHeight();
        maxHeight = Math.max(currentDisplay, maxHeight);
        
        int height = maxHeight - curHeight;
        keyboardHeight = height <= 0 ? keyboardHeight : height;
        int delta = Math.abs(curHeight - currentDisplay);
		// Identical heights send no notification of any kind, not even a height update.
		if ( delta == 0) 
			return;
        
        // a height change larger than the visibility step means the keyboard was shown or hidden
        if ( delta > getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_step_visibility) ) {
        	if ( currentDisplay > curHeight && currentState != EKeyboardState.SHOWN) {
        		currentState = EKeyboardState.SHOWN;
        		notifyStateChanged();
        		pendingShow = false;
        	}
        	else if ( currentDisplay < curHeight && currentState != EKeyboardState.HIDDEN ) {
        		currentState = EKeyboardState.HIDDEN;
        		notifyStateChanged();
        		pendingShow = false;
        	}
        }
        
		// Sent on every pass with a nonzero delta, even one below the step, and after any state
		// notification.
		notifyHeightChanged();
    }
	
	private void notifyHeightChanged() {
		synchronized (this) {
			// Listeners are visited in registration order.
			for (int i = 0; i < listeners.size(); i++) {
				IControlKeyboardDetectorListener listener = listeners.get(i);
				if (listener == null) {
					listeners.remove(listener);
					continue;
				}
				listener.onKeyboardHeightChanged(keyboardHeight);
			}
		}
	}
	
	private void notifyStateChanged() {
		synchronized (this) {
			// Walks backwards, so state callbacks reach listeners in reverse registration order,
			// and removing a null entry by index does not shift the entries still to be visited.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				IControlKeyboardDetectorListener listener = listeners.get(i);
				if (listener == null) {
					listeners.remove(i);
					continue;
				}
				switch (currentState) {
				case HIDDEN:
					listener.onKeyboardHidden();
					break;
				case SHOWN:
					listener.onKeyboardShown();
					break;
				}
			}
		}
	}
}
