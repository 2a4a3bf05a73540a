/*
 * Runs a full-screen camera scanner that waits for a QR link connecting the phone to a PC.
 * onResume builds a new CameraManager, and once the preview surface exists initCamera posts a
 * delayed task that opens the camera, creates the PcCaptureActivityHandler and sizes the preview.
 * A decoded Result comes back through handleDecode, which beeps, freezes the viewfinder and passes
 * the displayed text to dealQRString. A link with the expected prefix is split into query
 * parameters, and its cid goes to FilePcConnectActivity once Wi-Fi is available; other text shows
 * a hint and restarts scanning. stopScan undoes what onResume sets up.
 */
package com.cylerix.android.keepdrop.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.qrcode.camera.CameraManager;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.transfer.FilePcConnectActivity;
import com.cylerix.android.keepdrop.transfer.ReceiveReadyActivity;
import com.cylerix.android.keepdrop.util.DialogUtils;
import com.cylerix.android.keepdrop.util.NetworkUtils;
import com.cylerix.android.keepdrop.util.WifiApUtil;
import com.cylerix.android.keepdrop.util.permission.PermissionsManager;
import com.cylerix.android.keepdrop.util.permission.PermissionsResultAction;
import com.cylerix.android.keepdrop.widget.PcCaptureView;
import com.blankj.utilcode.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

/**
 * Implements SurfaceHolder.Callback so the camera waits for the preview surface, and
 * OnClickListener for the back, hotspot and viewfinder taps.
 */
public final class PcCaptureActivity extends RxAppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "PcCaptureActivity";
    /**
     * Extra key put as true in the result each time this screen hands off to another activity, so
     * the caller can finish as well.
     */
    public static final String RESULT_FINISH = "result_finish";
    /**
     * Request code for the system Wi-Fi settings screen; onActivityResult handles it whatever
     * result code comes back.
     */
    public static final int REQUEST_SETTING_WIFI = 0X0064;
    private String token;
    /**
     * Intent extra keys written by startPcCaptureActivityForResult; onCreate reads back only
     * INTENT_SUFFIX.
     */
    private static final String ENTER_SOURCE = "enter_source";
    private static final String INTENT_SUFFIX = "intent_suffix";
    public static final int HISTORY_REQUEST_CODE = 0x0000bacc;
    private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;
    private final int PHOTO_PICKED = 0x02;//相册

    private CameraManager cameraManager;
    private PcCaptureActivityHandler mHandler;
    private ViewfinderView mViewfinderView;
    private SurfaceView mSurfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume opens the camera
     * at once or waits for the surface callback.
     */
    private boolean hasSurface;
    private BeepManager beepManager;
    private String characterSet;
    /**
     * Set by handleDecode and cleared by onResume and resetStatusView; while it is set, the Back
     * key finishes this screen.
     */
    private Result lastResult;
    private Dialog dialog;
    /**
     * Result parked by decodeOrStoreSavedBitmap while no handler exists, then sent as a
     * decode_succeeded message once one does.
     */
    private Result savedResultToShow;
    /**
     * Built on the first initCamera call and reused; removing it from mHandlerUI cancels a camera
     * start that has not run yet.
     */
    private Runnable mRunnableInitCamera;
    private Handler mHandlerUI = new Handler();
    private View rl_hint, mPreviewLayout;
    private WifiApUtil wifiApAdmin;
    /**
     * Query parameters of the last accepted link, kept in a field so onActivityResult can still
     * read the cid after the Wi-Fi settings screen returns.
     */
    private HashMap<String, String> qrMap = new HashMap<>();
    private long timeStamp;
    private PcCaptureView mPcCaptureView;
    private Collection<BarcodeFormat> decodeFormats;
    /**
     * Starts as SND, but onCreate replaces it with the INTENT_SUFFIX extra.
     */
    private String reportSuffix = "SND";

    ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * 申请相机权限后启动扫码页
     *
     * @param activity
     * @param reportSuffix 上报后缀
     * @param requestCode
     */
    public static void startPcCaptureActivityForResult(final Activity activity, final String reportSuffix, final int requestCode) {
        // Asks for the CAMERA permission first; when it is granted the page opens with source 0,
        // and when it is denied a one-button dialog with the guide_camera_permission_1 text is
        // shown and nothing opens.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.CAMERA},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        startPcCaptureActivityForResult(activity, reportSuffix, 0, requestCode);
                    }

                    @Override
                    public void onDenied(String s) {
                        DialogUtils.
                                getCustomDialogWithSingleButton(activity, R.string.guide_camera_permission_1, R.string.text_confirm, null).
                                show();
                    }
                });
    }

    /**
     * 启动扫码页
     *
     * @param activity
     * @param requestCode
     * @param source
     */
    public static void startPcCaptureActivityForResult(Activity activity, String reportSuffix, int source, int requestCode) {
        // Packs the source and the report suffix as extras; the caller gets its requestCode back
        // in its own onActivityResult.
        Intent intent = new Intent(activity, PcCaptureActivity.class);
        intent.putExtra(ENTER_SOURCE, source);
        intent.putExtra(INTENT_SUFFIX, reportSuffix);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Without a camera the activity finishes before any view or field is set up. Android then
        // skips onResume and onPause and runs only onDestroy, whose cameraManager null check keeps
        // stopScan off the unset fields.
        if (!DeviceUtil.hasCamera(this)) {
            finish();
            return;
        }
        reportSuffix = getIntent().getStringExtra(INTENT_SUFFIX);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pc_capture);
        initState();
        initView();
        // Starts false, so the first onResume registers the surface callback instead of opening
        // the camera on a surface that may not exist yet.
        hasSurface = false;
        beepManager = new BeepManager(this);
        UpEventUtil.onClickEvent("APCT00100001", this);
    }

    private void initView() {
        wifiApAdmin = new WifiApUtil(this);
        rl_hint = findViewById(R.id.rl_hint);
        mPcCaptureView = findViewById(R.id.pt_contrl);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_hotspot).setOnClickListener(this);
        mPreviewLayout = findViewById(R.id.preview_content);
        // The PC bottom panel appears on the first visit only: the flag defaults to true, is
        // cleared here, and later visits read false.
        if ((Boolean) SPHelper.getInstance().getBoolean("show_pc_connect", true)) {
            SPHelper.getInstance().setBoolean("show_pc_connect", false);
            mPcCaptureView.setPcBottomShow(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new CameraManager; the previous one had its driver closed in
        // stopScan during onPause.
        cameraManager = new CameraManager(getApplication());

        mViewfinderView = findViewById(R.id.viewfinder_view);
        mViewfinderView.setCameraManager(cameraManager);
        mViewfinderView.setHintView(rl_hint);
        mViewfinderView.setOnClickListener(this);

        // A null handler makes the init task build a fresh PcCaptureActivityHandler. Removing any
        // pending init task keeps a second camera start from being queued.
        mHandler = null;
        lastResult = null;
        mHandlerUI.removeCallbacks(mRunnableInitCamera);
        resetStatusView();

        mSurfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        // If the surface outlived the pause, the camera starts now; otherwise surfaceCreated calls
        // initCamera later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        beepManager.updatePrefs();
        // Reset after initCamera posts its task; that task runs 80 ms later, so the handler it
        // builds still receives these null values.
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraManager != null) {
            stopScan();
        }
    }

    private void stopScan() {
        // Order matters: the pending init task is cancelled first so it cannot reopen the camera,
        // then the decode handler is shut down and cleared, and only then is the camera driver
        // closed.
        mViewfinderView.stopAnimation();
        mHandlerUI.removeCallbacks(mRunnableInitCamera);
        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }
        cameraManager.closeDriver();
        if (!hasSurface) {
            if (null == mSurfaceView) {
                mSurfaceView = findViewById(R.id.preview_view);
            }
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            surfaceHolder.removeCallback(this);
            hasSurface = false;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes straight away only while a decoded result is held; otherwise the
            // default Back handling applies.
            if (lastResult != null) {
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Handle these events so they don't launch the Camera app
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     * 有效的二维码，给出显示结果，振动提示音
     *
     * @param rawResult   The contents of the barcode.
     *                    条形码的内容。
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     *                    解码后解码的一个灰度位图。
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        lastResult = rawResult;
        // ZXing's ResultParser turns the raw text into a typed ParsedResult, and URIResultHandler
        // wraps it to supply the display text.
        ParsedResult result = ResultParser.parseResult(rawResult);
        URIResultHandler handler = new URIResultHandler(this, result);
        beepManager.playBeepSoundAndVibrate();
        if (barcode == null) {
            handleDecodeInternally(rawResult, handler);
        } else {
            handleDecodeInternally(rawResult, handler);
        }
    }

    /**
     * @param rawResult //原始结果
     * @param result    //解析后的二维码信息
     */
    private void showResult(Result rawResult, ParsedResult result, URIResultHandler fullParams) {
        // This display text, with carriage returns removed by URIResultHandler, is the string
        // dealQRString parses.
        CharSequence contents = fullParams.getDisplayContents();
        dealQRString(contents.toString());
    }

    /**
     * 处理二维码
     *
     * @param string
     */
    private void dealQRString(String string) {
        if (string == null)
            return;
        LogUtils.i(TAG, "dealQRString:" + string);
        // Only text containing this fixed share-link prefix is accepted; any other text goes to
        // the hint dialog at the end.
        String header = "https://share.qrlink.example/?";
        if (string.contains(header)) {
            // The query is everything after the first '?'. For the prefix followed by
            // "cid=42&k=v", the substring after qrStringArray[0] and its '?' is "cid=42&k=v",
            // which splits on '&' into "cid=42" and "k=v".
            String[] qrStringArray = string.split("\\?");
            String[] qrstring = string.substring(qrStringArray[0].length() + 1).split("&");
            HashMap<String, String> qrMap = new HashMap<>();
            if (qrstring.length > 0) {
                for (String item : qrstring) {
                    // Only pieces that split into exactly two parts are kept: "cid=42" maps cid to
                    // 42, while "flag" and "a=b=c" are dropped.
                    String[] str = item.split("=");
                    if (str.length == 2) {
                        qrMap.put(str[0], str[1]);
                    }
                }
            }
            // Replaces the field so that onActivityResult sees this scan's parameters.
            this.qrMap = qrMap;
            // With Wi-Fi up, the caller is told to finish, FilePcConnectActivity gets the cid
            // (null if the link had none), and this screen closes.
            if (NetworkUtils.isWifiAvailable()) {
                UpEventUtil.onClickEvent("APCT00100004", this);
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FINISH, true));
                startActivity(new Intent(this, FilePcConnectActivity.class).putExtra("from_intent_value", 7).putExtra("cid_value", qrMap.get("cid")));
                finish();
            } else {
                // Without Wi-Fi, confirm opens the system Wi-Fi settings for a result handled in
                // onActivityResult, and cancel restarts scanning.
                DialogUtils.getCustomDialog(this, getString(R.string.text_connect_failed_wifi), getString(R.string.text_tip), R.string.text_confirm, R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_SETTING_WIFI);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Calling stopScan and then onResume directly tears down and rebuilds the
                        // camera, so scanning continues on the same screen.
                        stopScan();
                        onResume();
                    }
                }).show();
            }
        } else {
            // Text without the prefix: after the dialog is dismissed, the camera is rebuilt the
            // same way and scanning resumes.
            DialogUtils.getCustomDialogWithSingleButton(PcCaptureActivity.this, R.string.tip_scan_keepdrop, R.string.text_got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    UpEventUtil.onClickEvent("ARAD00100056", PcCaptureActivity.this);
                    stopScan();
                    onResume();
                }
            }).show();
        }
    }

    /**
     * Stops the scan animation and handles the decoded content.
     * 停止扫描动画并处理解码内容
     *
     * @param rawResult The contents of the barcode.
     *                  条形码的内容。
     * @param result    The result of decoding the barcode.
     *                  解析条形码后的结果
     */
    private void handleDecodeInternally(Result rawResult, URIResultHandler result) {
        // Hides the hint and freezes the viewfinder before the text is handled; resetStatusView
        // enables it again.
        rl_hint.setVisibility(View.GONE);
        mViewfinderView.stopAnimation();
        mViewfinderView.setEnabled(false);
        showResult(rawResult, result.getResult(), result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only while the flag is still false.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume waits for a new surface rather than opening the camera
        // at once.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * 相机初始化
     * @param surfaceHolder
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {
        // The task is built once and reposted on later calls, and it keeps the holder passed on
        // the first call.
        if (mRunnableInitCamera == null) {
            mRunnableInitCamera = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from opening the camera or building the handler shows the
                        // camera-permission dialog, whose confirm button finishes the activity.
                        cameraManager.openDriver(surfaceHolder);
                        if (mHandler == null) {
                            mHandler = new PcCaptureActivityHandler(
                                    PcCaptureActivity.this,
                                    decodeFormats,
                                    characterSet,
                                    cameraManager);
                        }

                        // The preview's long side is scaled to the layout width, and half the
                        // overshoot past the layout height becomes the offset. A 1920x1080 preview
                        // in a 1080x1600 layout gives scale 1.777…, newMax 1920, of =
                        // -(1920-1600)/2 = -160, and an offset of 160.
                        int width = mPreviewLayout.getWidth();
                        int height = mPreviewLayout.getHeight();
                        // Skipped while the layout has not been measured yet and reports a zero
                        // size.
                        if (width != 0 && height != 0) {
                            Camera.Size cameraSize = cameraManager.getPreviewSize();
                            int min = Math.min(cameraSize.width, cameraSize.height);
                            int max = Math.max(cameraSize.width, cameraSize.height);

                            // The zero check keeps the max / min scale finite.
                            if (min != 0 && max != 0) {
                                float scale = (float) max / min;
                                float newMax = width * scale;
                                int of = -(Math.round(newMax) - height) / 2;

                                cameraManager.setPreviewOffset(Math.abs(of));
                                ViewGroup.MarginLayoutParams lp =
                                        (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
                                mSurfaceView.setLayoutParams(lp);
                            }
                        }

                        // Brings no new result; it only forwards one parked earlier while the
                        // handler was missing.
                        decodeOrStoreSavedBitmap(null, null);
                    } catch (IOException ioe) {
                        displayFrameworkBugMessageAndExit();
                        MLog.e("CaptureActivity initCamera IOException ");
                    } catch (RuntimeException e) {
                        displayFrameworkBugMessageAndExit();
                        MLog.e("CaptureActivity initCamera RuntimeException ");
                    } catch (Exception e) {
                        displayFrameworkBugMessageAndExit();
                        MLog.e("CaptureActivity initCamera Exception");
                    }
                    mViewfinderView.startAnimation();
                }
            };
        }
        // Posted with an 80 ms delay on the UI thread, so removeCallbacks in onResume and stopScan
        // can still cancel it.
        mHandlerUI.postDelayed(mRunnableInitCamera, 80L);
    }

    /**
     * 相机打开失败
     */
    private void displayFrameworkBugMessageAndExit() {
        // Confirm finishes the activity, so a camera failure ends the scan screen.
        DialogUtils.getCustomDialog(PcCaptureActivity.this, getString(R.string.tip_camera_permission), getString(R.string.app_name),
                R.string.text_confirm, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, null).show();
    }

    /**
     * 延迟解码
     *
     * @param delayMS
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // Asks the decode handler to restart the preview after delayMS; with no handler, only the
        // status reset happens.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    /**
     * 重置状态
     */
    private void resetStatusView() {
        // Re-enables the viewfinder and drops the held result, so Back goes back to its default
        // handling.
        mViewfinderView.setEnabled(true);
        lastResult = null;
    }

    /**
     * 绘制取景框
     */
    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    /**
     * 解码位图 或者 存储解码结果
     *
     * @param bitmap
     * @param result
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (mHandler == null) {
            // With no handler the result is parked, replacing whatever was parked before, even
            // with null.
            savedResultToShow = result;
        } else {
            // A new result replaces the parked one. Any parked result is then sent as
            // decode_succeeded and the slot is emptied, so each one is delivered at most once.
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(mHandler, R.id.decode_succeeded, savedResultToShow);
                mHandler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }

    /**
     * 透明状态栏
     */
    protected void initState() {
        // API 19 and 20 get a translucent status bar. From API 21 that flag is cleared again, and
        // the layout instead extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hotspot:
                UpEventUtil.onClickEvent("APCT00100006", this);
                // Tells the caller to finish, closes this screen and opens ReceiveReadyActivity
                // with source value 8.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FINISH, true));
                finish();
                startActivity(new Intent(this, ReceiveReadyActivity.class).putExtra("from_intent_value", 8));
                break;
            case R.id.viewfinder_view:
                // Tapping the viewfinder hides the PC bottom panel.
                mPcCaptureView.setPcBottomShow(false);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK return is acted on, except for the Wi-Fi settings return. If Wi-Fi is
        // then available, the caller is told to finish too.
        if (resultCode != Activity.RESULT_OK && requestCode != REQUEST_SETTING_WIFI) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SETTING_WIFI:
                // Uses the qrMap stored by dealQRString, so the cid comes from the scan that led
                // to the settings screen. If Wi-Fi is still off, nothing happens here and scanning
                // restarts through onResume.
                if (NetworkUtils.isWifiAvailable()) {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FINISH, true));
                    startActivity(new Intent(this, FilePcConnectActivity.class).putExtra("from_intent_value", 7).putExtra("cid_value", qrMap.get("cid")));
                    finish();
                }
                break;
        }
    }
}
