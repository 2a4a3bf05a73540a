/*
 * Lists the user's installed apps in two groups, unused first and then used, and lets the user
 * uninstall any of them through the system uninstall screen. Start-up first needs usage access: if
 * it is missing, the activity opens the system usage-access settings and Counter polls until
 * access is granted, then runs init. init shows a loading dialog and starts UpdataAPKTask. That
 * task splits the installed user apps in FileScanManager in the background, builds allDatas and
 * then binds the RecyclerView on the main thread. A package-removed Receiver keeps allDatas, both
 * group lists, the header counts and the shared installed list in step after each uninstall.
 */
package com.cylerix.android.keepdrop.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.clean.cleantrash.adapter.UsedAdapter
import com.cylerix.android.keepdrop.clean.cleantrash.entity.AppCleanHead
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.TrashCleanEvent
import com.cylerix.android.keepdrop.ui.dialog.SettingLoadingDialog
import com.cylerix.android.keepdrop.util.ApkUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.cylerix.android.keepdrop.widget.floatwindow.PermissionViewGuide
import com.chad.library.adapter.base.entity.MultiItemEntity

class AppCleanActivity : BaseActivity() {
    /**
     * Stays null until showNewRv runs, and the Receiver uses that to ignore removals that arrive
     * before the list is shown.
     */
    var usedAdapter: UsedAdapter?=null
    /**
     * Package names from ApkUtil; getUsedAppPackages replaces the whole list rather than appending
     * to it.
     */
    var hasUsedpackages=ArrayList<String>()

    /**
     * Flat list behind the adapter: itemType 0 rows are AppCleanHead headers and itemType 1 rows
     * are FluterApkInfoItem apps, so adapter positions index straight into it.
     */
    var allDatas=ArrayList<MultiItemEntity>()

    /**
     * The two groups filled by getUnUsedAndUsedApp; the Receiver removes from them to decide which
     * header count drops.
     */
    var hasUsedApps=ArrayList<FluterApkInfoItem>()
    var unUsedApps=ArrayList<FluterApkInfoItem>()


    private var loadingDialog: SettingLoadingDialog? = null

    /**
     * Written by initData and by Counter; the 5-second callback reads it to skip closing the guide
     * once access was found.
     */
    var resultPer: Boolean = false
    /**
     * Set by the 5-second callback; after that Counter no longer closes the guide itself.
     */
    var isMorethanFiveSecond = false


    var counter: Counter ?= null

    var receiver = Receiver()
    var  intentFilter = IntentFilter()

    /**
     * Set to the adapter position whose uninstall button was tapped.
     */
    var index=-1

    override fun injectorCompontent() {
        
    }

    override fun getLayoutResID(): Int = R.layout.activity_app_clean

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_trash_app)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this,resources.getColor(R.color.white))

    }



    override fun initListener() {

    }

    /**
     * The receiver is registered before the permission check, so removals are caught on both the
     * grant path and the direct path.
     */
    override fun initData() {
        resultPer = false
        isMorethanFiveSecond = false
        val context: Context = this
        registerUnInstallAppBroadcastReceiver(context)
        resultPer = checkUsedPermission()
        Log.i(TAG, "result is:" + resultPer)
        if (!resultPer) {
            openSystemAccessActivity()
            val guide = PermissionViewGuide(context, 0)
            guide.show()
            guide.closeFloatView()
            // poll until the usage access permission is granted
            counter = Counter(context)
            // Counter runs at once and then posts itself again every 500 ms until
            // checkUsedPermission returns true.
            handler.post(counter!!)
            // After 5000 ms this marks the timeout; if access was already found it does nothing
            // more, otherwise it closes a type-1 guide.
            handler.postDelayed({
                isMorethanFiveSecond = true
                if (resultPer) {
                    return@postDelayed
                }
                val guide = PermissionViewGuide(this@AppCleanActivity, 1)
                guide.closeFloatView()
                guide.closeFloatView()
            }, 5000)
        }else{
          init()

        }

    }



    /**
     * On return from usage-access settings without access, the user sees a toast and the activity
     * finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(TAG, "onActivityResult start requestCode is:" + requestCode)
        when (requestCode) {
            REQUEST_SYSTEM_USAGE_ACCESS_CODE -> {
                val result = checkUsedPermission()
                Log.i(TAG, "onActivityResult result is " + result)
                if (!result) {
                    Log.i(TAG, "has no ACTION_MANAGE_WRITE_SETTINGS")
                    ToastUtils.showShort(R.string.text_please_allow_permisson)
                    finish()
                }
            }
        }
    }



    /**
     * Returns true if the stat access permission is set, or if isNoOption is false, so it can pass
     * even without that permission.
     */
    fun checkUsedPermission(): Boolean {
        return PermissionsHelper.isStatAccessPermissionSet(this) || !PermissionsHelper.isNoOption(this)
    }

    /**
     * The result comes back to onActivityResult under code 100, and Counter also closes this
     * screen using that code.
     */
    fun openSystemAccessActivity() {
        startActivityForResult(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            REQUEST_SYSTEM_USAGE_ACCESS_CODE
        )
    }


    fun getUsedAppPackages(){
        hasUsedpackages=ApkUtil.getRuningAppsNoContainSelf(this,336) as ArrayList<String>
        Log.i(TAG,"hasUsedpackages size is:"+hasUsedpackages.size)
    }

    /**
     * Each installed user app that is not in CLEAN_NOT_CONTAIN_LIST goes to hasUsedApps if its
     * package is in hasUsedpackages, and to unUsedApps otherwise; excluded packages land in
     * neither list. Example: 10 apps with 3 running and 1 excluded, non-running app gives 3 used
     * and 6 unused. This runs on the task's background thread.
     */
    fun getUnUsedAndUsedApp(){
        var userapps= FileScanManager.apkDataInstalled.userItems
        Log.i(TAG,"userapps size is:"+userapps.size)
        getUsedAppPackages()
        Log.i(TAG,"hasUsedpackages size is:"+hasUsedpackages.size)
        for(i in 0 until userapps.size){

            if(hasUsedpackages.contains(userapps[i].packageName)&&!CLEAN_NOT_CONTAIN_LIST.contains(userapps[i].packageName)){
                hasUsedApps.add(userapps[i])
            }else{
                if(!CLEAN_NOT_CONTAIN_LIST.contains(userapps[i].packageName)){
                    unUsedApps.add(userapps[i])
                }

            }
        }

        Log.i(TAG,"hasUsedApps size is:"+hasUsedApps.size)
        Log.i(TAG,"unUsedApps size is:"+unUsedApps.size)

    }


    /**
     * Order is unused header, unused apps, used header, used apps; each header holds its group's
     * count. Example: 6 unused and 3 used give 11 rows, with headers at positions 0 and 7.
     */
    fun initAllData(){
        val cleanLable=AppCleanHead()
        cleanLable.isUesd=false
        cleanLable.size=unUsedApps.size
        allDatas.add(cleanLable)
        for(i in 0 until unUsedApps.size){
            allDatas.add(unUsedApps[i])
        }

        val uesdLable=AppCleanHead()
        uesdLable.isUesd=true
        uesdLable.size=hasUsedApps.size
        allDatas.add(uesdLable)
        for(i in 0 until hasUsedApps.size){
            allDatas.add(hasUsedApps[i])
        }

        Log.i(TAG,"allDatas size is:"+allDatas.size)


    }


    fun showNewRv(){
        usedAdapter= UsedAdapter(allDatas)
        val manager=LinearLayoutManager(this)
        manager.orientation=LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.otherAppRv).layoutManager=manager
        findViewById<RecyclerView>(R.id.otherAppRv).adapter=usedAdapter
        // Child clicks use the position as an index into allDatas, which matches the adapter's
        // rows.
        usedAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onClickEvent("AGCU00400020")
            // The cast needs the clicked row to be an app; a header row here would throw
            // ClassCastException.
            var appInfo = allDatas[position] as FluterApkInfoItem
            Log.i(TAG, "unUsedAdapter appInfo toString is:" + appInfo.toString())
            when (view?.id) {
                R.id.unInstallButton -> {
                    index=position
                    Log.i(TAG, "unUsedAdapter R.id.usedAdapter has happen")
                    // The uninstall finishes outside this activity, so the list is only updated
                    // when the Receiver gets the removal broadcast.
                    unInstallApp(appInfo.packageName)
                }
            }
        }

    }


    /**
     * Reuses the existing dialog if there is one; closeLoading sets the field back to null, so the
     * next call builds a new one.
     */
    fun openLoading() {
        if (null == loadingDialog) {
            loadingDialog = SettingLoadingDialog()
        }
        loadingDialog!!.show(supportFragmentManager, "")
    }
    fun closeLoading() {
        // Dismisses only while the activity is not finishing and the dialog is visible, using the
        // state-loss variant so a saved state does not make the dismiss throw.
        if(!isFinishing)
        {
            if (null != loadingDialog && loadingDialog!!.isVisible) {
                loadingDialog!!.dismissAllowingStateLoss()
            }
        }

        loadingDialog = null
    }

    /**
     * Must be called on the main thread, because the task's onPostExecute touches views;
     * doInBackground does not read the string parameter.
     */
    fun init(){
        openLoading()
        onClickEvent("AGCU00400008")
        val task = UpdataAPKTask(this,this)
        task.execute("", null, null)
    }




    /**
     * ACTION_DELETE with a package: URI opens the system uninstall confirmation for that package.
     */
    fun unInstallApp(packageName: String) {
        val packageURI = Uri.fromParts("package",
            packageName, null)
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(uninstallIntent)
    }


    /**
     * Removes at most one entry, the first with a matching package name, from the shared installed
     * list; an empty name returns at once. Returning right after removeAt stops the loop from
     * reading past the shortened list.
     */
    fun deleteApkByPackage(packageName:String){
        if(TextUtils.isEmpty(packageName)){
            return
        }

        var userItems=FileScanManager.apkDataInstalled.userItems
        for(i in 0 until userItems.size){
            var userItemsPackage=userItems[i].packageName
            if(userItemsPackage!=null&&userItemsPackage.equals(packageName)){
                Log.i(TAG,"find the packageName is:"+packageName)
                Log.i(TAG,"FileScanManager.apkData.userItems.size is:"+FileScanManager.apkDataInstalled.userItems.size)
                FileScanManager.apkDataInstalled.userItems.removeAt(i)
                Log.i(TAG,"FileScanManager.apkData.userItems.size is:"+FileScanManager.apkDataInstalled.userItems.size)
                return
            }
        }


    }

    fun registerUnInstallAppBroadcastReceiver(context: Context?) {
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Removal broadcasts carry a package: URI, so the filter needs this scheme to match them.
        intentFilter.addDataScheme("package")
        context!!.registerReceiver(receiver,intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the handler stops Counter and the 5-second callback from running after destroy.
        handler.removeCallbacksAndMessages(null)
        unregisterReceiver(receiver)
        closeLoading()
    }


    /**
     * Handles a package removal by removing that app's row, removing it from its group list,
     * lowering the matching header count and dropping it from FileScanManager's list.
     */
    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "onReceive start")
            if (intent != null && TextUtils.equals(
                    Intent.ACTION_PACKAGE_REMOVED,
                    intent.action
                )
            ) {
                if (intent.data == null) {
                    return
                }
                // For a package: URI the scheme-specific part is the package name.
                val packageName = intent.data!!.schemeSpecificPart
                Log.d(TAG, "安装的app的包名是-------->$packageName")

                if (TextUtils.isEmpty(packageName)) {
                    Log.i(TAG, "packageName is null")
                    return
                }

                if (usedAdapter == null) {
                    return
                }


                var index=-1

                // Finds the first app row whose package matches; header rows are skipped by
                // itemType.
                for(i in 0 until allDatas.size){
                    when (allDatas[i].itemType) {
                        1->{
                            //app item
                            var info=allDatas[i] as FluterApkInfoItem
                            if(packageName.equals(info.packageName)){

                                index=i
                                break

                            }
                        }

                    }

                }


                Log.i(TAG,"index is:"+index)



                if(index!=-1){

                    allDatas.removeAt(index)
                    // Removing the row and then notifying the same position keeps the adapter's
                    // row count equal to allDatas.
                    usedAdapter!!.notifyItemRemoved(index)


                    var hasUsedApps1=hasUsedApps.size

                    Log.i(TAG,"hasUsedApps size is:"+hasUsedApps.size)
                    Log.i(TAG,"unUsedApps  size is:"+unUsedApps.size)

                    var isDelete=false

                    if(!isDelete){

                        // The used group is searched first, and isDelete records whether the app
                        // was found there, which chooses the header to decrement.
                        for(i in 0 until hasUsedApps.size){
                            if(hasUsedApps[i].packageName.equals(packageName)){
                                isDelete=true
                                hasUsedApps.removeAt(i)
                                break
                            }
                        }

                    }

                    if(!isDelete){
                        for(i in 0 until unUsedApps.size){
                            if(unUsedApps[i].packageName.equals(packageName)){
                                unUsedApps.removeAt(i)
                                break
                            }
                        }

                    }


                    Log.i(TAG,"after hasUsedApps size is:"+hasUsedApps.size)
                    Log.i(TAG,"after unUsedApps  size is:"+unUsedApps.size)



                    Log.i(TAG,"isDelete is:"+isDelete)


                    // Example: removing a used app changes the used header from 3 to 2; otherwise
                    // the unused header drops by one.
                    if(isDelete){

                        for(i in 0 until allDatas.size){
                            if(allDatas[i].itemType==0){
                                var lableHead=allDatas[i] as AppCleanHead
                                if(lableHead.isUesd){

                                    lableHead.size=lableHead.size-1
                                    allDatas.set(i,lableHead)
                                    usedAdapter!!.notifyItemChanged(i)

                                    break
                                }
                            }
                        }
                    }else{
                        for(i in 0 until allDatas.size){
                            if(allDatas[i].itemType==0){
                                var lableHead=allDatas[i] as AppCleanHead
                                if(!lableHead.isUesd){
                                    lableHead.size=lableHead.size-1
                                    allDatas.set(i,lableHead)
                                    usedAdapter!!.notifyItemChanged(i)

                                    break
                                }
                            }
                        }
                    }

                    // Also drops the app from the shared installed list, so a later rebuild does
                    // not show it again.
                    deleteApkByPackage(packageName)


                }







            }



        }
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    var handler = Handler()
    /**
     * When access is found it sets resultPer, closes the guide if 5 seconds have not yet passed,
     * closes the settings screen, starts a fresh AppCleanActivity and runs init here, then stops
     * posting. Until then it checks again every 500 ms.
     */
    inner class Counter(var context: Context) : Runnable {
        override fun run() {
            if (checkUsedPermission()) {
                resultPer = true
                if (!isMorethanFiveSecond) {
                    permissionView = PermissionViewGuide(this@AppCleanActivity,
                        1
                    )
                    if (permissionView != null) {
                        permissionView!!.closeFloatView()
                    }
                    if (permissionView != null) {
                        permissionView!!.closeFloatView()
                    }
                }
                finishActivity(REQUEST_SYSTEM_USAGE_ACCESS_CODE)
                val intent = Intent(context, AppCleanActivity::class.java)
                startActivity(intent)
                init()
                return
            }
            handler.postDelayed(this,

                    500)
        }
    }

    var permissionView: PermissionViewGuide? = null

    /**
     * doInBackground builds both groups and allDatas, then reports the elapsed milliseconds in a
     * TrashCleanEvent. onPostExecute runs on the main thread to bind the list and close the
     * loading dialog.
     */
    class UpdataAPKTask(private val activity: AppCleanActivity,var context:Context) : AsyncTask<String, Any, Any>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): Any {
            var oldTime=System.currentTimeMillis()

            activity.getUnUsedAndUsedApp()
            activity.initAllData()


            var newTime=System.currentTimeMillis()
            Log.i(activity.TAG,"newTime - oldTime is:------------------------------------------------------------------"+(newTime-oldTime))
            UpEventUtil.onEvent(TrashCleanEvent(4,newTime-oldTime))


            return 0
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            activity.showNewRv()
            activity.closeLoading()
            activity.onClickEvent("AGCU00400009")


        }
    }


    companion object {
        /**
         * Shared by openSystemAccessActivity, onActivityResult and Counter's finishActivity call.
         */
        const val REQUEST_SYSTEM_USAGE_ACCESS_CODE = 100
    }
    val CODE_REQUEST_USAGE = 10086

    /**
     * Packages on this list never appear in either group.
     */
    val CLEAN_NOT_CONTAIN_LIST = listOf<String>("com.cylerix.android.keepclean",
        "com.skyunion.android.keeplock",
        "com.cylerix.android.keepdrop",
        "com.syvitia.android.wegamers",
        "com.cylerix.android.kidstime",
        "com.cylerix.android.dearcall",
        "com.syvitia.android.iggchat",
        "com.vpnova.android",
        "com.cylerix.android.note",
        "com.cylerix.android.battery",
        "com.cylerix.android.smartoclock",
        "com.cylerix.android.keepclean.lite",
        "com.cylerix.android.keepfile",
        "com.cylerix.android.keepsecure",
        "com.appinnova.android.livephoto")

}
