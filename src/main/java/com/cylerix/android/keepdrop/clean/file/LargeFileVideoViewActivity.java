/*
 * Full-screen player for one video file whose path arrives in the launching Intent. VideoView
 * starts playback with a MediaController right away, and the title shows the file's last-modified
 * time. Pausing the activity saves the playback position and resuming seeks back to it. The delete
 * button confirms through a dialog, removes the file and broadcasts its path on RxBus before
 * closing. A DelayDismissCommand on RxBus also closes the screen.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.LargeFileRemoveCommand;
import com.cylerix.android.keepdrop.clean.RxBus;
import com.cylerix.android.keepdrop.util.TimeUtil;

import java.io.File;
import java.util.Locale;

public class LargeFileVideoViewActivity extends BaseActivity {
    ImageView ivPhoto;

    TextView tvLeftCalculate;

    ImageView ivVideoFunc;

    TextView mBtnDelete;

    TextView videoTime;
    TextView videoTimeTotal;

    private VideoView videoView;

    MediaController mMediaController;
    private String path;
    /**
     * A value of -1 means no position is saved. It is set in onPause and consumed once in
     * onResume.
     */
    private int videoCurrPos = -1;

    private int trashType;
    private boolean mIsFromClear;
    private int mByType;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_large_file_video_viewer;
    }

    @Override
    protected void injectorCompontent() {

    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        addStatusBar();

        ivPhoto = (ImageView) findViewById(com.facebook.R.id.image);
        tvLeftCalculate = (TextView) findViewById(R.id.btn_collect);
        ivVideoFunc = (ImageView) findViewById(R.id.funcBtn);
        mBtnDelete = (TextView) findViewById(R.id.btn_delete);
        videoTime = (TextView) findViewById(R.id.progressTime);
        videoTimeTotal = (TextView) findViewById(R.id.progressTimeTotal);
        videoView = (VideoView) findViewById(R.id.videoView);

        mMediaController = new MediaController(this);

        mPTitleBarView.setPageTitle("");

        // The path is required: playback, the title and deletion all build on it.
        path = getIntent().getStringExtra("path");
        trashType = getIntent().getIntExtra("trashType", 0);
        mByType = getIntent().getIntExtra("extra_by_type", -1);

        // updateTitle replaces this subtitle a few lines later with the file's date.
        mPTitleBarView.setSubPageTitle(getString(R.string.Home_WhatsAppArrangement_Video));

        {
            // 视频显示
            videoView.setVisibility(View.VISIBLE);
            // Playback begins during setup, before onResume runs.
            videoView.setVideoPath(path);
            videoView.setMediaController(mMediaController);
            videoView.start();
        }

        tvLeftCalculate.setTextColor(getResources().getColor(R.color.t1));
        mBtnDelete.setTextColor(getResources().getColor(R.color.t1));
        updateTitle();
    }

    private void updateTitle() {
        long time = new File(path).lastModified();
        mPTitleBarView.setSubPageTitle(TimeUtil.getDateToStringYMDHM(time));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the position saved in onPause once, then clears it so a later resume does not
        // seek again.
        if (videoCurrPos >= 0 && videoView != null) {
            videoView.seekTo(videoCurrPos);
            videoCurrPos = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only when the view reports it can pause.
        if (videoView.canPause()) {
            videoView.pause();
            videoCurrPos = videoView.getCurrentPosition();
            ivVideoFunc.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void sendFile() {
    }

    /**
     * Logs the click and dialog events, then deletes only if the user confirms. The dialog is not
     * shown while the activity is finishing.
     */
    private void deleteFile() {
        onClickEvent("BigFile_Video_Clean_Click");
        onClickEvent("BigFile_Video_Clean_CheckDialoge_Show");
        DeleteFileConfirmDialog deleteFileConfirmDialog = new DeleteFileConfirmDialog();
        deleteFileConfirmDialog.setOnConfirmDelListener(
                new DeleteFileConfirmDialog.OnConfirmDelListener() {
                    @Override
                    public void onConfirm() {
                        onClickEvent("BigFile_Video_Clean_CheckDialoge_Delete_Click");
                        doDeleteFile();
                    }

                    @Override
                    public void onCancel() {
                        onClickEvent("BigFile_Video_Clean_CheckDialoge_Cancel_Click");
                    }
                });
        if (!isFinishing()) {
            deleteFileConfirmDialog.show(getSupportFragmentManager(), DeleteFileConfirmDialog.class.getName());
        }
    }

    private void doDeleteFile() {
        File file = new File(path);
        // A failed delete counts as success if the file no longer exists. It returns silently only
        // when the file is still there.
        if (!file.delete() && file.exists()) {
            return;
        }
        // Broadcasts the path once the file is gone so that other screens can react, then
        // closes the viewer.
        RxBus.getInstance().send(new LargeFileRemoveCommand(path));
        finish();
    }

    private void updateTimeStr(int duration, TextView view) {
        // Converts milliseconds to whole seconds and then splits them. For example, 3725000 ms is
        // 3725 s, which is shown as "01:02:05". 65000 ms has zero hours, so it is shown as
        // "01:05".
        duration = duration / 1000;
        int hour = duration / 3600;
        int min = duration % 3600 / 60;
        int sec = duration % 60;
        String time;
        if (hour != 0) {
            time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
        } else {
            time = String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
        }
        view.setText(time);
    }

    private void switchVideoStatus() {
        if (videoView.isPlaying()) {
            videoView.pause();
            // The icon is set to ic_pause when playback pauses and to ic_play when it starts.
            ivVideoFunc.setImageResource(R.drawable.ic_pause);
        } else {
            videoView.start();
            ivVideoFunc.setImageResource(R.drawable.ic_play);
        }
    }

    //事件回调
    @Override
    protected void initListener() {
        // bindToLifecycle ties the subscription to this activity's lifecycle. Errors are swallowed
        // so a failing stream does not crash the screen.
        RxBus.getInstance().toObservable(DelayDismissCommand.class)
                .compose(bindToLifecycle())
                .subscribe(o -> finish(), throwable -> { });

        mBtnDelete.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                deleteFile();
            }
        });

        ivVideoFunc.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                switchVideoStatus();
            }
        });
    }


}
