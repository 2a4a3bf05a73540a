/*
 * A WebView that applies the app's page settings and default clients in initSetting. It forwards
 * load listeners to its own chrome client and sends every single-argument loadUrl through the
 * overload that takes headers. initSetting must be called before setWebViewOnLoadListener, which
 * does nothing while no chrome client exists.
 */
package com.cylerix.android.keepdrop.ui.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import java.util.Map;

public class BrowserWebView extends WebView {
    public interface WebViewOnLoadListener {
        void setLoadingBar(int progress);
        void setTitle(String title);
    }

    /**
     * Starts empty and is passed with every loadUrl(String) call; nothing in this class adds
     * entries to it.
     */
    private Map<String, String> extraHeaders = new ArrayMap<>();
    private BrowserWebChromeClient myWebChromeClient;

    public BrowserWebView(Context context) {
        this(context, null);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public void initSetting() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Images fetched over the network are not loaded while this is true, and this class never
        // resets it.
        webSetting.setBlockNetworkImage(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportZoom(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);

        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Default client; a caller may replace it afterwards, as BrowserWebActivity does.
        this.setWebViewClient(new BrowserWebViewClient(this.getContext()));

        myWebChromeClient = new BrowserWebChromeClient();
        this.setWebChromeClient(myWebChromeClient);
    }

    public void setWebViewOnLoadListener(BrowserWebView.WebViewOnLoadListener webViewOnLoadListener) {
        if (null != myWebChromeClient) {
            myWebChromeClient.setWebViewOnLoadListener(webViewOnLoadListener);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Routing through the map overload also covers the javascript: URL that the activity loads
        // after each page.
        super.loadUrl(url, extraHeaders);
    }
}
