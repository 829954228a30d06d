/*
 * Shows an emoticon panel in a non-focusable popup at the bottom of the anchor view's window, with
 * the panel height set from the keyboard holder. The panel is created once in the constructor and
 * its content view is inflated once and reused. The popup window itself is built again on each
 * show that follows a hide.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.travel.android.R;

public class ChatInputPopup {
	private Context context;
	private EmoticonPagerPanel pagerPanel;
	private PopupWindow popupWindow;
	private View anchorView;
	private View contentView;
    private FrameLayout smilesFrame;

	public ChatInputPopup(Context context, View anchorView, IKeyboardHolder keyboardHolder) {
		this.context = context;
		this.anchorView = anchorView;
		this.pagerPanel = new EmoticonPagerPanel(context, keyboardHolder);
	}
	
	public EmoticonPagerPanel getPanel() {
		return pagerPanel;
	}
	
	public void show() {
		// A window is only built when none exists. The recent flag is refreshed before
		// getContentView, so on the first show the adapter already has it when the pager is
		// created.
		if (popupWindow == null) {
			pagerPanel.refreshRecentFlag();
			popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
		// Runs on every call, so an open popup follows changes in keyboard height.
		pagerPanel.updateHeight();		
	}
	
	public void hide() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Dropping the window lets the next show build a fresh one, while the cached content
			// view is reused.
			popupWindow = null;
		}
	}
	
	private View getContentView() {
		if (contentView == null){
			contentView = LayoutInflater.from(context).inflate(R.layout.layout_pupupchatinputtext, null);
            smilesFrame = (FrameLayout) contentView.findViewById(R.id.content_frameSmiles);
            smilesFrame.addView(pagerPanel.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return contentView;
	}

}
