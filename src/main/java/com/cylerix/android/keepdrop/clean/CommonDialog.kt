/*
 * Reusable confirm/cancel dialog built on BaseDialog. Callers chain setters to choose the texts,
 * an optional custom content view and the button mode, then call show with an activity. Each text
 * has a string form and a resource-id form; initView uses a non-empty string first and the id
 * otherwise, so setters must run before the view is built. Button clicks pass the stored type to
 * OnBtnCallBack and then dismiss. As a lifecycle observer, the dialog can also close itself when
 * its host activity stops while finishing.
 */
package com.cylerix.android.keepdrop.clean

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.ui.dialog.BaseDialog

class CommonDialog : BaseDialog(), View.OnClickListener, LifecycleObserver {

    private var mOnBtnCallBack: OnBtnCallBack? = null

    private var mView: View? = null
    /**
     * Tag handed back unchanged to both callbacks; it stays null until setType runs.
     */
    private var mType: Int? = null
    private var mTitle: String = ""
    /**
     * Resource-id defaults like this one are used only when the matching string field is empty.
     */
    private var mTitleId: Int = R.string.WiFiSafety_Tips
    private var mCancel: String = ""
    private var mCancelId: Int = R.string.WiFiSafety_Cancel
    private var mConfirm: String = ""
    private var mConfirmId: Int = R.string.WiFiSafety_Confirm
    private var mContent: String = ""
    /**
     * Zero means no content resource, so tv_content keeps its layout text.
     */
    private var mContentId: Int = 0
    /**
     * When false, initView switches to the single btn_normal button.
     */
    private var isCancelShow: Boolean = true
    /**
     * Also decides whether onKey consumes key events.
     */
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_common

    /**
     * The ?. calls skip any of these views that the layout lacks.
     */
    override fun initListener() {
        getView().findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(this)
        getView().findViewById<TextView>(R.id.btn_confirm)?.setOnClickListener(this)
        getView().findViewById<TextView>(R.id.btn_normal)?.setOnClickListener(this)
        getView().findViewById<RelativeLayout>(R.id.rl_common_dialog)?.setOnClickListener(this)
    }

    /**
     * Once a dismiss listener is set, every key event, including back, dismisses the dialog and is
     * consumed. Without a listener it returns false, and default handling applies.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (mOnDismissListener != null) {
            dismiss()
            return true
        }
        return false
    }

    override fun initData() {

    }

    /**
     * For each label, setTitle("Hi") shows Hi, while setTitle(id) with mTitle empty shows that
     * resource; with neither setter called the title is WiFiSafety_Tips.
     */
    override fun initView(view: View) {
        if (!TextUtils.isEmpty(mTitle)) {
            getView().findViewById<TextView>(R.id.tv_title)?.text = mTitle
        } else {
            getView().findViewById<TextView>(R.id.tv_title)?.setText(mTitleId)
        }
        if (!TextUtils.isEmpty(mCancel)) {
            getView().findViewById<TextView>(R.id.btn_cancel)?.text = mCancel
        } else {
            getView().findViewById<TextView>(R.id.btn_cancel)?.setText(mCancelId)
        }
        if (!TextUtils.isEmpty(mConfirm)) {
            getView().findViewById<TextView>(R.id.btn_confirm)?.text = mConfirm
        } else {
            getView().findViewById<TextView>(R.id.btn_confirm)?.setText(mConfirmId)
        }
        if (!TextUtils.isEmpty(mContent)) {
            getView().findViewById<TextView>(R.id.tv_content)?.text = mContent
        } else if (mContentId != 0) {
            getView().findViewById<TextView>(R.id.tv_content)?.setText(mContentId)
        }

        // The custom view is first detached from any earlier parent, because addView throws if the
        // child already has one. It then takes the place of tv_content, which is hidden.
        mView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            getView().findViewById<FrameLayout>(R.id.layoutView).addView(mView)
            getView().findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        }
        // Only the single-button case is applied here; showTwoButton has to be called to go back
        // to two buttons.
        if (!isCancelShow) {
            showSoleButton()
        }
    }

    /**
     * Cancel and confirm call the callback before dismissing, passing mType, which may be null. A
     * tap on the rl_common_dialog root dismisses with no callback.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.btn_cancel) {
            mOnBtnCallBack?.onCancel(mType)
            dismiss()
        } else if (id == R.id.btn_confirm || id == R.id.btn_normal) {
            mOnBtnCallBack?.onConfirm(mType)
            dismiss()
        } else if (id == R.id.rl_common_dialog) {
            dismiss()
        }
    }

    /**
     * Takes a string resource id for btn_normal. Like the other show methods, it needs the
     * dialog's view to exist already.
     */
    fun showSoleButton(whitelist_complete: Int) {
        getView().findViewById<TextView>(R.id.btn_normal).setText(whitelist_complete)
        showSoleButton()
    }

    /**
     * Hides the pair and shows btn_normal, whose clicks go to onConfirm.
     */
    fun showSoleButton() {
        getView().findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
        getView().findViewById<TextView>(R.id.btn_confirm).visibility = View.GONE
        getView().findViewById<TextView>(R.id.btn_normal).visibility = View.VISIBLE
    }

    fun showTwoButton() {
        getView().findViewById<TextView>(R.id.btn_cancel).visibility = View.VISIBLE
        getView().findViewById<TextView>(R.id.btn_confirm).visibility = View.VISIBLE
        getView().findViewById<TextView>(R.id.btn_normal).visibility = View.GONE
    }

    /**
     * Unlike the other setters, this one returns nothing, so it cannot be chained.
     */
    fun setType(type: Int) {
        this.mType = type
    }

    fun setTitle(title: String): CommonDialog {
        this.mTitle = title
        return this
    }

    fun setTitle(titleId: Int): CommonDialog {
        this.mTitleId = titleId
        return this
    }

    fun setCancel(cancel: String): CommonDialog {
        this.mCancel = cancel
        return this
    }

    fun setCancel(cancelId: Int): CommonDialog {
        this.mCancelId = cancelId
        return this
    }

    fun setConfirm(confirm: String): CommonDialog {
        this.mConfirm = confirm
        return this
    }

    fun setConfirm(confirmId: Int): CommonDialog {
        this.mConfirmId = confirmId
        return this
    }

    fun setContent(content: String): CommonDialog {
        this.mContent = content
        return this
    }

    fun setContent(contentId: Int): CommonDialog {
        this.mContentId = contentId
        return this
    }

    fun setContentView(view: View): CommonDialog {
        this.mView = view
        return this
    }

    fun setOnBtnCallBack(onBtnCallBack: OnBtnCallBack): CommonDialog {
        this.mOnBtnCallBack = onBtnCallBack
        return this
    }

    fun setIsCancelShow(isCancelShow: Boolean): CommonDialog {
        this.isCancelShow = isCancelShow
        return this
    }

    /**
     * Storing the listener also turns on key handling in onKey.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.mOnDismissListener = listener
        super.setOnDismissListener(listener)
    }

    private var subscriber: LifecycleOwner? = null

    /**
     * Does nothing unless the context is a LifecycleOwner, such as a FragmentActivity.
     */
    fun setLifecycle(context: Context) {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    /**
     * On ON_STOP the dialog closes only if it is showing and its context is a finishing Activity.
     * Dismissal allows state loss because stop can come after state has been saved.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDismiss() {
        if (isVisible && context is Activity && (context as Activity).isFinishing) {
            dismissAllowingStateLoss()
        }
    }

    interface OnBtnCallBack {
        fun onCancel(type: Int?)
        fun onConfirm(type: Int?)
    }

    /**
     * Picks the FragmentManager from the argument; a null argument or an unsupported type throws.
     */
    fun show(content: Context?) {
        if (content is FragmentActivity) {
            show(content.supportFragmentManager)
        } else if (content is Fragment) {
            show((content as Any as Fragment).fragmentManager)
        } else if (content == null) {
            throw Exception("content null error.")
        } else {
            throw Exception("content error. class:${content.javaClass.name}")
        }
    }
}
