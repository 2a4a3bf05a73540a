/*
 * Binds one trash or large-file child row: an icon chosen by trash type, the name, the formatted
 * size, an optional extra-info line and a selection toggle. For children of type 6, the path under
 * the external Android/data directory is parsed to a package name, and the app name for it, when
 * found, is shown as the source. Sizes above 100 MiB are drawn in red. Selection taps are filtered
 * by the group's status, mirrored into the child and reported, and row taps are passed on with the
 * current checked state.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.ShareApplication;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.constant.Constants;
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem;
import com.cylerix.android.keepdrop.util.ApkUtil;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.GlideUtils;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.cylerix.android.keepdrop.widget.holder.ChildVH;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LargeFileChildItemViewHolder extends ChildVH {
    TextView tvName;
    TextView tvTotalSize;
    ImageView mIvIcon;
    ImageView mCheckView;
    private PackageManager mPackageManager;
    TextView mTvAddiInfo;
    View itemFileTitle;

    public LargeFileChildItemViewHolder(View v) {
        super(v);
        mIvIcon = (ImageView) v.findViewById(R.id.item_file_icon);
        tvName = (TextView) v.findViewById(R.id.item_file_name);
        tvTotalSize = (TextView) v.findViewById(R.id.item_file_size);
        mCheckView = (ImageView) v.findViewById(R.id.item_select_media);
        mTvAddiInfo = (TextView) v.findViewById(R.id.tv_addi_info);
        itemFileTitle = v.findViewById(R.id.item_file_title);
    }

    /**
     * Prefix for app-specific external folders; its length is cached for the substring below.
     */
    private static final String EXTERNAL_DATA_PATH = Constants.SD_PATH
        + "/Android/data/";
    private static final int EXTERNAL_DATA_PATH_LENGTH = EXTERNAL_DATA_PATH
        .length();

    /**
     * Returns the first path segment after the prefix, or null for an empty path, a path outside
     * the prefix or the bare prefix. Example: the prefix followed by com.example.app/files/a.bin
     * gives com.example.app.
     */
    private String parsePkgName(String path) {
        if (TextUtils.isEmpty(path))
            return null;

        if (!path.startsWith(EXTERNAL_DATA_PATH))
            return null;

        if (path.length() <= EXTERNAL_DATA_PATH_LENGTH)
            return null;

        String pkgName = null;
        String temp = path.substring(EXTERNAL_DATA_PATH_LENGTH);
        String[] names = temp.split("/");
        // A remainder made only of slashes splits to an empty array, which this check guards; a
        // leading slash gives an empty name.
        if (names.length > 0) {
            pkgName = names[0];
        }

        return pkgName;
    }

    private static Map<String, WeakReference<Drawable>> sAppIconMap = new HashMap<>();

    public void onBindView(int poGroup, int poChild, final TrashGroup group,
        final TrashChild child,
        final OnChildCheckListener onChildCheckListener,
        final OnChildClickListener onChildClickListener) {
        tvName.setText(child.name);
        // Each branch sets the icon anew; every branch except 4 also sets the scale type, while 4
        // keeps whatever the view already had.
        switch (child.trashType) {
        case 10: {
            mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            mIvIcon.setImageResource(R.drawable.ic_largefile_audio);
        } break;
        case 4: {
            if (mPackageManager == null) {
                mPackageManager = ShareApplication.Companion.getApplication()
                    .getPackageManager();
            }

            // The APK's own icon is used when present; otherwise the image is cleared so no
            // earlier icon stays.
            ApkInfo apkInfo = child.getApkInfo();
            if (null != apkInfo && apkInfo.getIcon() != null) {
                mIvIcon.setImageDrawable(apkInfo.getIcon());
            } else {
                mIvIcon.setImageDrawable(null);
            }
        }break;
        case 6: {
            mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            mIvIcon.setImageResource(R.drawable.ic_advertisingtrash_file);
        }break;
        default: {
            mIvIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Any other type loads an image from the child's path through GlideUtils.
            GlideUtils.loadImageByPath(mIvIcon.getContext(), child.path,
                mIvIcon);
        }break;
        }

        if (child.trashType == 6) {
            // Hidden first, so the line shows only if an app name or the size warning sets it
            // below.
            mTvAddiInfo.setVisibility(View.GONE);
            String pkgName = parsePkgName(child.path);
            if (!TextUtils.isEmpty(pkgName)) {
                // The package name and a size of 0 are passed to ApkUtil; only a non-null result
                // with a non-empty app name is shown.
                FluterApkInfoItem apkInfoItem = ApkUtil.Companion
                    .parseApkFile(tvName.getContext(), pkgName, 0L);
                if (apkInfoItem != null) {
                    String appName = apkInfoItem.getAppName();
                    if (!TextUtils.isEmpty(appName)) {

                        mTvAddiInfo.setVisibility(View.VISIBLE);
                        mTvAddiInfo
                            .setText(
                                ShareApplication.Companion.getApplication().getString(R.string.Largefile_From)
                                    + appName);
                    }
                }
            }

            if (child.getSize() > WARNING_SIZE) {
                tvTotalSize.setTextColor(0xFFFF5959);
                // The app-name line takes priority; the warning tip fills the line only when no
                // app name was shown.
                if (mTvAddiInfo.getVisibility() != View.VISIBLE) {
                    mTvAddiInfo.setVisibility(View.VISIBLE);
                    mTvAddiInfo.setText(R.string.Largefile_tipscontent3);
                }
            } else {
                tvTotalSize.setTextColor(ContextCompat.getColor(ShareApplication.Companion.getApplication(), R.color.t2));
            }

        } else {
            // Above WARNING_SIZE the size turns opaque red, otherwise it uses color t2; both
            // branches set a color so no earlier one remains.
            if (child.getSize() > WARNING_SIZE) {
                tvTotalSize.setTextColor(0xFFFF5959);
            }else{
                tvTotalSize.setTextColor(ContextCompat.getColor(ShareApplication.Companion.getApplication(), R.color.t2));
            }
            mTvAddiInfo.setVisibility(View.GONE);
        }

        // The byte count becomes a value plus a unit suffix, with the number formatted by
        // CleanUnitUtil.decimal.
        StorageSize size = StorageUtil.convertStorageSize(child.getSize());
        tvTotalSize.setText(
                CleanUnitUtil.decimal(size)+ size.suffix);

        mCheckView.setSelected(child.isSelect);
        mCheckView.setOnClickListener(v -> {
            // A tap that would select while the group status is 2, or deselect while it is 0, is
            // ignored.
            if ((group.getStatus() == 2 && !mCheckView.isSelected())
                    || (group.getStatus() == 0 && mCheckView.isSelected())) {
                return;
            }
            mCheckView.setSelected(!mCheckView.isSelected());
            // The child's flag follows the view, so later binds restore the same state.
            child.setSelect(mCheckView.isSelected());
            onChildCheckListener.onChangeListener(poGroup, poChild, mCheckView.isSelected(),
                    group, child);
        });
        // Row taps do not toggle selection; they only report the current checked state.
        itemView.setOnClickListener(v -> onChildClickListener.onClickListener(poGroup,
                poChild, mCheckView.isSelected(), group, child));
    }

    /**
     * Callback when item child be clicked in expandable list.
     */
    public interface OnChildClickListener {
        void onClickListener(int poGroup, int poChild, boolean isChecked,
            TrashGroup group, TrashChild child);
    }

    /**
     * Callback when item child of checkbox be changed in expandable list.
     */
    public interface OnChildCheckListener {
        void onChangeListener(int poGroup, int poChild, boolean isChecked,
            TrashGroup group, TrashChild child);
    }

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB); only sizes strictly above this are flagged.
     */
    private static final int WARNING_SIZE = 100 * 1024 * 1024;
}
