/*
 * Reuses the parent's scan loop through its package-private constructor. That constructor leaves
 * the parent's activity field null, so both hooks here must stay overridden.
 */
package com.cylerix.android.keepdrop.qrcode;

import com.cylerix.android.keepdrop.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * The scan loop of {@link CaptureActivityHandler}, reporting to PcCaptureActivity.
 */
public final class PcCaptureActivityHandler extends CaptureActivityHandler {

    private final PcCaptureActivity activity;

    public PcCaptureActivityHandler(PcCaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet,
                                    CameraManager cameraManager) {
        super(decodeFormats, characterSet, cameraManager);
        this.activity = activity;
        // start is called only after activity is assigned, because the first restart immediately
        // calls drawViewfinder on it.
        start();
    }

    @Override
    void handleDecode(Result result) {
        activity.handleDecode(result, null);
    }

    @Override
    void drawViewfinder() {
        activity.drawViewfinder();
    }
}
