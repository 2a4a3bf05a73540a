package com.cylerix.android.keepdrop.qrcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.cylerix.android.keepdrop.util.TypeUtil;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.DisplayUtil;
import com.syvitia.common.MLog;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for both
 * preview and decoding.
 */

    public final class CameraManager {

    static final int        SDK_INT;

    private final CameraConfigurationManager configManager;
    private final PreviewCallback mPreviewCallback;
    private final AutoFocusCallback autoFocusCallback;
    private int mPreviewTopOffest;
    private Camera camera;
    private boolean isPreviewing;
    private boolean isInitialized;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private int requestedFramingRectWidth;
    private int requestedFramingRectHeight;

    static {
        // 10000 is kept when the SDK string doesn't parse, so an unparseable value compares as
        // newer than any real API level.
        int sdkInt = 10000;
        try {
            sdkInt = TypeUtil.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
            // Keep the fallback value
        }

        SDK_INT = sdkInt;
    }

    /**
     * Creates the configuration manager and the preview and auto focus callbacks.
     *
     * @param context The Context
     */
    public CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        mPreviewCallback = new PreviewCallback(configManager);
        autoFocusCallback = new AutoFocusCallback();
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so calling this again only rebinds the surface and
        // reapplies the parameters.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera; that is
            // reported as an IOException.
            if (theCamera == null) {
                throw new IOException();
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        if (DeviceUtil.hasGingerBread()) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, cameraInfo);
            // Only camera 0 is inspected. Facing 0 is the back camera, which uses its sensor
            // orientation; any other facing gets a fixed 90 degrees.
            if (cameraInfo.facing == 0) {
                camera.setDisplayOrientation(cameraInfo.orientation);
            } else {
                camera.setDisplayOrientation(90);
            }
        }
        // Runs once per manager. Camera parameters must be read before a pending manual rect is
        // applied, because that needs the screen resolution. The request is then zeroed so it is
        // not applied twice.
        if (!isInitialized) {
            isInitialized = true;
            configManager.initFromCameraParameters(theCamera);
            if (requestedFramingRectWidth > 0 && requestedFramingRectHeight > 0) {
                setManualFramingRect(requestedFramingRectWidth, requestedFramingRectHeight);
                requestedFramingRectWidth = 0;
                requestedFramingRectHeight = 0;
            }
        }
        configManager.setDesiredCameraParameters(theCamera, false, false);
    }

    /**
     * Closes the camera driver if still in use.
     */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Make sure to clear these each time we close the camera, so that any scanning rect requested by
            // intent is forgotten.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public void startPreview() {
        Camera theCamera = camera;
        // isPreviewing guards against starting the preview twice.
        if (theCamera != null && !isPreviewing) {
            theCamera.startPreview();
            isPreviewing = true;
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public void stopPreview() {
        // Focus is stopped and its handler cleared even when not previewing.
        stopFocus();
        if (camera != null && isPreviewing) {
            // The pending one-shot callback is dropped before stopping, so no frame is delivered
            // to a stale handler.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            mPreviewCallback.setHandler(null, 0);
            isPreviewing = false;
        }
    }

    private void stopFocus() {
        autoFocusCallback.close();
        autoFocusCallback.setHandler(null, 0);

        if (null != camera) {
            // Any failure from cancelAutoFocus is printed and swallowed so stopping still
            // proceeds.
            try {
                camera.cancelAutoFocus();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single preview frame will be passed to the preview callback, which forwards it to the handler supplied.
     *
     * @param handler The handler to send the message to.
     * @param message The what field of the message to be sent.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // One-shot only: the caller must request again for every frame. Ignored when not
        // previewing.
        Camera theCamera = camera;
        if (theCamera != null && isPreviewing) {
            mPreviewCallback.setHandler(handler, message);
            theCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && isPreviewing) {
            autoFocusCallback.setHandler(handler, message);
            try {
                // A RuntimeException from autoFocus is only logged; the handler set above stays in
                // place.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                MLog.e("CameraManager requestAutoFocus ");
            }
        }
    }

    /**
     * Calculates the framing rect which the UI should draw to show the user where to place the barcode.
     *
     * @return The rectangle to draw on screen in window coordinates.
     */
    public Rect getFramingRect() {
        // Cached until closeDriver or setManualFramingRect. Example with a 1080x1920 screen:
        // 648x1152 becomes a 648 square, left (1080-648)/2 = 216, top fixed at 180dp.
        if (framingRect == null) {
            Point screenResolution = configManager.getScreenResolution();
            if (screenResolution == null) {
                MLog.e("screen resolution error");
                return null;
            }

            int width = (int) (screenResolution.x * 6 / 10.0f);
            int height = (int) (screenResolution.y * 6 / 10.0f);

            width = Math.min(width, height);
            height = width;

            int leftOffset = (screenResolution.x - width) / 2;
            // Unlike the manual rect, the top is a fixed dp distance rather than centered.
            int topOffset = DisplayUtil.dp2px(180f);

            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
        return framingRect;
    }


    /**
     * Dropping the cached preview rect makes the new offset apply on the next call.
     */
    public void setPreviewOffset(int offest) {
        mPreviewTopOffest = offest;
        framingRectInPreview = null;
    }

    /**
     * Like {@link #getFramingRect} but coordinates are in terms of the preview frame, not UI / screen.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = getFramingRect();
            if (framingRect == null) {
                return null;
            }
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
             // Camera width and height are swapped to line up with the screen's axes before
             // scaling.
             int cameraWidth = cameraResolution.y;
             int cameraHeight= cameraResolution.x;
             int left = framingRect.left;
             int top = framingRect.top;
             int r_w = framingRect.width();
             int r_h = framingRect.height();
             int p_w = screenResolution.x; //canvas 宽
             int p_h = screenResolution.y; //canvas 高

            //对应到 preview 上
             int l_p_left = left * cameraWidth / p_w;
             // Each term is scaled and truncated separately. Example with camera 1280x720, screen
             // 1080x1920 and rect left 216, top 540, 648 square: left 144, top 360, width 432,
             // height 432.
             int l_p_top =  top * cameraHeight/ p_h + mPreviewTopOffest * cameraHeight/ p_h ;
             int l_p_w = r_w * cameraWidth / p_w;
             int l_p_h = r_h * cameraHeight / p_h;

             // Left/top are swapped back, so the result is in the preview frame's own axes. The
             // example above gives Rect(360, 144, 792, 576).
             Rect rect = new Rect(l_p_top, l_p_left, l_p_top+l_p_h , l_p_left+l_p_w );

            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Allows third party apps to specify the scanning rectangle dimensions, rather than determine them
     * automatically based on screen resolution.
     *
     * @param width  The width in pixels to scan.
     * @param height The height in pixels to scan.
     */
    public void setManualFramingRect(int width, int height) {
        // Before the first openDriver the size is only stored and applied there. Afterwards it is
        // clamped to the screen, centered on both axes, and the preview rect is rebuilt on demand.
        if (isInitialized) {
            Point screenResolution = configManager.getScreenResolution();
            if (width > screenResolution.x) {
                width = screenResolution.x;
            }
            if (height > screenResolution.y) {
                height = screenResolution.y;
            }
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
            framingRectInPreview = null;
        } else {
            requestedFramingRectWidth = width;
            requestedFramingRectHeight = height;
        }
    }

    /**
     * A factory method to build the appropriate LuminanceSource object based on the format of the
     * preview buffers, as described by Camera.Parameters.
     *
     * @param data   A preview frame.
     * @param width  The width of the image.
     * @param height The height of the image.
     * @return A PlanarYUVLuminanceSource instance, or null if there is no framing rect yet.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Returns null until a framing rect can be computed.
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();
        switch (previewFormat) {
            case ImageFormat.NV21:
            case ImageFormat.NV16:
                // These formats start with a full width x height Y plane, so the luminance source
                // crops it directly with the preview-space rect.
                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height(), false);
            default:
                // The Y data comes first in this format too, so it can be read the same way.
                if ("yuv420p".equals(previewFormatString)) {
                    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height(), false);
                }
                // Any other format is rejected rather than decoded as garbage.
                throw new IllegalArgumentException("Unsupported picture format: "
                        + previewFormat + '/' + previewFormatString);
        }
    }

    public Camera.Size getPreviewSize() {
        if (camera != null) {
            // Parameters are fetched from the camera on every call; null when the driver is
            // closed.
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getPreviewSize();
        }
        return null;
    }
}
