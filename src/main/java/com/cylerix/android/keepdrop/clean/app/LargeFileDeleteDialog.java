/*
 * Deletes a list of file paths one at a time at a fixed pace, shows a count and a progress bar,
 * and reports the removed paths through CompleteCallBack. bindData must be called before initData
 * runs, because initData reads the list size and starts the deletion stream at once. The stream
 * shares the allowDel flag with the cancel button: clearing the flag makes the next tick dispose
 * the stream, which reports false. A full run reports true and closes the dialog through a timer
 * that onDismiss cancels.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.ui.dialog.BaseDialog;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.widget.AppSpecialDeleteProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class LargeFileDeleteDialog extends BaseDialog {
    public static final String TAG = "LargeFileDeleteDialog";
    /**
     * Read on each tick of the deletion stream; once false, the next tick disposes the stream
     * instead of deleting.
     */
    private boolean allowDel = true;//允许删除
    private int currDeleteNum = 0;
    private int totalNum = 0;
    private List<String> mFileList;//删除的文件list
    /**
     * Only paths whose File.delete returned true are added, so this list and currDeleteNum stay in
     * step.
     */
    private List<String> mDeletedFileList = new ArrayList<String>();

    AppSpecialDeleteProgressView progressBar;
    TextView tvDeleteNum;
    TextView tvTotalNum;
    TextView tvDesc;
    TextView tvCancel;

    private CompleteCallBack mCompleteCallBack;
    private Disposable mDisposable;

    public interface CompleteCallBack {
        void onComplete(boolean isSuccess, List<String> deletedFileList);
        void dismissDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_app_special_file_delete;
    }

    public void setCompleteListener(CompleteCallBack completeCallBack) {
        this.mCompleteCallBack = completeCallBack;
    }

    public void bindData(List<String> fileList) {
        mFileList = fileList;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the default handling.
        return false;
    }

    private Timer delayTimer;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the pending close task scheduled in doOnComplete, if it has not run yet.
        if(null != delayTimer){
            delayTimer.cancel();
        }
    }

    @Override
    protected void initView(View view) {
        progressBar = view.findViewById(R.id.progress);
        tvDeleteNum = view.findViewById(R.id.delete_num);
        tvTotalNum = view.findViewById(R.id.total_num);
        tvDesc = view.findViewById(R.id.desc);

        // This id comes from another library's R class; initData and initListener call methods on
        // this view, so the layout must contain a view with that id.
        tvCancel = view.findViewById(com.jph.takephoto.R.id.btn_cancel);
    }

    @Override
    protected void initData() {
        tvDeleteNum.setText("0");
        // A null list counts as zero files, and doDeleteChooseFile then returns without starting a
        // stream.
        totalNum = mFileList != null ? mFileList.size() : 0;
        tvTotalNum.setText("/" + totalNum);
        tvCancel.setText(getString(R.string.WhatsAppCleaning_CancelDelete));
        doDeleteChooseFile();
        tvDesc.setText(getString(R.string.Largefile_deleting));
    }

    @Override
    protected void initListener() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDelete();
                if(null != mCompleteCallBack){
                    mCompleteCallBack.dismissDialog();
                }
                // The dialog closes half a second after the callback's dismissDialog, not at once.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 500);
            }
        });

    }

    private void updateUI() {
        tvDeleteNum.setText(String.valueOf(currDeleteNum));
        // Progress is the deleted count set against the total; failed deletions add nothing, so
        // the bar can stop short of full.
        float num = (float) CleanUnitUtil.div(currDeleteNum, totalNum);
        progressBar.setProgressNum(num);
    }

    private void doDeleteChooseFile() {
        if (mFileList == null)
            return;
        Log.i(TAG, "doDeleteChooseFile start");
        allowDel = true;
        // zip pairs each path with one interval tick, so one file is handled every 500 ms: three
        // paths are deleted at about 500, 1000 and 1500 ms, and the stream completes after the
        // third pair.
        mDisposable = Observable.zip(
                Observable.fromIterable(mFileList).observeOn(AndroidSchedulers.mainThread()),
                Observable.interval(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                , (s, l) -> s)
                .doOnNext(s -> {
                    if(allowDel){
                        File file = new File(s);
                        if (file.delete()) {
                            mDeletedFileList.add(s);
                            currDeleteNum ++;
                            updateUI();
                        }
                    } else {
                        // Disposing from inside doOnNext stops the stream and fires doOnDispose,
                        // which reports false with the paths deleted so far.
                        mDisposable.dispose();
                    }
                })
                .doOnComplete(() -> {
                    if(null == delayTimer){
                        delayTimer = new Timer();
                    } else {
                        delayTimer.cancel();
                    }

                    delayTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread 800 ms after completion to close the
                            // dialog.
                            dismissAllowingStateLoss();
                        }
                    },800);

                    if (null != mCompleteCallBack) {
                        Log.i(TAG, "doOnComplete mCompleteCallBack.onComplete(true, mDeletedFileList); ");
                        mCompleteCallBack.onComplete(true, mDeletedFileList);
                    }
                })
                .doOnDispose(() -> {
                    if (null != mCompleteCallBack) {
                        Log.i(TAG, "doOnDispose mCompleteCallBack.onComplete(true, mDeletedFileList); ");
                        mCompleteCallBack.onComplete(false, mDeletedFileList);
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {

                });
    }

    private void cancelDelete() {
        allowDel = false;
    }

}
