/*
 * Decodes images for display. File paths are decoded with a subsample set by how many times each
 * side fits into 300px, byte arrays are decoded as given, and media files yield their embedded
 * cover bytes through MediaMetadataRetriever. compositeBitmapDrawable puts a downsampled cover
 * under a frame resource in a two-layer LayerDrawable. saveToSystemGallery inserts a file into
 * MediaStore, then broadcasts a media-scan intent with a FileProvider7 URI. Failures come back as
 * null or false rather than as thrown exceptions.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageUtil {
    public static final String TAG = "ImageUtil";

    /**
     * Returns null when the file is absent or decoding throws; otherwise it wraps the sampled
     * bitmap in a drawable.
     */
    public static BitmapDrawable getImageDrawable(String path){
        File file = new File(path);
        if (!file.exists()){
            Log.i(TAG, "file == null or file is not exists");
            return null;
        }
        try {
            /**
             * 减少OOM，根据drawable大小预先设置图片大小，避免OOM
             */
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels. The flag
            // is reset before the second decode, which returns the real bitmap.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);

            o.inJustDecodeBounds = false;
            // Each side is compared against a 300px target using integer division, and the larger
            // ratio becomes inSampleSize. For example, 1200x900 gives widthRatio 4 and heightRatio
            // 3, so inSampleSize is 4. Images under 300px on both sides take the else branch
            // and are not downsampled.
            int heightRatio = o.outHeight / 300;
            int widthRatio = o.outWidth / 300;

            if (heightRatio <= widthRatio && widthRatio >= 1) {
                o.inSampleSize = widthRatio;
            } else if (widthRatio < heightRatio && heightRatio >= 1) {
                o.inSampleSize = heightRatio;
            } else {
                o.inSampleSize = 1;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            return bitmapDrawable;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "had Exception ");
            return null;
        }
    }

    /**
     * Uses the same two-pass sampling as getImageDrawable but returns the Bitmap itself. The
     * result is null when the file is missing or an exception is caught.
     */
    public static Bitmap getImageBitmap(String path){
        if (!new File(path).exists()){
            return null;
        }
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);

            o.inJustDecodeBounds = false;
            int heightRatio = o.outHeight / 300;
            int widthRatio = o.outWidth / 300;

            if (heightRatio <= widthRatio && widthRatio >= 1) {
                o.inSampleSize = widthRatio;
            } else if (widthRatio < heightRatio && heightRatio >= 1) {
                o.inSampleSize = heightRatio;
            } else {
                o.inSampleSize = 1;
            }

            return BitmapFactory.decodeFile(path, o);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "had Exception ");
            return null;
        }
    }

    /**
     * Layer 0 is the cover bitmap and layer 1 is the frame drawn over it. The frame is first
     * copied to a mutable ARGB_8888 bitmap, and null is returned when the frame resource cannot be
     * decoded.
     */
    public static LayerDrawable compositeBitmapDrawable(Context context, int frameRes, String coverImagePath){
        Bitmap frameBitmap = BitmapFactory.decodeResource(context.getResources(), frameRes);
        if (frameBitmap == null) {
            return null;
        }
        //复制bitmap
        frameBitmap = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap mCoverImageBit = getImageBitmap(coverImagePath);
        // The cover drawable is built even when mCoverImageBit is null, so the layer array always
        // holds two entries.
        BitmapDrawable BottomlayerBit = new BitmapDrawable(mCoverImageBit);
        BitmapDrawable frameBit = new BitmapDrawable(frameBitmap);
        Drawable[] array = new Drawable[2];
        array[0] = BottomlayerBit;
        array[1] = frameBit;
        if (frameBitmap == null || array[1] == null){
            return null;
        }

        try {
            LayerDrawable layerDrawable = new LayerDrawable(array);
            if (mCoverImageBit != null && array[0] != null){
                layerDrawable.setLayerInset(0, 0, 0, 0, 0);
            }
            // The frame layer is inset by 1 pixel on every side, while the cover layer fills the
            // bounds with zero inset.
            layerDrawable.setLayerInset(1, 1, 1, 1, 1);

            return layerDrawable;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Decodes the whole array and passes opts only when one is given; null bytes give null.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes == null) {
            return null;
        }
        if (bytes != null) {
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opts);
            }
            else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return null;
    }


    /**
     * Returns the embedded picture bytes, such as the album art of an audio file, or null when the
     * source has none. A failure in setDataSource is only logged.
     */
    public static byte[] getCover(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "getCover has Exception");
        }
        byte[] picture = mediaMetadataRetriever.getEmbeddedPicture();
        try {
            // Release frees the retriever's native resources. The picture array was fetched before
            // this call, so it is still returned.
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return picture;
    }

    /**
     * Returns false when any argument is missing, desc is empty or MediaStore rejects the file.
     * Otherwise it inserts the file with desc as the image name and asks for a media scan.
     */
    public static boolean saveToSystemGallery(Context context, File file, String desc) {
        if (file == null || TextUtils.isEmpty(desc) || context == null) {
            return false;
        }

        try {
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), desc, null);
            if (inserted == null) {
                Log.i(TAG, "insertImage error");
                return false;
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "insertImage error");
            e.printStackTrace();
            return false;
        }

        // The scan broadcast is sent only after a successful insert, and it uses a FileProvider7
        // URI for the original file.
        Uri uri = FileProvider7.getUriForFile(context, file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        return true;
    }
}
