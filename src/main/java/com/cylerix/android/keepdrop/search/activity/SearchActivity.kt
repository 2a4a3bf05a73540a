/*
 * Lets the user search files that DataUtil has loaded, tick results and send the chosen files to
 * SendReadyActivity. initView asks for storage permission. On grant, it starts FileScanManager's
 * scan if DataUtil reports none started, and only then does onclick wire up the search field and
 * send button. Each text change clears the selection and posts the query through the handler,
 * which runs a FindDataTask; that task's onPostExecute replaces searchResultList, fills the first
 * page of subsectionList and rebuilds the list in showRecycle. Item taps and onLoadMoreRequested
 * share those lists, the subsection counter and checkedSearchBeans, which sendData turns into a
 * PortalContentModel.
 */
package com.cylerix.android.keepdrop.search.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.FileScanManager
import com.cylerix.android.keepdrop.model.FileGroupModel
import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.search.adapter.SearchAdapter
import com.cylerix.android.keepdrop.search.bean.SearchBean
import com.cylerix.android.keepdrop.search.util.DataUtil
import com.cylerix.android.keepdrop.socket.business.SocketConnectApi
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.transfer.SendReadyActivity
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.KeepShareUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.PortalTransUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.blankj.utilcode.util.PermissionUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.io.File

/**
 * Implements load-more, so the adapter calls onLoadMoreRequested when the user scrolls to the end
 * of the shown page.
 */
class SearchActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * A new adapter is made on every showRecycle call, so this stays null until the first search
     * result is applied; calls on it go through ?. for that reason.
     */
    var adapter: SearchAdapter? = null
    var dialog: ShareCommonDialog? = null
    /**
     * Index of the next page to ask DataUtil.getSubsectionList for. Applying a search sets it to 0
     * and then bumps it to 1, and each load-more bumps it again.
     */
    var subsection: Int = 0

    /**
     * Full result of the latest search; item taps index into it and flip the checked flag on its
     * beans.
     */
    var searchResultList = ArrayList<SearchBean>()
    /**
     * The pages handed to the adapter; DataUtil.getSubsectionList grows it from searchResultList
     * one page at a time.
     */
    var subsectionList = ArrayList<SearchBean>()

    var isFirst: Boolean = true

    /**
     * Bound to the looper of the thread that creates the activity, so handleMessage runs on the
     * main thread, where AsyncTask.execute has to be called; msg.obj carries the query string.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Log.i(TAG, "msg is:" + msg.what)
            Log.i(TAG, "msg.obj is:" + msg.obj)
            var task = FindDataTask()
            // A new task is made for each message because an AsyncTask instance can be executed
            // only once. With the platform's default serial executor, tasks run one after another,
            // so the last keystroke's results are applied last.
            task.execute(msg.obj as String?, null, null)
        }
    }

    /**
     * Beans the user has ticked, in tap order. sendData reads it, and both a text change and an
     * applied search empty it.
     */
    var checkedSearchBeans: ArrayList<SearchBean> = ArrayList()

    override fun getLayoutResID(): Int {
        return R.layout.activity_search
    }

    override fun injectorCompontent() {
    }


    /**
     * requestEachCombined emits one combined Permission for both storage permissions, and it is
     * granted only if both are.
     */
    fun requestRWPermission() {
        Log.i(TAG,"requestRWPermission start")
        RxPermissions(this).requestEachCombined(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(Consumer<Permission> {
                    if (it.granted) {
                        Log.i(TAG,"permission.granted")
                        Log.i(TAG,"DataUtil.isStartScan is:" + DataUtil.isStartScan)
                        // Skips starting a scan when DataUtil reports one already started.
                        if (!DataUtil.isStartScan) {
                            FileScanManager.scanFiles(this@SearchActivity)
                        }
                        // The search and send listeners are attached only after the grant, so no
                        // search can be posted before storage is readable.
                        onclick()
                    } else if (it.shouldShowRequestPermissionRationale) {
                        Log.i(TAG,"permission.shouldShowRequestPermissionRationale")
                        ToastUtils.showShort(getString(R.string.text_no_permisson))
                        this@SearchActivity.finish()
                    } else {
                        Log.i(TAG,"else")
                        // Denied permission with ask never again
                        // Need to go to the settings
                        openStorageDialog()
                    }
                })
    }

    /**
     * Reached after a never-ask-again denial. Both buttons close the activity, and the confirm
     * button first opens the app's system settings page.
     */
    fun openStorageDialog() {
        val content = getString(R.string.tip_storage_permission)
        dialog = ShareCommonDialog(content, resources.getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel), object : ShareCommonDialog.ConfirmListener {
            override fun call(sender: View?) {
                PermissionUtils.launchAppDetailsSettings()
                this@SearchActivity.finish()
            }
        }, object : ShareCommonDialog.CancleListener {
            override fun call(sender: View?) {
                this@SearchActivity.finish()
            }
        }, false)
        dialog?.show(supportFragmentManager, TAG)
    }

    /**
     * Focuses the search field and asks the input method to show the keyboard for it.
     */
    fun show(){
        (findViewById(R.id.et_search) as EditText).requestFocus()
        val imm = (findViewById(R.id.et_search) as EditText).getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput((findViewById(R.id.et_search) as EditText), 0)
    }

    /**
     * Status bar colouring exists only from Lollipop on, so on older versions this does nothing.
     * The translucent flag is cleared and the system-bar-background flag added so that
     * setStatusBarColor takes effect.
     */
    fun setStatusBarColor(activity: Activity, colorId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(activity.getResources().getColor(colorId))
        }
    }

    /**
     * Hides the base title bar in favour of the layout's own back and clear icons, and makes the
     * status bar white with light-status-bar flags. It ends with the permission request that
     * drives the rest of the setup.
     */
    override fun initView(savedInstanceState: Bundle?) {

        mPTitleBarView.setVisibility(View.GONE)

        StatusBarUtil.setStatusFontColor(this,window,resources.getColor(R.color.white),View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        setStatusBarColor(this,R.color.white)

        var e = findViewById(R.id.et_search) as EditText
        // Focuses the field and sets the window's soft input state to visible, so the keyboard
        // opens with the screen.
        showSoftInputFromWindow(this,e)
        (findViewById(R.id.ll_repayment_ok) as LinearLayout).requestLayout()

        (findViewById(R.id.back_img) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                UpEventUtil.onClickEvent("ACHS00100012",this@SearchActivity)
                this@SearchActivity.finish()
            }
        })

        (findViewById(R.id.delete_img) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                UpEventUtil.onClickEvent("ACHS00100008",this@SearchActivity)

                (findViewById(R.id.et_search) as EditText).setText("")

            }
        })
        // Everything else, including the search listeners, waits on the outcome of this request.
        requestRWPermission()
    }

    /**
     * Sends the same event as the back icon, so both ways out are counted alike.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        UpEventUtil.onClickEvent("ACHS00100012",this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    fun showDelete(){
        UpEventUtil.onClickEvent("ACHS00100007",this)
    }

    /**
     * Each call adds another TextWatcher, so after two calls every edit would post two searches.
     */
    fun onclick() {

        (findViewById(R.id.et_search) as EditText).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                Log.i(TAG, "afterTextChanged s.toString().length.toString() is:" + s.toString().length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.i(TAG, "beforeTextChanged s.toString().length.toString() is:" + s.toString().length)
            }

            // Runs on every edit, including the setText("") from the delete icon, which therefore
            // also hides the icon and the list below.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var size: Int = 0
                s?.toString()?.let {
                    size = it.length
                }
                Log.i(TAG, "onTextChanged s.toString().length.toString() is:" + s.toString().length)
                Log.i(TAG, "size is:" + size)
                // Any edit drops the selection, since the results are about to be replaced; the
                // counter shows 0 to match.
                checkedSearchBeans.clear()
                ((findViewById(R.id.selectNums) as TextView).setText("0"))

                if(0 != size){
                    var delete_img = findViewById(R.id.delete_img) as ImageView
                    delete_img.visibility = View.VISIBLE
                    showDelete()
                }else{
                    var deleteimg = findViewById(R.id.delete_img) as ImageView
                    deleteimg.visibility = View.GONE
                }

                // Until DataUtil finishes loading, no search is posted and a toast is shown,
                // though the delete icon state above has already been updated.
                if (!DataUtil.isLoadComplete) {

                    ToastUtils.showShort(R.string.text_search_do_not_complete)
                    return
                }
                var input = s?.toString();
                Log.i(TAG, "input is:" + input)
                // Empty text, for example after the delete icon clears the field, hides the list
                // without searching; the old lists stay until the next applied search replaces
                // them.
                if (TextUtils.isEmpty(input)) {
                    Log.i(TAG, "input is null or ''")
                    (findViewById(R.id.search_recycleview) as RecyclerView).visibility = (View.GONE)
                    return
                }
                // Posting to the handler defers the task start to a later pass of the main looper
                // instead of starting it inside the text callback.
                var msg = Message.obtain()
                msg.what = 0
                msg.obj = input
                handler.sendMessage(msg)
            }

        })


        (findViewById(R.id.et_search) as EditText).setOnClickListener {
        }

        (findViewById(R.id.send) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                sendData()

            }
        })

    }


    /**
     * 弹出软件键盘
     * @param editText
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        // Makes the field focusable in touch mode so requestFocus succeeds, then sets the window's
        // soft input state to visible so the keyboard opens with the window.
        editText.setFocusable(true)
        editText.setFocusableInTouchMode(true)
        editText.requestFocus()
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * Shows the list and attaches a freshly built adapter over subsectionList each time, and logs
     * one event for an empty first page and another for a non-empty one.
     */
    fun showRecycle() {

        (findViewById(R.id.search_recycleview) as RecyclerView).visibility = (View.VISIBLE)
        adapter = SearchAdapter(R.layout.item_search, subsectionList)

        if(subsectionList.size == 0){
            UpEventUtil.onClickEvent("ACHS00100011",this)
        }else{
            UpEventUtil.onClickEvent("ACHS00100009",this)
        }
        var linearlayoutmanager = LinearLayoutManager(this)
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL)
        (findViewById(R.id.search_recycleview) as RecyclerView).layoutManager = linearlayoutmanager

        (findViewById(R.id.search_recycleview) as RecyclerView).adapter = adapter

        adapter?.let {

            it.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, position: Int ->

                Log.i(TAG, "setOnItemClickListener start position is:" + position)

               UpEventUtil.onClickEvent("ACHS00100010",view?.context)

                // Tap positions are used as indexes into searchResultList; a position at or past
                // its size is logged and ignored.
                if (position >= searchResultList.size) {
                    LogUtil.e(TAG, "(position >= searchListSize")
                    return@setOnItemClickListener
                }

                var searchBean = searchResultList.get(position)
                // Unchecking removes the bean from the selection, and checking adds it, so the
                // flag and checkedSearchBeans change together.
                if (searchBean.isChecked) {
                    searchBean.setChecked(!searchBean.isChecked)
                    checkedSearchBeans.remove(searchBean)
                } else {

                    searchBean.setChecked(!searchBean.isChecked)
                    checkedSearchBeans.add(searchBean)
                }

                // The counter caps its text: 99 selected shows "99", and 100 shows "99+".
                if(checkedSearchBeans.size > 99){
                    ((findViewById(R.id.selectNums) as TextView).setText("99+"))
                }else{
                    ((findViewById(R.id.selectNums) as TextView).setText(checkedSearchBeans.size.toString()))
                }
                // Stores the bean back and redraws only that row, so the new checked state shows.
                searchResultList.set(position, searchBean)
                adapter.notifyItemChanged(position)

            }
        }
        adapter?.setOnLoadMoreListener(this@SearchActivity,(findViewById(R.id.search_recycleview) as RecyclerView))
    }


    /**
     * Empties the shared lists when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchResultList.clear()
        checkedSearchBeans.clear()
        subsectionList.clear()
    }


    override fun initListener() {
        Log.i(TAG, "11")
    }

    override fun initData() {
        Log.i(TAG, "11")
    }

    /**
     * Gathers the ticked files into a PortalContentModel and opens SendReadyActivity with it; with
     * nothing ticked it only shows a toast.
     */
    fun sendData() {
        var nums = checkedSearchBeans.size
        if (nums == 0) {
            ToastUtils.showShort(R.string.select_one_file)
            return
        }
        var portalModel = PortalContentModel()
        portalModel.fileCount = nums
        // The total is in bytes from File.length, which gives 0 for a path that does not exist, so
        // such a file adds nothing.
        var fileSize: Long = 0
        for (searchBean in checkedSearchBeans) {
            var file = File(searchBean.filePath)
            fileSize = fileSize + file.length()
        }
        portalModel.fileSize = fileSize
        var files = ArrayList<FileGroupModel>()
        for (searchBean in checkedSearchBeans) {

            var file = File(searchBean.filePath)
            var fileGroupModel = FileGroupModel()
            fileGroupModel.fileName = file.name
            fileGroupModel.filePath = file.absolutePath
            fileGroupModel.fileSize = file.length()
            // Kotlin's split with a String delimiter splits on the literal dot, and the last piece
            // becomes the extension. For example, "clip.final.mp4" gives "mp4", while "notes",
            // which has no dot, gives the whole name "notes".
            var fileNamePackages = file.name.split(".");
            if (fileNamePackages.isEmpty()) {
                fileGroupModel.ext = "txt"
            } else {
                fileGroupModel.ext = fileNamePackages[fileNamePackages.size - 1]
            }
            // The id is the file name followed by the current millisecond clock; for example,
            // "a.jpg" at 12345 gives "a.jpg12345".
            fileGroupModel.fileId = file.name + System.currentTimeMillis();
            fileGroupModel.fileType = KeepShareUtil.getFileType(file.name)

            //check if the file is video or audio
            if ("VIDEO_TYPE" == searchBean.type || "AUDIO_TYPE" == searchBean.type) {
                // Only beans typed as video or audio pass their duration on; other files keep the
                // model's default value.
                fileGroupModel.fileDuration = searchBean.duration
            }
            files.add(fileGroupModel)
        }
        Log.i(TAG, "fileList is toString is:" + files.toString())
        portalModel.fileList = files
        // The sender name is this device's name as reported by SocketConnectApi.
        portalModel.fromName = SocketConnectApi.getSelfDevice().name
        portalModel.isSend = true

        Log.i(TAG, "portalContentModel is toString is:" + portalModel.toString())

        var intent = Intent(this, SendReadyActivity::class.java)
        // The model travels as the extra "single_value", in the form that
        // PortalTransUtil.getPortalModel produces.
        intent.putExtra("single_value", PortalTransUtil.getPortalModel(portalModel))
        startActivity(intent)

    }

    /**
     * Asks DataUtil for page number subsection and then advances the counter. If the page added
     * beans, the adapter refreshes and stays ready for more; otherwise load-more is marked ended.
     * For example, after a search subsection is 1, so the first scroll to the end requests page 1
     * and leaves the counter at 2.
     */
    override fun onLoadMoreRequested() {
        Log.i(TAG, "onLoadMoreRequested start")
        var oldSubsectionListsize = subsectionList.size
        DataUtil.getSubsectionList(subsectionList, searchResultList, subsection++)
        var newSubsectionListsize = subsectionList.size
        Log.i(TAG, "oldSubsectionListsize is:" + oldSubsectionListsize)
        Log.i(TAG, "newSubsectionListsize is:" + newSubsectionListsize)
        if (newSubsectionListsize > oldSubsectionListsize) {
            adapter?.notifyDataSetChanged()
            adapter?.loadMoreComplete()
        } else {
            adapter?.loadMoreEnd(false)
        }
    }


    /**
     * An inner class so it can replace the activity's lists. The search runs off the main thread
     * in doInBackground, and every change to the shared lists happens in onPostExecute on the main
     * thread.
     */
    inner class FindDataTask : AsyncTask<String, Any, Any>() {

        /**
         * Carries results from the background thread to onPostExecute, so the shared lists are not
         * touched while the search runs.
         */
        private val found = ArrayList<SearchBean>()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * params[0] is the query. The returned value is not read by onPostExecute, which takes the
         * beans from found instead.
         */
        override fun doInBackground(vararg params: String?): Any {
            val text = params[0]
            Log.i(TAG, "doInBackground text is:" + text)

            // Searches the whole data set that DataUtil has loaded.
            val  result = DataUtil.search(text, DataUtil.getAllDatas())


            // Beans from a previous search can still carry a checked flag; clearing it keeps them
            // in line with the selection list emptied when the results are applied.
            for (i in 0 until  result.size) {
               val searchBean = result.get(i)
                if (searchBean.isChecked) {
                    searchBean.setChecked(false)
                }
                result.set(i, searchBean)
            }

            result.forEach {
                Log.i(TAG, "result it.name is:" + it.name + " it.isChecked is：" + it.isChecked)
            }


            found.addAll(result)

            Log.i(TAG, "isFirst  is:" + this@SearchActivity.isFirst)
            Log.i(TAG, "doInBackground success")
            return -1
        }

        /**
         * Resets the selection, pages and counter before loading the new results. It then builds
         * page 0, which leaves subsection at 1, and rebuilds the adapter.
         */
        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            Log.i(TAG, "onPostExecute start")
            searchResultList.clear()
            checkedSearchBeans.clear()
            subsectionList.clear()
            subsection = 0
            searchResultList.addAll(found)
            Log.i(TAG, "searchResultList size is:" + searchResultList.size)
            Log.i(TAG, "searchResultList toString is:" + searchResultList.toString())
            searchResultList.forEach {
                Log.i(TAG, "searchResultList it.name is:" + it.name + " it.isChecked is：" + it.isChecked)
            }
            DataUtil.getSubsectionList(subsectionList, searchResultList, subsection++)
            this@SearchActivity.showRecycle()
        }

    }
}
