/*
 * Hosts an in-app web page. Static starters pack a title, a URL, optional form fields and display
 * flags into an Intent. initView reads them back from the Intent, or from the saved Bundle after
 * recreation, adds a scheme to the URL if needed and builds the views. initData loads the page
 * from those fields by GET, or by POST when form fields are present. A BrowserWebView carries the
 * page, and its chrome-client listener drives the progress bar and title. Back presses walk the
 * page history before closing, and the url, title and flag fields are saved in onSaveInstanceState
 * so a recreated screen resumes with them.
 */
package com.cylerix.android.keepdrop.ui.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.statistics.event.FCMEvent;
import com.cylerix.android.keepdrop.util.StatusBarUtil;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BrowserWebActivity extends BaseActivity {

    private Intent intent;
    public static final String EXTRS_MSG_IMG = "extrs_msg_img";

    public static final String EXTRS_TITLE = "extrs_title";
    public static final String EXTRS_URL = "extrs_url";
    public static final String EXTRS_MSGID = "extrs_msgid";
    public static final String EXTRS_PARAMETERS = "extrs_parameters";
    public static final String EXTRS_USERNAME = "extrs_username";
    public static final String EXTRS_ISHIDE_MORE = "extrs_ishide_more";
    public static final String EXTRS_IS_CHANGETITLE = "extrs_is_changetitle";

    public static final String EXTRS_ISSHOW_REPORT = "extrs_isshow_report";
    public static final String EXTRS_IS_FROM_COLLECT = "extrs_is_from_collect";//是否来自收藏
    public static final String EXTRS_IS_GAME = "extrs_is_game";
    public static final String EXTRS_GAME_ID = "extrs_game_id";

    public static final String EXTRS_IS_ENABLE_SCORE = "extrs_is_enable_score";

    private long mTime;

    protected BrowserWebView webView;
    /**
     * Form fields to POST; when null, initData fetches the page with a plain GET instead.
     */
    private HashMap<String, String> mPostData;
    /**
     * Defaults to true so that titles reported by the page replace the starter's title; it is read
     * from EXTRS_IS_CHANGETITLE.
     */
    boolean isChangeTitle = true;
    protected boolean isEnableScore = false;

    private ProgressBar loadingbar;
    private RelativeLayout loading;

    /**
     * Starting URL after whitespace stripping and the http prefix. The back handler overwrites it
     * with the page being left, and it is saved for recreation.
     */
    String url;
    /**
     * Title shown in the bar; the load listener replaces it with each page title when
     * isChangeTitle is set.
     */
    String mCurrentTitle;

    /**
     * URL exactly as received, before the http prefix; it is shown as the title when the device is
     * offline and no title was given.
     */
    private String mExtUrl;
    /**
     * Read from EXTRS_ISHIDE_MORE, and forced to true once a noData article page finishes loading.
     */
    boolean isHideMore;
    private boolean isFromCollect = false;
    private boolean isGame = false;
    private boolean isShowReport = false;
    private String mGameId;

    /**
     * Parent that the WebView is detached from in onDestroy before it is destroyed.
     */
    private ViewGroup fl_container;

    /**
     * Shows the more menu and lets page titles replace the given one. The overload adds
     * FLAG_ACTIVITY_NEW_TASK, so any Context can call this.
     */
    public static void startBrowserWebActivity(Context context, String title, String url) {
        startBrowserWebActivity(context, title, url, false, true);
    }

    /**
     * Delegates with no form fields and with the report flag set. Through the nine-argument
     * overload, msgId is stored under EXTRS_MSGID and flag under EXTRS_ISHIDE_MORE.
     */
    public static void startBrowserWebActivity(Context context, String title, String url, String username,
                                               String msgId, String imgUrl, boolean flag) {
        startBrowserWebActivity(context, title, url, null, true, username, msgId, imgUrl, flag);
    }

    /**
     * position becomes the request code, so the caller's onActivityResult can tell which item
     * opened the page. The long id is stored as a String under EXTRS_MSGID.
     */
    public static void startBrowserWebActivityForCollect(Activity context, String title, String url, long mNewsId, int position) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRS_TITLE, title);
        intent.putExtra(EXTRS_URL, url);
        intent.putExtra(EXTRS_MSGID, String.valueOf(mNewsId));
        intent.putExtra(EXTRS_IS_FROM_COLLECT, true);
        context.startActivityForResult(intent, position);
    }

    /**
     * Starts in the caller's Activity task, so no NEW_TASK flag is added; the game flag and id are
     * kept across recreation through onSaveInstanceState.
     */
    public static void startBrowserWebActivity(Activity context, String title, String url, boolean isHideMore, boolean isChangeTitle, boolean isGame, String gameId) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRS_TITLE, title);
        intent.putExtra(EXTRS_URL, url);
        intent.putExtra(EXTRS_ISHIDE_MORE, isHideMore);
        intent.putExtra(EXTRS_IS_CHANGETITLE, isChangeTitle);
        intent.putExtra(EXTRS_IS_GAME, isGame);
        intent.putExtra(EXTRS_GAME_ID, gameId);

        context.startActivity(intent);
    }

    /**
     * NEW_TASK lets a non-Activity Context, such as the application context, start the screen.
     */
    public static void startBrowserWebActivity(Context context, String title, String url, boolean isHideMore, boolean isChangeTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRS_TITLE, title);
        intent.putExtra(EXTRS_URL, url);
        intent.putExtra(EXTRS_ISHIDE_MORE, isHideMore);
        intent.putExtra(EXTRS_IS_CHANGETITLE, isChangeTitle);
        context.startActivity(intent);
    }

    public static void startBrowserWebActivityTag(Context context, String title, String url, boolean isHideMore, boolean isChangeTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRS_TITLE, title);
        intent.putExtra(EXTRS_URL, url);
        intent.putExtra(EXTRS_ISHIDE_MORE, isHideMore);
        intent.putExtra(EXTRS_IS_CHANGETITLE, isChangeTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Parameter names differ from the extra keys they fill: userIcon is stored under EXTRS_MSGID,
     * and isAttention under EXTRS_ISHIDE_MORE, where it drives the more-menu flag. A non-null
     * parameters map makes initData POST it.
     */
    public static void startBrowserWebActivity(Context context, String title, String url, HashMap<String, String> parameters, boolean isShowReport, String userName, String userIcon, String imgUrl, boolean isAttention) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRS_TITLE, title);
        intent.putExtra(EXTRS_URL, url);
        intent.putExtra(EXTRS_PARAMETERS, parameters);
        intent.putExtra(EXTRS_ISSHOW_REPORT, isShowReport);
        intent.putExtra(EXTRS_USERNAME, userName);
        intent.putExtra(EXTRS_MSGID, userIcon);
        intent.putExtra(EXTRS_MSG_IMG, imgUrl);
        intent.putExtra(EXTRS_ISHIDE_MORE, isAttention);
        context.startActivity(intent);
    }

    /**
     * Fills the remaining arguments with empty strings and false; with a null map the page loads
     * by GET.
     */
    public static void startBrowserWebActivity(Context context, String title, String url, HashMap<String, String> parameters) {
        startBrowserWebActivity(context, title, url, parameters, false, "", "", "", false);
    }

    @Override
    public void injectorCompontent() {

    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_browser;
    }

    @Override
    public void initListener() {

    }


    /**
     * Must run after initView has read the fields, because the title choice below depends on
     * mCurrentTitle.
     */
    private void initViewReal() {
        addStatusBar(R.color.white);
        // A title equal to one of four known resource strings is set by resource id; any other
        // title, null included, is passed through as text.
        if (mCurrentTitle != null && mCurrentTitle.equals(getResources().getString(R.string.guide_policy_2))) {
            mPTitleBarView.setSubPageTitle(R.string.guide_policy_2);
        } else if (mCurrentTitle != null && mCurrentTitle.equals(getResources().getString(R.string.guide_policy_4))) {
            mPTitleBarView.setSubPageTitle(R.string.guide_policy_4);
        } else if (mCurrentTitle != null && mCurrentTitle.equals(getResources().getString(R.string.text_help))) {
            mPTitleBarView.setSubPageTitle(R.string.text_help);
        } else if (mCurrentTitle != null && mCurrentTitle.equals(getResources().getString(R.string.text_guide))) {
            mPTitleBarView.setSubPageTitle(R.string.text_guide);
        } else {
            mPTitleBarView.setSubPageTitle(mCurrentTitle);
        }
        mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.white));
        mPTitleBarView.setSubTitleColor(getResources().getColor(R.color.t1));
        StatusBarUtil.setStatusBlackFontAndBgColor(this, getResources().getColor(R.color.white));
        webView = (BrowserWebView) findViewById(R.id.browser_webview);
        loadingbar = (ProgressBar) findViewById(R.id.browser_loadingBar);
        loading = (RelativeLayout) findViewById(R.id.progress_view);
        loading.setVisibility(View.VISIBLE);
        fl_container = (ViewGroup) findViewById(R.id.fl_container);

        // initSetting has to come first: it creates the chrome client that
        // setWebViewOnLoadListener forwards to, and the client set below replaces its default one.
        webView.initSetting();

        webView.setWebViewClient(new BrowserWebViewClient(getApplicationContext()){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A noData article path in either capitalisation hides the more menu from then on;
                // nothing here clears the flag again.
                if (url != null && (url.contains("/Article/noData/") || url.contains("/article/noData/"))) {
                    isHideMore = true;
                }
                if (null != webView) {
                    // After every finished page, the body HTML is handed to
                    // window.android.showSource; the null check covers callbacks that arrive after
                    // onDestroy cleared webView.
                    webView.loadUrl("javascript:window.android.showSource(document.body.innerHTML);");
                }
            }
        });

        webView.setWebViewOnLoadListener(new BrowserWebView.WebViewOnLoadListener() {
            @Override
            public void setLoadingBar(int progress) {
                // Below 100 the bar tracks progress. At 100 both the bar and the full-screen
                // loading overlay are hidden, so the overlay stays up until the first page
                // completes.
                if (progress < 100) {
                    loadingbar.setProgress(progress);
                    loadingbar.setVisibility(View.VISIBLE);
                } else {
                    loadingbar.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void setTitle(String title) {
                // Because mCurrentTitle is updated here, onSaveInstanceState saves the page's
                // title rather than the starter's.
                if (isChangeTitle && !TextUtils.isEmpty(title)) {
                    mCurrentTitle = title;
                    BrowserWebActivity.this.setTitle(mCurrentTitle);
                }
            }
        });
    }


    @Override
    public void initData() {
        intent = getIntent();
        // When a map is present under this key, it is reported as an FCMEvent before the page
        // loads.
        Serializable map = intent.getSerializableExtra("intent_fcm_data_map");
        if (map != null) {
            FCMEvent event = new FCMEvent(2, (Map<String, String>) map);
            UpEventUtil.onEvent(event);
        }
        // With the report flag off, a known title is shown. With no title and no network, the raw
        // URL is used as the title; when online, the bar waits for the page's own title.
        if (!isShowReport) {
            if (!TextUtils.isEmpty(mCurrentTitle)) {
                setTitle(mCurrentTitle);
            } else {
                boolean isNetworkOnline = DeviceUtil.isNetworkOnline(this);
                if (!isNetworkOnline) {
                    setTitle(mExtUrl);
                }
            }
        }


        if (!TextUtils.isEmpty(url)) {
            // Removes tabs, newlines and carriage returns anywhere in the URL, then trims the
            // ends; for example "a/\nb " becomes "a/b".
            url = url.replaceAll("[\t\n\r]", "").trim();
            // Without form fields the page loads by GET through BrowserWebView.loadUrl, which adds
            // its extra headers; otherwise the fields go as a POST body.
            if (null == mPostData) {
                if (null != webView) {
                    webView.loadUrl(url);
                }
            } else {
                loadUrlAndPostData(url, mPostData);
            }
        }
    }


    /**
     * Builds the body by appending each key as given and its value URL-encoded as UTF-8, ending
     * every pair with '&'; for {a="x y"} the body is "a=x+y&". A null map or value throws inside
     * the try, the error is logged and nothing is loaded.
     */
    public void loadUrlAndPostData(String url, Map<String, String> postData) {
        String postBodyPara;
        try {
            postBodyPara = "";
            Iterator iterator = postData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                StringBuilder res = new StringBuilder().append(postBodyPara).append(entry.getKey()).append("=");
                postBodyPara = URLEncoder.encode((String) entry.getValue(), "UTF-8");
                postBodyPara = res.append(postBodyPara).append("&").toString();
            }
            if (null != webView) {
                webView.postUrl(url, postBodyPara.getBytes("UTF-8"));
            }
        } catch (Throwable e) {
            MLog.e("Browser loadUrlAndPostData:" + e.getMessage());
        }

    }

    private void extractUidFromUri() {
        if (!TextUtils.isEmpty(url) && (!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://"))) {
            url = "http://" + url;
        }
    }

    @Override
    public void onDestroy() {

        upGameEvent();

        // Stops loading and removes child views before destroying. The view is destroyed only when
        // fl_container was found, but webView is set to null either way so the null checks in
        // other callbacks skip it. Errors are logged so super.onDestroy still runs.
        try {
            if (null != webView) {
                webView.stopLoading();
                webView.removeAllViews();
                if (null != fl_container) {
                    fl_container.removeView(webView);
                    webView.destroy();
                }
                webView = null;
            }
        } catch (Throwable e) {
            MLog.e("link", "onDestroy_catch:" + e.getMessage());
        }
        super.onDestroy();
    }

    private void upGameEvent() {
        if (isGame && !TextUtils.isEmpty(mGameId)) {
            System.currentTimeMillis();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Fields come from the Intent on first creation and from the saved Bundle on recreation,
        // using the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            intent = getIntent();
            url = intent.getStringExtra(EXTRS_URL);
            mCurrentTitle = intent.getStringExtra(EXTRS_TITLE);
            mPostData = (HashMap<String, String>) intent.getSerializableExtra(EXTRS_PARAMETERS);
            isHideMore = intent.getBooleanExtra(EXTRS_ISHIDE_MORE, false);
            isChangeTitle = intent.getBooleanExtra(EXTRS_IS_CHANGETITLE, true);
            isEnableScore = intent.getBooleanExtra(EXTRS_IS_ENABLE_SCORE, false);
            isShowReport = intent.getBooleanExtra(EXTRS_ISSHOW_REPORT, false);
            isFromCollect = intent.getBooleanExtra(EXTRS_IS_FROM_COLLECT, false);

            isGame = intent.getBooleanExtra(EXTRS_IS_GAME, false);
            mGameId = intent.getStringExtra(EXTRS_GAME_ID);
        } else {
            url = savedInstanceState.getString(EXTRS_URL);
            mCurrentTitle = savedInstanceState.getString(EXTRS_TITLE);
            mPostData = (HashMap<String, String>) savedInstanceState.getSerializable(EXTRS_PARAMETERS);
            isHideMore = savedInstanceState.getBoolean(EXTRS_ISHIDE_MORE);
            isChangeTitle = savedInstanceState.getBoolean(EXTRS_IS_CHANGETITLE);
            isEnableScore = savedInstanceState.getBoolean(EXTRS_IS_ENABLE_SCORE, false);
            isShowReport = savedInstanceState.getBoolean(EXTRS_ISSHOW_REPORT, false);
            isFromCollect = savedInstanceState.getBoolean(EXTRS_IS_FROM_COLLECT, false);

            isGame = savedInstanceState.getBoolean(EXTRS_IS_GAME, false);
            mGameId = savedInstanceState.getString(EXTRS_GAME_ID);
        }
        // Remote debugging of WebView contents is enabled only in debug builds, and only on API 19
        // or later, where the call exists.
        if (BuildCfg.debug) {
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // mExtUrl keeps the URL from before extractUidFromUri adds a scheme, and initViewReal
        // needs all the fields set above.
        mExtUrl = url;
        extractUidFromUri();
        initViewReal();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView together with the screen halts its page work while the screen is
        // hidden; onResume below restarts it.
        if (null != webView) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these keys are written. The restore branch in initView reads them back.
        super.onSaveInstanceState(outState);
        // The saved title may be the page's own, and the saved url may be the last page the back
        // handler left, so recreation resumes from those values rather than the starter's.
        outState.putString(EXTRS_TITLE, mCurrentTitle);
        outState.putString(EXTRS_URL, url);
        outState.putSerializable(EXTRS_PARAMETERS, mPostData);
        outState.putBoolean(EXTRS_ISHIDE_MORE, isHideMore);
        outState.putBoolean(EXTRS_IS_CHANGETITLE, isChangeTitle);

        outState.putBoolean(EXTRS_ISSHOW_REPORT, isShowReport);
        outState.putBoolean(EXTRS_IS_FROM_COLLECT, isFromCollect);
        outState.putBoolean(EXTRS_IS_ENABLE_SCORE, isEnableScore);
        outState.putBoolean(EXTRS_IS_GAME, isGame);
        outState.putString(EXTRS_GAME_ID, mGameId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first, non-repeated back press is handled. History is walked only while the
        // current page differs from url, and url is then set to the page being left. For example,
        // start at A and open B: back records B and returns to A; at A canGoBack is false, so the
        // next back finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView != null && webView.getUrl() != null) {
                if (webView.canGoBack()) {
                    if (!webView.getUrl().equals(url)) {
                        url = webView.getUrl();
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without consulting the WebView history.
        finish();
    }

    @Override
    public void onTitleLeftTipPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait passes true to the base status-bar adjustment; every other orientation passes
        // false.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            addStatusBarConfigChanges(true);
        } else {
            addStatusBarConfigChanges(false);
        }
    }

}
