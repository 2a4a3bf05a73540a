/*
 * Shows an animated scanning screen: a scan bar sweeps up and down over a phone image while a
 * dotted loading label cycles, and then the layout slides up and fades before the caller is told
 * the scan is over. Attaching to a window starts the sweep, the 20 ms clip-update loop and the 400
 * ms dot loop, all posted on one Handler. Detaching cancels all of them. The caller reports
 * progress through updatePercent. At 100 the sweep is held until at least 3000 ms have passed
 * since it started, then the exit animation plays and its end calls OnScanOverListener.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.syvitia.common.DisplayUtil;

public class LargeFileScanView extends LinearLayout {
    /**
     * Both repeating runnables and the delayed exit task go through this one Handler, so
     * removeCallbacks on it is what stops them.
     */
    private Handler mHandler = new Handler();

    private View mLayoutMain;

    public TextView tvPercent;
    public ViewGroup vgPercent;

    private View mIvScanning;
    private ImageView mIvPhone1;
    private ImageView mIvPhone2;

    private TextView mTvInfo;
    private TextView mTvLoading;


    private int mPhoneImageWidth;
    private int mPhoneImageHeight;

    private ObjectAnimator mScanAni;
    private ObjectAnimator mExitAni;

    /**
     * 50dp in pixels. The scan bar's translation is offset by this amount, and the clip runnable
     * adds it back so the scan line is measured from the top of the phone image.
     */
    private int mScanMargin;

    /**
     * Set once progress reaches 100 and never cleared in this class, so later animated updates are
     * ignored.
     */
    private boolean mIsExiting = false;
    private boolean mIsAttached = false;

    /**
     * Number of dots shown on the next tick. It cycles 1, 2, 3, 1.
     */
    private int mScanningTextChangeIndex = 1;

    private OnScanOverListener mOnScanOverListener;

    /**
     * Every 20 ms it splits the phone image at the scan line: phone1 keeps the part above it and
     * phone2 the part below. For example, with height 400 and translation -margin-100, y0 is -100,
     * so phone1 shows rows 0–300 and phone2 shows rows 300–400.
     */
    private Runnable mCheckTranslateRunnable = new Runnable() {
        @Override
        public void run() {
            float y = mIvScanning.getTranslationY() + mScanMargin;
            int y0 = (int) y;
            Rect rect1 = new Rect(0, 0, mPhoneImageWidth, mPhoneImageHeight + y0);
            mIvPhone1.setClipBounds(rect1);

            Rect rect2 = new Rect(0, mPhoneImageHeight + y0, mPhoneImageWidth, mPhoneImageHeight);
            mIvPhone2.setClipBounds(rect2);

            checkScanningTranslate();
        }
    };

    /**
     * Set when the sweep starts on attach. updatePercent uses it to enforce the minimum scan
     * duration.
     */
    private long mScanBeginTime;

    /**
     * Reposts itself every 400 ms until cancelAnimation removes it. Cancelling only the scan
     * leaves it running.
     */
    private Runnable mScanningTextChangeRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mScanningTextChangeIndex; i++) {
                sb.append(".");
            }
            if (mTvLoading != null) {
                mTvLoading.setText(sb.toString());
            }
            mScanningTextChangeIndex += 1;
            if (mScanningTextChangeIndex > 3) {
                mScanningTextChangeIndex = 1;
            }
            mHandler.postDelayed(mScanningTextChangeRunnable, 400);
        }
    };

    public LargeFileScanView(Context context) {
        this(context, null);
    }

    public LargeFileScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        UpEventUtil.onClickEvent("Largefile_Scanning_Show", getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.view_large_file_clean_scan_ani, this);
        mLayoutMain = findViewById(R.id.layout_ani_main);
        tvPercent = (TextView) findViewById(R.id.percent);
        vgPercent = (ViewGroup) findViewById(R.id.vg_percent);
        mIvScanning = findViewById(R.id.iv_scanning);
        mIvPhone1 = (ImageView) findViewById(R.id.iv_phone1);
        mIvPhone2 = (ImageView) findViewById(R.id.iv_phone2);
        // An empty clip hides phone2 until the first clip-update tick runs.
        Rect rect2 = new Rect(0, 0, 0, 0);
        mIvPhone2.setClipBounds(rect2);

        mTvInfo = (TextView) findViewById(R.id.tv_info);
        String scanningFile = getContext().getString(R.string.text_scanning_files);
        mTvInfo.setText(scanningFile);

        mTvLoading = (TextView) findViewById(R.id.tv_loading);

        initAnim();
    }

    private void initAnim() {
        Drawable phoneDrawable1 = getResources().getDrawable(R.drawable.ic_large_file_clean_ani_phone1);
        mPhoneImageWidth = phoneDrawable1.getIntrinsicWidth();
        mPhoneImageHeight = phoneDrawable1.getMinimumHeight();

        mScanMargin = DisplayUtil.dp2px(50);

        // 初始化扫描动画
        mScanAni = ObjectAnimator.ofFloat(mIvScanning, "translationY", 0 - mScanMargin,
                -mPhoneImageHeight - mScanMargin, 0 - mScanMargin);
        // The translation runs from -margin to -(height+margin) and back, so each 3000 ms cycle
        // sweeps the full image height up and down, repeating without end.
        mScanAni.setInterpolator(new LinearInterpolator());
        mScanAni.setRepeatCount(ObjectAnimator.INFINITE);
        mScanAni.setDuration(3000);
    }

    /**
     * In animated mode, updates are dropped while exiting or detached. Below 100 it only shows the
     * value as a float string (for example "42.0"). In non-animated mode it stores the listener
     * and hides the view at once; onScanOver is called only from the exit animation's end.
     */
    public void updatePercent(float percent, OnScanOverListener onScanOverListener, boolean animation) {
        if (animation) {
            if (mIsExiting || !mIsAttached) {
                return;
            }

            mOnScanOverListener = onScanOverListener;
            if (percent >= 100) {
                mIsExiting = true;
                long ms = System.currentTimeMillis() - mScanBeginTime;
                percent = 100;
                //动态扫描时间
                long delay = 0;
                // The scan is kept visible for at least one 3000 ms cycle. For example, reaching
                // 100 after 1200 ms gives an 1800 ms delay, and reaching it after 5000 ms gives no
                // delay.
                if (ms < 3000) {
                    delay = 3000 - ms;
                }
               mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been detached during the delay. Its animations were
                        // already cancelled then, so the exit is skipped.
                        if (!mIsAttached) {
                            return;
                        }
                        LargeFileScanView.this.cancelScanAnimation();
                        LargeFileScanView.this.playExitAni();
                    }
                }, delay);
            }
            tvPercent.setText(String.valueOf(percent));
        } else {
            // The listener is stored but not called here.
            mOnScanOverListener = onScanOverListener;
            cancelScanAnimation();
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag must be set before updatePercent can act on animated updates.
        mIsAttached = true;
        startScanAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
        cancelAnimation();
    }

    interface OnScanOverListener {
        void onScanOver();
    }

    private void playExitAni() {
        // Moves the main layout up by one full screen height while fading it from 1 to 0 over 1000
        // ms.
        PropertyValuesHolder moveAni = PropertyValuesHolder.ofFloat("translationY", 0, -DisplayUtil.getScreenHeight());
        PropertyValuesHolder alphaAni = PropertyValuesHolder.ofFloat("alpha", 1f, 0);
        mExitAni = ObjectAnimator.ofPropertyValuesHolder(mLayoutMain, moveAni, alphaAni);
        mExitAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                UpEventUtil.onClickEvent("Largefile_ScanningResult_Show", getContext());
                // The view is hidden before the listener runs, so the callback sees the scan
                // screen already gone.
                setVisibility(GONE);
                if (mOnScanOverListener != null) {
                    mOnScanOverListener.onScanOver();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mExitAni.setInterpolator(new LinearInterpolator());
        mExitAni.setDuration(1000);
        mExitAni.start();
    }

    private void checkScanningTranslate() {
        mHandler.postDelayed(mCheckTranslateRunnable, 20);
    }

    private void startScanAnimation() {
        mScanBeginTime = System.currentTimeMillis();
        mScanAni.start();
        checkScanningTranslate();
        mHandler.post(mScanningTextChangeRunnable);
    }

    /**
     * Stops the sweep and the clip loop but leaves the dot loop and the exit animation running.
     */
    private void cancelScanAnimation() {
        mScanAni.cancel();
        mHandler.removeCallbacks(mCheckTranslateRunnable);
    }

    /**
     * Called on detach. It also stops the exit animation, so its end listener, and therefore
     * onScanOver, does not fire in that case.
     */
    private void cancelAnimation() {
        cancelScanAnimation();
        if (mExitAni != null) {
            mExitAni.cancel();
        }
        mHandler.removeCallbacks(mScanningTextChangeRunnable);
    }
}
