/*
 * Routes the WebView's navigation: ordinary web URLs load in place, while .apk links and market,
 * mailto and tel links go to an outside app through an ACTION_VIEW intent.
 * shouldOverrideUrlLoading picks the route for each navigation. onPageFinished repeats the
 * external hand-off for pages that still finished loading, and also unblocks network images.
 * openBrowser keeps a per-client list of URLs and times so the same URL is not sent out twice
 * within a short window.
 */
package com.syvitia.libs.feedback.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.common.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView事件
 */
public class TicketWebViewClient extends WebViewClient {
    /**
     * Each hand-off is recorded with its time; the list is created on first use and only appended
     * to.
     */
    private List<OpenBrowserBean> openBrowserList;
    /**
     * Schemes that WebView is left to load itself.
     */
    private static final String[] OK_URL = {"http://", "https://", "ftp://"};
    /**
     * Prefixes that are handed to an outside app instead of loading in the WebView.
     */
    private static final String[] OPEN_EXT = {"market://", "mailto:", "tel:"};

    /**
     * Paired by index with FORWARD_URL_2: an exact, case-insensitive match on an entry here loads
     * the entry at the same index there instead.
     */
    private static final String FORWARD_URL_1[] = {"http://www.126.com/","https://www.126.com/"};
    private static final String FORWARD_URL_2[] = {"https://smart.mail.126.com/?dv=smart","https://smart.mail.126.com/?dv=smart"};

    public TicketWebViewClient(Context context) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view == null) {
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Passing to super keeps WebViewClient's default handling, which cancels the load.
        if (view == null) {
            return;
        }
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (view == null) {
            return;
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        super.onPageFinished(view, url);
        WebSettings webSettings = view.getSettings();
        // Reverses the image blocking that TicketFeedbackActivity sets up before the first load.
        webSettings.setBlockNetworkImage(false);

        // 分享app 下载网页
        if (url.toLowerCase().endsWith(".apk")) {
            // The checks use the lowercased URL, so "FILE.APK" and "MAILTO:" also match.
            openBrowser(view.getContext(), url);
        } else {
            for (int i = 0; i < OPEN_EXT.length; i++) {
                if (url.toLowerCase().startsWith(OPEN_EXT[i])) {
                    openBrowser(view.getContext(), url);
                    break;
                }
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // An empty URL or missing view is swallowed: returning true stops WebView from loading it.
        if (TextUtils.isEmpty(url) || view == null) {
            return true;
        }
        url = url.trim();
        if (url.contains("type=eventlisten")) {
            String[] strs = url.split("event_id");
            if (strs != null && strs.length > 1) {

            }
        }
        // 直接下载安装apk文件
        if (url.toLowerCase().endsWith(".apk")) {
            // The checks run in order (.apk, external schemes, forwarded pages, web schemes), and
            // the first match decides.
            openBrowser(view.getContext(), url);
            return true;
        }

        for (int i = 0; i < OPEN_EXT.length; i++) {
            if (url.toLowerCase().startsWith(OPEN_EXT[i])) {
                openBrowser(view.getContext(), url);
                return true;
            }
        }
        for (int i = 0; i < FORWARD_URL_1.length; i++) {
            if(url.equalsIgnoreCase(FORWARD_URL_1[i])){
                view.loadUrl(FORWARD_URL_2[i]);
                return true;
            }
        }

        for (int i = 0; i < OK_URL.length; i++) {
            if (url.toLowerCase().startsWith(OK_URL[i])) {
                return false;
            }
        }
        // Any other scheme, such as "intent:" or "javascript:", is not loaded at all.
        return true;
    }

    /**
     * 调用系统浏览器
     */
    private void openBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The list is created lazily, so the first URL skips the duplicate scan.
        if (openBrowserList == null) {
            openBrowserList = new ArrayList<>();
        } else {
            int size = openBrowserList.size();
            for (int i = 0; i < size; i++) {
                OpenBrowserBean bean = openBrowserList.get(i);
                // A URL equal to a recorded one whose time is less than 2 apart in
                // TimeUtil.getCurrUnixTime units is dropped. For example, an entry recorded at 100
                // suppresses the same URL at 101 but not at 102.
                if (url.equals(bean.getUrl()) && (TimeUtil.getCurrUnixTime() - bean.getTime()) < 2) {
                    return;
                }
            }
        }
        OpenBrowserBean bean = new OpenBrowserBean();
        bean.setUrl(url);
        bean.setTime(TimeUtil.getCurrUnixTime());
        openBrowserList.add(bean);
        openExtBrowser(context, url);
    }

    private void openExtBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {

            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Failures, such as no app handling the URI, are printed and otherwise ignored.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
