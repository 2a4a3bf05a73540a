/*
 * Runs a junk-file scan and shows its progress and results, acting as the view half of a presenter
 * pair. Setup binds the views, moves the top info block into a header adapter and asks the
 * presenter to start scanning. The presenter then calls back with status changes (0, 1 or 2),
 * per-category completion, size updates and the final result. Status 2 builds an expandable group
 * and child list whose check and remove callbacks go back to the presenter and also edit the group
 * model directly. Bus events received while resumed update the scanned path and running size, and
 * the back key asks for confirmation depending on the presenter's current status.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.HFFrameLayout;
import com.cylerix.android.keepdrop.clean.RxBus;
import com.cylerix.android.keepdrop.clean.TrashSizeCommand;
import com.cylerix.android.keepdrop.clean.adapter.HFNestedAdapterDivider;
import com.cylerix.android.keepdrop.clean.adapter.HFRecyclerAdapter;
import com.cylerix.android.keepdrop.clean.cleantrash.util.ScanTimeUtil;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.clean.trash.model.TrasjChildDetails;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.statistics.event.TrashCleanEvent;
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.CommonUtil;
import com.cylerix.android.keepdrop.util.LogUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Most view updates below are null-guarded because the view fields are only filled by findViewById
 * in initView. The presenter reads and changes scan and selection state through the
 * TrashContract.View callbacks this class implements.
 */
public class TrashListActivity extends BaseActivity implements TrashContract.View {
    public static final String TAG = TrashListActivity.class.getName();
    /**
     * String extra key. onClickEventByIntent compares its value with the two constants that follow
     * to choose a notification click event.
     */
    public static String INTENT_PARAM_FROM = "intent_param_from";
    public static String INTENT_PARAM_FROM_NOTIFICATION = "intent_param_from_notification";
    public static String INTENT_PARAM_FROM_NOTIFICATION_STATUS = "intent_param_from_notification_status";

    TextView funcButton;
    View mLayoutFunc;
    TrashPresenter mPresenter;
    TextView mScanPath;
    ImageView mScanCacheCompleted;
    ImageView mScanUninstallCompleted;
    ImageView mScanAdCompleted;
    ImageView mScanApkCompleted;
    ImageView mScanLargeFilesCompleted;
    ImageView mScanRamCompleted;
    TextView trashDiscoverStr;

    /**
     * Integer extra read in onClickEventByIntent. A missing extra gives -1, which equals
     * FROM_UNKNOWN. notifyFuncStatus logs an origin-specific event only for FROM_HOME_SCAN,
     * FROM_HOME_TRASH and FROM_NOTIFICATION_BAR.
     */
    public static final String EXTRA_FROM = "extra_from";
    public static final int FROM_HOME_SCAN = 0;
    public static final int FROM_HOME_ONE_KEY = 1;
    public static final int FROM_HOME_TRASH = 2;
    public static final int FROM_NOTIFICATION_CLEAN = 4;
    public static final int FROM_NOTIFICATION_BAR = 3;
    public static final int FROM_UNKNOWN = -1;
    ImageView permissionIcon;
    TextView permissionDesc;
    TextView mTvFuncLoading;
    private TrashCleanExpandAdapter adapter;
    HFRecyclerAdapter mHFAdapter;
    RecyclerView trashRecyclerView;
    ViewGroup lyScanItemList;
    TextView trashSizeView;
    TextView trashSizeType;
    TextView tvChooseSize;
    /**
     * Floating copy of the selected-size label. The scroll listener in refreshTrashList shows it,
     * in place of tvChooseSize, once the list header has scrolled far enough.
     */
    TextView mTvChooseSizeFloat;
    ProgressBar mScanLargeFilesLoading;
    ProgressBar mScanCacheLoading;
    ProgressBar mScanUninstallLoading;
    ProgressBar mScanAdLoading;
    ProgressBar mScanApkLoading;
    ProgressBar mScanRamLoading;
    ViewGroup lyTrashSize;
    TextView tvPermissionHint;
    /**
     * Holds the last background-color animator created by changeTopStatusColor. Each non-scanning
     * call above the size threshold replaces it.
     */
    private ValueAnimator animator;
    ViewGroup lyTopHead;
    RelativeLayout mItemRam;
    ViewGroup mLayoutMain;
    View mLayoutTopInfo;
    View layoutTopInfo;
    /**
     * Measured height of lyTopHead, captured when the result list's entry animation is scheduled.
     */
    int headHeight;

    private LinearLayoutManager mLayoutManager;

    private TrashDefaultItemAnimator recyclerViewAnimator;
    private Timer checkPermissionTimer;
    /**
     * Number of dots the next run of mScanningTextChangeRunnable shows. The runnable keeps it
     * cycling through 1, 2, 3.
     */
    private int mScanningTextChangeIndex = 1;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity. The dot runnable is posted and removed through this same instance.
     */
    private Handler mHandler = new Handler();
    /**
     * Origin of the launch, refreshed from every incoming intent and forwarded to the presenter.
     */
    private int mFrom = FROM_UNKNOWN;

    @Override
    protected void injectorCompontent() {
        // The presenter gets the application context and this activity as its view.
        mPresenter = new TrashPresenter(getApplication(), this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_trash_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        addStatusBar();
        trashSizeView = (TextView) findViewById(R.id.trash_size);
        trashSizeType = (TextView) findViewById(R.id.trash_size_type);
        trashDiscoverStr = (TextView) findViewById(R.id.trash_discover_str);
        tvChooseSize = (TextView) findViewById(R.id.trash_choose_size);
        mScanPath = (TextView) findViewById(R.id.tv_scan_path);
        lyTrashSize = (ViewGroup) findViewById(R.id.trash_size_layout);
        tvPermissionHint = (TextView) findViewById(R.id.permission_hint);
        lyTopHead = (ViewGroup) findViewById(R.id.top_head);
        mItemRam = (RelativeLayout) findViewById(R.id.ram_item_rl);

        funcButton = (TextView) findViewById(R.id.func_button);
        mLayoutFunc = findViewById(R.id.layout_func);
        mTvFuncLoading = (TextView) findViewById(R.id.tv_func_loading);

        permissionIcon = (ImageView) findViewById(R.id.permission_icon);
        permissionDesc = (TextView) findViewById(R.id.permission_desc);

        trashRecyclerView = (RecyclerView) findViewById(R.id.trash_recyclerview);
        lyScanItemList = (ViewGroup) findViewById(R.id.scan_item_list);

        mScanCacheLoading = (ProgressBar) findViewById(R.id.cache_sacn);
        mScanUninstallLoading = (ProgressBar) findViewById(R.id.uninstall_sacn);
        mScanAdLoading = (ProgressBar) findViewById(R.id.ad_sacn);
        mScanApkLoading = (ProgressBar) findViewById(R.id.apk_sacn);
        mScanRamLoading = (ProgressBar) findViewById(R.id.ram_sacn);
        mScanCacheCompleted = (ImageView) findViewById(R.id.cache_choose);
        mScanUninstallCompleted = (ImageView) findViewById(R.id.uninstall_choose);
        mScanAdCompleted = (ImageView) findViewById(R.id.ad_choose);
        mScanApkCompleted = (ImageView) findViewById(R.id.apk_choose);
        mScanRamCompleted = (ImageView) findViewById(R.id.ram_choose);
        mTvChooseSizeFloat = (TextView) findViewById(R.id.trash_choose_size_float);
        mScanLargeFilesLoading = (ProgressBar) findViewById(R.id.large_files_sacn);
        mScanLargeFilesCompleted = (ImageView) findViewById(R.id.large_files_choose);
        mLayoutMain = (ViewGroup) findViewById(R.id.layout_main);
        mLayoutTopInfo = findViewById(R.id.layout_top_info);

        // The title bar is set to white text and a white back icon to sit on the colored header.
        mPTitleBarView.setSubPageTitle(R.string.Home_JunkFiles);
        mPTitleBarView.setSubTitleColor(getResources().getColor(R.color.white));
        mPTitleBarView.setPageLeftBackDrawable(this, R.drawable.nav_ic_white_return);

        onClickEvent("JunkFiles_ScanningResult_FeedBack_Show");

        // This must come after mLayoutMain and mLayoutTopInfo are found, because the recycler
        // setup moves mLayoutTopInfo out of mLayoutMain into the list header.
        initTrashRecyclerView();
    }

    @Override
    protected void initListener() {
        mLayoutFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come too close together, so the presenter action is not
                // triggered twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                UpEventUtil.onClickEvent("Sum_ScanResult_ButtonClean_Click",TrashListActivity.this);
                if (mPresenter != null) {
                    // The activity only forwards the tap. What it does depends on the presenter.
                    mPresenter.onClickFunc();
                }
            }
        });
    }

    @Override
    protected void initData() {
        onClickEvent("AGCU00100004");
        // The origin is read before scanningTrash so the presenter already has it when the scan
        // starts.
        onClickEventByIntent(getIntent());
        UpEventUtil.onClickEvent("Sum_Scanning_Show",TrashListActivity.this);
        mPresenter.scanningTrash();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onClickEventByIntent(intent);
        // A new intent restarts the screen only after a scan has finished. During a scan only the
        // origin and its event are updated. Re-running initView rebinds the views and builds a
        // fresh header adapter.
        if (isScanFinish) {
            initView(null);
            initData();
        }
    }

    private void onClickEventByIntent(Intent intent) {
        // A missing extra yields -1, the same value as FROM_UNKNOWN.
        mFrom = intent.getIntExtra(EXTRA_FROM, -1);
        if (mPresenter != null) {
            mPresenter.setFrom(mFrom);
        }
        // The constant is on the left so a missing string extra (null) simply fails the
        // comparison.
        if (INTENT_PARAM_FROM_NOTIFICATION.equals(intent.getStringExtra(INTENT_PARAM_FROM))) {
            onClickEvent("Notificationbar_Junkfiles_Click");
        } else if (INTENT_PARAM_FROM_NOTIFICATION_STATUS.equals(intent.getStringExtra(INTENT_PARAM_FROM))) {
            onClickEvent("Notificationbar_JunkFilesClick");
        }
    }

    @Override
    protected void onResume() {
        // Shows each path the scanner reports. The Flowable buffers bursts of path events,
        // subscribes on the io scheduler and delivers on the main thread so the TextView is
        // touched from the UI thread. bindToLifecycle ends the stream according to the base
        // activity's lifecycle binding.
        RxBus.getInstance().toObservable(ScanningCommand.class)
                .onBackpressureBuffer()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(command -> {
                    if (mScanPath != null) {
                        mScanPath.setText(getString(R.string.JunkFiles_Scanning) + command.getPath());
                    }
                }, e -> e.printStackTrace());

        // Only size events flagged as coming from the trash list count. The presenter accumulates
        // each delta, and the header then shows the presenter's running total, converted to a
        // StorageSize for the number and unit views. The Disposable is kept so onPause can end
        // this subscription, and a new one is made on every resume.
        mSizeCommandDisposable = RxBus.getInstance().toObservable(TrashSizeCommand.class)
                .onBackpressureBuffer()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(command -> {
                    if (mPresenter != null && command != null && command.isFromTrashList()) {
                        mPresenter.countTrashSize(command.getSize());
                        if (trashSizeView != null) {
                            StorageSize storageSize = StorageUtil.convertStorageSize(mPresenter.getTrashSize());
                            trashSizeView.setText(CleanUnitUtil.decimal(storageSize));
                            trashSizeType.setText(storageSize.suffix);
                        }
                    }
                }, e -> e.printStackTrace());
        super.onResume();
        // The valve is opened here and closed in onPause, so it is open only between resume and
        // pause.
        mPresenter.setValve(true);
        updateHeadGuide();
    }

    private Disposable mSizeCommandDisposable;

    /**
     * Plays the slide-in layout animation over the result rows. The controller has to be set
     * before notifyDataSetChanged and scheduleLayoutAnimation so the rebound children pick it up.
     * The header's HFFrameLayout parent has its own animation turned off so only the list rows
     * move.
     */
    private void runRecyclerViewAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                getApplicationContext(), R.anim.layout_animation_from_right);
        if (trashRecyclerView != null) {
            trashRecyclerView.setLayoutAnimation(controller);
            trashRecyclerView.getAdapter().notifyDataSetChanged();
            if (mLayoutTopInfo != null) {
                ViewParent parent = mLayoutTopInfo.getParent();
                // The parent is checked by type because the header view's parent depends on how
                // the header adapter wrapped it.
                if (parent instanceof HFFrameLayout) {
                    ((HFFrameLayout) parent).setCanAniamte(false);
                }
            }
            trashRecyclerView.scheduleLayoutAnimation();
        }
        if (lyTopHead != null) {
            headHeight = lyTopHead.getMeasuredHeight();
        }
    }

    @Override
    public void onPause() {
        // The subscription is disposed and nulled so the next onResume starts clean and size
        // events stop while paused.
        if (mSizeCommandDisposable != null) {
            mSizeCommandDisposable.dispose();
            mSizeCommandDisposable = null;
        }
        if (mPresenter != null) {
            mPresenter.setValve(false);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.isFinishing()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing the self-reposting dot runnable stops it from running against a destroyed
            // activity.
            mHandler.removeCallbacks(mScanningTextChangeRunnable);
        }
    }

    @Override
    public void onTitleRightTipPressed() {
    }

    @Override
    public void showError() {

    }

    @Override
    public void requestPermission() {

    }

    /**
     * Set once the presenter reports a finished scan. onNewIntent uses it to decide whether to
     * restart.
     */
    private boolean isScanFinish;

    @Override
    public void scanFinish(long trashSize, int code, StorageSize totalTrashSize, StorageSize trashSelectSize) {
        // This is called first so the stored scan start and end times are reported and reset
        // before anything else happens.
        reportScanTime();
        onClickEvent("AGCU00100008");
        isScanFinish = true;
        UpEventUtil.onClickEvent("Sum_ScanResult_Show",TrashListActivity.this);
        // Code 0 saves the current time in milliseconds as the last scan time and hands off to the
        // result page. Any other code stays here and fills in the totals.
        if (code == 0) {
            SPHelper.getInstance().setLong("last_scanning_time", System.currentTimeMillis());
            if (mPresenter != null) {
                mPresenter.toResultPage();
            }
        } else {
            if (mLayoutFunc != null) {
                // The button's selected state is set exactly when the total found is zero.
                mLayoutFunc.setSelected(totalTrashSize.value == 0);
            }
            if (trashSizeView != null) {
                trashSizeView.setText(CleanUnitUtil.decimal(totalTrashSize));
            }
            if (trashSizeType != null) {
                trashSizeType.setText(totalTrashSize.suffix);
            }
            if (funcButton != null) {
                // Builds the label, a space, the number and the unit. For example, a size shown as
                // 12.5 with suffix MB gives "<label> 12.5MB".
                funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultButtonJunkFiles), " " + CleanUnitUtil.decimal(trashSelectSize), trashSelectSize.suffix));
            }
            String text = String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultSelected), " " + CleanUnitUtil.decimal(trashSelectSize), trashSelectSize.suffix);
            if (tvChooseSize != null) {
                tvChooseSize.setText(text);
            }
            if (mTvChooseSizeFloat != null) {
                mTvChooseSizeFloat.setText(text);
            }
        }
    }

    /**
     * @param funcStatus 0 permission request, 1 scanning, 2 scan finished
     */
    @Override
    public void notifyFuncStatus(int funcStatus) {
        if (mPresenter == null) {
            return;
        }

        // Permission state. The permission icon, description and hint are shown, while the size
        // block, scan path and all six category spinners are hidden. The button stays clickable
        // and shows the permission label.
        if (funcStatus == 0) { // 权限动画
            onClickEvent("Garbage_Cleanup_Authorization_Page");
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (permissionDesc != null) {
                permissionDesc.setVisibility(View.VISIBLE);
            }
            if (permissionIcon != null) {
                permissionIcon.setVisibility(View.VISIBLE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.GONE);
            }
            if (mScanPath!=null){
                mScanPath.setVisibility(View.GONE);
            }
            // Passing true forces the default header colors, whatever the current trash size.
            changeTopStatusColor(true);
            if (funcButton != null) {
                funcButton.setText(getString(R.string.JunkFiles_PermissionApplication));
            }
            if (tvPermissionHint != null) {
                tvPermissionHint.setVisibility(View.VISIBLE);
            }
            if (trashDiscoverStr != null) {
                trashDiscoverStr.setVisibility(View.GONE);
            }
            if (mScanCacheLoading != null) {
                mScanCacheLoading.setVisibility(View.GONE);
            }
            if (mScanUninstallLoading != null) {
                mScanUninstallLoading.setVisibility(View.GONE);
            }
            if (mScanAdLoading != null) {
                mScanAdLoading.setVisibility(View.GONE);
            }
            if (mScanApkLoading != null) {
                mScanApkLoading.setVisibility(View.GONE);
            }
            if (mScanRamLoading != null) {
                mScanRamLoading.setVisibility(View.GONE);
            }
            if (mScanLargeFilesLoading != null) {
                mScanLargeFilesLoading.setVisibility(View.GONE);
            }
            if (mLayoutFunc != null) {
                mLayoutFunc.setClickable(true);
            }
            if (tvChooseSize != null) {
                tvChooseSize.setVisibility(View.INVISIBLE);
            }
        } else if (funcStatus == 1) { // 扫描中状态
            // Scanning state. The scanning event fired depends on where the screen was opened
            // from, and origins other than these three fire none.
            if (mFrom == FROM_HOME_SCAN){
                onClickEvent("Scan_Scanning_Show");
            }else if (mFrom == FROM_HOME_TRASH){
                onClickEvent("JunkFiles_Scanning_Show");
            }else if (mFrom == FROM_NOTIFICATION_BAR){
                onClickEvent("Notification_Scanning_Show");
            }
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.VISIBLE);
            }
            if (permissionDesc != null) {
                permissionDesc.setVisibility(View.GONE);
            }
            if (permissionIcon != null) {
                permissionIcon.setVisibility(View.GONE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }
            if (mScanPath!=null){
                mScanPath.setVisibility(View.VISIBLE);
            }
            if (tvPermissionHint != null) {
                tvPermissionHint.setVisibility(View.GONE);
            }
            if (trashDiscoverStr != null) {
                trashDiscoverStr.setVisibility(View.GONE);
            }
            changeTopStatusColor(true);
            if (funcButton != null) {
                funcButton.setText(getString(R.string.JunkFiles_ButtonScanning));
            }
            if (mTvFuncLoading != null) {
                mTvFuncLoading.setVisibility(View.VISIBLE);
            }
            // Starts the dot loop, which reposts itself every 400 ms until status 2, finish or
            // destroy removes it. The button cannot be clicked while scanning.
            if (mHandler != null) {
                mHandler.post(mScanningTextChangeRunnable);
            }
            if (mLayoutFunc != null) {
                mLayoutFunc.setClickable(false);
            }
            if (mScanCacheLoading != null) {
                mScanCacheLoading.setVisibility(View.VISIBLE);
            }
            if (mScanUninstallLoading != null) {
                mScanUninstallLoading.setVisibility(View.VISIBLE);
            }
            if (mScanAdLoading != null) {
                mScanAdLoading.setVisibility(View.VISIBLE);
            }
            if (mScanApkLoading != null) {
                mScanApkLoading.setVisibility(View.VISIBLE);
            }
            if (mScanRamLoading != null) {
                mScanRamLoading.setVisibility(View.VISIBLE);
            }
            if (mScanLargeFilesLoading != null) {
                mScanLargeFilesLoading.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the label's space in the layout while it is hidden.
            if (tvChooseSize != null) {
                tvChooseSize.setVisibility(View.INVISIBLE);
            }
        } else if (funcStatus == 2) { // 常态扫描完成
            // Finished state. The dots stop, the button becomes clickable again, the category list
            // is replaced by the found size and selection label, the result list is built, and the
            // header takes a color based on the total.
            if (mFrom == FROM_HOME_SCAN){
                onClickEvent("Scan_ScanResult_Show");
            }else if (mFrom == FROM_HOME_TRASH){
                onClickEvent("JunkFiles_ScanResult_Show");
            }else if (mFrom == FROM_NOTIFICATION_BAR){
                onClickEvent("Notification_ScanResult_Show");
            }
            if (mTvFuncLoading != null) {
                mTvFuncLoading.setVisibility(View.GONE);
            }
            if (mHandler != null) {
                // Without this removal the dot loop started in status 1 would keep reposting every
                // 400 ms.
                mHandler.removeCallbacks(mScanningTextChangeRunnable);
            }
            if (mLayoutFunc != null) {
                mLayoutFunc.setClickable(true);
            }
            if (lyScanItemList != null) {
                lyScanItemList.setVisibility(View.GONE);
            }
            if (permissionDesc != null) {
                permissionDesc.setVisibility(View.GONE);
            }
            if (permissionIcon != null) {
                permissionIcon.setVisibility(View.GONE);
            }
            if (lyTrashSize != null) {
                lyTrashSize.setVisibility(View.VISIBLE);
            }
            if (mScanPath!=null){
                mScanPath.setVisibility(View.GONE);
            }
            if (tvPermissionHint != null) {
                tvPermissionHint.setVisibility(View.GONE);
            }
            if (trashDiscoverStr != null) {
                trashDiscoverStr.setVisibility(View.VISIBLE);
            }
            if (tvChooseSize != null) {
                tvChooseSize.setVisibility(View.VISIBLE);
            }
            // The adapter is built from the presenter's current group list, so the presenter must
            // have its results by the time it reports status 2.
            refreshTrashList();
            changeTopStatusColor(false);
        }
    }

    /**
     * Read by updateHeadGuide on every resume and cleared there after one pass.
     */
    private boolean toSetting;

    /**
     * When toSetting is set and the header guide view exists, this waits 300 ms and then slides
     * the view left by its own width while fading it to zero over 320 ms. When that finishes it is
     * removed from the header adapter. The list is created empty and is not filled here, so the
     * size check holds whenever toSetting is set.
     */
    private void updateHeadGuide() {
        if (layoutTopInfo == null) {
            return;
        }
        // 引导之外的干扰项
        List<TrashGroup> otherGuideNameList = new ArrayList<>();

        if (toSetting) {
            if (otherGuideNameList.size() == 0) {

                onClickEvent("JunkFile_ScanningResult_Powerfulcleanup_AppaccessOpened");

                layoutTopInfo.postDelayed(() -> {
                    View finalGuideView = layoutTopInfo;
                    ViewPropertyAnimator animate = finalGuideView.animate();
                    // getX is the left position plus the current translation. For example, with x
                    // at 0 and a width of 1080, translationX animates to -1080 and moves the view
                    // a full width to the left.
                    final float x = finalGuideView.getX();
                    animate.setDuration(320)
                            .alpha(0.f);
                    animate.translationX(x - finalGuideView.getWidth());
                    animate.setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // do nothing
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A view's ViewPropertyAnimator keeps its listener between uses, so it
                            // is cleared here to stop it firing on later animations of the same
                            // view.
                            animate.setListener(null);
                            finalGuideView.setAlpha(0.f);
                            // Removing the header only after the fade avoids rows jumping while
                            // the view is still visible.
                            mHFAdapter.removeHeader(layoutTopInfo);
                        }
                    })
                            .start();
                }, 300);
            }
            // Clearing the flag means the guide animation runs at most once for each time
            // toSetting is set.
            toSetting = false;
        }
    }

    private void changeTopStatusColor(boolean isScanning) {
        if (mPresenter == null) {
            return;
        }
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes. While scanning, or at or below that size, the
        // title bar, status bar and header use the blue resources with no animation.
        if (isScanning || mPresenter.mTrashSize <= 1024 * 1024 * 1024) {
            if (mPTitleBarView != null) {
                mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
            }
            if (mStatusBarView != null) {
                mStatusBarView.setBackgroundColor(getResources().getColor(R.color.gradient_blue_start));
            }
            if (lyTopHead != null) {
                lyTopHead.setBackgroundResource(R.drawable.gradient_blue);
            }
        } else {
            try {
                int startColor_blue = Color.rgb(7, 87, 212);
                int endColor_orange = Color.rgb(255, 144, 0);
                int endColor_red = Color.rgb(236, 50, 75);
                // The 2L makes the product a long: 2,147,483,648, which would overflow an int. For
                // example, 1.5 GiB takes the yellow and orange branch and 3 GiB the red branch.
                if (mPresenter.mTrashSize > (1024 * 1024 * 1024 * 2L)) {
                    if (mPTitleBarView != null) {
                        mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.gradient_red_start));
                    }
                    if (mStatusBarView != null) {
                        mStatusBarView.setBackgroundColor(getResources().getColor(R.color.gradient_red_start));
                    }
                    if (mTvChooseSizeFloat != null) {
                        mTvChooseSizeFloat.setBackgroundResource(R.color.trash_list_float_red);
                    }
                    // ObjectAnimator calls setBackgroundColor on lyTopHead with each animated
                    // value. The ArgbEvaluator set below blends the colors channel by channel
                    // instead of counting through raw integers, which would pass through unrelated
                    // colors.
                    animator = ObjectAnimator.ofInt(lyTopHead, "backgroundColor", startColor_blue, endColor_red);
                } else {
                    if (mPTitleBarView != null) {
                        mPTitleBarView.setBackgroundColorResource(getResources().getColor(R.color.gradient_yellow_start));
                    }
                    if (mStatusBarView != null) {
                        mStatusBarView.setBackgroundColor(getResources().getColor(R.color.gradient_yellow_start));
                    }
                    if (mTvChooseSizeFloat != null) {
                        mTvChooseSizeFloat.setBackgroundResource(R.color.trash_list_float_orange);
                    }
                    animator = ObjectAnimator.ofInt(lyTopHead, "backgroundColor", startColor_blue, endColor_orange);
                }
                if (animator != null) {
                    animator.setDuration(500);
                    animator.setEvaluator(new ArgbEvaluator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At the end the flat animated color is replaced by the matching
                            // gradient drawable. Nothing is done if the activity is already
                            // finishing.
                            if (isFinishing()) {
                                return;
                            }
                            if (lyTopHead == null) {
                                LogUtil.Companion.i(TAG, "lyTopHead为空");
                                return;

                            }
                            if (mPresenter != null && mPresenter.mTrashSize >= (1024 * 1024 * 1024 * 2L)) {
                                lyTopHead.setBackgroundResource(R.drawable.gradient_red);
                            } else {
                                lyTopHead.setBackgroundResource(R.drawable.gradient_yellow);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled animation gets the same final gradient, so the header is
                            // never left on an in-between flat color.
                            if (isFinishing()) {
                                return;
                            }
                            if (lyTopHead == null) {
                                LogUtil.Companion.i(TAG, "lyTopHead为空");
                                return;

                            }
                            if (mPresenter != null && mPresenter.mTrashSize >= (1024 * 1024 * 1024 * 2L)) {
                                lyTopHead.setBackgroundResource(R.drawable.gradient_red);
                            } else {
                                lyTopHead.setBackgroundResource(R.drawable.gradient_yellow);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            } catch (Exception e) {
                // If building or starting the animation throws, the final gradient is applied
                // directly, without the transition.
                if (isFinishing()) {
                    return;
                }
                if (lyTopHead == null) {
                    LogUtil.Companion.i(TAG, "lyTopHead为空");
                    return;

                }
                if (mPresenter != null && mPresenter.mTrashSize >= (1024 * 1024 * 1024 * 2L)) {
                    lyTopHead.setBackgroundResource(R.drawable.gradient_red);
                } else {
                    lyTopHead.setBackgroundResource(R.drawable.gradient_yellow);
                }
            }
        }
    }

    /**
     * Loads a drawable by resource id through the activity's Resources, with no theme argument.
     */
    private Drawable getDividerDrawable(int id) {
        Resources resources = getResources();
        return resources.getDrawable(id);
    }

    /**
     * Header height minus the selected-size label's height, measured after the results are laid
     * out. A value of zero or less turns off the floating-label switch.
     */
    private int mScrollDistance;

    private void initTrashRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        if (trashRecyclerView != null) {
            trashRecyclerView.setLayoutManager(mLayoutManager);

            // Adds a divider drawable between groups in the vertical list.
            HFNestedAdapterDivider itemDecoration = new HFNestedAdapterDivider(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDividerBetweenGroup(getDividerDrawable(R.drawable.h_divider_between_group));
            trashRecyclerView.addItemDecoration(itemDecoration);

            mHFAdapter = new HFRecyclerAdapter();
            if (mLayoutMain != null) {
                // mLayoutTopInfo is taken out of its layout first because a view that still has a
                // parent cannot be attached again as the list header.
                mLayoutMain.removeView(mLayoutTopInfo);
            }
            mHFAdapter.addHeader(mLayoutTopInfo);
            trashRecyclerView.setAdapter(mHFAdapter);

            // The custom item animator is kept so deletions can flag it and register an
            // end-of-delete callback.
            recyclerViewAnimator = new TrashDefaultItemAnimator();
            trashRecyclerView.setItemAnimator(recyclerViewAnimator);
        }
    }

    private void refreshTrashList() {
        if (trashRecyclerView != null) {
            // Measuring waits for the first global layout so the heights are real. The listener
            // removes itself after one call, so each refresh adds a single scroll listener.
            trashRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (lyTopHead != null && tvChooseSize != null) {
                        // For example, a 600 px header with a 120 px label gives a distance of
                        // 480.
                        mScrollDistance = lyTopHead.getHeight() - tvChooseSize.getHeight();
                    }
                    trashRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            if (mScrollDistance <= 0) {
                                return;
                            }
                            if (mLayoutManager != null) {
                                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                                // While the header (position 0) is scrolled by less than the
                                // distance, the inline label shows and the floating one hides.
                                // With a distance of 480, a header top of -300 keeps the inline
                                // label, and -500 falls through to the floating label.
                                if (firstVisibleItemPosition == 0) {
                                    View firstVisibleItemView = mLayoutManager.findViewByPosition(firstVisibleItemPosition);
                                    if (firstVisibleItemView != null && Math.abs(firstVisibleItemView.getTop()) < mScrollDistance) {
                                        if (mTvChooseSizeFloat != null && mTvChooseSizeFloat.getVisibility() != View.GONE) {
                                            mTvChooseSizeFloat.setVisibility(View.GONE);
                                            if (tvChooseSize != null) {
                                                tvChooseSize.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        return;
                                    }
                                }

                                // The visibility checks make these calls happen only on a change,
                                // not on every scroll frame.
                                if (mTvChooseSizeFloat != null && mTvChooseSizeFloat.getVisibility() != View.VISIBLE) {
                                    mTvChooseSizeFloat.setVisibility(View.VISIBLE);
                                    if (tvChooseSize != null) {
                                        tvChooseSize.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    trashRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // After a delete animation ends, a full refresh runs once the change duration has
            // passed. The lambda reads the adapter field when it runs, so it sees the adapter
            // created on the next line.
            recyclerViewAnimator.setOnDelAnimEndLinstner(() -> trashRecyclerView.postDelayed(() -> adapter.notifyDataSetChanged(), recyclerViewAnimator.getChangeDuration()));
            adapter = new TrashCleanExpandAdapter();

            adapter.setDataGroup(mPresenter.getGroupList());
            // Group checks go to the presenter together with the adapter's current group list.
            adapter.setOnGroupCheckListener((groupPos, isChecked, group) -> {
                mPresenter.onGroupCheckListener(groupPos, isChecked, group, adapter.getDataGroup());
            });

            adapter.setOnChildCheckListener(new TrashChildItemViewHolder.OnChildCheckListener() {
                @Override
                public void onChangeLinstner(int groupPosition, int childPosition, boolean isChecked, TrashGroup group, TrashChild child) {
                    mPresenter.onChildCheckListener(groupPosition, childPosition, isChecked, group, child);
                }

                @Override
                public void onRemoved(int groupPosition, int childPosition, TrashGroup group, TrashChild child, boolean isCache) {
                    if (child.isSelect()) {
                        mPresenter.onChildCheckListener(groupPosition, childPosition, false, group, child);
                    }
                    if (isCache) {
                        mPresenter.onFuncOnly(child, group);
                    } else {
                        mPresenter.onUpdate(group, child, null);
                    }
                    // 更新总size
                    group.setTotalSize(group.getTotalSize() - child.getSize());
                    onItemDelAnimator(group, child, groupPosition, childPosition);
                    updateTrashSizeTextView();
                }
            });

            adapter.setOnChildDetailCheckListener(new TrasjChildDetailsAdapter.OnChildDetailCheckListener() {
                @Override
                public void onChangeLinstner(boolean isChecked, TrashGroup group, TrashChild child, TrasjChildDetails childDetails) {
                    // The callback gives only objects, so positions come from indexOf on the
                    // current lists. An object that is not found gives -1.
                    int groupPosition = adapter.getDataGroup().indexOf(group);
                    int childPosition = group.childList.indexOf(child);
                    mPresenter.onChildDetailCheckListener(groupPosition, childPosition, isChecked, group, child, childDetails);
                }

                @Override
                public void onRemoved(TrashGroup group, TrashChild trashChild, TrasjChildDetails childDetails, boolean isCache, Runnable onDone) {
                    int groupPosition = adapter.getDataGroup().indexOf(group);
                    int childPosition = group.childList.indexOf(trashChild);
                    if (trashChild.isSelect()) {
                        mPresenter.onChildDetailCheckListener(groupPosition, childPosition, false, group, trashChild, childDetails);
                    }
                    if (isCache) {
                        mPresenter.onFuncOnly(trashChild, group, childDetails);
                    } else {
                        mPresenter.onUpdate(group, trashChild, childDetails);
                    }
                    trashChild.getDetails().remove(childDetails);
                    trashChild.setSize(trashChild.getSize() - childDetails.getSize());
                    // 更新总size
                    group.setTotalSize(group.getTotalSize() - childDetails.getSize());

                    // onDone runs after the model has been updated, so whatever it refreshes sees
                    // the reduced sizes.
                    if (onDone != null) {
                        onDone.run();
                    }

                    if (trashChild.getDetails().size() > 0) {
                        updateTrashSizeTextView();
                        return;
                    }
                    onItemDelAnimator(group, trashChild, groupPosition, childPosition);
                    updateTrashSizeTextView();
                }
            });
            // The expandable adapter is wrapped by the header adapter, all groups start expanded,
            // and then the entry animation runs.
            mHFAdapter.setAdapter(adapter);
            adapter.expandAllGroup();
            runRecyclerViewAnimation();
        }

    }

    /**
     * Flags the animator for a delete and removes the child from the model before notifying, so
     * the adapter's counts match the change. The check for an empty group is posted to run after
     * the child removal has been dispatched, and only then is the whole group dropped.
     */
    private void onItemDelAnimator(TrashGroup group, TrashChild child, int groupPosition, int childIndex) {
        recyclerViewAnimator.setDelAnim(true);
        group.childList.remove(child);
        adapter.notifyChildItemRemoved(groupPosition, childIndex);
        trashRecyclerView.post(() -> {
            if (group.childList.size() == 0) {
                adapter.getDataGroup().remove(group);
                adapter.notifyItemRemoved(groupPosition);
            }
        });
    }


    @Override
    public void notifyAdapterData(int pos) {
        if (adapter == null) {
            return;
        }
        // A position of -1 asks for a full refresh. Any other value refreshes that one item.
        if (pos == -1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void notifyChooseTrashSize(long chooseTrashSize) {
        // Exactly zero bytes gives the disabled button background. Any other value gives the
        // normal one.
        if (chooseTrashSize == 0) {
            if (mLayoutFunc != null) {
                mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
            }
        } else {
            if (mLayoutFunc != null) {
                mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean));
            }
        }
        StorageSize storageSize = StorageUtil.convertStorageSize(chooseTrashSize);
        if (funcButton != null) {
            funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultButtonJunkFiles), " " + CleanUnitUtil.decimal(storageSize), storageSize.suffix));
        }

        String text = String.format(Locale.ENGLISH, "%s%s%s", getString(R.string.JunkFiles_ResultSelected), " " + CleanUnitUtil.decimal(storageSize), storageSize.suffix);
        if (tvChooseSize != null) {
            tvChooseSize.setText(text);
        }
        if (mTvChooseSizeFloat != null) {
            mTvChooseSizeFloat.setText(text);
        }
    }

    @Override
    public void scanCacheCompleted() {
        if (mScanCacheLoading != null) {
            mScanCacheLoading.setVisibility(View.GONE);
        }
        if (mScanCacheCompleted != null) {
            mScanCacheCompleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scanUninstallCompleted() {
        if (mScanUninstallLoading != null) {
            mScanUninstallLoading.setVisibility(View.GONE);
        }
        if (mScanUninstallCompleted != null) {
            mScanUninstallCompleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scanAdCompleted() {
        if (mScanAdLoading != null) {
            mScanAdLoading.setVisibility(View.GONE);
        }
        if (mScanAdCompleted != null) {
            mScanAdCompleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scanApkCompleted() {
        if (mScanApkLoading != null) {
            mScanApkLoading.setVisibility(View.GONE);
        }
        if (mScanApkCompleted != null) {
            mScanApkCompleted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scanLargeFilesCompleted() {
        if (mScanLargeFilesLoading != null) {
            mScanLargeFilesLoading.setVisibility(View.GONE);
        }
        if (mScanLargeFilesCompleted != null) {
            mScanLargeFilesCompleted.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void scanRamCompleted() {
        if (mScanRamLoading != null) {
            mScanRamLoading.setVisibility(View.GONE);
        }
        if (mScanRamCompleted != null) {
            mScanRamCompleted.setVisibility(View.VISIBLE);
        }
        if (mItemRam != null) {
            mItemRam.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeChooseTrashSize(int position, int selectPos, String sizeFrom) {
        if (sizeFrom.equals("0B")) {
            if (mLayoutFunc != null) {
                mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
            }
        } else {
            if (mLayoutFunc != null) {
                mLayoutFunc.setBackground(getResources().getDrawable(R.drawable.bg_button_clean));
            }
        }
        if (funcButton != null) {
            funcButton.setText(String.format(Locale.ENGLISH, "%s%s%s", " ", getString(R.string.JunkFiles_ResultButtonJunkFiles), sizeFrom));
        }
        String text = String.format(Locale.ENGLISH, "%s%s", getString(R.string.JunkFiles_ResultSelected), " " + sizeFrom);
        if (tvChooseSize != null) {
            tvChooseSize.setText(text);
        }
        if (mTvChooseSizeFloat != null) {
            mTvChooseSizeFloat.setText(text);
        }
        new Handler().post(() -> {
            if (adapter != null) {
                adapter.notifyGroupChanged(position);
            }
        });
    }

    private void updateTrashSizeTextView() {
        // The total is recomputed from the adapter's model, which reflects deletions made in this
        // list, rather than read from the presenter.
        StorageSize storageSize = StorageUtil.convertStorageSize(getSumSize());
        trashSizeView.setText(CleanUnitUtil.decimal(storageSize));
        trashSizeType.setText(storageSize.suffix);
    }

    /**
     * A group with no child list adds its total size. A child with no detail list adds its own
     * size. Otherwise only the details are added. For example, a group with no children at 100,
     * plus a group holding one child of 40 without details and one with details of 10 and 5, gives
     * 155. An empty detail list adds 0.
     */
    public long getSumSize() {
        List<TrashGroup> groupList = adapter.getDataGroup();
        long sum = 0;
        for (TrashGroup groupItem : groupList) {
            List<TrashChild> childList = groupItem.getChildList();
            if (childList == null) {
                sum += groupItem.getTotalSize();
            } else {
                for (TrashChild childItem : childList) {
                    List<TrasjChildDetails> details = childItem.getDetails();
                    if (details == null) {
                        sum += childItem.getSize();
                    } else {
                        for (TrasjChildDetails detailItem : details) {
                            sum += detailItem.getSize();
                        }
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Shows one to three dots and then reposts itself 400 ms later, giving ".", "..", "...", "."
     * and so on until the callbacks are removed.
     */
    private Runnable mScanningTextChangeRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mScanningTextChangeIndex; i++) {
                sb.append(".");
            }
            if (mTvFuncLoading != null) {
                mTvFuncLoading.setText(sb.toString());
            }
            mScanningTextChangeIndex++;
            if (mScanningTextChangeIndex > 3) {
                mScanningTextChangeIndex = 1;
            }
            mHandler.postDelayed(mScanningTextChangeRunnable, 400);
        }
    };

    @Override
    public void onBackPressed() {
        // The default back behavior is replaced. Exit goes through the confirmation logic, and
        // presses that arrive while already finishing are ignored.
        if (this.isFinishing()) {
            return;
        }
        showExitDialog();
    }

    @Override
    public void finish() {
        // Clean-up is done here so every exit path stops the dot loop and the presenter, including
        // the dialog buttons and the plain finish.
        super.finish();
        if (mHandler != null) {
            mHandler.removeCallbacks(mScanningTextChangeRunnable);
        }
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    /**
     * While scanning (status 1), one dialog confirms interrupting the scan. At status 2, a
     * two-button dialog offers either to clean through the presenter or to leave. Any other status
     * finishes at once. Dialogs are not shown while the activity is already finishing.
     */
    private void showExitDialog() {
        if (mPresenter != null) {
            // scanning in progress
            if (mPresenter.getCurrStatus() == 1) {
                if (!isFinishing()) {
                    new ShareCommonDialog(getString(R.string.InterruptScanCheckContent),
                            getString(R.string.InterruptScan), view -> {
                        // Leaving copies the saved "last" home ball status (default 0) back into
                        // the "current" key, so the home screen's state reverts before this screen
                        // closes.
                        SPHelper.getInstance().setInt("current_home_ball_execution_status",
                                SPHelper.getInstance().getInt("last_home_ball_execution_status", 0));
                        finish();
                    }, true).show(getSupportFragmentManager(), "");
                }
                return;
            }
        }

        if (mPresenter != null) {
            if (mPresenter.getCurrStatus() == 2) {
                if (!isFinishing()) {
                    new ShareCommonDialog(getString(R.string.InterruptCleanCheckContent),
                            getString(R.string.WhatsAppCleaning_Result_ButtonCleaning),
                            getString(R.string.InterruptClean),
                            view -> mPresenter.onClickFunc(),
                            view -> {
                                SPHelper.getInstance().setInt("current_home_ball_execution_status",
                                        SPHelper.getInstance().getInt("last_home_ball_execution_status", 0));
                                finish();
                            }, true).show(getSupportFragmentManager(), "");
                }
                return;
            }
        }
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Reports scan time as end minus start in the units the stored times use, for example 4500 -
     * 1000 = 3500. A negative difference, such as when the end was never recorded, is reported as
     * 0. Both stored times are reset to 0 afterwards so a later report does not reuse them.
     */
    public void reportScanTime() {
        long bingoStartScanTime = ScanTimeUtil.INSTANCE.getTrashScanStartTime();
        long bingoEndScanTime = ScanTimeUtil.INSTANCE.getTrashScanEndTime();
        long useTime = bingoEndScanTime - bingoStartScanTime;

        Log.i(TAG, "getTrashScanStartTime is:" + ScanTimeUtil.INSTANCE.getTrashScanStartTime());
        Log.i(TAG, "getTrashScanEndTime is:" + ScanTimeUtil.INSTANCE.getTrashScanEndTime());
        Log.i(TAG, "scanTime is:" + useTime);

        if (useTime < 0) {
            useTime = 0;
        }

        TrashCleanEvent trashCleanEvent = new TrashCleanEvent(1, useTime);
        UpEventUtil.onEvent(trashCleanEvent);

        ScanTimeUtil.INSTANCE.setTrashScanStartTime(0L);
        ScanTimeUtil.INSTANCE.setTrashScanEndTime(0L);


    }
}
