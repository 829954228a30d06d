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
	 * show and getHeight are other names for show3 and getHeight2.
	 */
	void show3();

	default void show() {
		show3();
	}

	int getHeight2();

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
