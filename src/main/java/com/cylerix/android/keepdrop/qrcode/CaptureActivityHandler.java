package com.cylerix.android.keepdrop.qrcode;

import android.os.Handler;
import android.os.Message;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * Runs the scan loop of CaptureActivity on the main thread: one preview frame at a time goes to
 * the decode thread until a frame decodes. After a success the loop waits for restart_preview.
 * PcCaptureActivityHandler reuses the loop for PcCaptureActivity.
 */
public class CaptureActivityHandler extends Handler {

    private enum State {PREVIEW, SUCCESS, DONE}

    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private CaptureActivity activity;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet,
                                  CameraManager cameraManager) {
        this(decodeFormats, characterSet, cameraManager);
        this.activity = activity;
        start();
    }

    /**
     * Subclasses set their activity and then call {@link #start()}.
     */
    CaptureActivityHandler(Collection<BarcodeFormat> decodeFormats, String characterSet, CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(cameraManager, this, decodeFormats, characterSet, null);
    }

    final void start() {
        decodeThread.start();
        // SUCCESS lets the restart below request the first frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    void handleDecode(Result result) {
        // The decode thread sends no bitmap.
        activity.handleDecode(result, null);
    }

    void drawViewfinder() {
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                state = State.SUCCESS;
                handleDecode((Result) message.obj);
                break;
            case R.id.decode_failed:
                // Nothing found in that frame: ask for the next one.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
        }
    }

    /**
     * Stops the preview and waits up to half a second for the decode thread to end. Results
     * still queued are dropped.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Continue with the cleanup
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Only a finished scan restarts; while a frame is decoding the loop is already running.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            drawViewfinder();
        }
    }
}
