/*
 * Shows a web page inside a fragment. The host passes a BrowserArgs through setData, and each
 * onResume loads its URL, sets the header title and shows or hides the back button to match it.
 * Once the view exists, the views are looked up and the WebView is set up with JavaScript and
 * plugins turned on. onPause blanks the page, and a back-button tap reaches the listener from
 * setEventListener as event 0 with no data.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

public class FragmentBrowser extends Fragment implements View.OnClickListener, IFragmentBaseExtended {

    private LayoutInflater inflater;
    private Context context;
    private IEventListener listener;

    //Переменные
    private WebView webView;
    private BrowserArgs args;

    private View backButton;
    private TextView header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        return this.inflater.inflate(R.layout.fragment_browser, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initWebView uses the webView it finds.
        initViews();
        initWebView();
    }

    private void initViews() {
        backButton = getView().findViewById(R.id.btnBack);
        header = (TextView) getView().findViewById(R.id.txtHeader);
        webView = (WebView) getView().findViewById(R.id.webView);
    }

    //Биндим элементы на WEBView
    private void initWebView(){
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        ProgramHelper.enablePlugin(webView, WebSettings.PluginState.ON);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, and only while args ask for the
        // button.
        if(v.getId() == backButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 0, null);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returning false leaves every key, Back included, for the host to handle.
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
        if(args != null && (args instanceof BrowserArgs))
            this.args = (BrowserArgs) args;
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Show Browser");
        //Если ссылка пороелтит то вывалиться исключение
        if (args == null)
            return;
        try{
            // args are set through setData; until then nothing is loaded.
            webView.loadUrl(args.getUrl());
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
            // INVISIBLE rather than GONE keeps the button's space in the header layout.
            backButton.setVisibility(View.INVISIBLE);
            backButton.setOnClickListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replaces the page with an empty HTML document, so the next onResume loads args' URL
        // again from the start.
        webView.loadData("", "text/html; charset=UTF-8", null);
    }

    /**
     * Carries what onResume shows: the URL to load, the header title and whether the back button
     * appears. Only getters are shown, and onResume reads all three.
     */
    public static class BrowserArgs{
        private String title;
        private String url;
        private boolean showBackButton;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isShowBackButton() {
            return showBackButton;
        }
    }
}
