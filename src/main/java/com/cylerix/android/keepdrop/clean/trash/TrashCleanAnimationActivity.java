/*
 * Deletes a list of file paths on a background thread while the screen counts the freed size down
 * to zero, spins a fan, stacks six rotating images and fades the background between two colors.
 * The paths arrive through the static sTrashList, which initData copies and then clears; the size
 * comes from an intent extra. Leaving the page needs both the delete and the countdown animator to
 * end, and whichever ends second calls showAds, which opens the result page. Lifecycle methods
 * pause, resume, cancel or rebuild the animator, and back press jumps straight to the result page.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.CleanIAdCloseCommand;
import com.cylerix.android.keepdrop.clean.IntentUtil;
import com.cylerix.android.keepdrop.clean.RxBus;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.CleanUtils;
import com.cylerix.android.keepdrop.util.DeviceUtils;
import com.cylerix.android.keepdrop.util.StorageUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class TrashCleanAnimationActivity extends BaseActivity {


    /**
     * Set only by back press; it blocks showAds on both completion paths and stops onRestart from
     * rebuilding the animator.
     */
    private boolean isCancleValueAnimation;
    /**
     * 3000 ms: each 30 ms timer tick adds 30/3000 = 0.01 to bgAnimPercent, so the color fade takes
     * about 100 ticks, roughly 3 seconds.
     */
    private long TIME_MILLI_PERCENTAGE_ANIMATION = TimeUnit.MILLISECONDS.toMillis(3000);
    /**
     * Gap in ms between adding one stacked image and the next in addViewStartAnim.
     */
    int delay = 500;
    /**
     * Shared length of the countdown, fan and image animations, set in initData: 4000 ms when the
     * trash is at least 1 GiB (1 << 30 bytes), else 2000 ms.
     */
    int duration;
    private int[] imgIds = {
            R.drawable.ic_animationuse1,
            R.drawable.ic_animationuse2,
            R.drawable.ic_animationuse3,
            R.drawable.ic_animationuse4,
            R.drawable.ic_animationuse5,
            R.drawable.ic_animationuse6};
    /**
     * Set by onPause to stop the chain of delayed addViewStartAnim posts; only startAnim clears
     * it.
     */
    private boolean isStopAnim;
    private boolean isAnimationEnd;

    /**
     * Handoff from the launching screen: initData copies it into trashList and nulls it, so a
     * later launch doesn't reuse the same paths.
     */
    public static List<String> sTrashList;
    private List<String> trashList;
    /**
     * Fires every 30 ms to step the background color; cancelled in onDestroy.
     */
    private Timer changeBgTimer = new Timer();
    //动画播放的百分比
    private float bgAnimPercent = 0;
    RotateAnimation operatingAnim;

    ImageView mFanView;
    private Handler mHandler = new Handler();
    RelativeLayout mRlAnim;
    /**
     * In dp; each stacked image is a centered square of this size.
     */
    int mRlAnimWidth = 200;
    TextView tvCleanedSize;
    TextView tvUnit;

    View mLayoutMain;

    private int mFrom;
    long mTotalSize;
    long trashSize;


    ValueAnimator mValueAnimator;
    /**
     * Set on the main thread once clean() has emitted; read by onAnimationEnd to decide whether to
     * leave the page.
     */
    boolean isCleanComplete = false;

    @Override
    protected void injectorCompontent() {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_clean_animation_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        addStatusBar(R.color.gradient_blue_start);
        mRlAnim = (RelativeLayout) findViewById(R.id.rotate_view);
        mFanView = (ImageView) findViewById(R.id.fan_view);
        tvCleanedSize = (TextView) findViewById(R.id.trash_size);
        tvUnit = (TextView) findViewById(R.id.unit_tv);
        mLayoutMain = findViewById(R.id.layout_main);//背景
        mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        mPTitleBarView.setSubTitleColor(getResources().getColor(R.color.white));
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.nav_ic_white_return);
        UpEventUtil.onClickEvent("Sum_Cleaning_Show", this);
    }

    @Override
    protected void initListener() {
        // A CleanIAdCloseCommand posted on RxBus while the page is alive sends it to the result
        // page; errors are ignored.
        RxBus.getInstance().toObservable(CleanIAdCloseCommand.class)
                .compose(bindToLifecycle())
                .subscribe(cleanIAdCloseCommand -> finishThisPage(), throwable -> {

                });
    }

    @Override
    protected void initData() {
        Log.i("chenyu", "initData start----------------------->");
        onClickEvent("AGCU00100012");

        // Sends a second event one second after the first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onClickEvent("AGCU00100013");
            }
        }, 1000);

        // -1 when the extra is missing. Value 1 gets the Home title and an early initAnimator
        // call; 0, 2 and 3 only choose which event is logged below.
        mFrom = getIntent().getIntExtra("extra_from", -1);
        trashList = new ArrayList<>();
        if (sTrashList != null) {
            trashList.addAll(sTrashList);
        }
        sTrashList = null;

        trashSize = getIntent().getLongExtra("intent_trash_result_size", 0);
        // Example: 2 GiB of trash gives a 4000 ms run, 500 MB gives 2000 ms.
        if (trashSize >= 1 << 30) {
            duration = 4000;
        } else {
            duration = 2000;
        }
        mTotalSize = trashSize;

        // Shows the full size before the countdown starts.
        StorageSize size = StorageUtil.convertStorageSize(mTotalSize);
        tvCleanedSize.setText(CleanUnitUtil.decimal(size));
        tvUnit.setText(size.suffix);

        if (mFrom == 1) {
            mPTitleBarView.setSubPageTitle(R.string.Home);
            // The initAnimator call further down replaces this animator, and only the replacement
            // is started.
            initAnimator();
            onClickEvent("SpeedCleaning_Cleaning_Show");
        } else {
            onClickEvent("Oneclick_Cleaning_Show");
            mPTitleBarView.setSubPageTitle(R.string.Home_JunkFiles);
        }
        if (mFrom == 1) {
            onClickEvent("Oneclick_Cleaning_Show");
        } else if (mFrom == 0) {
            onClickEvent("Scan_Cleaning_Show");
        } else if (mFrom == 2) {
            onClickEvent("JunkFiles_Cleaning_Show");
        } else if (mFrom == 3) {
            onClickEvent("Notification_Cleaning_Show");
        }
        // The background timer starts before the delete so the fade runs while the files are
        // removed.
        startChangeBgTimer();//开始背景变换
        initAnimator();
        Log.i("chenyu", "startClean start----------------------->");
        startClean();
    }

    private void initAnimator() {
        // The values run from 1 to 0, but the listener reads getAnimatedFraction, which rises from
        // 0 to 1 along the ease curve, and shows total × (1 − fraction). Example: 1000 bytes at
        // fraction 0.25 shows 750.
        mValueAnimator = getValueAnimatorOfFloat(duration, 1.0f, 0.0f);
        mValueAnimator.addUpdateListener(animation -> {
            float ratio = animation.getAnimatedFraction();
            long animSize = (long) (mTotalSize * (1f - ratio));
            StorageSize storageSize = StorageUtil.convertStorageSize(animSize);
            //这里有概率为空
            if (tvCleanedSize != null && tvUnit != null) {
                tvCleanedSize.setText(CleanUnitUtil.decimal(storageSize.value));
                tvUnit.setText(storageSize.suffix);
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skips everything once the page is finishing, such as after back press.
                if (TrashCleanAnimationActivity.this.isFinishing()) {
                    return;
                }
                // Recorded so a delete that finishes later can call showAds. The cancel in onStop
                // also reaches here, because Android's ValueAnimator calls onAnimationEnd after a
                // cancel.
                isAnimationEnd = true;
                if (isCleanComplete && !isCancleValueAnimation) {
                    showAds();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Builds an animator over the given values with ease-in-out timing and the given length.
     */
    private ValueAnimator getValueAnimatorOfFloat(long duration, float... floatValues) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(floatValues);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    private void startClean() {
        // clean() runs on an io thread and emits once without completing; bindToLifecycle drops
        // the result if the page has ended. The emitted value is always 0 and unused.
        Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception {
                        Object clean = clean();//耗时操作
                        e.onNext(clean);
                    }
                }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> {
                            Log.e("chenyu", "clean 完成");
                            isCleanComplete = true;
                            // Leaves the page only if the countdown has already ended; otherwise
                            // onAnimationEnd does it.
                            if (isAnimationEnd && !isCancleValueAnimation && !isFinishing()) {
                                showAds();
                            }
                        },
                        throwable -> Log.e("chenyu", "cleanTrash err :" + throwable.getMessage()));
        // Started right after subscribing, so the countdown and the delete race, and the later of
        // the two leaves the page.
        if (mValueAnimator != null)
            mValueAnimator.start();
        startAnim();
    }

    /**
     * adLoadedFail does nothing, so this marks showAd and goes to the result page.
     */
    private void showAds() {
        showAd = true;
        adLoadedFail();
        finishThisPage();
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread; it zeroes the label,
     * finishes, and opens the result page with mFrom and the total size.
     */
    private void finishThisPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvCleanedSize != null) {
                    tvCleanedSize.setText("0");
                }
                finish();
                IntentUtil.toTrashResultActivity(TrashCleanAnimationActivity.this, mFrom, mTotalSize);
            }
        });
    }

    @Override
    public void onPause() {
        // Stops new images from being added and freezes the countdown; the event below is logged
        // on every pause before showAd is set.
        stopIvAnim();
        if (mValueAnimator != null)
            mValueAnimator.pause();
        super.onPause();
        if (!showAd) {
            onClickEvent("JunkFiles_InsertAD_NoArrivals");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Continues a countdown that onPause froze.
        if (mValueAnimator != null && mValueAnimator.isPaused())
            mValueAnimator.resume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onStop nulls mValueAnimator, so on return a fresh countdown is built and started from
        // the full size. isAnimationEnd is reset because the cancel in onStop set it.
        if (mValueAnimator == null && !isCancleValueAnimation && !isFinishing()) {
            isAnimationEnd = false;
            initAnimator();
            mValueAnimator.start();
        }
    }


    @Override
    protected void onStop() {
        // The cancel fires onAnimationEnd, and the field is nulled below so that onRestart
        // rebuilds the animator.
        if (mValueAnimator != null)
            mValueAnimator.cancel();
        super.onStop();
        if (operatingAnim != null) {
            operatingAnim.cancel();
        }
        if (mValueAnimator != null) {
            mValueAnimator = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the stacked image views and stops the color timer so no further ticks post to the
        // UI.
        if (mRlAnim != null) {
            mRlAnim.removeAllViews();
            mRlAnim = null;
        }
        if (mFanView != null) {
            mFanView = null;
        }
        if (changeBgTimer != null) {
            changeBgTimer.cancel();
            changeBgTimer = null;
        }
    }

    /**
     * Deletes each non-empty path through CleanUtils.deleteFile and logs the size it returns; a
     * null or empty list deletes nothing. It always returns 0.
     */
    public long clean() {
        if (trashList != null) {
            Log.e("chenyu", "trashList.size ==>> " + trashList.size());
            for (String path : trashList) {
                if (!TextUtils.isEmpty(path)) {
                    long deleteResultSize = CleanUtils.deleteFile(path);
                    Log.e("chenyu", "清理了垃圾 ：" + path + " >>>> ");
                    Log.e("chenyu", "deleteResultSize is:" + deleteResultSize);
                }
            }
            Log.e("chenyu", "clean trashList.size ==>> end");
        }
        return 0L;
    }

    @Override
    public void onBackPressed() {
        // Marks the countdown as cancelled so neither completion path opens the result page again,
        // then opens it here. The delete keeps running until the lifecycle binding ends.
        isCancleValueAnimation = true;
        if (mValueAnimator != null)
            mValueAnimator.cancel();
        IntentUtil.toTrashResultActivity(TrashCleanAnimationActivity.this, mFrom, mTotalSize);
        finish();
    }


    private void startAnim() {
        isStopAnim = false;
        //构造动画效果
        operatingAnim = new RotateAnimation(0, duration / 1000 * 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        operatingAnim.setDuration(duration);
        AccelerateInterpolator lin = new AccelerateInterpolator();
        operatingAnim.setInterpolator(lin);
        //开始动画，并在view中显示动画效果
        mFanView.startAnimation(operatingAnim);
        // Starts the chain that adds the six images one by one.
        addViewStartAnim(0);

    }

    private void stopIvAnim() {
        isStopAnim = true;
    }

    /**
     * Each call adds one image and posts the next call after delay, until all six imgIds are used
     * or isStopAnim is set. With a 500 ms delay, the last image is added at 2500 ms.
     */
    private void addViewStartAnim(final int index) {
        if (isStopAnim || index >= imgIds.length)
            return;
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        // Inflated with no parent, so the layout params are set by hand below.
        View addPhotoView = inflater.inflate(R.layout.layout_add_photo_item, null);
        int width = DeviceUtils.dp2px(mRlAnimWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addPhotoView.setLayoutParams(params);
        final ImageView imageView = (ImageView) addPhotoView.findViewById(R.id.iv_photo);
        imageView.setImageResource(imgIds[index]);
        Animation addViewAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.compose_photo_rotation_scale);
        addViewAnimation.setDuration(duration);
        addViewAnimation.setInterpolator(new AccelerateInterpolator());
        addRlAnimView(addPhotoView);
        // Keeps each image at its final rotation and scale after its animation ends.
        addViewAnimation.setFillAfter(true);
        addPhotoView.startAnimation(addViewAnimation);
        mHandler.postDelayed(() -> addViewStartAnim(index + 1), delay);
    }

    public void addRlAnimView(View animView) {
        if (mRlAnim != null)
            mRlAnim.addView(animView);
    }

    /**
     * Runs on the Timer thread: each tick works out the color there and posts only the view
     * updates to the main thread.
     */
    private void startChangeBgTimer() {
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        changeBgTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final int currentColor;
                if (bgAnimPercent < 1) {
                    currentColor = (Integer) argbEvaluator.evaluate(bgAnimPercent,
                            getResources().getColor(R.color.bg_accelerate_cleaning_start),
                            getResources().getColor(R.color.bg_accelerate_cleaning_end));
                    // The percent can pass 1 by a small step; once it does, the else branch holds
                    // the end color.
                    bgAnimPercent = bgAnimPercent + 30 / (float) TIME_MILLI_PERCENTAGE_ANIMATION;
                } else {
                    currentColor = getResources().getColor(R.color.bg_accelerate_cleaning_end);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks still queued after the page starts finishing are dropped.
                        if (TrashCleanAnimationActivity.this.isFinishing()) {
                            return;
                        }
                        mLayoutMain.setBackgroundColor(currentColor);
                        mPTitleBarView.setBackgroundColorResource(currentColor);
                        mStatusBarView.setBackgroundColor(currentColor);
                    }
                });
            }
        }, 0, 30);
    }

    /**
     * Set only in showAds; onPause reads it to choose whether to log the no-arrival event.
     */
    private boolean showAd;

    private void adLoadedFail() {
    }

}
