/*
 * Dialog that asks the user to confirm a restart after choosing a language. Confirming saves
 * selectLanguage, relaunches the app's launch activity and then kills the current process.
 * Cancelling, or tapping the wrapper, only calls cancelFunc, so the caller decides how to dismiss
 * the dialog.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.dialog.BaseDialog
import com.cylerix.android.keepdrop.util.LocalManageUtil

class RestartDialog : BaseDialog() {

    /**
     * Must be assigned before either cancel path is clicked, otherwise the lateinit access throws.
     */
    lateinit var cancelFunc: () -> Unit

    /**
     * Stored by LocalManageUtil only on confirm; defaults to 0 if the caller never sets it.
     */
    var selectLanguage = 0

    override fun initData() {

    }

    override fun getLayoutId(): Int {

        return R.layout.dialog_restart

    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.btnRestartCancel).setOnClickListener {
            UpEventUtil.onClickEvent("AMIN00100017",activity)
            cancelFunc()
        }
        view!!.findViewById<TextView>(R.id.btnRestartConfirm).setOnClickListener {
            UpEventUtil.onClickEvent("AMIN00100018",activity)
            LocalManageUtil.saveSelectLanguage(context, selectLanguage)
            restartApplication(context)
        }
        view!!.findViewById<RelativeLayout>(R.id.vgWrapper).setOnClickListener {
            cancelFunc()
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {

        // Returning false marks the key as unhandled, so it falls through to default handling.
        return false
    }

    //关闭应用并重启
    private fun restartApplication(context: Context?) {
        // Throws if there is no context or the package has no launch intent.
        val intent = context!!.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Killing the process after starting the intent discards in-memory state, so the
        // relaunched app starts fresh with the saved language.
        android.os.Process.killProcess(android.os.Process.myPid())

    }


    override fun initView(view: View) {

    }
}
