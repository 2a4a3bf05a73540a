package com.cylerix.android.keepdrop.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Reports a finished focus to the handler set last, delayed so that a handler asking for focus
 * again does not refocus without pause. The handler is kept so close can withdraw that report.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusHandler != null) {
            autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
        }
    }

    /**
     * Drops a report still waiting out its delay, so a stopped preview gets no late focus request.
     */
    void close() {
        if (autoFocusHandler != null) {
            autoFocusHandler.removeMessages(autoFocusMessage);
        }
    }
}
