/*
 * Singleton that prepares a TakePhoto instance for picking an image from the gallery. Before each
 * pick, onClick turns on compression and switches off the library's own gallery, then starts the
 * pick, so the caller only supplies the TakePhoto object and a choice index. The lone instance is
 * built lazily by the nested holder class the first time getInstance is called. A square crop
 * option builder using the system cropper is also kept here.
 */
package com.cylerix.android.keepdrop.util;

import android.net.Uri;
import android.os.Environment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;

public class TakePhotoHelper {

    private TakePhotoHelper() {

    }

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this class, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class LazyHolder {
        private static final TakePhotoHelper INSTANCE = new TakePhotoHelper();
    }

    public final static TakePhotoHelper getInstance() {
        return LazyHolder.INSTANCE;
    }


    /**
     * 配置TakePhoto并从相册选取图片
     */
    public void onClick(TakePhoto mTakePhoto, int which) {
        // Names the file after the current millisecond under a temp folder on external storage,
        // and creates that folder first if it does not exist.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri.fromFile(file);
        //压缩配置
        configCompress(mTakePhoto);
        //TakePhoto自带相册，如果不想用可以设置为false
        configTakePhotoOption(mTakePhoto);
        // A null TakePhoto ends the call before any pick is started.
        if (mTakePhoto == null) {
            return;
        }
        // Indices 0 and 1 both open the gallery; any other index starts nothing.
        switch (which) {

            case 0:

                mTakePhoto.onPickFromGallery();

                break;
            case 1:
                mTakePhoto.onPickFromGallery();

                break;
        }
    }

    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        //自带相册
        builder.setWithOwnGallery(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * Enables compression twice: first with a null config, then with a config whose max size is
     * 200 * 1024 and max pixel value is 800, and which keeps the raw image; the second call
     * supplies the real settings.
     */
    private void configCompress(TakePhoto takePhoto) {
        //拍照压缩，传null，默认为原图片
        takePhoto.onEnableCompress(null, false);
        //设置CompressConfig
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(200 * 1024)
                .setMaxPixel(800)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config, false);
    }

    /**
     * 获取裁剪参数
     *
     * @return
     */
    private CropOptions getCropOptions() {
        // Asks for a 1:1 crop with a 400 x 400 pixel output, and turns off the library's own
        // cropper in favour of the system one.
        CropOptions.Builder builder = new CropOptions.Builder();

        builder.setAspectX(1).setAspectY(1);//宽高的比例

        builder.setOutputX(400).setOutputY(400);//裁剪后的图片的宽和高,单位是像素

        builder.setWithOwnCrop(false);//使用系统裁剪

        return builder.create();
    }
}
