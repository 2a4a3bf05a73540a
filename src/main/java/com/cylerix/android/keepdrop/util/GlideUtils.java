/*
 * Wraps Glide requests that load a path, a byte array or a drawable resource into an ImageView.
 * Each method builds a RequestOptions with a placeholder, a scaling rule and sometimes a corner
 * transform, then calls into(). Most placeholders come from RandomColorUtils.getRandomColor().
 * Only loadImageByPathOriginal calls isDestroyed first, and it skips the load when the context is
 * a destroyed Activity; the other loaders start a request directly. Both loadCircleImage overloads
 * end in one method that converts the radius from dp and picks which corners to round.
 */
package com.cylerix.android.keepdrop.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class GlideUtils {

    /**
     * Loads at Target.SIZE_ORIGINAL, so Glide decodes the full source size instead of sizing the
     * image to the view.
     */
    public static void loadImageByPathOriginal(Context context,String path,ImageView imageView){
        if (isDestroyed(context)) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(RandomColorUtils.getRandomColor())
                .override(Target.SIZE_ORIGINAL);
        Glide.with(context).load(path).apply(requestOptions).into(imageView);
    }
    /**
     * Delegates to the four-argument overload with a random placeholder resource.
     */
    public static void loadImageByPath(Context context, String path, ImageView imageView){
        loadImageByPath(context,path,imageView,RandomColorUtils.getRandomColor());
    }

    public static void loadImageByPath(Context context, String path, ImageView imageView,
            @DrawableRes int defId){
        // The override(150) call asks Glide for a 150x150 bitmap, and the options then center-crop
        // it into the view while defId shows as the placeholder.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(defId)
                .centerCrop();
        ((RequestBuilder) Glide.with(context).asBitmap().load(path)
                .override(150)).apply(requestOptions).into(imageView);
    }

    /**
     * Rounds the corners with GlideRoundTransForm(12) after centerCrop. An exception thrown while
     * building or starting the request is printed, and the view is left as it was.
     */
    public static void loadRoundImageByBytes(Context context, byte[] cover, ImageView imageView){
        try {

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(RandomColorUtils.getRandomColor())
                    .centerCrop()
                    .transform(new GlideRoundTransForm(12));
            Glide.with(context).asBitmap().load(cover).apply(requestOptions)
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Skips both the disk cache and the memory cache, so every call decodes the resource again.
     */
    public static void loadHomeImageByResId(Context context, @DrawableRes int resId, ImageView imageView) {
        RequestOptions opts = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).centerCrop();
        Glide.with(context).asBitmap().load(resId)
                .apply(opts).into(imageView);
    }

    /**
     * Returns true only for an Activity that has been destroyed; any other Context, including an
     * application context, counts as alive.
     */
    public static boolean isDestroyed(Context context) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return true;
        }
        return false;
    }

    public static void loadCircleImage(Context context, ImageView targetView, String data, boolean needTopLeft, boolean needTopRight, boolean needBottomRight, boolean needBottomLeft, int radius) {
        // The radius is given in dp and converted to pixels before the transform is built. The
        // four flags pick the corners to round, in the order top-left, top-right, bottom-right,
        // bottom-left.
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(context, ConvertUtils.dp2px(radius));
        roundedCornersTransform.setNeedCorner(needTopLeft, needTopRight, needBottomRight, needBottomLeft);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(RandomColorUtils.getRandomColor())
                .transform(roundedCornersTransform);
        Glide.with(context).asBitmap().load(data)
                .apply(requestOptions).into(targetView);
    }

    /**
     * Takes the context from the view and rounds all four corners.
     */
    public static void loadCircleImage(ImageView targetView, String data , int radius) {
        Context context = targetView.getContext();
        loadCircleImage(context, targetView, data, true, true, true, true, radius);
    }
}
