package com.cylerix.android.keepdrop.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.Collection;

/**
 * Reads the camera's preview format and picks the preview size for this screen, then writes the
 * chosen parameters back to the camera.
 */
final class CameraConfigurationManager {

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    private int previewFormat;
    private String previewFormatString;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the values the app needs once, when the camera is first opened.
     */
    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenResolution = new Point();
        manager.getDefaultDisplay().getSize(screenResolution);
        cameraResolution = findBestPreviewSize(parameters, screenResolution);
    }

    /**
     * Safe mode skips the focus mode, which some drivers reject. The torch flag turns the flash
     * on as a light where the camera supports it.
     */
    void setDesiredCameraParameters(Camera camera, boolean safeMode, boolean torch) {
        Camera.Parameters parameters = camera.getParameters();
        if (!safeMode) {
            // Continuous focus keeps the code sharp without a focus loop; plain auto focus is the
            // fallback.
            String focusMode = firstSupported(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
            if (focusMode != null) {
                parameters.setFocusMode(focusMode);
            }
        }
        String flashMode = firstSupported(parameters.getSupportedFlashModes(),
                torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
    }

    /**
     * The supported preview size whose aspect ratio is nearest the screen's; among near-equal
     * ratios the one whose long side is nearest the screen's long side. Camera sizes are landscape,
     * so the screen is compared long side against width.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        int screenLong = Math.max(screen.x, screen.y);
        float screenRatio = (float) screenLong / Math.min(screen.x, screen.y);
        Camera.Size best = parameters.getPreviewSize();
        float bestDiff = Float.MAX_VALUE;
        Collection<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f
                        && Math.abs(size.width - screenLong) < Math.abs(best.width - screenLong))) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return new Point(best.width, best.height);
    }

    private static String firstSupported(Collection<String> supported, String... wanted) {
        if (supported != null) {
            for (String mode : wanted) {
                if (supported.contains(mode)) {
                    return mode;
                }
            }
        }
        return null;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Null until the camera was first opened.
     */
    Point getScreenResolution() {
        return screenResolution;
    }

    int getPreviewFormat() {
        return previewFormat;
    }

    String getPreviewFormatString() {
        return previewFormatString;
    }
}
