package com.cylerix.android.keepdrop.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.qrcode.camera.CameraManager;
import com.syvitia.common.DisplayUtil;

/**
 * Drawn over the camera preview: dims everything outside the framing rect, marks its corners and,
 * while animating, sweeps a scan line from its top to its bottom. The hint view is kept just below
 * the rect.
 */
public final class ViewfinderView extends View {

    private static final long SCAN_PERIOD_MS = 2000L;
    private static final long ANIMATION_DELAY_MS = 16L;
    private static final int MASK_COLOR = 0x80000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int frameColor;
    private final int cornerLength = DisplayUtil.dp2px(20f);
    private final int cornerWidth = DisplayUtil.dp2px(4f);
    private CameraManager cameraManager;
    private View hintView;
    private boolean animating;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameColor = context.getResources().getColor(R.color.colorPrimary);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
    }

    public void startAnimation() {
        animating = true;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the camera is open and the rect is known.
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        drawCorner(canvas, frame.left, frame.top, 1, 1);
        drawCorner(canvas, frame.right, frame.top, -1, 1);
        drawCorner(canvas, frame.left, frame.bottom, 1, -1);
        drawCorner(canvas, frame.right, frame.bottom, -1, -1);

        if (hintView != null) {
            hintView.setY(frame.bottom + cornerLength);
        }

        // A disabled view (a code was just read) keeps the frame but shows no scan line.
        if (animating && isEnabled()) {
            float fraction = (SystemClock.uptimeMillis() % SCAN_PERIOD_MS) / (float) SCAN_PERIOD_MS;
            int y = frame.top + (int) (fraction * frame.height());
            canvas.drawRect(frame.left + cornerWidth, y - cornerWidth / 4, frame.right - cornerWidth, y + cornerWidth / 4, paint);
            postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Draws an L at (x, y) whose arms point along dx and dy (each 1 or -1), inside the rect.
     */
    private void drawCorner(Canvas canvas, int x, int y, int dx, int dy) {
        canvas.drawRect(Math.min(x, x + dx * cornerLength), Math.min(y, y + dy * cornerWidth),
                Math.max(x, x + dx * cornerLength), Math.max(y, y + dy * cornerWidth), paint);
        canvas.drawRect(Math.min(x, x + dx * cornerWidth), Math.min(y, y + dy * cornerLength),
                Math.max(x, x + dx * cornerWidth), Math.max(y, y + dy * cornerLength), paint);
    }
}
