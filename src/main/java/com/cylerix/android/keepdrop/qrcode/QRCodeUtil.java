/*
 * Renders QR codes into ARGB_8888 Bitmaps. Both methods encode the text into a ZXing BitMatrix,
 * copy it cell by cell into an int pixel array with one colour for set cells and another for clear
 * ones, and load the array into the bitmap. createQRCodeBitmap uses ZXing's QRCodeWriter with
 * optional string hints. creatQRCode uses LMQRCodeWriter with fixed UTF-8, zero-margin, level L
 * hints. Both return null when encoding throws WriterException.
 */
package com.cylerix.android.keepdrop.qrcode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cylerix.android.keepdrop.util.LMQRCodeWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Description: 二维码工具类
 */
public class QRCodeUtil {
    /**
     * 生成二维码图片
     *
     * @param content 需要生成二维码的内容
     * @param width   二维码的宽
     * @param height  二维码的高
     * @param margin  页边空白大小 (边界到二维码图像的距离，返回的图像中的二维码像素数)
     * @return 二维码图片
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set, String ecc, String margin, int color_black, int color_white) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            // Returns null for empty content, zero or negative sizes, or an encoding failure.
            return null;
        }

        // 宽和高>0
        if (width <= 0 || height <= 0) {
            return null;
        }

        try {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                // Each hint is added only when its string is non-empty; a missing hint leaves
                // ZXing's own default for that setting.
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(ecc)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, ecc);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            //参数依次是：要编码的内容，编码类型，生成图片宽度，生成图片高度，设置参数
            BitMatrix bitMatrix
                    = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            // Row-major copy limited to the requested width × height: cell (x=5, y=2) of a
            // 300-wide code lands at index 2*300+5 = 605.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black;//设置二维码前景图片颜色
                    } else {
                        pixels[y * width + x] = color_white;//背景颜色
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,创建二维码图片 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride width match the loop's y * width + x layout, so the array fills
            // the bitmap row by row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 生成无边距、低容错级别的二维码图片
     *
     * @param url      二维码内容
     * @param micro    二维码边长
     * @param onColor  前景颜色
     * @param offColor 背景颜色
     * @return 二维码图片，失败返回null
     */
    public static Bitmap creatQRCode(String url, int micro, int onColor, int offColor) {
        // Stays null when encode throws, and that null is the failure return.
        Bitmap bitmap = null;
        HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();

        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        //容错级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        LMQRCodeWriter writer = new LMQRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, micro, micro, hints);
            // The bitmap takes the matrix's own width and height rather than micro, so its size is
            // whatever LMQRCodeWriter produced.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = onColor;
                    } else {
                        pixels[y * width + x] = offColor;
                    }
                }

            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
