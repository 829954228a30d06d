/*
 * Shows web content in a WebView, loading either a URL passed in the intent or a page whose URL is
 * first fetched by a REST request. A WebViewClient decides which links open in an external app,
 * either by comparing them with the current page or by asking WebUrlsHelper, and it records the
 * last started URL for the menu's open-externally item. A WebChromeClient swaps the page for
 * fullscreen custom views such as video, and both the back key and onPause close such a view
 * first. Downloads are handed to the system DownloadManager along with the page's cookies and user
 * agent.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.help_classes.WebUrlsHelper;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RestRequestTask;
import com.zenvitor.android.help_classes.UserSettings;
import com.zenvitor.android.intents.BrowserIntent;
import com.zenvitor.android.rest.response.UrlResponse;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.travel.android.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityBrowser extends ActivityAppCompatBase implements View.OnClickListener, DownloadListener {
    private View customView;
    private BrowserChromeClient chromeClient;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout customViewContainer;
    private LinearLayout pageLayout;
    private TextView headerText;
    private View backButton;
    private View menuButton;
    private WebView webView;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    private ViewStub progressStub;
    private BrowserWebClient webClient;
    private ContextMenuPopup menuPopup;
    private String currentUrl;
    private boolean firstPageLoaded;
    private View pageProgress;
    /**
     * Set from the intent's open-external option; when true, links leaving the current page's host
     * and path open outside the WebView.
     */
    private boolean restrictNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips setup when the activity is already finishing, since no layout would be shown.
        if (!isFinishing()) {
            setContentView(R.layout.activity_browser);
            bindViews();
            setupWebView();
        }
    }

    private void bindViews() {
        progressStub = ((ViewStub) findViewById(R.id.viewStubProgressInProcess));
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        pageLayout = (LinearLayout) findViewById(R.id.webViewPage);
        backButton = findViewById(R.id.btnBack);
        webView = (WebView) findViewById(R.id.webView);
        headerText = (TextView) findViewById(R.id.txtHeader);
        pageProgress = findViewById(R.id.webProgress);
        menuButton = findViewById(R.id.btnOpenMenu);
    }

    private void setupWebView() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        webClient = new BrowserWebClient();
        webView.setWebViewClient(webClient);
        chromeClient = new BrowserChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);
        webView.setDownloadListener(this);

        final BrowserIntent browserIntent = new BrowserIntent(getIntent());
        restrictNavigation = browserIntent.isOpenExternal();
        backButton.setVisibility(browserIntent.isShowBackButton() ? View.VISIBLE : View.INVISIBLE);
        headerText.setText(browserIntent.getHeaderText());
        // The default type loads the intent's URL directly; other types must first fetch their URL
        // from the server.
        if (browserIntent.getShowType() == BrowserIntent.ShowType.DEFAULT) {
            currentUrl = browserIntent.getUrl();
            webView.loadUrl(currentUrl);
        } else {
            loadPageOfType(browserIntent.getShowType(), browserIntent.getReferenceName());
        }
    }

    /**
     * Tutorial and learning-language pages ask for page type 2 and news for 1; any other show type
     * loads nothing.
     */
    private void loadPageOfType(BrowserIntent.ShowType type, String refname) {
        switch (type) {
            case TUTORIAL:
                loadTutorialPage(refname, 2);
                break;
            case NEWS:
                loadTutorialPage(refname, 1);
                break;
            case LEARNING_LANGUAGE:
                loadTutorialPage(refname, 2);
                break;
        }
    }

    /**
     * The menu stays disabled until a URL is loaded, so open-externally has no page to act on
     * before that.
     */
    private void loadTutorialPage(final String tutorialType, int pageType) {
        setProgressVisible(true);
        menuButton.setEnabled(false);
        // Without a signed-in account, the request is sent with null language tools and a null
        // account id.
        new RestRequestTask(SessionManager.getCurrentAccount() != null ? SessionManager.getCurrentAccount().getLanguageTools() : null) {
            @Override
            protected void onPostExecute(UrlResponse response) {
                super.onPostExecute(response);
                setProgressVisible(false);
                if (response != null && response.isSuccessful() && !TextUtils.isEmpty(response.getUrl())) {
                    UserSettings userSettings = AppConfig.instance.getUserSettings();
                    // The once flag is stored in user settings, so the Show Tutorial Once event is
                    // logged only the first time a tutorial URL loads successfully; Show Tutorial
                    // is logged every time.
                    if (!userSettings.isShowTutorialOnce()) {
                        userSettings.setShowTutorialOnce(true);
                        Map<String, String> data = new HashMap<>();
                        data.put("RefName", tutorialType);
                        AnalyticsTracker.logEventWithParams("Show Tutorial Once", data);
                    }

                    Map<String, String> data = new HashMap<>();
                    data.put("RefName", tutorialType);
                    AnalyticsTracker.logEventWithParams("Show Tutorial", data);
                    // Recorded as the current URL, which restricted navigation compares links
                    // against.
                    currentUrl = response.getUrl();
                    webView.loadUrl(currentUrl);
                    menuButton.setEnabled(true);
                } else
                    finish();
            }
        }.executeOnExecutor(ThreadPools.executor, new RestRequestTask.RequestParams(pageType, tutorialType, SessionManager.getCurrentAccount() != null ? SessionManager.getCurrentAccount().getId() : null));
    }

    private void setProgressVisible(boolean value) {
        if (value) showProgress();
        else hideProgress();
    }

    /**
     * A ViewStub inflates only once, so the inflated view and its animator are kept and reused on
     * later calls.
     */
    private void showProgress() {
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(LoadingStyle.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.startAnimation();
    }

    private void hideProgress() {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    public boolean isCustomViewShown() {
        return customView != null;
    }

    /**
     * Goes through the chrome client, which restores the page and tells WebView the view is gone.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any fullscreen custom view is closed before the WebView is paused.
        if (isCustomViewShown()) {
            hideCustomView();
        }
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a custom view, then steps back in WebView history; only when neither
        // applies does the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // if a custom view (such as video) is toggled on, hide it
            if (isCustomViewShown()) {
                hideCustomView();
                return true;
            }
            else if (customView == null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButton.getId()) {
            finish();
        } else if (view.getId() == menuButton.getId()) {
            showMenu();
        }
    }

    /**
     * Opens at most one popup and none while another dialog is open; the popup is anchored to the
     * menu button of the foreground activity from the program controller.
     */
    private void showMenu() {
        if (menuPopup != null)
            return;

        Activity activity = ProgramHelper.getProgramController().getActivity();
        if (activity == null || ProgramHelper.getProgramController().isDialogOpen(true))
            return;

        menuPopup = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int itemId) {
                if (itemId == 0) {
                    // Item 0 reopens the last started page URL in an external app; an empty URL
                    // does nothing.
                    String url = webClient.getLastUrl();
                    if (!TextUtils.isEmpty(url))
                        webClient.openExternalUrl(url);
                }
            }

            @Override
            public void onMenuDismissed() {
                menuPopup = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menu2)
                .setItemLayoutId(R.layout.layout_context_menu_item2);
        menuPopup.addItem(0, null, ProgramHelper.getString(R.string.open_in_dots));

        try {
            menuPopup.show(activity, menuButton, 0, activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
        } catch (Exception e) {
            // Cleared on failure so a later tap can try to show the menu again.
            menuPopup = null;
            AppLogger.logUntaggedError(e);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            // The page's cookies and user agent are passed on so the download request carries the
            // same session as the WebView.
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saved under the public Downloads folder with a file name guessed from the URL,
            // content disposition and MIME type; any failure is only logged.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    private class BrowserWebClient extends WebViewClient {
        /**
         * Starts empty and then tracks the latest URL passed to onPageStarted; used by the menu
         * and by the external-link reload.
         */
        private String lastUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // In restricted mode the first link check only sets firstPageLoaded and lets WebView
            // load; after that a link opens externally unless both host and path match currentUrl.
            // For a current page at /a on some host, a link to /a?x=1 on that host stays in the
            // WebView, while /b opens outside.
            if (restrictNavigation) {
                boolean open = false;
                if (firstPageLoaded && !TextUtils.isEmpty(currentUrl)) {
                    Uri currentUri = Uri.parse(currentUrl);
                    Uri externalUri = Uri.parse(url);
                    open = !(currentUri.getHost().equals(externalUri.getHost()) && currentUri.getPath().equals(externalUri.getPath()));
                } else
                    firstPageLoaded = true;

                // The link is consumed once the external open is attempted, whether or not an app
                // was found for it.
                if (open) {
                    openExternalUrl(url);
                    return true;
                }
            } else {
                switch (WebUrlsHelper.instance.getUrlType(url)) {
                    case OPEN_EXTERNAL:
                        // When an app takes the link, the WebView stops loading and reloads the
                        // last started page; the link is consumed in every case.
                        if (openExternalUrl(url)) {
                            if (!TextUtils.isEmpty(lastUrl)) {
                                view.stopLoading();
                                view.loadUrl(lastUrl);
                            }
                        }
                        return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Started from the application context, so the intent needs FLAG_ACTIVITY_NEW_TASK;
         * returns false when no app can handle the URL or starting it throws.
         */
        private boolean openExternalUrl(String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (IntentHelper.canResolve(ProgramHelper.getContext(), intent)) {
                    ProgramHelper.getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            lastUrl = url;
            pageProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageProgress.setVisibility(View.GONE);
        }

        String getLastUrl() {
            return lastUrl;
        }
    }

    /**
     * Hosts fullscreen custom views by hiding the page and showing them in a separate container,
     * and puts orientation and fullscreen flags back when they close.
     */
    private class BrowserChromeClient extends WebChromeClient {
        private View loadingView;

        /**
         * The orientation argument is ignored; the two-argument overload does the work.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for every video that asks for a loading view.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(ActivityBrowser.this);
                loadingView = inflater.inflate(R.layout.layout_webprogress, null);
            }

            return loadingView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Allows any orientation and switches to fullscreen while the custom view is shown.
            ActivityBrowser.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            pageLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Without this check, calling hide when nothing is shown would reset orientation and
            // call a null callback.
            if (customView == null)
                return;

            // Puts back portrait-only orientation and non-fullscreen mode, undoing
            // onShowCustomView.
            ActivityBrowser.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            webView.setVisibility(View.VISIBLE);
            pageLayout.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customView.setVisibility(View.GONE);

            customViewContainer.removeView(customView);
            // Tells WebView the view is closed, then clears customView so isCustomViewShown turns
            // false.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }
    }
}
