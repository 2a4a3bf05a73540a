/*
 * Runs on the decode thread's looper and turns each camera preview frame it receives into a ZXing
 * decode attempt. CameraManager builds a luminance source from the frame, which is binarized and
 * read by a MultiFormatReader configured once with the hints DecodeThread passes in. Each attempt
 * posts either decode_succeeded with the Result or decode_failed to the notify handler. A quit
 * message stops the looper.
 */
package com.cylerix.android.keepdrop.qrcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.qrcode.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

final class DecodeHandler extends Handler {

    private final CameraManager mCameraManager;
    private final MultiFormatReader multiFormatReader;
    private final Handler mHandlerNotify;
    /**
     * Set to false by the quit message, so frames already queued behind it are dropped without
     * decoding.
     */
    private boolean running = true;

    DecodeHandler(CameraManager cameraManager, Handler handlerNotify, Map<DecodeHintType, Object> hints) {
        mCameraManager = cameraManager;
        mHandlerNotify = handlerNotify;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case R.id.decode:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                running = false;
                // This handler runs on the decode thread, so this is that thread's looper;
                // quitting it ends Looper.loop in DecodeThread.run.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // When no source is built, no decode is tried and the frame counts as a failure.
        PlanarYUVLuminanceSource source = mCameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // NotFoundException only means the frame held no readable code, so only other
                // reader errors are printed.
                if (!(re instanceof NotFoundException)) {
                    re.printStackTrace();
                }
            } finally {
                // Clears the reader's state after every frame, including failed ones.
                multiFormatReader.reset();
            }
        }
        // Each frame produces exactly one success or failure message, as long as a notify handler
        // was given.
        if (rawResult != null) {
            if (mHandlerNotify != null) {
                Message message = Message.obtain(mHandlerNotify, R.id.decode_succeeded, rawResult);
                message.sendToTarget();
            }
        } else {
            if (mHandlerNotify != null) {
                Message message = Message.obtain(mHandlerNotify, R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }
}
