/*
 * Background thread that owns the looper on which DecodeHandler decodes preview frames. The
 * constructor builds the ZXing hint map of formats, optional character set and result point
 * callback. run prepares the looper, creates the handler on it, releases the latch and loops until
 * DecodeHandler quits it. getHandler blocks callers until that handler exists.
 */
package com.cylerix.android.keepdrop.qrcode;

import android.os.Handler;
import android.os.Looper;

import com.cylerix.android.keepdrop.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";
    /**
     * Default format set, used when the caller passes no formats.
     */
    static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
    private final CameraManager mCameraManager;
    private final Handler mHandlerNotify;
    private final CountDownLatch handlerInitLatch;
    private final Map<DecodeHintType, Object> hints;
    private DecodeHandler decodeHandler;

    DecodeThread(CameraManager cameraManager, Handler handlerNotify, Collection<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {

        mCameraManager = cameraManager;
        mHandlerNotify = handlerNotify;
        handlerInitLatch = new CountDownLatch(1);
        hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty collection means QR codes only; a non-empty one is passed to the reader
        // unchanged.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(QR_CODE_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // The character set hint is added only when one is given.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

    }

    DecodeHandler getHandler() {
        try {
            // Waits until run has created the handler. If interrupted, the wait ends early and the
            // returned handler may still be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
        }
        return decodeHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so the handler binds to this thread's looper, not the
        // caller's.
        decodeHandler = new DecodeHandler(mCameraManager, mHandlerNotify, hints);
        handlerInitLatch.countDown();
        // Blocks here processing decode messages until DecodeHandler quits the looper.
        Looper.loop();
    }

}
