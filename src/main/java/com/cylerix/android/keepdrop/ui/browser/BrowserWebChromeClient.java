/*
 * Forwards page progress and titles from the WebView to a WebViewOnLoadListener, and shows
 * JavaScript alerts in the app's own dialog. BrowserWebView creates an instance in initSetting and
 * sets the listener on it; until a listener is set, progress and titles go only to the base class.
 */
package com.cylerix.android.keepdrop.ui.browser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.util.DialogUtils;

/**
 * WebView chrome client
 */
public class BrowserWebChromeClient extends WebChromeClient {
    /**
     * Null until it is set; each callback checks for null before using it.
     */
    private BrowserWebView.WebViewOnLoadListener webViewOnLoadListener;

    public void setWebViewOnLoadListener(BrowserWebView.WebViewOnLoadListener webViewOnLoadListener) {
        this.webViewOnLoadListener = webViewOnLoadListener;
    }

    /**
     * Back and outside touches cannot dismiss the dialog, so the page's alert stays blocked until
     * OK calls confirm. Returning true stops the default alert from also showing.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        String title = view.getContext().getString(R.string.app_name);

        Dialog customDialogWithSingleButton = DialogUtils.getCustomDialogWithSingleButton(view.getContext(), message, title,
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                });
        customDialogWithSingleButton.setCancelable(false);
        customDialogWithSingleButton.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (null != webViewOnLoadListener) {
            webViewOnLoadListener.setLoadingBar(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Empty titles are not forwarded, and neither are titles starting with data:text/html,
        // which look like a data URL rather than a page title.
        if (null != webViewOnLoadListener && !TextUtils.isEmpty(title) && !title.startsWith("data:text/html")) {
            webViewOnLoadListener.setTitle(title);
        }
    }
}
