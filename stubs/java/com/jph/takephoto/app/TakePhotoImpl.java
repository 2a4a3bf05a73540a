// Stand-in for TakePhoto (com.jph.takephoto, not served by any registry): only the members this app calls, written from its calls.
package com.jph.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system gallery or camera for a result, copies a picked content Uri to a file in the cache,
 * compresses it when asked (in the background) and reports the files to the listener.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int PICK_FROM_GALLERY = 1001, PICK_FROM_CAPTURE = 1002;
    private static final String STATE_OUT_URI = "takephoto_out_uri";
    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private TakePhotoOptions options;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) outPutUri = savedInstanceState.getParcelable(STATE_OUT_URI);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_OUT_URI, outPutUri);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        // The options are only stored and nothing in this stub reads them, so settings such as
        // using the library's own gallery or correcting picture rotation have no effect here,
        // unlike in the library.
        this.options = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        try {
            activity.startActivityForResult(intent, PICK_FROM_GALLERY);
        } catch (Exception e) {
            listener.takeFail(null, "no gallery app: " + e);
        }
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Uri target = outPutUri;
        try {
            // A file Uri cannot leave the app from Android 7 on; hand it over through the app's FileProvider.
            if (Build.VERSION.SDK_INT >= 24 && ContentResolver.SCHEME_FILE.equals(outPutUri.getScheme())) {
                File file = new File(outPutUri.getPath());
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, target)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, PICK_FROM_CAPTURE);
        } catch (Exception e) {
            listener.takeFail(null, "cannot open the camera: " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            final TImage image;
            if (requestCode == PICK_FROM_CAPTURE) {
                image = new TImage(outPutUri.getPath());
            } else {
                if (data == null || data.getData() == null) {
                    listener.takeFail(null, "no picture returned");
                    return;
                }
                image = new TImage(copyToCache(data.getData()).getAbsolutePath());
            }
            deliver(image);
        } catch (Exception e) {
            listener.takeFail(null, e.toString());
        }
    }

    private File copyToCache(Uri uri) throws Exception {
        File file = new File(dir(), System.currentTimeMillis() + ".jpg");
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new java.io.FileNotFoundException(uri.toString());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private File dir() {
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        return dir;
    }

    private void deliver(final TImage image) {
        final CompressConfig config = compressConfig;
        if (config == null) {
            listener.takeSuccess(new TResult(image));
            return;
        }
        final ProgressDialog dialog = showCompressDialog && !activity.isFinishing() ? ProgressDialog.show(activity, null, null, true) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    image.setCompressPath(compress(image.getOriginalPath(), config));
                } catch (Exception e) {
                    error = e.toString();
                }
                final String failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        if (failure == null) listener.takeSuccess(new TResult(image));
                        else listener.takeFail(new TResult(image), failure);
                    }
                });
            }
        }).start();
    }

    /** Scales the longest side down to maxPixel, then lowers JPEG quality until the file fits maxSize. */
    private String compress(String path, CompressConfig config) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IllegalArgumentException("not a picture: " + path);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int maxPixel = Math.max(1, config.getMaxPixel());
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (longest / (decode.inSampleSize * 2) >= maxPixel) decode.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) throw new IllegalArgumentException("cannot decode " + path);
        float scale = (float) maxPixel / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 5;
        } while (bytes.size() > config.getMaxSize() && quality > 5);
        bitmap.recycle();
        File out = new File(dir(), "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bytes.writeTo(stream);
        } finally {
            stream.close();
        }
        File raw = new File(path);
        if (!config.isEnableReserveRaw() && raw.getParentFile() != null && raw.getParentFile().equals(dir())) raw.delete();
        return out.getAbsolutePath();
    }
}
