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
	void show3();
	void hide();
	int getHeight2();

	default void show() {
		show3();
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
