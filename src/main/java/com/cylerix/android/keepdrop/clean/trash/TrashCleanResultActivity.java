/*
 * Shows the result page after a clean and animates the cleaned-size text and icon into view.
 * initView reads the "extra_from" source value, sets the title bar, hides the icon and text, and
 * schedules showResultView's delayed animation. initData then reads the same source value and the
 * cleaned size from the intent. It picks one of three texts (a fixed notification message, an
 * "excellent" message for a size below 1, or a formatted size) and fires the matching statistics
 * events. The resume and pause callbacks only toggle flags.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.AppUtilsKt;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.syvitia.common.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 垃圾清理结果页面
 */
public class TrashCleanResultActivity extends BaseActivity implements TrashCleanResultContract.View {

    ImageView ivCleanIcon;
    TextView tvCleanedSize;//文本框
    RelativeLayout layoutAd;
    private long mTrashSize;
    /**
     * Set in initView from the "extra_from" intent extra, and -1 when the extra is absent. It
     * picks the title, the result text branch and which source-specific events fire, so initData
     * has to run after initView has assigned it.
     */
    private int mFrom;//情况下垃圾清理完成页的代表值
    private boolean isPause;

    private boolean mClickCard = false;
    /**
     * Filled in initView with the list returned by AppUtilsKt.getInstalledApps for this activity.
     */
    List<PackageInfo> packageInfos = new ArrayList();

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_trash_clean_result;
    }

    @Override
    protected void injectorCompontent() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void showError() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        layoutAd = findViewById(R.id.layout_ad);
        tvCleanedSize = findViewById(R.id.trash_size);
        ivCleanIcon = findViewById(R.id.clean_icon);
        packageInfos.addAll(AppUtilsKt.getInstalledApps(this));
        //透明栏
        addStatusBar(R.color.gradient_blue_start);
        mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        mPTitleBarView.setSubTitleColor(getResources().getColor(R.color.white));
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.nav_ic_white_return);

        onClickEvent("JunkFiles_CleaningResult_FeedBack_Show");
        mFrom = getIntent().getIntExtra("extra_from", -1);
        //修改页面title
        if (mFrom == 4) {
            mPTitleBarView.setSubPageTitle(R.string.Notificationbarcleanup_name);
        } else {
            mPTitleBarView.setSubPageTitle(mFrom == 1 ? R.string.Home : R.string.Home_JunkFiles);
        }


        // Both views start fully transparent so that the delayed animation in showResultView can
        // fade them in from alpha 0.
        ivCleanIcon.setAlpha(0);
        tvCleanedSize.setAlpha(0);
        showResultView();
        UpEventUtil.onClickEvent("Sum_CleaningResult_Show",this);
    }

    @Override
    protected void initData() {
        onClickEvent("AGCU00100014");
        //通知栏清理
        if (mFrom == 4) {
            tvCleanedSize.setText(R.string.Notificationbarcleanup_cleaned);
            return;
        }

        // The cleaned size defaults to 0 when the extra is missing, so a missing extra and 0 both
        // take the "excellent" branch, as does any negative value.
        mTrashSize = getIntent().getLongExtra("intent_trash_result_size", 0);
        if (mTrashSize < 1) {
            UpEventUtil.onClickEvent("Sum_CleaningResult_Excellent_Show",this);
            tvCleanedSize.setText(R.string.Home_CleanResult_Content2);
            //统计上报
           if (mFrom == 1) {
                onClickEvent("Oneclick_CleaningResult_Excellent_Show");
            } else if (mFrom == 0) {
                onClickEvent("Scan_CleaningResult_Excellent_Show");
            } else if (mFrom == 2) {
                onClickEvent("JunkFiles_CleaningResult_Excellent_Show");
            } else if (mFrom == 3) {
                onClickEvent("Notification_CleaningResult_Excellent_Show");
            }
        } else {
            //显示已清理
            //统计上报
            if (mFrom == 1) {
                onClickEvent("Oneclick_CleaningResult_Show");
            } else if (mFrom == 0) {
                onClickEvent("Scan_CleaningResult_Show");
            } else if (mFrom == 2) {
                onClickEvent("JunkFiles_CleaningResult_Show");
            } else if (mFrom == 3) {
                onClickEvent("Notification_CleaningResult_Show");
            }
            // The raw size is split into a number and a unit suffix. The text is the result label,
            // one space, the decimal value, and then the suffix with no space in between.
            StorageSize s = StorageUtil.convertStorageSize(mTrashSize);
            tvCleanedSize.setText(String.format(Locale.ENGLISH, "%s %s%s", getString(R.string.JunkFiles_CleaningResultContent), CleanUnitUtil.decimal(s), s.suffix));
        }
    }

    @Override
    public void onTitleLeftTipPressed() {
        super.onTitleLeftTipPressed();
        // Closes the page once the base class has handled the left title tip.
        finish();
    }


    @Override
    public void onTitleRightTipPressed() {

    }

    private void showResultView() {
        //添加延时动画，视觉反馈
        new Handler().postDelayed(() -> {
            try {
                if (ivCleanIcon == null || tvCleanedSize == null) {
                    return;
                }
                ObjectAnimator alpha = ObjectAnimator.ofFloat(ivCleanIcon, "alpha", 0, 1);
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(tvCleanedSize, "alpha", 0, 1);
                //放大/缩小
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_X, 0, 1);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivCleanIcon, View.SCALE_Y, 0, 1);
                // The icon and text start 200 dp below their laid-out position at zero scale. All
                // eight animators run together, so both views rise, grow and fade in in step.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(ivCleanIcon, View.TRANSLATION_Y, DisplayUtil.dp2px(200), 0);

                ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_X, 0, 1);
                ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(tvCleanedSize, View.SCALE_Y, 0, 1);
                ObjectAnimator translationY2 = ObjectAnimator.ofFloat(tvCleanedSize, View.TRANSLATION_Y, DisplayUtil.dp2px(200), 0);
                AnimatorSet set = new AnimatorSet();
                //将动画添加到动画集合中
                set.playTogether(alpha, alpha2, scaleX, scaleY, translationY, scaleX2, scaleY2, translationY2);
                //播放动画
                set.setDuration(500);
                set.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        isShowAd = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
        }
    }

    private boolean isShowAd = false;
}
