/*
 * Turns byte counts and ratios into short display strings and StorageSize values. Sizes are
 * bucketed by powers of 1024 into GB, MB, KB or B, and several formatters pick decimal places from
 * that unit suffix. Every DecimalFormat uses English symbols, so the separator is '.', which
 * byte2FitMemoryStorageSize needs when it parses its own output back into a float.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;

import com.cylerix.android.keepdrop.clean.model.StorageSize;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 描述：大小单位工具类
 */
public class CleanUnitUtil {
    /**
     * The number of decimal places the two-argument div uses, so getPercentage keeps ten places
     * before multiplying by 100.
     */
    private static final int DEF_DIV_SCALE = 10;
    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     * @param v1 被除数
     * @param v2 除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // BigDecimal itself accepts a negative scale, so this method rejects one on its own.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Going through Double.toString turns 0.1 into exactly 0.1 rather than its long binary
        // expansion, so rounding works on the decimal the caller sees.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // A zero divisor makes divide throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字四舍五入。
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DEF_DIV_SCALE);
    }

    public static String getPercentage(double a, double b) {
        DecimalFormat df = new DecimalFormat("###.0",new DecimalFormatSymbols(Locale.ENGLISH));
        // Example: a=1 and b=3 give 0.3333333333 * 100 = 33.33333333, which is formatted as
        // "33.3".
        double percent=div(a, b)*100.0;
        String result = df.format(percent);
         return result;
    }


    /**
     * 判断parent是否以str为前缀
     * @param parent
     * @param str
     * @return
     */
    public static boolean startsWith(String parent, String str){
        // A null parent throws NullPointerException.
        return  parent.startsWith(str);
    }

    /**
     * 单位为"GB"
     * @param ctx
     * @return
     */
    public static String getUsedRam(Context ctx){
        DecimalFormat df = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.ENGLISH));
        // The difference between the DeviceUtils totals, printed with one decimal.
        double val = DeviceUtils.getTotalRAM() -DeviceUtils.getFreeRAM(ctx);
        String temp = df.format(val);
        return temp + "GB";
    }

    /**
     * 单位为B
     * @param ctx
     * @return
     */
    public static long  getUsedRamSize(Context ctx){
        double temp = DeviceUtils.getTotalRamSize() - DeviceUtils.getFreeRamSize(ctx);
        // The cast drops any fractional byte, truncating toward zero.
        return (long) temp;
    }
    /**
     * byte(字节)根据长度转成kb(千字节)和mb(兆字节)
     * @param bytes byte数量
     * @return
     */
    public static String byte2FitMemorySize(final long bytes) {
        StringBuffer buffer = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###.0",new DecimalFormatSymbols(Locale.ENGLISH));
        // The thresholds are 2^30, 2^20 and 2^10, so 1572864 bytes lands in the MB branch and
        // prints "1.5MB".
        if (bytes >= 1073741824L) {
            buffer.append(df.format( (double) bytes / 1073741824));
            buffer.append("GB");
        } else if (bytes >= 1048576) {
            buffer.append(df.format( (double) bytes / 1048576));
            buffer.append("MB");
        } else if (bytes >= 1024) {
            buffer.append(df.format( (double) bytes / 1024));
            buffer.append("KB");
        } else if (bytes < 1024) {
            // Zero and negative counts both print "0B".
            if (bytes <= 0) {
                buffer.append("0B");
            } else {
                buffer.append((int) bytes);
                buffer.append("B");
            }
        }
        return buffer.toString();
    }

    public static StorageSize byte2FitMemoryStorageSize(final long bytes) {
        StorageSize storageSize = new StorageSize();
        StringBuffer buffer = new StringBuffer();
        // Two decimal places here, so 1536 bytes becomes "1.50" and then the value 1.5 with suffix
        // "KB".
        DecimalFormat df = new DecimalFormat("###.00",new DecimalFormatSymbols(Locale.ENGLISH));
        if (bytes >= 1073741824L) {
            buffer.append(df.format( (double) bytes / 1073741824));
            storageSize.suffix = "GB";
        } else if (bytes >= 1048576) {
            buffer.append(df.format( (double) bytes / 1048576));
            storageSize.suffix = "MB";
        } else if (bytes >= 1024) {
            buffer.append(df.format( (double) bytes / 1024));
            storageSize.suffix = "KB";
        } else {
            if (bytes <= 0) {
                buffer.append("0");
            } else {
                buffer.append((int) bytes);
            }
            storageSize.suffix = "B";
        }
        // Non-positive counts end up as value 0 with suffix "B".
        storageSize.value = Float.valueOf(buffer.toString()).floatValue();
        return storageSize;
    }


    /**
     * 判断list是否为空
     * @param list
     * @return true if null or empty
     */
    public static boolean isListEmpty(List list) {
        return ObjectUtils.isEmpty(list);
    }

    public static String decimal(double size) {
        DecimalFormat decimalFormat;
        // Positive sizes keep one decimal, while zero and negatives use an integer pattern, so 0
        // prints "0" rather than "0.0".
        if (size>0.0){
             decimalFormat = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.ENGLISH));
        }else
            decimalFormat = new DecimalFormat("0",new DecimalFormatSymbols(Locale.ENGLISH));

        return decimalFormat.format(size);
    }
    public static String toInteger(double size, String sizeString) {
        DecimalFormat decimalFormat;
        if (size>0.0){
            // Only a positive GB size keeps a decimal: (3.5, "GB") gives "3.5G" and (512, "MB")
            // gives "512M". sizeString must be non-null, because the suffix choice below calls
            // equals on it even for zero.
            if (sizeString.equals("GB")) {
                decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
            } else {
                decimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));
            }
        }else {
            decimalFormat =  new DecimalFormat("0",new DecimalFormatSymbols(Locale.ENGLISH));
        }

        // Only "MB" maps to "M", and any other string, including "KB", maps to "G".
        String result = sizeString.equals("MB") ? "M" : "G";
        return decimalFormat.format(size)+result;
    }
    public static String toMainDecimal(double size, String sizeString) {
        DecimalFormat decimalFormat;
        // The same decimal choice as toInteger but without a unit letter; for a size of 0 or below
        // sizeString is never read, so null is tolerated then.
        if (size>0.0){
            if (sizeString.equals("GB")) {
                decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
            } else {
                decimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));
            }
        }else {
            decimalFormat =  new DecimalFormat("0",new DecimalFormatSymbols(Locale.ENGLISH));
        }
        return decimalFormat.format(size);
    }
    public static String decimal(StorageSize storageSize) {
        DecimalFormat decimalFormat;
        // suffix must be non-null. GB and MB keep two decimals, KB one, and anything else prints
        // as an integer, so the value 5.1f with "MB" prints "5.10".
        if (storageSize.suffix.equals("GB")){
             decimalFormat = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.ENGLISH));
        }else if(storageSize.suffix.equals("MB")){
             decimalFormat = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.ENGLISH));
        }else if(storageSize.suffix.equals("KB")){
            decimalFormat = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.ENGLISH));
        }else
            decimalFormat = new DecimalFormat("0",new DecimalFormatSymbols(Locale.ENGLISH));
        String ret;
        ret = decimalFormat.format(storageSize.value);
        return ret;
    }

    /**
     * 根据字节数获取文件大小,5.10MB
     * @param size
     * @return
     */
    public static String getSizeText(long size){
        // The number of decimals follows the unit that StorageUtil.convertStorageSize chose.
        StorageSize storageSize = StorageUtil.convertStorageSize(size);
        return  CleanUnitUtil.decimal(storageSize)+storageSize.suffix;
    }

}
