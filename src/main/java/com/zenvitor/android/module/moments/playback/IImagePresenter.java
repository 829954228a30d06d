/*
 * Image source bound to a view, with an explicit call to start loading and a display style.
 */
package com.zenvitor.android.module.moments.playback;

import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.MessageStatus;

public interface IImagePresenter<T extends ViewTarget> extends ImageFileSource, ViewBinder<T> {
	/** Начинает загрузку изображения */
	void startLoad();
	MessageStatus getStyle();
}
