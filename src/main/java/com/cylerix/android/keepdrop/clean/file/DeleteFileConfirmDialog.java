/*
 * Confirmation dialog with a title, a subtitle and two buttons whose clicks are forwarded to an
 * OnConfirmDelListener. The click handlers only forward the tap; closing the dialog is left to the
 * listener or to other code.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.ui.dialog.BaseDialog;
import com.cylerix.android.keepdrop.util.CommonUtil;

public class DeleteFileConfirmDialog extends BaseDialog {
	TextView tvTitle;
	TextView tvSubTitle;
	Button confirmBtn;
	Button cancelBtn;
	private DeleteFileConfirmDialog.OnConfirmDelListener confirmDelListener;

	public interface OnConfirmDelListener {
		void onConfirm();
		void onCancel();
	}

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		// Returning false leaves every key event, including back, to default handling.
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_delete_confirm;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView(View v) {
		tvTitle = (TextView) v.findViewById(R.id.dialog_title);
		tvSubTitle = (TextView) v.findViewById(R.id.dialog_title_desc);
		confirmBtn = (Button) v.findViewById(R.id.btn_confirm);
		// The cancel button id comes from the com.jph.takephoto library's R class, not from this
		// app's.
		cancelBtn = (Button) v.findViewById(com.jph.takephoto.R.id.btn_cancel);
	}

	@Override
	protected void initListener() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps with no listener set, or that CommonUtil rates as a fast double click, are
				// dropped.
				if(confirmDelListener != null && !CommonUtil.isFastDoubleClick()){
					confirmDelListener.onConfirm();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(confirmDelListener != null && !CommonUtil.isFastDoubleClick()){
					confirmDelListener.onCancel();
				}
			}
		});
	}

	/**
	 * May be set at any time, because the handlers read the field on each click.
	 */
	public void setOnConfirmDelListener(DeleteFileConfirmDialog.OnConfirmDelListener confirmDelListener) {
		this.confirmDelListener = confirmDelListener;
	}
}
