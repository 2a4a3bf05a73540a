/*
 * Routes WebView navigation. URLs ending in .apk and market, mailto or tel links go to
 * SystemActionUtil.openBrowser, while http, https and ftp links are loaded in this WebView with
 * extraHeaders. shouldOverrideUrlLoading and onPageFinished both call the same openBrowser helper.
 * That helper remembers each URL it has handed off in openBrowserList, so a URL is sent out at
 * most once per client instance. A load that fails while the device is offline is replaced by a
 * local error message.
 */
package com.cylerix.android.keepdrop.ui.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.util.SystemActionUtil;
import com.syvitia.common.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserWebViewClient extends WebViewClient {
    private static final String TAG = "BrowserWebViewClient";
    private static final String[] OK_URL = {"http://", "https://", "ftp://"};
    /**
     * Lowercase prefixes whose URLs leave the WebView through openBrowser; they are tested before
     * OK_URL.
     */
    private static final String[] OPEN_EXT = {"market://", "mailto:", "tel:"};
    /**
     * Each URL already handed to openBrowser; it is created on first use and never cleared, so it
     * grows for the life of this client.
     */
    private List<String> openBrowserList;
    /**
     * Headers sent with each in-WebView load; the map starts empty and nothing in this class adds
     * to it.
     */
    private Map<String, String> extraHeaders;

    public BrowserWebViewClient(Context context) {
        this.extraHeaders = new HashMap();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view == null) {
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the offline case swaps in the error page; errors while online keep the
            // WebView's default handling.
            if (!DeviceUtil.isNetworkOnline(view.getContext())) {
                view.loadDataWithBaseURL("", view.getContext().getString(R.string.text_net_error), "text/html", "UTF-8", "");
            }
        }
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (view == null) {
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    public void onLoadResource(WebView view, String url) {
        if (view == null) {
        } else {
            super.onLoadResource(view, url);
        }
    }

    public void onPageFinished(WebView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            super.onPageFinished(view, url);
            WebSettings webSettings = view.getSettings();
            webSettings.setBlockNetworkImage(false);

            String lurl;
            // An .apk URL always goes out; any other URL goes out only on a market, mailto or tel
            // prefix, and the loop stops at the first match. If shouldOverrideUrlLoading already
            // sent the URL, openBrowser's list stops it from opening twice.
            if (!url.toLowerCase().endsWith(".apk")) {
                for (int i = 0; i < OPEN_EXT.length; ++i) {
                    lurl = OPEN_EXT[i];
                    if (url.toLowerCase().startsWith(lurl)) {
                        this.openBrowser(view.getContext(), url);
                        break;
                    }
                }
            } else {
                this.openBrowser(view.getContext(), url);
            }

        }
    }


    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url) && view != null) {
            String[] infos;
            url = url.trim();
            if (url.contains("type=eventlisten")) {
                infos = url.split("event_id");
                if (infos != null) {
                    int count = infos.length;
                }
            }

            if (url.toLowerCase().endsWith(".apk")) {
                this.openBrowser(view.getContext(), url);
                return true;
            } else {
                int i;
                // Matching lowercases only the URL: TEL:123 becomes tel:123 and matches tel:.
                for (i = 0; i < OPEN_EXT.length; ++i) {
                    infos = OPEN_EXT;
                    if (url.toLowerCase().startsWith(infos[i])) {
                        this.openBrowser(view.getContext(), url);
                        return true;
                    }
                }

                for (i = 0; i < OK_URL.length; ++i) {
                    infos = OK_URL;
                    if (url.toLowerCase().startsWith(infos[i])) {
                        view.loadUrl(url, this.extraHeaders);
                        return true;
                    }
                }

                // Every path returns true, so the WebView never loads a URL on its own. A scheme
                // in neither list is dropped, as are null or empty URLs.
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Scans openBrowserList with equals, so only exact repeats are skipped: a.apk and then
     * a.apk?x=1 both open. Empty URLs are ignored.
     */
    private void openBrowser(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            boolean isOpen = false;
            if (this.openBrowserList != null) {
                int count = this.openBrowserList.size();
                for (int i = 0; i < count; ++i) {
                    if (this.openBrowserList.get(i).equals(url)) {
                        isOpen = true;
                        break;
                    }
                }
            } else {
                this.openBrowserList = new ArrayList();
            }

            if (!isOpen) {
                this.openBrowserList.add(url);
                SystemActionUtil.openBrowser(context, url);
            }

        }
    }
}
