package com.zenvitor.android.common.help_classes;

import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;

/**
 * Интерфейс для работы с виртуальной клавиатурой
 */
public interface IKeyboardHolder {
	/**
	 * Reports the keyboard through the detector's state enum rather than a boolean.
	 */
	ControlKeyboardDetector.EKeyboardState getKeyboardState();
	void setKeyboardListener(ControlKeyboardDetector.IControlKeyboardDetectorListener listener);
	void hide();

	/**
	 * A holder implements show3 or show, and getHeight2 or getHeight; each of a pair hands on to
	 * the other.
	 */
	default void show3() {
		show();
	}

	default void show() {
		show3();
	}

	default int getHeight2() {
		return getHeight();
	}

	default int getHeight() {
		return getHeight2();
	}

	default void showKeyboard() {
		show3();
	}

	default void hideKeyboard() {
		hide();
	}

	default int getKeyboardHeight() {
		return getHeight2();
	}
}
