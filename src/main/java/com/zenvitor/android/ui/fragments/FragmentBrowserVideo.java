/*
 * Plays web video inside a fragment. A VideoWebView loads the URL from a
 * FragmentBrowser.BrowserArgs given to setData, and a VideoClient, set as its chrome client,
 * reports when the video enters or leaves full screen. That callback swaps the visibility of
 * rootLayout and fullscreenContainer, and onKeyEvent consumes keys while in full screen or while
 * the page has history. As in FragmentBrowser, onResume applies the URL, title and back-button
 * state, onPause blanks the page, and a back tap reaches the listener as event 0 with no data.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.web_video_client.VideoClient;
import com.zenvitor.android.ui.custom.web_video_client.VideoWebView;
import com.zenvitor.travel.android.R;

public class FragmentBrowserVideo extends Fragment implements View.OnClickListener, IFragmentBaseExtended {

    private LayoutInflater inflater;
    private Context context;
    private IEventListener listener;

    //Переменные
    private VideoWebView videoWebView;
    private FragmentBrowser.BrowserArgs args;
    private View rootLayout;

    private View backButton;
    private TextView header;
    private FrameLayout fullscreenContainer;
    private VideoClient videoClient;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        return this.inflater.inflate(R.layout.fragment_browser_video, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initVideo needs rootLayout, fullscreenContainer and videoWebView, which initViews looks
        // up.
        initViews();
        initVideo();
    }

    private void initViews() {
        backButton = getView().findViewById(R.id.btnBack);
        header = (TextView) getView().findViewById(R.id.txtHeader);
        rootLayout = getView().findViewById(R.id.rootLayout);
        fullscreenContainer = (FrameLayout) getView().findViewById(R.id.fullscreen_custom_content);
        videoWebView = (VideoWebView) getView().findViewById(R.id.webViewVideo);
    }

    private void initVideo() {
        videoClient = new VideoClient(rootLayout, fullscreenContainer, null, videoWebView);
        // The listener keeps the two containers in step, so exactly one of them is visible after
        // each change.
        videoClient.setFullscreenListener(new VideoClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                if (isFullscreen) {
                    showFullscreen();
                } else {
                    hideFullscreen();
                }

            }
        });

        // The client is installed after its listener is attached, so any full-screen change the
        // page triggers reaches showFullscreen or hideFullscreen.
        videoWebView.setWebChromeClient(videoClient);
    }

    private void showFullscreen() {
        // INVISIBLE keeps rootLayout laid out, so it comes back unchanged when hideFullscreen
        // shows it again.
        rootLayout.setVisibility(View.INVISIBLE);
        fullscreenContainer.setVisibility(View.VISIBLE);
    }

    private void hideFullscreen() {
        rootLayout.setVisibility(View.VISIBLE);
        fullscreenContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == backButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 0, null);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // While in full screen every key is consumed, so Back neither moves through the page
        // history nor reaches the host.
        if (videoClient.isFullscreen()) {
            return true;

        }
        // keyCode is not checked, so any key sent here goes back one page when history exists.
        // Only when there is no history does the host get the key.
        if (videoWebView.canGoBack()) {
            videoWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void setEventListener(IEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentType() {
        return -1;
    }

    @Override
    public void setData(Object args) {
        // Null or any other type is ignored, and the earlier args stay in place.
        if(args != null && (args instanceof FragmentBrowser.BrowserArgs))
            this.args = (FragmentBrowser.BrowserArgs) args;
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Show Browser");
        // Without args nothing is loaded, and the header and back button keep whatever state the
        // layout gave them.
        if (args != null) {
            //Если ссылка пороелтит то вывалиться исключение
            try{
                videoWebView.loadUrl(args.getUrl());
            }catch (Exception ex){
                AppLogger.logError(args.getUrl(), ex);
            }
            // The title and button are still set when loadUrl threw, since the exception is only
            // logged.
            header.setText(args.getTitle());
            //Если отображается кнопка назад или скрыта
            if(args.isShowBackButton()){
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
            }else{
                backButton.setVisibility(View.INVISIBLE);
                backButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the page with an empty HTML document, which drops the video page until the next
        // onResume loads the URL again.
        videoWebView.loadData("", "text/html; charset=UTF-8", null);
    }

}
