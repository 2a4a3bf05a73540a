// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only the members this app calls, written from its calls.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

/** Picks a photo from the gallery or the camera and hands the (optionally compressed) file to a TakeResultListener. */
public interface TakePhoto {
    void onPickFromGallery();

    /** Takes a photo with the camera into {@code outPutUri} (a file Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** {@code config} null keeps the original picture. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
