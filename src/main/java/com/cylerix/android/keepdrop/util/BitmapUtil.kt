/*
 * Turns drawables into PNG byte arrays, reads an image file's resolution from its header without
 * decoding pixels, and loads raw resources as RGB_565 bitmaps. The companion methods work alone,
 * except that isFileDim calls getImgSize and compares the pixel count with a fixed threshold. No
 * state is kept between calls, since each method builds its own Options, canvas or stream.
 */
package com.cylerix.android.keepdrop.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.File

class BitmapUtil {
    companion object {

        const val TAG = "BitmapUtil"
        /**
         * 位图数据转成byte数组
         * @param drawable
         * @return
         */
        fun bitmapDrawableToByte(drawable: Drawable): ByteArray {
            // The cast throws ClassCastException unless the drawable is a BitmapDrawable, so other
            // drawable types have to go through drawableToByte.
            val bitmap = (drawable as BitmapDrawable).bitmap
            val o = ByteArrayOutputStream()
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o)
            return o.toByteArray()
        }


        /**
         * 位图转数组
         * @param drawable
         * @return
         */
        fun drawableToByte(drawable: Drawable): ByteArray {
            // Drawables without a fixed size, such as a plain colour fill, report an intrinsic
            // width or height of -1 and take the else branch.
            return if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                LogUtil.i(TAG, "drawableToByte，长为" + drawable.intrinsicHeight + ",宽为" + drawable.intrinsicWidth)

                //不透明时用RGB_565，否则用ARGB_8888
                val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                // Without these bounds the drawable would paint into its previous bounds, which
                // may be empty, and the bitmap would stay blank.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.draw(canvas)

                //质量0-100，100不压缩
                val size = bitmap.width * bitmap.height * 4
                val os = ByteArrayOutputStream(size)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)



                os.toByteArray()
            } else {
                LogUtil.e(TAG, "drawableToByte长宽不对")
                // This branch returns eight zero bytes instead of throwing, so callers get a
                // non-empty array even for an unsized drawable.
                ByteArray(8)
            }

        }

        //获取图片的分辨率（宽×高），不把图片读进内存；imagePath--目标文件
        fun getImgSize(imagePath: String): Long {
            val option = BitmapFactory.Options()
            //如果只是想检查图片的大小，而不是将其加载到内存中inJustDecodeBounds属性设置为true
            option.inJustDecodeBounds = true
            //只解码边界
            BitmapFactory.decodeFile(imagePath, option)
            //将此属性设置回false创建位图时的输出图像
            option.inJustDecodeBounds = false
            // The height is converted to Long first, so a 50000×50000 image gives 2500000000
            // instead of overflowing Int.
            val resolution = option.outHeight.toLong() * option.outWidth
            LogUtil.i(TAG, "imagePath为" + imagePath + ",resolution为:" + resolution)
            return resolution
        }


        //分辨率小于100000时返回true
        fun isFileDim(file: File): Boolean {
            val absolutePath = file.absolutePath
            val imgSize = getImgSize(absolutePath)
            // This compares pixel count, not bytes. A 300×300 image gives 90000 and returns true,
            // while 400×300 gives 120000 and returns false.
            return imgSize < 100000
        }

        //以RGB_565读取资源图片
        fun readBitMap(context: Context, resId: Int): Bitmap? {
            val opt = BitmapFactory.Options()
            opt.inPreferredConfig = Bitmap.Config.RGB_565
            opt.inPurgeable = true
            opt.inInputShareable = true
            val `is` = context.resources.openRawResource(resId)
            // use closes the resource stream after decoding, even when decoding throws.
            // decodeStream can return null, so the result is nullable.
            return `is`.use { BitmapFactory.decodeStream(it, null, opt) }
        }


    }
}
