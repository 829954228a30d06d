/*
 * Keeps fullscreen video in step with WebChromeClient's custom view calls. onShowCustomView stores
 * the page's view and callback, sets the fullscreen flag and adds the view to fill videoLayout.
 * onHideCustomView acts only while that flag is set: it removes the view, reports the hide through
 * the stored callback and clears both references.
 */
package com.zenvitor.android.ui.custom.web_video_client;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that moves a web page's video into videoLayout when the page asks for fullscreen,
 * and hands it back when fullscreen ends. The listener hears each change.
 */
public class VideoClient extends WebChromeClient {

	public interface FullscreenListener {
		void onFullscreenChanged(boolean isFullscreen);
	}

	private final View nonVideoLayout;
	private final ViewGroup videoLayout;
	private final View loadingView;
	private final VideoWebView webView;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private boolean fullscreen;
	private FullscreenListener fullscreenListener;

	public VideoClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoWebView webView) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
		this.webView = webView;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreenListener(FullscreenListener fullscreenListener) {
		this.fullscreenListener = fullscreenListener;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A request that arrives while a view is already shown is declined through its own
		// callback, and the first view stays in place.
		if (fullscreen) {
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoViewCallback = callback;
		fullscreen = true;
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (fullscreenListener != null)
			fullscreenListener.onFullscreenChanged(true);
	}

	@Override
	public void onHideCustomView() {
		if (!fullscreen)
			return;
		fullscreen = false;
		videoLayout.removeView(videoView);
		videoView = null;
		// The callback is told only after the view has left videoLayout. It is then dropped so
		// that a later show stores its own.
		if (videoViewCallback != null)
			videoViewCallback.onCustomViewHidden();
		videoViewCallback = null;
		if (fullscreenListener != null)
			fullscreenListener.onFullscreenChanged(false);
	}

	@Override
	public View getVideoLoadingProgressView() {
		// A null loadingView falls back to the platform default.
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}
}
