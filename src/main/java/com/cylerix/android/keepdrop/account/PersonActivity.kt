/*
 * Lets the user edit a display name and choose an avatar from ten preset images, a camera shot or
 * a gallery pick, then saves both through SPHelper. initData loads the stored name and avatar key
 * into oldName and oldHeadPortrait. Each later edit or avatar choice is compared with those values
 * to enable or disable the save button. Camera and gallery requests first get permission through
 * RxPermissions and then go to TakePhoto, which reports back through takeSuccess, takeFail or
 * takeCancel. TakePhoto is created before super.onCreate and is passed activity results, saved
 * state and permission results. Saving stores the values, sends a local "UPDATE_NAME" broadcast
 * and finishes the activity.
 */
package com.cylerix.android.keepdrop.account

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.constant.Constants
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.dialog.ShareCommonDialog
import com.cylerix.android.keepdrop.util.PersonUtil
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_person_information.*

import java.io.File

class PersonActivity : BaseActivity(), View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Holds either an entry of Constants.HEADIMAGES for a preset avatar or a file path for a
     * captured or picked image. It stays null until the user chooses something, and it is compared
     * with oldHeadPortrait to decide whether the save button is enabled.
     */
    var currentHeadImage: String? = null
    /**
     * These flags stop the settings dialogs from being opened twice in a row. A dialog button
     * clears each flag, and for the camera flag a 2000 ms handler post also clears it.
     */
    var isCameraShowing = false
    var isWriteShowing = false
    /**
     * Blocks a second camera launch while one is pending. It is set when a capture starts and
     * cleared after 2000 ms, on any TakePhoto result or cancel, and on back press.
     */
    var isRun = false
    var isOpenFirst = false
    /**
     * The stored name and avatar key read in initData. They are the baseline that edits must
     * differ from before saving is allowed.
     */
    var oldName = ""
    var oldHeadPortrait = ""
    /**
     * The most recently shown settings dialog; onDestroy dismisses it if it is still open.
     */
    var dialog: ShareCommonDialog? = null

    /**
     * Created lazily by getTakePhoto. It is wrapped by TakePhotoInvocationHandler, so TakePhoto
     * calls pass through invoke for permission checks.
     */
    internal var takePhoto: TakePhoto? = null
    /**
     * True while a camera capture is pending and false for a gallery pick. The result callbacks
     * use it to choose which path to read, and onActivityResult uses it to decide whether to
     * forward results.
     */
    var isCaptureImage = false
    /**
     * The target file for a camera capture; its path becomes the avatar when a capture result
     * arrives.
     */
    internal var file: File? = null
    /**
     * Kept only when invoke returns WAIT, so onRequestPermissionsResult can resume the TakePhoto
     * call that was waiting on permissions.
     */
    private var invokeParam: InvokeParam? = null

    /**
     * Created with no looper argument, so it posts to the thread that builds the activity. It is
     * used only for the delayed 2000 ms flag resets.
     */
    var handler: Handler = Handler()


    /**
     * Shows the settings prompt used when camera or storage permission was permanently denied.
     * Confirming opens the app's system details page through
     * PermissionUtils.launchAppDetailsSettings. Both buttons clear isCameraShowing so a later
     * denial can show the prompt again.
     */
    fun openCameraDialog() {
        val leftText = resources.getString(R.string.tip_storage_camera_permission)
        val rightText = resources.getString(R.string.text_permission_setting)
        val cancleText = resources.getString(R.string.WiFiSafety_Cancel)
        dialog = ShareCommonDialog(leftText, rightText, cancleText,
            object : ShareCommonDialog.ConfirmListener {
                override fun call(view: View) {
                    PermissionUtils.launchAppDetailsSettings()
                    isCameraShowing = false
                }
            }, object : ShareCommonDialog.CancleListener {
                override fun call(view: View) {
                    isCameraShowing = false
                }
            }, false)
        dialog?.show(supportFragmentManager, TAG)

    }

    /**
     * The storage version of openCameraDialog; it uses its own message string and clears
     * isWriteShowing instead.
     */
    fun openStorageDialog() {
        val leftText = resources.getString(R.string.tip_storage_permission)
        val rightText = resources.getString(R.string.text_permission_setting)
        val cancleText = resources.getString(R.string.WiFiSafety_Cancel)
        dialog = ShareCommonDialog(leftText, rightText, cancleText,
            object : ShareCommonDialog.ConfirmListener {
                override fun call(view: View) {
                    PermissionUtils.launchAppDetailsSettings()
                    isWriteShowing = false
                }
            }, object : ShareCommonDialog.CancleListener {
                override fun call(view: View) {
                    isWriteShowing = false
                }
            }, false)
        dialog?.show(supportFragmentManager, TAG)

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_person_information
    }

    override fun injectorCompontent() {

    }

    /**
     * Sets a white title bar and a white status bar with dark font to match the page background.
     */
    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_information)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))
        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    /**
     * TakePhoto is created and given savedInstanceState before super.onCreate, so its state, such
     * as a pending capture, is restored before the base activity runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        getTakePhoto()?.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun initListener() {
        setOnclickListen()

        // This watcher looks only at the name. Example: with oldName "Ann", typing "Anna" enables
        // save, while clearing the field or returning to "Ann" disables it.
        etName.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                Log.i(TAG, "afterTextChanged s.toString().length.toString() is:" + s.toString().length.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.i(TAG, "beforeTextChanged s.toString().length.toString() is:" + s.toString().length.toString())
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val newValue = s?.toString()
                Log.i(TAG, "newValue is:" + newValue)
                if (TextUtils.isEmpty(s?.toString())) {
                    showNoClickedButton()
                } else {
                    if (oldName != newValue) {
                        Log.i(TAG, "!oldName?.equals(newValue)")
                        showClickedButton()
                    } else {
                        showNoClickedButton()
                    }
                }
            }
        })
    }

    /**
     * Dismisses any settings dialog still showing so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    /**
     * Enabling and disabling always change the background too, so the button's look matches its
     * state.
     */
    fun showClickedButton() {
        btn_save.isEnabled = true
        btn_save.background = resources.getDrawable(R.drawable.bg_button_clean)

    }

    /**
     * Resets every flag after the base back handling, so pending guards do not carry over.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        Log.i(TAG, "onBackPressed start")
        isRun = false
        isOpenFirst = false
        isCameraShowing = false
        isWriteShowing = false
    }

    fun showNoClickedButton() {
        btn_save.isEnabled = false
        btn_save.background = resources.getDrawable(R.drawable.bg_button_person_gray)
    }

    /**
     * All ten preset avatars, the camera and gallery icons and the save button share the single
     * onClick dispatcher.
     */
    fun setOnclickListen() {
        head_image_one.setOnClickListener(this)
        head_image_two.setOnClickListener(this)
        head_image_three.setOnClickListener(this)
        head_image_four.setOnClickListener(this)
        head_image_five.setOnClickListener(this)
        head_image_six.setOnClickListener(this)
        head_image_seven.setOnClickListener(this)
        head_image_eight.setOnClickListener(this)
        head_image_nine.setOnClickListener(this)
        head_image_ten.setOnClickListener(this)
        image_camera.setOnClickListener(this)
        image_phone.setOnClickListener(this)
        btn_save.setOnClickListener(this)
    }


    /**
     * Reads the saved name, which defaults to Constants.DEFAULT_NAME, and the avatar key, which
     * defaults to "headImageOne". These become the baseline values. The avatar shown comes from
     * PersonUtil.getHeadPortrait, drawn with a circular crop.
     */
    override fun initData() {
        etName.clearFocus()
        oldName = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME)
        etName.setText(oldName)
        Log.i(TAG, "initData oldName is :" + oldName)
        oldHeadPortrait = SPHelper.getInstance().getString("head_portrait_image", "headImageOne")
        Log.i(TAG, "oldHeadPortrait is :" + oldHeadPortrait)
        val headPortraitUrl = PersonUtil.getHeadPortrait(this@PersonActivity)
        Glide.with(this)
            .load(headPortraitUrl)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(head_portrait)

        UpEventUtil.onClickEvent("AMIN00100002", this@PersonActivity)

    }

    /**
     * The save button is enabled when the selected avatar differs from the stored one, or when
     * the name is non-empty and differs from the stored one, and disabled otherwise.
     */
    fun checkShowClieckedButton() {
        // Example: the stored key is HEADIMAGES[0], the user taps the first preset and the name is
        // unchanged; both sides match, so the button is disabled. Tapping the second preset
        // instead enables it. Kotlin's != compares string contents here.
        val name = etName.text?.toString() ?: ""
        if (oldHeadPortrait != currentHeadImage || (name.isNotEmpty() && name != oldName)) {
            showClickedButton()

        } else {
            showNoClickedButton()
        }
    }

    override fun onClick(v: View?) {
        // Each preset case shows its drawable at once, stores the matching HEADIMAGES entry (index
        // 0 for one through 9 for ten), re-checks the save button and logs a click event.
        when (v?.id) {
            R.id.head_image_one -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_1))
                currentHeadImage = Constants.HEADIMAGES[0]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)

            }

            R.id.head_image_two -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_2))
                currentHeadImage = Constants.HEADIMAGES[1]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_three -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_3))
                currentHeadImage = Constants.HEADIMAGES[2]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_four -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_4))
                currentHeadImage = Constants.HEADIMAGES[3]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_five -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_5))
                currentHeadImage = Constants.HEADIMAGES[4]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_six -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_6))
                currentHeadImage = Constants.HEADIMAGES[5]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_seven -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_7))
                currentHeadImage = Constants.HEADIMAGES[6]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_eight -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_8))
                currentHeadImage = Constants.HEADIMAGES[7]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_nine -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_9))
                currentHeadImage = Constants.HEADIMAGES[8]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.head_image_ten -> {
                head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_10))
                currentHeadImage = Constants.HEADIMAGES[9]
                checkShowClieckedButton()
                UpEventUtil.onClickEvent("AMIN00100006", this@PersonActivity)
            }

            R.id.image_camera -> {
                requestCameraPermission()
                UpEventUtil.onClickEvent("AMIN00100003", this@PersonActivity)
            }

            R.id.image_phone -> {
                requestRWPermission()
            }

            // Saving stores the name every time, but stores the avatar only when currentHeadImage
            // is non-empty. A name-only change therefore keeps the stored avatar. The
            // "UPDATE_NAME" broadcast goes through LocalBroadcastManager, so only receivers in
            // this process get it.
            R.id.btn_save -> {

                val newName = etName.text!!.toString()
                Log.i(TAG, "name is :" + newName)
                UpEventUtil.onClickEvent("AMIN00100007", this@PersonActivity)
                SPHelper.getInstance().setString("user_name", newName)
                Log.i(TAG, "currentHeadImage is :" + currentHeadImage)
                if (!TextUtils.isEmpty(currentHeadImage)) {
                    SPHelper.getInstance().setString("head_portrait_image", currentHeadImage)
                }
                ToastUtils.showShort(getString(R.string.save_success))
                PersonUtil.setSocketAvatar()
                val intent = Intent()
                intent.setAction("UPDATE_NAME")
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                finish()
            }
            else -> {
                Log.i(TAG, "onClick else")
            }
        }

    }

    /**
     * requestEach emits one result for each permission, so the granted branch can run twice when
     * both permissions are granted. checkPermissions makes sure both are really held, and isRun
     * makes sure only the first emission within 2000 ms launches the camera.
     */
    fun requestCameraPermission() {
        Log.i(TAG, "requestCameraPermission start")
        RxPermissions(this)
            .requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                when {
                    permission.granted -> {
                        Log.i(TAG, "permission.granted")
                        if (PermissionsHelper.checkPermissions(this@PersonActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !isRun) {
                            isRun = true
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    isRun = false
                                }
                            }, 2000)
                            isCaptureImage = true
                            Log.i(TAG, "requestCameraPermission onComplete")
                            file = File(getExternalFilesDir("headImage"), System.currentTimeMillis().toString() + ".png")
                            val uri = Uri.fromFile(file)
                            val size = Math.min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
                            CropOptions.Builder().setOutputX(size).setOutputX(size).setWithOwnCrop(false).create()
                            Log.i(TAG, "uri is：$uri")
                            Log.i(TAG, "size is:$size")
                            takePhoto?.onPickFromCapture(uri)
                        } else {
                            Log.i(TAG, "权限还不够")
                        }
                    }
                    // The user denied but may still be asked again, so only a toast is shown.
                    permission.shouldShowRequestPermissionRationale -> {
                        Log.i(TAG, "permission.shouldShowRequestPermissionRationale")
                        Log.i(TAG, "requestCameraPermission error")
                        ToastUtils.showShort(getString(R.string.text_no_permisson))
                    }
                    else -> {
                        Log.i(TAG, "选中『不再询问』 isCameraShowing is:" + isCameraShowing)
                        // The user denied permanently. With two emissions per request, this flag
                        // makes sure only one settings dialog opens, and the delayed post clears
                        // the flag after 2000 ms.
                        if (!isCameraShowing) {
                            isCameraShowing = true
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    isCameraShowing = false
                                }
                            }, 2000)
                            openCameraDialog()
                        }

                    }
                }
            }
    }

    /**
     * requestEachCombined emits a single merged result for both storage permissions, so one branch
     * runs once, and granted is true only when both are granted.
     */
    fun requestRWPermission() {
        Log.i(TAG, "requestRWPermission start")
        RxPermissions(this)
            .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                when {
                    permission.granted -> {
                        Log.i(TAG, "permission.granted")
                        Log.i(TAG, "requestRWPermission onComplete")
                        // Clearing isCaptureImage makes the result callbacks use TakePhoto's
                        // compressed path instead of file.
                        isCaptureImage = false
                        file = File(getExternalFilesDir("headImage"), System.currentTimeMillis().toString() + ".png")
                        val uri = Uri.fromFile(file)
                        val size = Math.min(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
                        CropOptions.Builder().setOutputX(size).setOutputX(size).setWithOwnCrop(false).create()
                        Log.i(TAG, "uri is：$uri")
                        Log.i(TAG, "size is:$size")
                        takePhoto?.onPickFromGallery()
                    }
                    permission.shouldShowRequestPermissionRationale -> {
                        Log.i(TAG, "permission.shouldShowRequestPermissionRationale")
                        Log.i(TAG, "requestCameraPermission error")
                        ToastUtils.showShort(getString(R.string.text_no_permisson))
                    }
                    else -> {
                        Log.i(TAG, "else")
                        openStorageDialog()
                        Log.i(TAG, "选中『不再询问 2』 isWriteShowing is:" + isWriteShowing)
                    }
                }
            }

    }

    /**
     * For a gallery pick the avatar is TakePhoto's compressed copy, since compression is enabled
     * in getTakePhoto. For a capture it is the file chosen in requestCameraPermission. The button
     * check and flag resets follow for both.
     */
    override fun takeSuccess(result: TResult?) {
        Log.v(TAG, "takeSuccess ")
        Log.v(TAG, "OriginalPath:${result?.image?.originalPath}")
        Log.v(TAG, "file:${file?.absolutePath}")

        if (!isCaptureImage) {
            val path = result?.image?.compressPath
            Log.v(TAG, "compressPath:$path")
            currentHeadImage = path
            showHeadPortrait()
            UpEventUtil.onClickEvent("AMIN00100005", this@PersonActivity)
        } else {
            currentHeadImage = file?.absolutePath
            showHeadPortrait()
            UpEventUtil.onClickEvent("AMIN00100004", this@PersonActivity)
        }
        checkShowClieckedButton()
        isRun = false
        isOpenFirst = false
    }

    /**
     * Loads a path or key with a circular crop. If the value is null or empty, it shows the first
     * preset and sets currentHeadImage to HEADIMAGES[0], so saving stores a valid key.
     */
    fun showHeadPortrait() {
        if (!TextUtils.isEmpty(currentHeadImage)) {
            Glide.with(this)
                .load(currentHeadImage)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(head_portrait)
        } else {
            //没有头像路径时显示默认头像
            head_portrait.setImageDrawable(resources.getDrawable(R.drawable.head_portrait_1))
            currentHeadImage = Constants.HEADIMAGES[0]
        }
    }

    /**
     * A cancelled pick or capture only frees the guards; the avatar and button state stay the
     * same.
     */
    override fun takeCancel() {
        Log.v(TAG, "takeCancel")
        isRun = false
        isOpenFirst = false
    }

    /**
     * Failure handling mirrors takeSuccess, except that a gallery pick uses originalPath because
     * no compressed path is expected. The picked image is still shown, and a capture still uses
     * file.
     */
    override fun takeFail(result: TResult?, msg: String?) {
        Log.v(TAG, "takeFail OriginalPath:${result?.image?.originalPath}")
        Log.v(TAG, "takeFail msg is :" + msg)
        if (!isCaptureImage) {
            val path = result?.image?.originalPath
            currentHeadImage = path
            showHeadPortrait()
            UpEventUtil.onClickEvent("AMIN00100005", this@PersonActivity)
        } else {
            currentHeadImage = file?.absolutePath
            showHeadPortrait()
            UpEventUtil.onClickEvent("AMIN00100004", this@PersonActivity)
        }
        checkShowClieckedButton()

        isRun = false
        isOpenFirst = false
    }

    /**
     * TakePhotoInvocationHandler calls this before TakePhoto methods run. WAIT means a runtime
     * permission request is in progress, so the call is stored and resumed from
     * onRequestPermissionsResult. The !! throws if TakePhoto passes null.
     */
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val permissionType = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == permissionType) {
            this.invokeParam = invokeParam
        }
        return permissionType
    }

    /**
     * Creates the proxied instance only once, but sets the compression limit (512 * 1000 = 512000)
     * again on every call. This happens in onCreate, onActivityResult and onSaveInstanceState.
     */
    fun getTakePhoto(): TakePhoto? {
        if (takePhoto == null) {
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
        }
        takePhoto?.onEnableCompress(CompressConfig.Builder().setMaxSize(512 * 1000).create(), true)
        return takePhoto
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "onActivityResult start")
        Log.i(TAG, "data is null :" + (data == null))
        Log.i(TAG, "data?.data == null :" + (data?.data == null))
        // Results are passed to TakePhoto when the intent is null or carries a data Uri, or when
        // a camera capture is in progress; a camera capture written to a given Uri may return no
        // intent or one without a Uri, and a gallery pick returns one with a Uri.
        if (data == null || data.data != null || isCaptureImage) {
            getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Lets TakePhoto save its pending state, such as a capture target, before the base activity
     * saves its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        getTakePhoto()?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * PermissionManager turns the grant arrays into a permission type. handlePermissionsResult
     * then resumes or abandons the TakePhoto call stored in invokeParam.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionType = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, permissionType, invokeParam, this)
    }
}
