/*
 * Runs a feedback screen where the user types a question and an email address, picks up to three
 * images, and submits them. Picked images are kept in two parallel lists: chooseFiles holds the
 * files and datas holds the grid items, with an add tile after the images while there is room. On
 * submit the images are copied into a cache folder and zipped, and an upload token is requested
 * for the zip. The zip is then uploaded through RequestGcsUtil, its path and key are registered
 * with the server, and the feedback is sent with the returned attach value. Any failing step calls
 * requestFail, which re-enables the button and shows an error toast.
 */
package com.cylerix.android.keepdrop.account

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.decoration.GridSpacingItemDecoration
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.FeedbackModel
import com.cylerix.android.keepdrop.data.net.model.RequestFileModel
import com.cylerix.android.keepdrop.data.net.model.RequestTokenModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.data.net.model.ResponseTokenModel
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.GlideUtils
import com.cylerix.android.keepdrop.util.LanguageUtil
import com.cylerix.android.keepdrop.util.LocalManageUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.RegexUtils
import com.cylerix.android.keepdrop.util.RequestGcsUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.TakePhotoHelper
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.ZipUtil
import com.blankj.utilcode.util.PermissionUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syvitia.common.DisplayUtil
import com.syvitia.libs.gcs.GCSTokenGet
import com.syvitia.libs.gcs.UploadToGCS
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_feedback.*

import java.io.File
import java.io.FileInputStream

/**
 * Acts as the TakePhoto invoke listener for runtime permission checks and as the TakePhoto result
 * listener that receives picked images.
 */
class FeedbackActivity : BaseActivity(), InvokeListener, TakePhoto.TakeResultListener {

    /**
     * Cap on grid entries; once datas holds this many images, no add tile is appended.
     */
    private val MAX_PICTURE = 3
    /**
     * Items shown by imageAdapter: ImageItem entries in pick order, optionally followed by one
     * AddItem. Entry i matches chooseFiles[i] while i is below chooseFiles.size.
     */
    private val datas = ArrayList<UploadItem>()
    /**
     * Files picked so far, in the same order as the ImageItem entries in datas; commit copies
     * exactly these files.
     */
    private var chooseFiles = ArrayList<File>();
    private val feedbackTypes = ArrayList<String>()
    var dialog: ShareCommonDialog? = null
    private var tipDialog: ShareCommonDialog? = null
    /**
     * Path of the zip built in commit; uploadSuccess reads it later to register the uploaded file
     * with the server.
     */
    var lastPath = ""
    /**
     * content and email are captured in commit so the asynchronous upload callbacks can send the
     * same values afterwards.
     */
    var content = ""
    var email = ""
    private lateinit var takePhoto: TakePhoto
    var isWriteShowing = false
    /**
     * Grid position the user tapped last; takeSuccess uses it to decide between replacing an image
     * and appending one.
     */
    private var currentPhotoIndex = 0
    var isOpenFirst = false
    var handler = Handler()
    /**
     * One-shot flags: the first text change in each field reports its click event once per
     * activity instance.
     */
    var isFrist = true
    var isFristClickEmail = true
    /**
     * Set by invoke when the TakePhoto permission check returns WAIT.
     */
    private var mInvokeParam: InvokeParam? = null
    var requestGcsUtil : RequestGcsUtil? = null
    var tokenModel : RequestTokenModel ?  = null
    var responseTokenModel : ResponseTokenModel ?  = null
    /**
     * Gap in pixels between grid cells, also used to size the grid's height.
     */
    private var SPACE_GRID: Int = 0
    private lateinit var imageAdapter: ImageAdapter

    private fun initRvData() {

    }

    fun event() {
        UpEventUtil.onClickEvent("AHAF00100003",this@FeedbackActivity)
    }

    fun eventClickEmail(){
        UpEventUtil.onClickEvent("AHAF00100006",this@FeedbackActivity)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_feedback
    }

    override fun injectorCompontent() {
    }


    /**
     * Sets a white title bar and status bar, then builds the three-column image grid on top of
     * datas.
     */
    override fun initView(savedInstanceState: Bundle?) {
        this.addStatusBar(R.color.white)
        this.mPTitleBarView!!.setSubPageTitle(R.string.text_feedback_2)
        this.mPTitleBarView!!.setBackgroundColorResource(resources.getColor(R.color.white))
        this.mPTitleBarView!!.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this,resources.getColor(R.color.white))
        SPACE_GRID = resources!!.getDimensionPixelOffset(R.dimen.value_4_dp)
        imageAdapter = ImageAdapter(this, datas)
        val gridLayoutManager = GridLayoutManager(this, 3)
        rvImage!!.layoutManager = gridLayoutManager
        rvImage!!.adapter = imageAdapter
        rvImage!!.addItemDecoration(GridSpacingItemDecoration(3, SPACE_GRID, true))
        // Makes the grid one cell high: screen width minus four gaps (two edges and two between
        // columns, since the decoration includes edges) minus 36dp, divided by three. With a
        // 1080px screen, 12px gaps and 108px for 36dp, that gives (1080 - 48 - 108) / 3 = 308px.
        rvImage!!.layoutParams = LinearLayout.LayoutParams(rvImage!!.layoutParams.width, (DisplayUtil.getScreenWidth() - SPACE_GRID * 4 - DisplayUtil.dp2px(36f)) / 3)
        initRvData()
    }

    /**
     * Wires up the question counter, the one-time input events, image taps, focus highlighting,
     * submit and the help link.
     */
    override fun initListener() {
        etContent!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tvQuestionNum!!.text = s.toString().length.toString()
                // tvQuestionNum shows the character count on every edit, while the event fires
                // only on the first edit.
                if (isFrist){
                    isFrist = false
                    event()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etEmailInput!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (isFristClickEmail){
                    isFristClickEmail = false
                    eventClickEmail()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })


        // Tapping any tile, whether image or add tile, records its position and starts the
        // permission check that leads to the picker.
        imageAdapter.setOnItemClickListener { adapter, view, position ->
            currentPhotoIndex = position
            requestRWPermission()
        }

        // Mirrors focus into the selected state so the field background can change while it is
        // being edited.
        etContent!!.setOnFocusChangeListener({ view, b ->
            view.isSelected = b
        })

        etEmailInput!!.setOnFocusChangeListener({ view, b ->
            view.isSelected = b
        })

        btnCommit!!.setOnClickListener {
            UpEventUtil.onClickEvent("AHAF00100007",this@FeedbackActivity)
            commit()
        }


        // Opens the help page in the in-app browser, passing the selected language's upload locale
        // as a query parameter.
        help_center!!.setOnClickListener {view ->

            var language = LanguageUtil.getInstance().getSelectLanguage()
            // A negative selected-language index is treated as 0, so the map lookup falls back to
            // the first entry.
            language = if (language < 0) 0 else language
            val languageModel = LocalManageUtil.LANGUAGE.LANGUAGES_MAP[language]
            val locate = languageModel?.uploadLocal
            Log.i(TAG, "language is:" + locate)

            var title = this@FeedbackActivity.resources.getString(R.string.text_help)

            UpEventUtil.onClickEvent("AHAF00100002",this@FeedbackActivity)
            BrowserWebActivity.startBrowserWebActivity(this@FeedbackActivity, title,"https://docs.example/faq/index?lang=" + locate);
        }
    }

    /**
     * Asks for storage read and write together. requestEachCombined emits one combined Permission,
     * so the picker opens only if both are granted.
     */
    fun requestRWPermission() {
        Log.i(TAG, "requestRWPermission start")
        val rxPermission = RxPermissions(this)
        rxPermission!!.requestEachCombined(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        // Granted: opens the picker through TakePhotoHelper, and the result comes
                        // back through takeSuccess.
                        if (permission.granted) {
                            TakePhotoHelper.getInstance().onClick(takePhoto, 0)
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied but the system can still ask again: only a toast is shown, so
                            // the next tap asks again.
                            Log.i(TAG, "permission.shouldShowRequestPermissionRationale");
                            Log.i(TAG, "requestCameraPermission error");
                            ToastUtils.showShort(getString(R.string.text_no_permisson))

                        } else {
                            // Denied with no rationale allowed, meaning the system will not show
                            // the prompt again, so the user is sent toward the app settings screen
                            // instead.
                            Log.i(TAG, "else")
                            openStorageDialog()
                        }
                    }
                })
    }

    /**
     * Both dialog buttons clear isWriteShowing. Confirm opens this app's details page in system
     * settings, and cancel shows the no-permission toast.
     */
    fun openStorageDialog() {
        val msg = getString(R.string.tip_storage_permission)
        dialog = ShareCommonDialog(msg, resources.getString(R.string.text_permission_setting), resources.getString(R.string.WiFiSafety_Cancel), ShareCommonDialog.ConfirmListener {
            PermissionUtils.launchAppDetailsSettings()
            isWriteShowing = false
        }, ShareCommonDialog.CancleListener {
            ToastUtils.showShort(getString(R.string.text_no_permisson))
            isWriteShowing = false
        }, false)
        dialog!!.show(supportFragmentManager, TAG)
    }


    /**
     * Zips the staging folder cache/upload into cache/zipupload/images.zip and returns false if
     * there is nothing to zip or any step fails.
     */
    fun zipImages(): Boolean {
        val desPath = cacheDir.absolutePath + File.separator + "zipupload"
        val srcPath = cacheDir.absolutePath + File.separator + "upload"
        Log.i(TAG, "desPath is：$desPath")
        Log.i(TAG, "srcPath is：$srcPath")
        val desFile = File(desPath)
        val srcFile = File(srcPath)
        // copyImageFile creates the source folder, so a missing folder here means no images were
        // staged.
        if (!srcFile.exists()) {
            Log.i(TAG, "desFile == null || srcFile == null || !srcFile.exists()")
            return false;
        }
        if (!desFile.exists()) {
            desFile.mkdir()
        }
        // The target folder is created first so deleteDir has a directory to work on; a false
        // result stops zipping.
        if (!ZipUtil.deleteDir(desPath)) {
            Log.i(TAG, "deleteDir fail")
            return false
        }

        // The boolean from zipFolder is returned directly and decides whether commit goes on to
        // the token request or to requestFail.
        val result = ZipUtil.zipFolder(srcPath, desPath, "images.zip");
        Log.i(TAG, "zipFolder result is:" + result)
        return result
    }

    /**
     * Stages each chosen image in cache/upload under its original file name so zipImages can zip
     * the folder as a whole. It returns false when nothing is chosen or any step fails.
     */
    fun copyImageFile(): Boolean {
        if (chooseFiles == null || chooseFiles!!.size == 0) {
            Log.i(TAG, "images is null or size == 0")
            return false
        }

        var srcPath = cacheDir.absolutePath + File.separator + "upload"
        var srcFile = File(srcPath)
        if (!srcFile.exists()) {
            srcFile.mkdir()
        }
        // deleteDir must succeed before copying; a false result ends staging.
        if (!ZipUtil.deleteDir(srcPath)) {
            Log.i(TAG, "deleteDir fail")
            return false;
        }

        // Copies in pick order and stops at the first failed copy, so a partial folder is never
        // reported as success.
        for (i in 0..(chooseFiles!!.size - 1)) {
            var oldPath = chooseFiles!![i].absolutePath
            var newPath = srcPath + File.separator + chooseFiles!![i].name
            Log.i(TAG, "oldPath is:" + oldPath)
            Log.i(TAG, "newPath is:" + newPath)
            val result = ZipUtil.copyFile(oldPath, newPath);
            Log.i(TAG, "result is:" + result)
            if (!result) {
                return false
            }
        }

        return true
    }


    /**
     * Sets up the UploadToGCS client with a base URL read from the keepdrop.server system
     * property, falling back to a built-in default.
     */
    private fun initGSC() {
        UploadToGCS.getUploadToGCS().init(this, System.getProperty("keepdrop.server", "http://gcs-gateway.example/"))

        // Header hook for token signing: only the apply_token, file_key and name keys report true
        // from isPassKeySignAppend.
        UploadToGCS.setOnExtendHeadersListener(object : GCSTokenGet.OnExtendHeadersListener {
            override fun isPassKeySignAppend(key: String): Boolean {
                return ("apply_token" == key
                        || "file_key" == key
                        || "name" == key)
            }

            // Returning null adds no extra request headers.
            override fun onExtendHeaders(): Map<String, String>? {
                return null
            }
        })
    }

    /**
     * Creates the TakePhoto instance behind an invocation handler so its calls go through invoke
     * for permission checks, then seeds the grid with one add tile.
     */
    override fun initData() {
        takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        // The grid starts with a single AddItem, so an empty list means the initial tap lands at
        // position 0.
        datas.add(AddItem())
        refreshRvData()
        requestGcsUtil = RequestGcsUtil(this)
        UpEventUtil.onClickEvent("AHAF00100001",this@FeedbackActivity)
    }

    /**
     * Redraws the whole grid and shows the number of chosen files. Call it after every change to
     * datas or chooseFiles.
     */
    internal fun refreshRvData() {
        imageAdapter.notifyDataSetChanged()
        tvPhotoNum!!.text = chooseFiles!!.size.toString()
    }

    /**
     * Checks input in order: empty question, then an empty or malformed email, then network
     * access. The first failing check ends the submit.
     */
    private fun commit() {
        content = etContent!!.text.toString().trim()
        email = etEmailInput!!.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(R.string.toast_question_empty)
            return
        }

        // An empty email and one that fails RegexUtils.isEmail get the same visible error and the
        // same event. The tip is hidden again only once the email passes.
        if (TextUtils.isEmpty(email)){
            tvEmailErrorTip!!.visibility = View.VISIBLE
            tvEmailErrorTip!!.text = getString(R.string.tip_email_error)
            UpEventUtil.onClickEvent("AHAF00100010",this@FeedbackActivity)
            return
        }else if (!RegexUtils.isEmail(email)) {
            tvEmailErrorTip!!.visibility = View.VISIBLE
            tvEmailErrorTip!!.text = getString(R.string.tip_email_error)
            UpEventUtil.onClickEvent("AHAF00100010",this@FeedbackActivity)
            return
        }else{
            tvEmailErrorTip!!.visibility = View.INVISIBLE
        }

        // With no connection, the submit stops before the button enters its loading state, so no
        // reset is needed.
        if (!NetworkUtils.isNetworkConnected(this)) {
            UpEventUtil.onClickEvent("AHAF00100009",this@FeedbackActivity)
            ToastUtils.showShort(R.string.text_net_error)
            return;
        }

        Log.i(TAG, "chooseFiles.size is:" + chooseFiles!!.size)
        // Disables the button from here on; every later path must end in sendFeedback success,
        // which finishes the screen, or in requestFail, which restores the button.
        setButtonLoading()

        // With images the feedback waits for copy, zip, token and upload. Without images it is
        // sent at once with an empty attach.
        if (chooseFiles!!.size > 0) {
            UpEventUtil.onClickEvent("AHAF00100004",this@FeedbackActivity)
            var result = copyImageFile();
            Log.i(TAG, "result is " + result)
            // A failed copy ends the flow through requestFail before anything is zipped.
            if (!result){
                Log.i(TAG, "copyImageFile fail" )
                requestFail()
                return
            }
            result =  zipImages();
            Log.i(TAG, "zipResult is " + result)
            if (result){
                // checkRequestToken decides whether a new token is applied for (1) or the cached
                // one is reused (0). The flag is passed to getGCSToken unchanged.
                val requestToken = requestGcsUtil!!.checkRequestToken()
                // Same path that zipImages writes, stored in lastPath for the upload success
                // callback.
                lastPath = cacheDir.absolutePath + File.separator + "zipupload" + File.separator + "images.zip"
                Log.i(TAG, "path is:" + lastPath)
                if (requestToken){
                    getGCSToken(1,lastPath)
                }else{
                    getGCSToken(0,lastPath)
                }
            }else{
                requestFail()
            }
        }else{
            sendFeedback(content, email,"")
        }
    }

    /**
     * Shared failure exit: restores the submit button, shows the feedback error toast and reports
     * the failure event.
     */
    fun requestFail() {
        setButtonNormal()
        ToastUtils.showfeedbackWrongToast(this@FeedbackActivity!!)
        UpEventUtil.onClickEvent("AHAF00100009",this@FeedbackActivity)
    }

    /**
     * Builds the feedback request from the given text and contact. It sets attach only when it is
     * non-empty, so submits without images send no attachment value.
     */
    fun sendFeedback(content: String, email: String, attach: String) {
        var feedbackModel  = FeedbackModel()
        feedbackModel!!.content = content
        feedbackModel!!.contactInfo = email
        if (!TextUtils.isEmpty(attach)){
            feedbackModel!!.attach = attach
        }
        // Runs the request on the IO scheduler and delivers results on the main thread.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        ApiManager.sendFeedback(feedbackModel)
                .compose(this.bindToLifecycle())
                .subscribeOn((Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { model ->
                            //成功
                            ToastUtils.showfeedbackOKToast(this@FeedbackActivity)
                            UpEventUtil.onClickEvent("AHAF00100008",this@FeedbackActivity)
                            // Waits one second before closing so the success toast can be seen.
                            Handler().postDelayed(
                                    Runnable { finish() }, 1000);
                            Log.i(TAG, "feedback success")
                        },
                        {throwable ->
                            throwable.printStackTrace()
                            Log.i(TAG, "feedback fail")
                            this@FeedbackActivity!!.requestFail()
                        }
                );
    }

    /**
     * Permission hook called by the TakePhoto proxy before it acts; the check type it returns
     * tells TakePhoto whether to go on.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        // WAIT means a permission request is pending, so the parameters are kept in mInvokeParam.
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.mInvokeParam = invokeParam
        }
        return type
    }

    /**
     * Called with the picked image; replaces the tapped slot or appends a new one.
     */
    override fun takeSuccess(result: TResult?) {
        // Uses compressPath as the image file, and a result with an empty path leaves both lists
        // untouched. Starting from [Add]: tapping 0 gives [Img, Add], tapping 1 gives [Img, Img,
        // Add], and tapping 2 gives [Img, Img, Img] with no add tile.
        isOpenFirst = false
        val temp = result!!.image
        val path = temp.compressPath
        Log.i(TAG, "takeSuccess path is:" + path)
        if (!TextUtils.isEmpty(path)) {
            var file = File(path)
            // A tap below chooseFiles.size hit an existing image, so both lists replace the entry
            // at that index in place.
            if ((chooseFiles!!.size > currentPhotoIndex)) {
                chooseFiles!!.removeAt(currentPhotoIndex)
                chooseFiles!!.add(currentPhotoIndex, file)
                datas.removeAt(currentPhotoIndex)
                datas.add(currentPhotoIndex, ImageItem(path!!))
            } else {
                chooseFiles!!.add(file)
                datas.removeAt(currentPhotoIndex)
                datas.add(ImageItem(path!!))
            }
            // Re-appends the add tile while the grid holds fewer than MAX_PICTURE entries.
            if (datas.size < MAX_PICTURE) {
                datas.add(AddItem())
            }
            refreshRvData()
        }

        // A missing connection is only logged here; commit performs the blocking network check.
        if (!NetworkUtils.isNetworkConnected(this@FeedbackActivity)) {
            Log.e(TAG, "network_error")
        }
    }

    /**
     * Applies for upload credentials for the zip at path. The file key is the MD5 of the file
     * contents and the name is the file name. A blank path or missing file ends in requestFail.
     */
    fun getGCSToken(applyToken: Int,path : String) {
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "getGCSToken path is null or ''")
            this@FeedbackActivity!!.requestFail()
            return
        }
        var file = File(path)
        if (!file.exists()) {
            LogUtil.i(TAG, "getGCSToken file is not exists")
            this@FeedbackActivity!!.requestFail()
            return
        }
        tokenModel = RequestTokenModel()
        var imageName = file.name;
        // getKey computes this same hash again later, so the key sent here and the key registered
        // in updateFileToServer match for an unchanged file.
        var fileKey = GCSTokenGet.md5HashCode(FileInputStream(file))
        tokenModel!!.applyToken = applyToken
        tokenModel!!.fileKey = fileKey
        tokenModel!!.name = imageName
        LogUtil.i(TAG, "token toString is" + tokenModel.toString())
        ApiManager.getGCSToken(tokenModel!!).compose(this@FeedbackActivity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<ResponseTokenModel>> {
                    override fun onComplete() {
                        LogUtil.i(TAG, "onComplete start");
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.i(TAG, "onSubscribe start");
                    }

                    override fun onNext(t: ResponseModel<ResponseTokenModel>) {
                        responseTokenModel = ResponseTokenModel()
                        // Stores the server-side path under common_dev_path; updateFileToServer
                        // reads it back when registering the upload.
                        SPHelper.getInstance().setString("common_dev_path", t.data.path)
                        var token = ""
                        // A fresh token (1) is cached together with its expiry value. A reuse
                        // request (0) reads the cached token, which is empty if none was stored.
                        if (applyToken == 1){
                            token = t.data.token
                            SPHelper.getInstance().setString("GCS_TOKEN", token)
                            var tokenTime = t.data.expire as Long
                            SPHelper.getInstance().setLong("GCS_TOKEN_EXPIRE_TIME", tokenTime)
                        }

                        if (applyToken == 0){
                            token = SPHelper.getInstance().getString("GCS_TOKEN", "")
                        }
                        LogUtil.i(TAG, "token is" + if (TextUtils.isEmpty(token)) "empty" else "set")
                        // Hands the zip, the server's token data and the chosen token to the
                        // upload step.
                        this@FeedbackActivity.updateGCS(path, t.data,token!!)
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "onError start");
                        e.printStackTrace();
                        this@FeedbackActivity!!.requestFail()
                    }
                })
    }

    /**
     * Reports the upload success event from inside the upload callback.
     */
    fun evenSuccesupload() {
        UpEventUtil.onClickEvent("AHAF00100005",this@FeedbackActivity)
    }

    /**
     * Uploads the zip through RequestGcsUtil. Progress and start are only logged, failure goes to
     * requestFail, and success decides whether the server registration step runs.
     */
    fun updateGCS(path : String, responseTokenModel: ResponseTokenModel,token : String ) {
        var requestGcsUtil = requestGcsUtil
        requestGcsUtil!!.uploadFileToGcs(path,responseTokenModel,token,object : UploadToGCS.UploadFileListener{
            override fun onProgress(uploadId: String, uploadedBytes: Long, totalBytes: Long) {
                Log.i(TAG, "onProgress and uploadId is:" + uploadId)
                Log.i(TAG, "onProgress and uploadedBytes is:" + uploadedBytes)
                Log.i(TAG, "onProgress and totalBytes is:" + totalBytes)
            }

            override fun uploadFailed(uploadId: String, error: String) {
                Log.i(TAG, "error is:" + error)
                setButtonNormal()
                ToastUtils.showShort(error)
                Log.i(TAG, "uploadFailed")
                this@FeedbackActivity!!.requestFail()
            }

            override fun uploadStart(uploadId: String) {
                Log.i(TAG, "uploadStart start is:" + uploadId)
            }

            // The attach value decides what follows: "do_not_upload_server" sends the feedback
            // without an attachment, and any other value is registered along with lastPath.
            override fun uploadSuccess(uploadId: String, attach: String) {
                Log.i(TAG, "uploadSuccess")
                evenSuccesupload()
                if ("do_not_upload_server" == attach){
                    this@FeedbackActivity.sendFeedback(content, email,"")
                }else{
                    Log.i(TAG, "lastPath is " + lastPath )
                    this@FeedbackActivity!!.updateFileToServer(lastPath,attach)
                }

            }
        });
    }

    /**
     * Returns the MD5 key of the file at path, computed as in getGCSToken, or an empty string when
     * the path is blank or the file is missing.
     */
    fun getKey(path : String) : String{
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "path is null or ''")
            return ""
        }
        var file = File(path)
        if (!file.exists()) {
            LogUtil.i(TAG, "file is not exists")
            return ""
        }
        return GCSTokenGet.md5HashCode(FileInputStream(file))
    }

    /**
     * Registers the uploaded zip with the server as a one-element file list holding the stored
     * server path and the content key. It sends the feedback with attach only when the response
     * code is 0.
     */
    fun updateFileToServer(path: String,attach : String) {
        var fileKey = getKey(path)
        if (TextUtils.isEmpty(fileKey)) {
            Log.i(TAG, "updateFileToServer file key is null or ''")
            this@FeedbackActivity!!.requestFail()
            return
        }
        // Reads the path saved from the token response; an empty default is passed on unchanged if
        // none was stored.
        var filePath = SPHelper.getInstance().getString("common_dev_path","")
        Log.i(TAG, "fileKey is:" + fileKey)
        Log.i(TAG, "filePath is:" + filePath)

        var localFile = RequestFileModel.File()
        var requestFileModel = RequestFileModel()
        localFile.path = filePath
        localFile.fileKey = fileKey
        Log.i(TAG, "localFile is:" + localFile.toString())

        var localFileList  =  ArrayList<RequestFileModel.File>()
        localFileList!!.add(localFile)
        requestFileModel!!.content = localFileList
        Log.i(TAG, "requestFileModel is:" + requestFileModel.toString())
        ApiManager.uploadFile(requestFileModel).compose(this@FeedbackActivity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseModel<*>> {
                    override fun onComplete() {
                        LogUtil.i(TAG, "onComplete start");
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.i(TAG, "onSubscribe start");
                    }

                    override fun onNext(t: ResponseModel<*>) {
                        //成功了
                        LogUtil.i(TAG, "返回成功t.code,token为"+ t.code)
                        // Code 0 counts as success; any other code, or an error, ends in
                        // requestFail.
                        if (t.code == 0){
                            this@FeedbackActivity.sendFeedback(content,email,attach)
                        }else{
                            this@FeedbackActivity!!.requestFail()
                        }
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.i(TAG, "onError start");
                        e.printStackTrace();
                        this@FeedbackActivity!!.requestFail()
                    }
                })
    }



    /**
     * Cancel and failure only reset isOpenFirst, so the grid and file lists stay as they were.
     */
    override fun takeCancel() {
        isOpenFirst = false
    }

    override fun takeFail(result: TResult?, msg: String?) {
        isOpenFirst = false
    }

    /**
     * Forwards picker results to TakePhoto, which then calls takeSuccess, takeCancel or takeFail.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Exceptions from TakePhoto are caught so super.onActivityResult still runs.
        try {
            takePhoto.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows the loading look and turns off clicks, so a second tap cannot start another submit
     * while one is in progress.
     */
    private fun setButtonLoading() {
        btnCommit!!.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_loading))
        btnCommit!!.text = getString(R.string.commit_loading)
        btnCommit!!.setTextColor(resources.getColor(R.color.t2))
        btnCommit!!.isClickable = false
    }

    /**
     * Restores the normal submit look and makes the button clickable again; requestFail calls this
     * on every failure path.
     */
    private fun setButtonNormal() {
        btnCommit!!.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_clean))
        btnCommit!!.text = getString(R.string.text_submit)
        btnCommit!!.setTextColor(resources.getColor(R.color.white))
        btnCommit!!.isClickable = true
    }

    /**
     * Grid adapter with two view types: the add tile and an image tile with a delete button. It is
     * an inner class so deletes can change chooseFiles and refresh the grid.
     */
    inner class ImageAdapter(val context: Context, data: List<UploadItem>) : BaseMultiItemQuickAdapter<UploadItem, BaseViewHolder>(data) {

        init {
            addItemType(ITEM_TYPE_ADD, R.layout.item_feedback_image_add);
            addItemType(ITEM_TYPE_IMAGE, R.layout.item_feedback_image);
        }

        /**
         * Only image tiles are bound; the add tile needs no data, and its taps go to the
         * activity's item click listener.
         */
        override fun convert(helper: BaseViewHolder?, uploadItem: UploadItem?) {
            if (uploadItem!!.getItemType() == ITEM_TYPE_IMAGE) {
                var image: ImageItem = uploadItem as ImageItem
                GlideUtils.loadImageByPath(context, image.filePath, helper!!.getView(R.id.ivImage))
                // Deleting removes the same adapter position from datas and chooseFiles, which
                // stay aligned because images come first in both.
                helper.setOnClickListener(R.id.ivDel, View.OnClickListener {
                    data.removeAt(helper.getAdapterPosition())
                    chooseFiles!!.removeAt(helper.getAdapterPosition())
                    // one slot freed from a full grid: show the add item again
                    if (chooseFiles!!.size == 2) {
                        data.add(AddItem())
                    }
                    this@FeedbackActivity.refreshRvData()
                })
            }
        }
    }

    /**
     * View type ids registered with the adapter; UploadItem.getItemType is compared against
     * ITEM_TYPE_IMAGE in convert.
     */
    companion object {

        const val ITEM_TYPE_ADD = 0
        const val ITEM_TYPE_IMAGE = 1
    }
}
