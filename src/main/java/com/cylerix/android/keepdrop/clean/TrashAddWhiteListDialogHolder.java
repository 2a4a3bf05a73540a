/*
 * Builds and drives the content of a dialog that adds one trash item to a white list. The base
 * constructor inflates the layout and finds its five text views. The other two constructors also
 * attach either a TrashChild or a TrasjChildDetails, and getPath and getSize read from whichever
 * is set, checking TrashChild first. Callers show the add button with initAddCacheView or
 * initApkAddView. initAddFinishView then swaps the button for a clickable revoke message, and
 * revocation swaps it back.
 */
package com.cylerix.android.keepdrop.clean;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrasjChildDetails;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;

public class TrashAddWhiteListDialogHolder {

    public Context context;
    public View view;
    public TextView tvSize;
    public TextView tvPath;
    public TextView tvHave;
    public TextView tvAdd;
    public TextView tvRemove;

    public TrashChild data;
    public TrasjChildDetails dataDetails;

    public TrashAddWhiteListDialogHolder(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Inflated with a null parent, so layout params from the root element are not applied
        // until the view is placed in a dialog.
        this.view = inflater.inflate(R.layout.dialog_add_white_list, null);
        this.tvSize = view.findViewById(R.id.tvSize);
        this.tvPath = view.findViewById(R.id.tvPath);
        this.tvHave = view.findViewById(R.id.tvHave);
        this.tvAdd = view.findViewById(R.id.tvAdd);
        this.tvRemove = view.findViewById(R.id.tvRemove);
    }

    public TrashAddWhiteListDialogHolder(Context context, TrashChild data) {
        this(context);
        this.data = data;
    }

    public TrashAddWhiteListDialogHolder(Context context, TrasjChildDetails data) {
        this(context);
        this.dataDetails = data;
    }

    /**
     * Public flag that this class never reads or changes; callers set and read it.
     */
    public boolean isAddWhiteList = false;

    public void initAddCacheView(View.OnClickListener listener) {
        tvSize.setText(getString(R.string.whitelist_Size) + CleanUnitUtil.getSizeText(getSize()));
        tvPath.setText(getString(R.string.whitelist_Path) + getPath());
        tvHave.setVisibility(View.GONE);
        tvRemove.setVisibility(View.GONE);
        tvAdd.setVisibility(View.VISIBLE);
        tvAdd.setOnClickListener(listener);
    }

    public void initApkAddView(View.OnClickListener listener) {
        tvSize.setText(getString(R.string.whitelist_Size) + CleanUnitUtil.getSizeText(getSize()));
        // Fills the whitelist_Have format string with a count of "1"; the path line is hidden in
        // this version of the view.
        tvHave.setText(context.getString(R.string.whitelist_Have, "1"));
        tvPath.setVisibility(View.GONE);
        tvRemove.setVisibility(View.GONE);
        tvAdd.setVisibility(View.VISIBLE);
        tvAdd.setOnClickListener(listener);
    }

    public String getPath() {
        String path = null;
        // Returns null when neither data source is set.
        if (data != null) {
            path = data.path;
        } else if (dataDetails != null) {
            path = dataDetails.getPath();
        }
        return path;
    }

    public long getSize() {
        // Returns zero when neither data source is set.
        long size = 0;
        if (data != null) {
            size = data.getSize();
        } else if (dataDetails != null) {
            size = dataDetails.getSize();
        }
        return size;
    }

    public void initAddFinishView(View.OnClickListener listener) {
        tvAdd.setVisibility(View.GONE);
        tvRemove.setVisibility(View.VISIBLE);
        // The revoke text is made clickable after the "entered" message
        String str = "\t\t\t\t" + getString(R.string.whitelist_Revoke);
        // The four tabs put space between the "entered" message and the revoke text inside one
        // SpannableString.
        SpannableString ss = new SpannableString(getString(R.string.whitelist_Entered) + str);
        TextClickClickableSpanKt.addTextClick(ss, str, getColor(R.color.t3), listener);
        tvRemove.setText(ss);
        // LinkMovementMethod is needed for clickable spans in a TextView to receive taps.
        tvRemove.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void revocation() {
        // Undoes only the visibility change made by initAddFinishView; the add listener set
        // earlier stays attached.
        tvAdd.setVisibility(View.VISIBLE);
        tvRemove.setVisibility(View.GONE);
    }

    private String getString(int id) {
        return context.getString(id);
    }

    private int getColor(int id) {
        // Returns the packed ARGB int for the colour resource, read without a theme.
        return context.getResources().getColor(id);
    }
}
