/*
 * Shows the ticket web page in a WebView and passes it a token built from the user and game ids.
 * onCreate copies the launch extras into fields, configures the WebView and its clients, builds
 * and loads the page URL, and then colours the status bar white. MyBrowserWebChromeClient serves
 * the page's file inputs by storing the WebView's pending callback in one of two fields. The photo
 * picker and onActivityResult then deliver the chosen image, or null, to that callback and clear
 * the field. Status-bar colouring uses the platform API on API 21 and up, a reflective call on
 * Xiaomi devices, and an added coloured view on API 20.
 */
package com.syvitia.libs.feedback.ticket;

import static com.syvitia.libs.feedback.ticket.TicketFeedbackConst.TICKER_KEY;
import static com.syvitia.libs.feedback.ticket.TicketFeedbackConst.TICKER_KEY_GAME_ID;
import static com.syvitia.libs.feedback.ticket.TicketFeedbackConst.TICKER_KEY_TIME;
import static com.syvitia.libs.feedback.ticket.TicketFeedbackConst.TICKER_KEY_USER_ID;
import static com.syvitia.libs.feedback.ticket.TicketFeedbackConst.TICKER_URL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bolts.Task;

import com.syvitia.libs.statistics.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * 跳转TicketSystem web页面
 */
public class TicketFeedbackActivity extends AppCompatActivity {

    /**
     * Extra keys written by startTicketFeedbackActivity and read back in onCreate; an extra that
     * is missing reads as null.
     */
    public static final String EXTRAS_STR_USER_ID = "extras_str_user_id";
    public static final String EXTRAS_STR_GAME_ID = "extras_str_game_id";
    public static final String EXTRAS_STR_GAME_VER = "extras_str_game_ver";
    public static final String EXTRAS_STR_LANGUAGE = "extras_str_language";
    public static final String EXTRAS_STR_QUESTION_ID = "extras_str_question_id";


    /**
     * Passed as the system UI visibility in setBarColor, and compared there to decide whether MIUI
     * dark status-bar text is requested.
     */
    private final int STATUS_BAR_TEXT_STYLE_BAR = 0x00002400; //状态栏文字反色效果码
    /**
     * Request code for the photo picker; onActivityResult only acts on results carrying this code.
     */
    public static final int REQUEST_ID_PICK_PHOTO = 1;

    /**
     * Id given to the coloured view that createStatusBarView adds, so setBarColor can find and
     * reuse it instead of adding another.
     */
    public static final int FAKE_STATUS_BAR_VIEW_ID = R.id.statusbarutil_fake_status_bar_view;
    private String user_id;
    private String game_id;
    private String game_ver;
    private String language;
    private String question_id;

    private WebView mWebView;
    private ProgressBar loadingBar;
    /**
     * Pending WebView callback from the openFileChooser path; it is set by
     * MyBrowserWebChromeClient and nulled once a value or null has been delivered.
     */
    private ValueCallback<Uri> mUploadCallBack;
    /**
     * Pending callback from onShowFileChooser, which is answered with an array of Uris.
     */
    private ValueCallback<Uri[]> mUploadCallBackAboveL;

    /**
     * Protected, so callers outside this package launch through TicketFeedbackConst; a null
     * question_id leaves the detail parameters out of the URL.
     */
    protected static void startTicketFeedbackActivity(Context context, String user_id, String game_id,
                                                      String game_ver, String language, String question_id) {
        Intent intent = new Intent(context, TicketFeedbackActivity.class);
        intent.putExtra(EXTRAS_STR_USER_ID, user_id);
        intent.putExtra(EXTRAS_STR_GAME_ID, game_id);
        intent.putExtra(EXTRAS_STR_GAME_VER, game_ver);
        intent.putExtra(EXTRAS_STR_LANGUAGE, language);
        intent.putExtra(EXTRAS_STR_QUESTION_ID, question_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_feedback);
        Intent intent = getIntent();
        user_id = intent.getStringExtra(EXTRAS_STR_USER_ID);
        game_id = intent.getStringExtra(EXTRAS_STR_GAME_ID);
        game_ver = intent.getStringExtra(EXTRAS_STR_GAME_VER);
        language = intent.getStringExtra(EXTRAS_STR_LANGUAGE);
        question_id = intent.getStringExtra(EXTRAS_STR_QUESTION_ID);
        // initVew must run before initData, because initData loads the URL into mWebView; both
        // depend on the fields read from the intent above.
        initVew();
        initData();
        // An alpha of 0 makes calculateStatusColor return the colour unchanged, so the status bar
        // is plain white.
        setBarColor(this, getWindow(), ContextCompat.getColor(this, android.R.color.white), 0, STATUS_BAR_TEXT_STYLE_BAR);
    }

    private void initVew() {
        mWebView = findViewById(R.id.webView);
        loadingBar = findViewById(R.id.browser_loadingBar);
        try {
            // All settings calls share one try, so a throw skips the remaining settings, but the
            // clients below are still installed.
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            // Network images stay blocked until TicketWebViewClient.onPageFinished unblocks them.
            settings.setBlockNetworkImage(true);
            settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            settings.setUseWideViewPort(true);// 可任意比例缩放
            settings.setSupportZoom(true); // 设置可以支持缩放
            settings.setAppCacheEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDisplayZoomControls(false);
            settings.setAppCacheEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The override only defers to TicketWebViewClient, which decides how each URL is routed
        // and opens external links.
        mWebView.setWebViewClient(new TicketWebViewClient(getApplicationContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new MyBrowserWebChromeClient());
    }

    private void setBarColor(Context context, Window window, @ColorInt int statusBarColor,
                             @IntRange(from = 0, to = 255) int statusBarAlpha, int statusBarTextColor) {
        try {
            // From API 21 the window draws its own status bar background, so translucency is
            // cleared and the colour is set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(calculateStatusColor(statusBarColor, statusBarAlpha));
                // A null or empty manufacturer becomes an empty string, which fails the comparison
                // below.
                String manufacturer = !TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER.trim() : "";
                if (("xiaomi").equalsIgnoreCase(manufacturer)) {
                    // Dark text is requested only when the text style equals
                    // STATUS_BAR_TEXT_STYLE_BAR, as it does when called from onCreate.
                    MIUISetStatusBarLightMode((Activity) context, statusBarTextColor == STATUS_BAR_TEXT_STYLE_BAR);
                }
                /*
                  设置状态栏文字反色效果
                 */
                window.getDecorView().setSystemUiVisibility(statusBarTextColor);
                //添加假的彩色View来手动绘制状态栏的颜色
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // Reached only on API 20, because API 21 and up take the first branch; the
                // translucent status bar is coloured by a view added to the decor.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                View fakeStatusBarView = decorView.findViewById(FAKE_STATUS_BAR_VIEW_ID);
                // Reusing the existing view keeps repeated calls from stacking several fake bars.
                if (fakeStatusBarView != null) {
                    if (fakeStatusBarView.getVisibility() == View.GONE) {
                        fakeStatusBarView.setVisibility(View.VISIBLE);
                    }
                    fakeStatusBarView.setBackgroundColor(calculateStatusColor(statusBarColor, statusBarAlpha));
                } else {
                    decorView.addView(createStatusBarView(context, statusBarColor, statusBarAlpha));
                }
                setRootView(window);
            }
        } catch (Exception e) {
            // Any failure, including a missing status_bar_height resource, leaves the bar as it
            // was and only prints the trace.
            e.printStackTrace();
        }
    }

    /**
     * Marks each ViewGroup child of the content frame to fit system windows and clip to padding,
     * so the layout is pushed below the translucent status bar; plain View children are left
     * alone.
     */
    private static void setRootView(Window window) {
        ViewGroup rootView = window.getDecorView().findViewById(android.R.id.content);
        if (rootView != null && rootView.getChildCount() > 0) {
            final int count = rootView.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = rootView.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    childView.setFitsSystemWindows(true);
                    ((ViewGroup) childView).setClipToPadding(true);
                }
            }
        }
    }

    private View createStatusBarView(Context context, @ColorInt int statusBarColor,
                                     @IntRange(from = 0, to = 255) int statusBarAlpha) {
        View statusBarView = new View(context);
        int statusBarHeight = getStatusBarHeight(context);
        // Full width, and exactly the height of the system status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(calculateStatusColor(statusBarColor, statusBarAlpha));
        statusBarView.setId(FAKE_STATUS_BAR_VIEW_ID);
        return statusBarView;
    }

    /**
     * getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize then throws
     * Resources.NotFoundException, so callers need to catch it.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * 设置状态栏字体图标为深色，需要MIUIV6以上
     *
     * @param activity           需要设置的activity
     * @param darkmode           是否把状态栏字体及图标颜色设置为深色
     */
    private void MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // This class and field are looked up by name; where they do not exist
                // Class.forName or getField throws, and the catch leaves the window unchanged.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        // If encoding throws, the raw model name is kept; URLEncoder turns spaces into '+', so "AB
        // 12" becomes "AB+12".
        String model = Build.MODEL;
        try {
            if (!TextUtils.isEmpty(model)) {
                model = URLEncoder.encode(model, "UTF-8");
            }
        } catch (Exception e) {
        }
        // Example with game_id "g1", user_id "u9", language "en", no game_ver and no question_id:
        // TICKER_URL + "g1?auth_token=T&mobile=1&dev_ver=AB+12&l=en&login=1&user_id=u9", where T
        // is the encoded token.
        String url = TICKER_URL + game_id + "?auth_token=" + getAuthToken() + "&mobile=1&dev_ver=" + model;

        if (!TextUtils.isEmpty(game_ver)) {
            url += "&game_ver=" + game_ver;
        }
        if (!TextUtils.isEmpty(language)) {
            url += "&l=" + language;
        }
        // login=1 and user_id are added on every load, whatever the optional fields hold.
        url += "&login=1&user_id=" + user_id;

        if (!TextUtils.isEmpty(question_id)) {
            url += "&method=detail&question_id=" + question_id;
        }
        mWebView.loadUrl(url);
    }

    /**
     * 获取 auth_token 值
     */
    private String getAuthToken() {
        // The payload is JSON text assembled by concatenation, such as
        // {"user_id":"u9","game_id":"g1","time":"<current millis>"}, with the time written as a
        // quoted string.
        String kmc_data = "{\"" + TICKER_KEY_USER_ID + "\":\"" + user_id + "\",\"" + TICKER_KEY_GAME_ID + "\":\"" + game_id + "\",\"" + TICKER_KEY_TIME + "\":\"" + System.currentTimeMillis() + "\"}";
        String crypto_data;
        try {
            // AESCrypto.encrypt is given TICKER_KEY and that text; an empty result is returned
            // without encoding.
            crypto_data = AESCrypto.encrypt(TICKER_KEY, kmc_data);
            if (!TextUtils.isEmpty(crypto_data)) {
                crypto_data = URLEncoder.encode(crypto_data, "UTF-8");
            }
            // The result is URL-encoded because it goes straight into the auth_token query
            // parameter; null is returned only when that encoding throws.
            return crypto_data;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showFileChooser(final String acceptType, final boolean capture) {
        // Task.call with UI_THREAD_EXECUTOR runs the block on the main thread, which is where
        // startActivityForResult and the WebView callbacks are invoked.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if ("image/*".equals(acceptType)) {
                    selectPhoto();
                } else {
                    clearUploadMessage();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void selectPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result comes back in onActivityResult under REQUEST_ID_PICK_PHOTO.
        startActivityForResult(intent, REQUEST_ID_PICK_PHOTO);
    }

    private void uploadFileByWeb(Uri uri) {
        // A null Uri is handled like a cancelled pick.
        if (uri == null) {
            clearUploadMessage();
            return;
        }
        try {
            // The array form belongs to onShowFileChooser and the single form to openFileChooser,
            // so the API level picks which callback is answered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadCallBackAboveL != null) {
                    mUploadCallBackAboveL.onReceiveValue(new Uri[]{uri});
                    // Nulling the field after delivery keeps a later clearUploadMessage from
                    // answering the same callback a second time.
                    mUploadCallBackAboveL = null;
                }
            } else {
                if (mUploadCallBack != null) {
                    mUploadCallBack.onReceiveValue(uri);
                    mUploadCallBack = null;
                }
            }
        } catch (Exception e) {
            clearUploadMessage();
            e.printStackTrace();
        }
    }

    /**
     * Answers every pending callback with null, which WebView treats as no file chosen. Both
     * fields are cleared so the next file input can register a new callback.
     */
    private void clearUploadMessage() {
        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }
        if (mUploadCallBack != null) {
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick that carries data hands its Uri on; a non-OK result for any other
        // request code is ignored.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case REQUEST_ID_PICK_PHOTO:
                    uploadFileByWeb(data.getData());
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_ID_PICK_PHOTO) {
            // 取消选择时释放网页等待的回调
            clearUploadMessage();
        }
    }

    /**
     * Drives the loading bar and captures the WebView's file-chooser callbacks into the outer
     * activity's fields.
     */
    private class MyBrowserWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Skips view updates once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // Example: progress 40 shows the bar at 40, and progress 100 hides it.
            if (newProgress < 100) {
                loadingBar.setProgress(newProgress);
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
            mUploadCallBack = uploadMsgs;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType) {
            mUploadCallBack = uploadMsgs;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType,
                                    String capture) {
            mUploadCallBack = uploadMsgs;
            // capture is true only for the value "camera"; showFileChooser does not read it.
            showFileChooser(acceptType, "camera".equals(capture));
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallbackParam, FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以后的webview js调用input[type=file]时需要回调此方法
                mUploadCallBackAboveL = filePathCallbackParam;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String acceptType = "";
                boolean capture = false;
                if (acceptTypes != null && acceptTypes.length > 0) {
                    acceptType = acceptTypes[0];
                    capture = fileChooserParams.isCaptureEnabled();
                    showFileChooser(acceptType, capture);
                } else {
                    clearUploadMessage();
                }
            }
            // Returning true tells WebView that this client takes over answering the callback.
            return true;
        }
    }

    /**
     * calculate ARGB color with alpha, not care about alpha in original color.
     */
    private int calculateStatusColor(@ColorInt int color, int alpha) {
        // Alpha 0 returns the input unchanged, including its own alpha.
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by 1 - alpha/255 and rounded. For example, white with alpha 51
        // gives a factor of 0.8, and 255*0.8+0.5 = 204.5 truncates to 204, so the result is
        // 0xFFCCCCCC.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        // The result is always fully opaque.
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
