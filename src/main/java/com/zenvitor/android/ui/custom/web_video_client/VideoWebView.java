package com.zenvitor.android.ui.custom.web_video_client;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView set up to play embedded video: JavaScript on and playback without a user gesture.
 */
public class VideoWebView extends WebView {

	public VideoWebView(Context context) {
		super(context);
		init();
	}

	public VideoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
	}
}
