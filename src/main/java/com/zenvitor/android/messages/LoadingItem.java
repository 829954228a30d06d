/*
 * A chat row holding a loading indicator view that is built once in the constructor. showLoading
 * and markHidden switch the content's visibility and the sprite animation together. The other row
 * overrides return fixed values (false, 0, empty, NONE) and setParent does nothing.
 */
package com.zenvitor.android.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.travel.android.R;

import java.util.Date;

public class LoadingItem extends BaseRow {
	private View rootView;
	private View contentView;
	private ControlSpriteAnimator progressAnimator;
	private boolean loading;

	public LoadingItem(Context context) {
		// Sent to the base class with OFFLINE status and a zero date.
		super(StatusCode.OFFLINE, new Date(0));
		// Called from the constructor, so getContent must not depend on fields that are set later;
		// here it returns a constant layout.
		rootView = LayoutInflater.from(context).inflate(getContent().layoutId, null);
		contentView = rootView.findViewById(R.id.rootLayout);
		progressAnimator = (ControlSpriteAnimator) contentView.findViewById(R.id.progress);
		progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		// Starts stopped and hidden to match loading == false. Otherwise the first
		// setLoading(false) would do nothing and leave it running.
		progressAnimator.stopAnimation();
		contentView.setVisibility(View.GONE);
		loading = false;
	}

	public View getView() {
		return rootView;
	}

	@Override
	public boolean isSent() {
		return false;
	}

	@Override
	public void setParent(MessageData messages) {
	}

	@Override
	public boolean isCountAbove(int count) {
		return false;
	}

	/**
	 * Hiding the row also stops its animation.
	 */
	@Override
	public void markHidden() {
		setLoading(false);
	}

	public void showLoading() {
		setLoading(true);
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Does nothing when the state is unchanged, so repeated showLoading calls do not restart the
	 * animation. The view is shown before the animation starts and hidden after it stops.
	 */
	private void setLoading(boolean loading) {
		if (this.loading != loading) {
			this.loading = loading;
			if (this.loading) {
				contentView.setVisibility(View.VISIBLE);
				progressAnimator.startAnimation();
			} else {
				progressAnimator.stopAnimation();
				contentView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public ChatCellLayout getContent() {
		return ChatCellLayout.HEADER_LINE_LOADING;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public MessageStatus getStatus() {
		return MessageStatus.NONE;
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public boolean matches(MessageData data) {
		return false;
	}

	@Override
	public boolean isEdited() {
		return false;
	}
}
