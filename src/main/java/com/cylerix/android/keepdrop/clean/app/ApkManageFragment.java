/*
 * Hosts the APK management screen. It inflates the list, loading and empty layouts, creates an
 * ApkManagePresenter in onCreate, and starts a single scan once storage permission is found
 * granted or on resume. Scan results arrive in onScanCompleted, which hides the loading view and
 * passes the groups to update. The first non-empty update creates the expandable adapter and wires
 * its group-check, child-check and child-click callbacks back to the presenter; later updates only
 * refresh it. The delete button shows the chosen size the presenter pushes. Depending on two
 * stored preferences, it deletes at once or after a confirmation dialog.
 */
package com.cylerix.android.keepdrop.clean.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.base.BaseFragment;
import com.cylerix.android.keepdrop.clean.adapter.NestedAdapterDivider;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.ui.dialog.CommonDialog;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.StorageUtil;

import java.util.List;

public class ApkManageFragment extends BaseFragment implements ApkManageContract.View {

    RecyclerView mRecyclerView;
    Button mBtnDelete;
    View mLayoutContent, mLayoutLoading, mLayoutEmpty;
    RelativeLayout layoutAd;
    private ApkManagePresenter mPresenter;
    private ApkExpandAdapter mApkAdapter;
    /**
     * Makes the scan run at most once per fragment instance, even though
     * onApplyingForPermissionSuccess can be reached from both onViewCreated and onResume.
     */
    private boolean mHasScan = false;
    /**
     * While true, onResume does not call onApplyingForPermissionSuccess. The shown code only ever
     * sets it to false, 300 ms after a permission outcome.
     */
    private boolean mIsApplyingForPermission = false;
    private boolean showAd;
    /**
     * Created with the looper of the thread that constructs the fragment. It runs the delayed flag
     * resets and the deferred adapter refreshes.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_apk_manage, null);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mBtnDelete = view.findViewById(R.id.btn_delete);
        mLayoutContent = view.findViewById(R.id.layout_content);
        mLayoutLoading = view.findViewById(R.id.layout_loading);
        mLayoutEmpty = view.findViewById(R.id.layout_empty);
        layoutAd = view.findViewById(R.id.layout_ad);
        TextView tvEmpty = mLayoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.Softwaremanagement_Noapk);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        NestedAdapterDivider divider = new NestedAdapterDivider(getContext(), 1);
        divider.setDividerBetweenGroup(getResources().getDrawable(R.drawable.h_divider_between_group));
        mRecyclerView.addItemDecoration(divider);
        // Runs after mBtnDelete is found. It starts the button with a zero-size label, disabled
        // and with the disabled background.
        updateChooseSize(0);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes directly only when the confirm dialog has been shown before and the
                // no-longer-remind preference is true (true when absent). Otherwise it logs the
                // event and opens ApkDeleteConfirmDialog, whose confirm calls delete.
                if (SPHelper.getInstance().getBoolean("uninstall_apk_delete_has_show_confirm", false)
                        && SPHelper.getInstance().getBoolean("uninstall_apk_delete_no_longer_remind", true)) {
                    mPresenter.delete();
                } else {
                    onClickEvent("SoftwareManagement_ApkManagement_Delete_TipDialoge_Show");
                    final ApkDeleteConfirmDialog dialog = new ApkDeleteConfirmDialog(getContext(), new CommonDialog.ConfirmListener() {
                        @Override
                        public void call(View v) {
                            mPresenter.delete();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // The button stays unclickable until updateChooseSize receives a positive size.
        mBtnDelete.setClickable(false);
        // mPresenter must already exist here, which depends on onCreate running before
        // onViewCreated.
        boolean isGranted = mPresenter.checkStoragePermission();
        if (isGranted) {
            onApplyingForPermissionSuccess();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ApkManagePresenter(getContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onClickEvent("SoftwareManagement_ApkManagement_Show");
        // The flag starts false, so this path runs on every resume. mHasScan keeps it from
        // scanning more than once.
        if (!mIsApplyingForPermission) {
            onApplyingForPermissionSuccess();
        }
    }

    void onApplyingForPermissionSuccess() {
        // Clears the permission flag after 300 ms, independent of whether a scan is started.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsApplyingForPermission = false;
            }
        }, 300);
        // The flag is set before calling scan, so a second call before results arrive does not
        // start another scan.
        if (!mHasScan) {
            mHasScan = true;
            mPresenter.scan();
        }
    }

    /**
     * Only clears the permission flag after the same 300 ms delay; no scan is started.
     */
    void onApplyingForPermissionFailed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsApplyingForPermission = false;
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void showError() {
    }

    @Override
    public void updateChooseSize(long chooseSize) {
        StorageSize storageSize = StorageUtil.convertStorageSize(chooseSize);
        mBtnDelete.setText(getString(R.string.Softwaremanagement_delete,CleanUnitUtil.decimal(storageSize) + storageSize.suffix));
        // A chosen size of 0 leaves the button disabled; any positive value, for example a single
        // 1 KB APK, enables it with the clean background.
        if (chooseSize > 0) {
            mBtnDelete.setClickable(true);
            mBtnDelete.setBackgroundResource(R.drawable.bg_button_clean);
        } else {
            mBtnDelete.setClickable(false);
            mBtnDelete.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
        }
    }

    @Override
    public void onScanCompleted(List<TrashGroup> groupList, int installedCount, int uninstalledCount) {
        // Hides the loading view; update then chooses between the list and the empty layout. The
        // installed and uninstalled counts are not read here.
        mLayoutLoading.setVisibility(View.GONE);
        update(groupList);
    }

    @Override
    public void update(List<TrashGroup> trashGroupList) {
        // A null or empty list shows the empty layout. This also happens after a delete removes
        // every group.
        if (trashGroupList == null || trashGroupList.isEmpty()) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        } else {
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            // The presenter always passes its own mTrashGroupList, which it edits in place. Later
            // calls therefore only need notifyDataSetChanged.
            if (mApkAdapter == null) {
                mApkAdapter = new ApkExpandAdapter();
                // The presenter updates the totals and statuses first. The group row refresh is
                // posted so it runs after the current click dispatch, and is dropped if the
                // activity is gone or finishing.
                mApkAdapter.setOnGroupCheckListener((position, isCheckedAll, trashGroup) -> {
                    mPresenter.onGroupCheckListener(position, isCheckedAll, trashGroup);
                    mHandler.post(() -> {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mApkAdapter.notifyGroupChanged(position);
                    });
                });
                // Same pattern as the group callback. The whole group is refreshed so its header
                // icon and size reflect the child change.
                mApkAdapter.setOnChildCheckListener((groupPosition, childGroupPosition, isChecked, group, child) -> {
                    mPresenter.onChildCheckListener(groupPosition, childGroupPosition, isChecked, group, child);
                    mHandler.post(() -> {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mApkAdapter.notifyGroupChanged(groupPosition);
                    });
                });
                mApkAdapter.setOnChildClickListener(new ApkChildItemViewHolder.OnChildClickListener() {
                    @Override
                    public void onChildClick(final ApkInfo apkInfo) {
                        // A child tap opens the detail dialog. Its confirm logs the event and asks
                        // the presenter to install the APK at that path.
                        final ApkViewDetailDialog dialog = new ApkViewDetailDialog(getContext(), apkInfo,
                                new CommonDialog.ConfirmListener() {
                                    @Override
                                    public void call(View v) {
                                        onClickEvent("SoftwareManagement_ApkManagement_ApkDetails_Install_Click");
                                        String path = apkInfo.getPath();
                                        mPresenter.install(path);
                                    }
                                });
                        dialog.show();
                    }
                });
                mApkAdapter.setDataGroup(trashGroupList);
                mRecyclerView.setAdapter(mApkAdapter);
                // Groups start collapsed after the adapter is first attached.
                mApkAdapter.collapseAllGroup();
            } else {
                mApkAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        // Returns null when the fragment has no activity. The presenter's delete callback checks
        // for that before using it.
        return (BaseActivity) getActivity();
    }

    @Override
    public void showInterstitialAd() {
        // Only records that an ad was requested.
        showAd = true;
    }
}
