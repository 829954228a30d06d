/*
 * Shows the page named by the launching Intent's url extra in a WebView, with a spinning icon
 * overlay until loading reaches 100 percent. The title is chosen from the tag and type extras.
 * When a finished page's URL contains "error" or "success", the WebView steps back one page, and
 * success also opens a submit-status dialog whose OK button closes the activity. JavaScript is
 * switched on in setupWebView and onResume, and off in onStop.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ActivityWebView extends ActivityAppCompatBase {
    private int firstState = 0;
    private int secondState = 1;
    private WebView webView;
    private TextView titleView;
    private String url;
    private ImageView backButton;
    private ImageView travelIcon;
    /**
     * Rotation started on the travel icon in onCreate. The progress callback cancels it and hides
     * the overlay once loading reaches 100.
     */
    private RotateAnimation loadingAnimation;
    private View showHideView;
    private String type;
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_guide);
        webView = (WebView) findViewById(R.id.web_view);
        titleView = (TextView) findViewById(android.support.design.R.id.title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        travelIcon = (ImageView) findViewById(R.id.travel);
        loadingAnimation = AppUtils.startRotation(travelIcon);
        showHideView = findViewById(R.id.show_hide);
        Intent intent = getIntent();
        tag = intent.getStringExtra("tag");
        type = intent.getStringExtra("type");
        // A non-empty tag picks the title from type: "1" and "2" select two activity titles, and
        // any other type keeps the layout's title. A missing or empty tag gives the tutorials
        // title.
        if (tag != null && !"".equals(tag)) {
            if ("1".equals(type)){
                titleView.setText(ProgramHelper.getString(R.string.activity_title));
            }else if ("2".equals(type)){
                titleView.setText(ProgramHelper.getString(R.string.activity_title_car));
            }
        } else {
            titleView.setText(ProgramHelper.getString(R.string.tutorials));
        }
        // Read before setupWebView, which loads it.
        url = intent.getStringExtra("url");
        setupWebView();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Matching is by substring anywhere in the URL. Both words make the WebView go
                // back one page, but only success shows the dialog.
                if (url.contains("error")) {
                    webView.goBack();
                } else if (url.contains("success")) {
                    webView.goBack();
                    showSubmitDialog(ProgramHelper.getString(R.string.submit_succeed), ProgramHelper.getString(R.string.submit_succeed_body));
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // On this String overload, error and success URLs return false, so the WebView loads
            // them itself and onPageFinished sees them. Other URLs get the default handling.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("error") || url.contains("success")) {
                    return false;
                }else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 percent the spinner is cancelled and the overlay hidden. Later loads
                // reaching 100 repeat this on an overlay that stays gone.
                if (progress == 100) {
                    if (loadingAnimation != null) {
                        loadingAnimation.cancel();
                        showHideView.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, progress);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back with history steps the WebView back and then finishes the activity in the same
        // call. Back without history, and every other key, goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            ret = true;
            webView.goBack();
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            // Paired with onResume, so page scripts are off while the activity is not visible.
            webView.getSettings().setJavaScriptEnabled(false); // disable javascript
        }
    }


    private void showSubmitDialog(String title, String statusBody) {
        final DialogExtended dialog = new DialogExtended(this, R.style.MyDialogTheme);
        View contentView = LayoutInflater.from(this).inflate(R.layout.content_activity_submit_status, null);
        dialog.setContentView(contentView);

        TextView okButton = (TextView) contentView.findViewById(R.id.ok);
        TextView activityTitle = (TextView) contentView.findViewById(android.support.design.R.id.title);
        TextView activityBody = (TextView) contentView.findViewById(R.id.tv_activity_details);

        activityTitle.setText(title);
        activityBody.setText(statusBody);

        Display screenDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
        // Dialog width is the screen width minus 80 pixels. For example, a 1080-pixel-wide display
        // gives a 1000-pixel dialog.
        lParams.width = screenDisplay.getWidth() - 80;
        dialog.getWindow().setAttributes(lParams);
        // set cancelable dialog
        dialog.setCancelable(true);
        // Cancelling by Back or by an outside touch only closes the dialog. The OK button also
        // finishes the activity.
        dialog.setCanceledOnTouchOutside(true);

        // Shown through a DialogContainer. The OK listener is attached after showing.
        DialogContainer container = new DialogContainer(dialog);
        container.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });


    }


}
