/*
 * Camera screen that scans a QR code and hands the decoded parameters back to the calling activity
 * as a result. Callers launch it through startCaptureActivityForResult, which asks for camera
 * permission first. onResume builds a fresh CameraManager and waits for the preview surface, and
 * initCamera then opens the camera on a short delay and creates the CaptureActivityHandler that
 * carries decode messages. A decoded Result goes from handleDecode to dealQRString, which parses
 * the query part into a map and either finishes with result extras, tries to join a Wi-Fi network,
 * or opens Wi-Fi settings, whose return onActivityResult checks. stopScan tears down the handler
 * and camera on pause and destroy.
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
import android.view.Window;
import android.view.WindowManager;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.qrcode.camera.CameraManager;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.DialogUtils;
import com.cylerix.android.keepdrop.util.NetUtils;
import com.cylerix.android.keepdrop.util.NetworkUtils;
import com.cylerix.android.keepdrop.util.WifiApUtil;
import com.cylerix.android.keepdrop.util.permission.PermissionsManager;
import com.cylerix.android.keepdrop.util.permission.PermissionsResultAction;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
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

@SuppressWarnings("WeakerAccess")
public final class CaptureActivity extends RxAppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Request code for the system Wi-Fi settings screen; on return onActivityResult checks which
     * network is now joined.
     */
    public static final int REQUEST_SETTING_WIFI = 100;
    /**
     * On a RESULT_OK return with this code, onActivityResult compares the current Wi-Fi name with
     * the wifi value of the last scan.
     */
    public static final int REQUEST_WIFI_CONNECT = 200;
    /**
     * Result extra keys: the scanned uuid, the whole parsed parameter map, and the cid value from
     * the second QR form.
     */
    public static final String RESULT_UUID = "result_uuid";
    public static final String RESULT_MAP = "result_map";
    public static final String RESULT_PC_CID = "result_cid";
    public static final int HISTORY_REQUEST_CODE = 47820;
    private static final String TAG = "CaptureActivity";

    private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;
    /**
     * Keys under which startCaptureActivityForResult stores the source value and the statistics
     * suffix in the launch intent.
     */
    private static final String ENTER_SOURCE = "enter_source";
    private static final String INTENT_SUFFIX = "intent_suffix";
    public static final int SOURCE_MESSAGE = 1;
    private final int PHOTO_PICKED = 2;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether it can
     * open the camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;
    private CameraManager cameraManager;
    private CaptureActivityHandler mHandler;
    /**
     * Result held back while no CaptureActivityHandler exists, sent once decodeOrStoreSavedBitmap
     * runs with a handler present.
     */
    private Result savedResultToShow;
    private ViewfinderView mViewfinderView;
    /**
     * Non-null once a code has been decoded, which makes the back key finish the activity;
     * onResume and resetStatusView clear it.
     */
    private Result lastResult;
    private SurfaceView mSurfaceView;
    /**
     * Built once by initCamera and reposted on later calls; onResume and stopScan remove any
     * pending post so the camera is not opened after teardown.
     */
    private Runnable mRunnableInitCamera;
    private BeepManager beepManager;
    /**
     * Created with the activity on the main thread, so the posted camera setup runs on the UI
     * thread.
     */
    private Handler mHandlerUI = new Handler();
    private View mPreviewLayout;
    private Dialog dialog;
    private long timeStamp;
    private String token;
    private WifiApUtil wifiApAdmin;
    private View rl_hint;
    /**
     * Parameters from the last scan carrying the first marker, kept so onActivityResult can
     * compare the wifi value after the user returns from settings.
     */
    private HashMap<String, String> qrMap = new HashMap<>();
    /**
     * cid value from the second QR form; onActivityResult only returns it when it is non-empty.
     */
    private String pcCid = "";
    /**
     * Replaced in onCreate by the launch extra, so it becomes null when the intent carries none.
     */
    private String reportSuffix = "SND";

    ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * Same as the four-argument form with the source value 0.
     */
    public static void startCaptureActivityForResult(final Activity activity, final String upStatisticsSuffix, final int requestCode) {
        startCaptureActivityForResult(activity, upStatisticsSuffix, 0, requestCode);
    }

    /**
     * Starts the scanner only after camera permission is granted; on denial it shows a
     * single-button guide dialog and never launches the activity.
     */
    public static void startCaptureActivityForResult(final Activity activity, final String actionSuffix, final int from, final int requestCode) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent i = new Intent(activity, CaptureActivity.class);
                i.putExtra(ENTER_SOURCE, from);
                i.putExtra(INTENT_SUFFIX, actionSuffix);
                activity.startActivityForResult(i, requestCode);
            }

            @Override
            public void onDenied(String permission) {
                DialogUtils.getCustomDialogWithSingleButton(activity, R.string.guide_camera_permission_1, R.string.text_confirm, null).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Devices without a camera finish at once; returning here skips the layout, so
        // cameraManager stays null and onDestroy skips stopScan.
        if (!DeviceUtil.hasCamera(this)) {
            finish();
            return;
        }

        //获取Intent中的参数
        reportSuffix = getIntent().getStringExtra(INTENT_SUFFIX);

        Window window = getWindow();
        // Keeps the screen awake while the preview is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        initState();
        initView();
        hasSurface = false;
        beepManager = new BeepManager(this);
    }


    private void initView() {
        wifiApAdmin = new WifiApUtil(this);
        rl_hint = findViewById(R.id.rl_hint);

        findViewById(R.id.tv_back).setOnClickListener(this);
        mPreviewLayout = findViewById(R.id.preview_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is built on every resume because stopScan closed the previous driver
        // in onPause.
        cameraManager = new CameraManager(getApplication());
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mViewfinderView.setCameraManager(cameraManager);
        mViewfinderView.setHintView(rl_hint);
        // The handler and last result are cleared, and any camera setup still pending from before
        // the pause is cancelled before a new one is scheduled.
        mHandler = null;
        lastResult = null;
        mHandlerUI.removeCallbacks(mRunnableInitCamera);
        resetStatusView();
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        beepManager.updatePrefs();
        // Cleared after initCamera is called but before its delayed runnable reads them, so the
        // handler gets null formats and DecodeThread falls back to QR codes only.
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
        // Skipped when onCreate finished early, since onResume then never ran and nothing was
        // opened.
        if (cameraManager != null) {
            stopScan();
        }
    }

    /**
     * Stops in order: the animation, any pending camera setup, the decode handler (waited on until
     * it quits), then the camera driver. Without an existing surface the callback is removed so a
     * later surfaceCreated does not reopen the camera.
     */
    private void stopScan() {
        mViewfinderView.stopAnimation();
        mHandlerUI.removeCallbacks(mRunnableInitCamera);

        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }
        cameraManager.closeDriver();
        if (!hasSurface) {
            if (null == mSurfaceView) {
                mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
            }
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            surfaceHolder.removeCallback(this);
            hasSurface = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes at once only after a decode; otherwise it falls through to the default
        // behaviour. Focus and camera hardware keys are consumed so they do nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lastResult != null) {
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from initCamera with (null, null), where it only flushes a stored result. With no
     * handler the given result is stored instead, so a null argument then clears any stored one.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        if (mHandler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                // Sent as decode_succeeded, the same message the decode thread posts on a
                // successful read.
                Message message = Message.obtain(mHandler, R.id.decode_succeeded, savedResultToShow);
                mHandler.sendMessage(message);
            }
            savedResultToShow = null;
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice when onResume already did it for an existing
        // surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    /**
     * handleDecode
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Stores the result so the back key finishes, parses it with ZXing's ResultParser, wraps
        // it in a URIResultHandler and plays the beep and vibration before handling.
        lastResult = rawResult;
        ParsedResult result = ResultParser.parseResult(rawResult);
        URIResultHandler uriResultHandler = new URIResultHandler(this, result);
        beepManager.playBeepSoundAndVibrate();
        if (barcode == null) {
            //反馈结果
            handleDecodeInternally(rawResult, uriResultHandler);
        } else {
            //反馈结果
            handleDecodeInternally(rawResult, uriResultHandler);
        }
    }

    /**
     * Passes the decoded text on to {@link #dealQRString(String)}.
     *
     * @param rawResult   The contents of the barcode.
     * @param resultHandler
     */
    private void showResult(Result rawResult, URIResultHandler resultHandler) {
        CharSequence displayContents = resultHandler.getDisplayContents();
        dealQRString(displayContents.toString());
    }

    /**
     * Three cases: text holding the first marker yields a uuid and map result, possibly after a
     * Wi-Fi join; text holding the second marker yields a cid result once Wi-Fi is available;
     * anything else shows a dialog and restarts scanning.
     */
    private void dealQRString(String result) {
        if (result == null) return;
        LogUtils.i(TAG, "dealQRString, length:" + result.length());
        String wifi;
        if (result.contains("flag=8#EF!")) {
            // Splits at the first '?': for "a?wifi=x&pass=y", qr is "a" and the parameter part is
            // "wifi=x&pass=y"; with no '?' qr is the whole text and the parameter part is empty.
            String qr = result.split("\\?")[0];
            String substring = qr.length() < result.length() ? result.substring(qr.length() + 1) : "";
            String[] strings = substring.split("&");
            final HashMap<String, String> map = new HashMap<>();
            if (strings.length > 0) {
                for (String s : strings) {
                    // Only exact key=value pairs are kept: "k=" and "a=b=c" are dropped because
                    // split gives one and three parts. For repeated keys the last one wins.
                    String[] split = s.split("=");
                    if (split.length == 2) {
                        map.put(split[0], split[1]);
                    }
                }
            }
            wifi = map.get("wifi");
            String password = map.get("pass");
            StringUtils.isEmpty(password);
            // Saved so onActivityResult can still check the wifi name after the user comes back
            // from the settings screen.
            qrMap = map;
            String os = map.get("os");
            // With os "1" the activity first tries to join the network named in the code; it
            // finishes with the result only after the join succeeds, otherwise it opens Wi-Fi
            // settings. Any other os value returns the map at once.
            if ("1".equals(os)) {
                WifiApUtil.connectWifiApByNameAndPwd(this, wifi, password, new WifiApUtil.CallBack() {
                    @Override
                    public void connnectResult(boolean success) {
                        if (success) {
                            setResult(RESULT_OK, new Intent().putExtra(RESULT_UUID, map.get("uuid")).putExtra(RESULT_MAP, map));
                            finish();
                        } else {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_SETTING_WIFI);
                            ToastUtils.showShort(R.string.qrcode_fail);
                        }
                    }
                });
            } else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_UUID, map.get("uuid")).putExtra(RESULT_MAP, map));
                finish();
            }
            // The event is reported in both branches, with the suffix the caller passed at launch.
            UpEventUtil.onClickEvent("ARAD00100009", reportSuffix, this);
        } else if (result.contains("https://share.maker.example/?")) {

            String qr = result.split("\\?")[0];
            // The second marker itself contains '?', so qr.length() + 1 always falls inside the
            // text here.
            String substring = result.substring(qr.length() + 1);
            String[] strings = substring.split("&");
            final HashMap<String, String> map = new HashMap<>();
            if (strings.length > 0) {
                for (String s : strings) {
                    String[] split = s.split("=");
                    if (split.length == 2) {
                        map.put(split[0], split[1]);
                    }
                }
            }
            // Null when the code has no cid parameter.
            pcCid = map.get("cid");
            // Without Wi-Fi the user is sent to settings; onActivityResult returns the cid only if
            // Wi-Fi is available by then.
            if (NetworkUtils.isWifiAvailable()) {
                UpEventUtil.onClickEvent("APCT00100004", this);
                setResult(RESULT_OK, new Intent().putExtra(RESULT_PC_CID, pcCid));
                finish();
            } else {
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_SETTING_WIFI);
            }

        } else {
            // Unrecognized content shows a hint dialog; the scan stays stopped until the user
            // confirms.
            DialogUtils.getCustomDialogWithSingleButton(this, R.string.tip_scan_keepdrop, R.string.text_got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UpEventUtil.onClickEvent("ARAD00100056", CaptureActivity.this);
                    // Restarts scanning by stopping the current scan and rerunning the resume setup directly.
                    stopScan();
                    onResume();
                }
            }).show();
        }
    }

    /**
     * Hides the hint, stops the scan animation and shows the result.
     *
     * @param rawResult   The contents of the barcode.
     * @param resultHandler
     */
    private void handleDecodeInternally(Result rawResult, URIResultHandler resultHandler) {
        // Hides the hint and freezes the viewfinder so no further scan feedback shows while the
        // result is handled.
        rl_hint.setVisibility(View.GONE);
        mViewfinderView.stopAnimation();

        mViewfinderView.setEnabled(false);
        showResult(rawResult, resultHandler);

    }

    private void initCamera(final SurfaceHolder surfaceHolder) {
        if (mRunnableInitCamera == null) {
            // Runs on the UI thread after a delay; every failure, whatever its exception type,
            // ends in the same dialog that closes the activity.
            mRunnableInitCamera = new Runnable() {

                @Override
                public void run() {
                    try {
                        cameraManager.openDriver(surfaceHolder);
                        // onResume nulls the handler, so one CaptureActivityHandler is made per
                        // resume.
                        if (mHandler == null) {
                            mHandler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats, characterSet,
                                    cameraManager);
                        }

                        // Corrects for the preview's aspect ratio. For a 1920x1080 preview in a
                        // 1080-wide, 1600-high layout, the ratio is 1.777, realWidth is 1920, the
                        // offset is -(1920 - 1600) / 2 = -160, and 160 goes to setPreviewOffset.
                        // This is skipped while the layout is still unmeasured (0).
                        int previewContentHeight = mPreviewLayout.getHeight();
                        int previewContentWidth = mPreviewLayout.getWidth();
                        if(previewContentHeight!=0&&previewContentWidth!=0) {
                            Camera.Size previewSize = cameraManager.getPreviewSize();
                            int max = Math.max(previewSize.width, previewSize.height);
                            int min = Math.min(previewSize.width, previewSize.height);
                            if (max != 0 && min != 0) {
                                float scaleRatio = (float) max / min;
                                int realWidth = Math.round(previewContentWidth * scaleRatio);
                                int offset = -(realWidth - previewContentHeight) / 2;
                                cameraManager.setPreviewOffset(Math.abs(offset));
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
                                // Setting the current params again triggers a new layout pass.
                                mSurfaceView.setLayoutParams(layoutParams);
                            }
                        }
                        // Delivers any result that was stored before the handler existed.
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
                    // Runs whether or not the camera opened.
                    mViewfinderView.startAnimation();
                }
            };
        }
        // The 80 ms delay lets the surface and preview layout settle before the camera opens.
        mHandlerUI.postDelayed(mRunnableInitCamera, 80);
    }

    /**
     * Shows the camera permission tip; confirming it finishes the activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        DialogUtils.getCustomDialog(this, getString(R.string.tip_camera_permission), getString(R.string.app_name),
                R.string.text_confirm, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null).show();
    }

    /**
     * Sends restart_preview after the delay when a handler exists, and always re-enables the
     * viewfinder and clears the last result.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    private void resetStatusView() {
        mViewfinderView.setEnabled(true);
        lastResult = null;
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    /**
     * On API 19 and 20 the status bar is made translucent. From Lollipop on it is instead made
     * transparent, and the content is laid out beneath it.
     */
    protected void initState() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are ignored, except from Wi-Fi settings, which always report cancelled.
        if (resultCode != RESULT_OK && requestCode != REQUEST_SETTING_WIFI) return;
        // If the current network matches the scanned wifi name, the uuid and map are returned.
        // Otherwise the cid is returned only if one was scanned and Wi-Fi is now available. If
        // neither holds, the scanner stays open.
        if (requestCode == REQUEST_SETTING_WIFI) {
            String currentWifiName = NetUtils.subNetString(NetworkUtils.getCurrentWifiName(this));
            String qrWifi = qrMap.get("wifi");
            if (qrWifi != null && qrWifi.equals(currentWifiName)) {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_UUID, qrMap.get("uuid")).putExtra(RESULT_MAP, qrMap));
                finish();
            } else {
                if (!StringUtils.isEmpty(pcCid) && NetworkUtils.isWifiAvailable()) {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_PC_CID, pcCid));
                    finish();
                }
            }
        }
        // Only RESULT_OK returns reach this branch, because of the early return above.
        if (requestCode == REQUEST_WIFI_CONNECT) {
            String currentWifiName = NetUtils.subNetString(NetworkUtils.getCurrentWifiName(this));
            if (qrMap.get("wifi").equals(currentWifiName)) {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_UUID, qrMap.get("uuid")).putExtra(RESULT_MAP, qrMap));
                finish();
            }
        }
    }
}
