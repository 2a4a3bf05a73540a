/*
 * Shows a two-section list of APK files found on the device, headed by counts, and lets the user
 * install or delete each one. getData copies AppUtil's not-installed and installed APK lists into
 * one flat list. showNewRv hands that same list to PackageAdapter, and later changes edit it in
 * place. A package-added broadcast starts UpdataAPKTask, which rescans APKs off the main thread
 * and then rebuilds the list. Every deletion or rescan ends with an UPDATE_APK_NUM_AND_SIZE
 * broadcast so that listeners can refresh their APK totals.
 */
package com.cylerix.android.keepdrop.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.adapter.PackageAdapter
import com.cylerix.android.keepdrop.clean.cleantrash.entity.AppCleanHead
import com.cylerix.android.keepdrop.clean.cleantrash.util.AppUtil
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.FileUtils
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity

class InstallPackageCleanActivity : BaseActivity() {

    /**
     * Filled from AppUtil.hasInstalledApks; getData sets isInstall to true on each entry.
     */
    var installDatas=ArrayList<FluterApkInfoItem>()
    var unInstallDatas=ArrayList<FluterApkInfoItem>()
    /**
     * The adapter holds this same list object, so rebuilding it in place and then calling
     * notifyDataSetChanged is enough to refresh the screen.
     */
    var allDatas= ArrayList<MultiItemEntity>()//拼接上面两者

    var packageAdapter:PackageAdapter?=null
    var deleteDialog: ShareCommonDialog?=null

    var receiver=Receiver()
    var intentFilter=IntentFilter()
    /**
     * Lets only one rescan run at a time: the receiver clears it before starting UpdataAPKTask,
     * and onPostExecute sets it back to true.
     */
    var isFirst=true

    override fun getLayoutResID(): Int = R.layout.activity_package_clean

    override fun initListener() {

    }

    override fun injectorCompontent() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(null)
        // The title is cleared with null and then set to the string resource.
        mPTitleBarView.setSubPageTitle(R.string.clean_apk)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this,resources.getColor(R.color.white))
    }

    override fun initData() {
        // Registered before the list is first built; onDestroy unregisters the same receiver
        // instance.
        registerInstallAppBroadcastReceiver(this)
        getData()
        showNewRv()
    }

    /**
     * Clears all three lists first, so calling it again after a rescan does not duplicate rows.
     */
    fun getData(){
        allDatas?.clear()
        unInstallDatas?.clear()
        installDatas?.clear()
        var unInstallList=AppUtil.hasNotInstalledApks
        Log.i(TAG,"unInstalledApks size is:"+unInstallList.size)
        unInstallDatas?.addAll(unInstallList)
        var installList=AppUtil.hasInstalledApks
        Log.i(TAG,"hasInstalledApks size is:"+installList.size)
        installDatas?.addAll(installList)
        for(i in 0 until installDatas.size){
            var bean = installDatas.get(i)
            bean?.isInstall=true
            installDatas[i]=bean
        }
        // The first header has isUesd false and counts the not-installed APKs that follow it. The
        // delete handler finds this header by matching isUesd to the item's isInstall flag.
        var installBean=AppCleanHead()
        installBean.isUesd=false
        installBean.size=unInstallDatas.size
        allDatas?.add(installBean)
        for(i in 0 until unInstallDatas.size){
            allDatas?.add(unInstallDatas.get(i))
        }
        // The second header has isUesd true and counts the installed APKs. For example, 2
        // not-installed and 3 installed APKs give 7 rows, with headers at positions 0 and 3.
        var uninstallBean=AppCleanHead()
        uninstallBean.isUesd=true
        uninstallBean.size=installDatas.size
        allDatas?.add(uninstallBean)
        for(i in 0 until installDatas.size){
            allDatas?.add(installDatas.get(i))
        }
        Log.i(TAG,"allDatas size is:"+allDatas.size)
    }


    fun showNewRv(){
        packageAdapter =PackageAdapter(allDatas)
        var linearLayoutManager= LinearLayoutManager(this)
        linearLayoutManager.orientation=LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.notInstallRv).layoutManager=linearLayoutManager
        findViewById<RecyclerView>(R.id.notInstallRv).adapter=packageAdapter

        packageAdapter?.setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The click position is used directly as an index into allDatas and the row is
                // cast to an APK item; only the install and delete buttons are handled.
                val bean= allDatas?.get(position) as FluterApkInfoItem
                Log.i(TAG,"unUsedAdapter appInfo toString is:"+bean.toString())
                when(view?.id){
                    R.id.installButton->{
                        Log.i(TAG,"unInstalledAdapter R.id.installButto has happen")
                        AppUtil.installApk(view.context,bean.path)
                    }
                    R.id.deleteButton->{
                        Log.i(TAG,"unInstalledAdapter R.id.deleteButton has happen")
                        var isInstalled = bean!!.isInstall
                        initDeleteDialog(bean.path,position,bean,isInstalled)
                    }
                }
            }
        })
    }

    /**
     * Deletes the file only after the user confirms. On success it updates the row, the section
     * header, AppUtil's cached list and other listeners, in that order.
     */
    fun initDeleteDialog(path:String,position: Int,info: FluterApkInfoItem,isInstall: Boolean){
        var str=getString(R.string.tip_delete)
        deleteDialog= ShareCommonDialog(str,object : ShareCommonDialog.ConfirmListener {
            override fun call(view: View?) {
                var deleteResult=FileUtils.deleteFile(path)
                Log.i(TAG,"deleteResult is $deleteResult")
                if(deleteResult){
                    deleteSuccess()
                    //更新adapter
                    allDatas.removeAt(position)
                    packageAdapter?.notifyItemRemoved(position)
                    Log.i(TAG,"allDatas size is:"+allDatas.size)
                    // Looks for the first itemType 0 row whose isUesd matches the deleted item's
                    // isInstall and lowers its count by one. For example, deleting an installed
                    // APK takes the second header's count from 3 to 2.
                    for(i in 0 until allDatas.size){
                        if(allDatas[i].itemType==0){
                            var head=allDatas[i] as AppCleanHead
                            if(head.isUesd==isInstall){
                                head.size=head.size-1
                                allDatas[i]=head
                                packageAdapter?.notifyItemChanged(i)
                                break
                            }
                        }
                    }
                    // Also removes the item from AppUtil's shared list, so the next getData call
                    // does not bring the deleted file back.
                    if(isInstall){
                        AppUtil.hasInstalledApks.remove(info)
                    }else{
                        AppUtil.hasNotInstalledApks.remove(info)
                    }
                    //发送广播，通知更新apk数量和大小
                    sendBroadcast()
                }else{
                    deleteFail()
                }
            }
        })
        deleteDialog?.show(supportFragmentManager,TAG)
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    fun deleteSuccess(){
        ToastUtils.showShort(R.string.toast_delete_succeed)
    }
    fun deleteFail(){
        ToastUtils.showShort(R.string.toast_delete_fialed)
    }
    fun registerInstallAppBroadcastReceiver(context: Context?){
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        // Package broadcasts carry a package: data URI, and the filter matches them only when this
        // scheme is declared.
        intentFilter.addDataScheme("package")
        context!!.registerReceiver(receiver,intentFilter)
    }
    /**
     * Sends the custom UPDATE_APK_NUM_AND_SIZE action; the intent carries no extras.
     */
    fun sendBroadcast(){
        var intent=Intent()
        intent.action="UPDATE_APK_NUM_AND_SIZE"
        sendBroadcast(intent)
    }

    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG,"onReceive start")
            val action = intent?.action
            // Acts only on ACTION_PACKAGE_ADDED intents that carry data. Any other action reaching
            // this receiver is logged and ignored.
            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action) && intent?.data != null) {
                //获取新安装app包名
                val packageName = intent?.data!!.schemeSpecificPart
                Log.d(TAG, "安装的app的包名是-------->" + packageName)

                // An install that arrives while a scan is running is ignored, because isFirst
                // stays false until that scan finishes.
                if(isFirst){
                    isFirst=false
                    UpdataAPKTask(this@InstallPackageCleanActivity,context!!).execute("", null, null)
                }

            }
        }
    }

    /**
     * Runs FileScanManager.scanAPKs and AppUtil.spliteApks on a background thread, then refreshes
     * the activity on the main thread.
     */
    class UpdataAPKTask(private val activity: InstallPackageCleanActivity, context: Context): AsyncTask<String, Any, Any>() {

        var context: Context? = context

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Scans only when context is non-null and always returns 0. The time logs measure how long
         * the scan and split take.
         */
        override fun doInBackground(vararg params: String?): Any? {
            var oldTime=System.currentTimeMillis()
            Log.i(activity.TAG,"oldTime System.currentTimeMillis() is:"+oldTime)
            context?.let {
                Log.i(activity.TAG,"FileScanManager.scanAPKs(it) start")
                FileScanManager.scanAPKs(it)
                AppUtil.spliteApks(it)
                Log.i(activity.TAG,"AppUtil.spliteApks(it)(it) end")
            }

            var newTime=System.currentTimeMillis()
            Log.i(activity.TAG,"newTime System.currentTimeMillis() is:"+newTime)
            Log.i(activity.TAG,"new sub old"+(newTime-oldTime))
            return 0
        }

        /**
         * Rebuilds the lists from AppUtil's updated data, redraws the whole adapter, notifies
         * listeners and then allows the next rescan.
         */
        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            activity?.getData()
            activity?.packageAdapter?.notifyDataSetChanged()
            activity?.sendBroadcast()
            activity?.isFirst=true
        }
    }
}
