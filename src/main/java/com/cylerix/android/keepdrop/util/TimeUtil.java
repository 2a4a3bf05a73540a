/*
 * Static helpers that turn epoch timestamps into date strings and parse date strings back into
 * timestamps. Most formatters build a fresh SimpleDateFormat on each call, using the device's
 * default time zone and locale; exceptions are the UTC, GMT-5 and GMT+8 variants. Methods whose
 * comment says seconds multiply their input by 1000 before use; the others take milliseconds. A
 * zero timestamp gives "" in the getTimeStr family. Failed parses are reported by returning 0, ""
 * or false rather than by throwing. The remaining helpers split millisecond spans into days,
 * hours, minutes and seconds, or count calendar days between two instants.
 */
package com.cylerix.android.keepdrop.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNoEmpty(CharSequence str) {
        return (!TextUtils.isEmpty(str));
    }

    /**
     * 去除字符串中的null
     */
    public static String nonNull(CharSequence str) {
        // Removes every exact "null" and "NULL" substring, even inside longer text, so "null-5"
        // becomes "-5"; mixed case such as "Null" is kept.
        return !TimeUtil.isEmpty(str) ? str.toString().replace("null", "").replace("NULL", "") : "";
    }

    public static boolean equals(String str1, String str2) {
        // Compares without regard to case, but an empty or null argument always gives false, so
        // two empty strings do not count as equal.
        return !TimeUtil.isEmpty(str1) && !TimeUtil.isEmpty(str2) && TextUtils.equals(str1.toLowerCase(), str2.toLowerCase());
    }

    public static String getTimeStr(long dateSeconds) {//秒
        if (dateSeconds == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        // Turns seconds into milliseconds, so isInYear below is given milliseconds. Example:
        // 1700000000 becomes 1700000000000.
        dateSeconds *= 1000;
        calendar.setTimeInMillis(dateSeconds);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = null;
        // A timestamp in the current local year shows only month and day; any other year also
        // shows the year.
        if (isInYear(dateSeconds)) {//1、今年内的，显示月份与日期，格式如：04-17
            sdf = new SimpleDateFormat("MM-dd");
        } else {//2、非今年内的，显示年份，月份与日期，格式如：2014-05-26；
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        return sdf.format(date);
    }

    /**
     * Compares only the YEAR fields of two Calendars in the default time zone, so 31 Dec and 1 Jan
     * of the next year count as different years.
     */
    public static boolean isInYear(long dateMS) {
        Calendar orderDate = Calendar.getInstance();
        orderDate.setTimeInMillis(dateMS);
        int orderYear = orderDate.get(Calendar.YEAR);
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date());
        int nowYear = nowDate.get(Calendar.YEAR);
        return orderYear == nowYear;
    }

    public static String getTimeStr1(long dateMS) {//毫秒
        if (dateMS == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMS);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * getTimeStr2 to getTimeStr5 repeat getTimeStr's steps (seconds times 1000, zero gives "") but
     * use one fixed pattern each.
     */
    public static String getTimeStr2(long dateSeconds) {//秒
        if (dateSeconds == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        dateSeconds *= 1000;
        calendar.setTimeInMillis(dateSeconds);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String getTimeStr3(long dateSeconds) {//秒
        if (dateSeconds == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        dateSeconds *= 1000;
        calendar.setTimeInMillis(dateSeconds);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String getTimeStr4(long dateSeconds) {//秒
        if (dateSeconds == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        dateSeconds *= 1000;
        calendar.setTimeInMillis(dateSeconds);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

    public static String getTimeStr5(long dateSeconds) {//秒
        if (dateSeconds == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        dateSeconds *= 1000;
        calendar.setTimeInMillis(dateSeconds);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(date);
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getCurrentDay() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDay = dateFormat.format(new Date(System.currentTimeMillis()));
        return currentDay;
    }

    public static String getCurrentTimeMD() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        String currentDay = dateFormat.format(new Date(System.currentTimeMillis()));
        return currentDay;
    }

    /**
     * 获取当前日期和时间
     *
     * @return
     */
    public static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        return currentTime;
    }

    public static String getCurrentTimeHH() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        return currentTime;
    }

    public static String getCurrentTimeHM() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        return currentTime;
    }


    /**
     * Gives only the seconds field of the current time as two digits, 00 to 59.
     */
    public static String getCurrentTimeS() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ss");
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        return currentTime;
    }

    /**
     * Formats the current instant in UTC, so near midnight the day can differ from the local date.
     */
    public static String getCurrentDayForUTC() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String utc = "UTC";
        dateFormat.setTimeZone(TimeZone.getTimeZone(utc));
        Calendar currentCalendar = Calendar.getInstance();
        Date currentDate = currentCalendar.getTime();
        String currentDay = dateFormat.format(currentDate);

        return currentDay;
    }

    /**
     * Uses a fixed offset of five hours behind GMT with no daylight saving.
     */
    public static String getCurrentDayForGMT() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String utc = "GMT-5";
        dateFormat.setTimeZone(TimeZone.getTimeZone(utc));
        Calendar currentCalendar = Calendar.getInstance();
        Date currentDate = currentCalendar.getTime();
        String currentDay = dateFormat.format(currentDate);

        return currentDay;
    }

    public static int dayOfWeek() {
        Calendar calendar = Calendar.getInstance();

        TimeZone z = java.util.TimeZone.getDefault();
        calendar.setTimeZone(z);

        // Calendar numbers the days from 1 for Sunday to 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean check(long timeStamp) {//判断指定时间是否在当天范围内
        if (timeStamp == 0) {
            return false;
        }
        // Takes the local date of the timestamp itself, then parses that date's 00:00:00 and
        // 23:59:59 to get the day's bounds in milliseconds.
        String curDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timeStamp));
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date begin = date.parse(curDate + " 00:00:00");
            Date end = date.parse(curDate + " 23:59:59");

            System.out.println(begin);
            System.out.println(end);

            long beginTime = begin.getTime();
            long endTime = end.getTime();

            // Both bounds are excluded, so a timestamp at exactly 00:00:00.000 gives false.
            if (timeStamp > beginTime && timeStamp < endTime)
                return true;
            else return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Input must match the pattern including milliseconds and a literal Z. It is read as UTC and
     * written in UTC+8; gives "" when parsing fails.
     */
    public static String isoStr2utc8Str(String utcStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String result = "";
        try {
            Date date = sdf.parse(utcStr);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            result = sdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Drops the last three digits of the millisecond value as text, so 1700000000123 becomes
     * 1700000000; a value of three digits or fewer gives 0.
     */
    public static int getSecondTimestamp(Date date) {
        if (null == date) {
            return 0;
        }
        String timestamp = String.valueOf(date.getTime());
        int length = timestamp.length();
        if (length > 3) {
            return Integer.valueOf(timestamp.substring(0, length - 3));
        } else {
            return 0;
        }
    }

    static public long getTimeStamp() {

        Date dateTime = new Date();
        long timeStamp = dateTime.getTime();
        return timeStamp;
    }

    /**
     * Returns true when the end stamp is later than the start stamp. Negative input gives false.
     * When both have the same digit count they are compared numerically; otherwise only their
     * first digits are compared. Example: 150 and 2000 compare '1' with '2', giving true.
     */
    public static boolean compareTimeStamp(long stTimeStamp, long edTimeStamp) {

        if (stTimeStamp < 0 || edTimeStamp < 0) {
            return false;
        }

        String stTxt = stTimeStamp + "";
        String edTxt = edTimeStamp + "";

        if (TextUtils.isEmpty(stTxt) || TextUtils.isEmpty(edTxt)) {
            return false;
        }

        int stLenth = stTxt.length();
        int edLenth = edTxt.length();

        if (stLenth == edLenth) {

            if (edTimeStamp - stTimeStamp > 0) {
                return true;
            }
            else {
                return false;
            }
        }

        else {

            char[] stChars = stTxt.toCharArray();
            char[] edChars = edTxt.toCharArray();

            if (stLenth < edLenth) {
                if (stLenth > 0) {
                    // 长度不同时只比较首位
                    if (edChars[0] > stChars[0]) {
                        return true;
                    }
                    else return false;
                }
                else {
                    return true;
                }
            }

            else if (stLenth > edLenth) {
                if (edLenth > 0) {

                    if (edChars[0] > stChars[0]) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    public static int getSecondTimestampTwo(Date date) {
        if (null == date) {
            return 0;
        }
        // Integer division by 1000 drops the milliseconds before the result is turned into an int.
        String timestamp = String.valueOf(date.getTime() / 1000);
        return Integer.valueOf(timestamp);
    }

    public static String date2Str(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = sdf.format(date);
        return dateStr;
    }

    /**
     * 返回String类型格式为2016年11月14日
     */
    public static String getDateToString(long time) {
        return getDateToString(time, "yyyy年MM月dd日");
    }


    /**
     * 返回String类型格式为2016-12-12 10
     */
    public static String getDateToString3(long time) {
        return getDateToString(time, "yyyy-MM-dd HH");
    }

    /**
     * 返回String类型格式为2016/11/14
     */
    public static String getDateToString4(long time) {
        return getDateToString(time, "yyyy/MM/dd");
    }

    public static String getDateToYearString(long time) {
        return getDateToString(time, "yyyy");
    }

    public static String getDateToStringHM(long time) {
        return getDateToString(time, "HH:mm");
    }

    /**
     * 返回String类型格式为11-14 12:30
     */
    public static String getDateToStringMDHM(long time) {
        return getDateToString(time, "MM-dd HH:mm");
    }

    /**
     * 返回String类型格式为2016-11-14 12:30
     */
    public static String getDateToStringYMDHM(long time) {
        return getDateToString(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 返回String类型格式为日期格式：yyyy-MM-dd
     */
    public static String getDateToString2(long time) {
        return getDateToString(time, "yyyy-MM-dd");
    }

    /**
     * long转为String
     *
     * @param time    long时间
     * @param pattern 需要的格式
     * @return
     */
    public static String getDateToString(long time, String pattern) {
        // A new formatter on each call uses the default time zone and locale; time is taken as
        // milliseconds.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(d);
    }

    /**
     * Runs check on the current time, which prints the day's bounds to standard output.
     */
    public static void main(String[] args) throws ParseException {
        check(System.currentTimeMillis());
    }

    public static long getTimeStamp(String date) {
        // "HH" is the 0-23 hour field, matching the HH output used elsewhere. Returns 0 when parsing
        // fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeStampDate = 0l;
        try {
            Date d = sdf.parse(date);
            timeStampDate = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStampDate;
    }

    public static long getTimeStamp2(String date) {
        // Empty or null input gives 0 without trying to parse; otherwise the result is local
        // midnight of that date.
        if (TextUtils.isEmpty(date)) return 0l;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long timeStampDate = 0l;
        try {
            Date d = sdf.parse(date);
            timeStampDate = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStampDate;

    }


    public static int mmsToDay(long ms) {
        // Integer division truncates, so 47 hours in milliseconds gives 1 day.
        return (int) (ms / (24 * 60 * 60 * 1000));
    }


    public static int mmsToHour(long ms) {
        return (int) (ms / (60 * 60 * 1000));
    }

    public static int mmsToMin(long ms) {
        return (int) (ms / (60 * 1000));
    }

    public static int mmsToSecond(long ms) {
        return (int) (ms / (1000));
    }

    /**
     * 获取间差天数
     *
     * @param dateBegin long 开始时间
     * @param dateEnd   long 结束时间
     * @return int  天数
     */
    public static int getGapCount(long dateBegin, long dateEnd) {

        return getGapCount(new Date(dateBegin), new Date(dateEnd));
    }

    /**
     * 获取间差天数
     *
     * @param dateBegin Date 开始时间
     * @param dateEnd   Date 结束时间
     * @return int  天数
     */
    public static int getGapCount(Date dateBegin, Date dateEnd) {

        // Both instants are cut to local midnight, so only calendar dates count: 23:00 on one day
        // and 01:00 the next day are 1 day apart.
        Calendar calendarBegin = Calendar.getInstance();
        calendarBegin.setTime(dateBegin);
        calendarBegin.set(Calendar.HOUR_OF_DAY, 0);
        calendarBegin.set(Calendar.MINUTE, 0);
        calendarBegin.set(Calendar.SECOND, 0);
        calendarBegin.set(Calendar.MILLISECOND, 0);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(dateEnd);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
        calendarEnd.set(Calendar.MINUTE, 0);
        calendarEnd.set(Calendar.SECOND, 0);
        calendarEnd.set(Calendar.MILLISECOND, 0);

        long gap = calendarEnd.getTime().getTime() - calendarBegin.getTime().getTime();

        // Rounding instead of truncating absorbs days of 23 or 25 hours at daylight saving
        // changes; an end before the begin gives a negative count.
        return (int) Math.round(gap / (double) (1000 * 60 * 60 * 24));
    }


    /**
     * Whole days are dropped, and the hours, minutes and seconds left within the day are joined
     * with the unit labels s0, s1 and s2, leaving out zero parts. Example: 3725000 ms gives 1
     * hour, 2 minutes and 5 seconds, so "1"+s0+"2"+s1+"5"+s2; 65000 ms gives "1"+s1+"5"+s2; 0 ms
     * gives "0"+s2.
     */
    public static String formatDataHMS(long mss, String s0, String s1, String s2) {
        long days = mss / (1000 * 60 * 60 * 24);
        Long hours = (mss / (1000 * 60 * 60)) - (days * 24);
        Long minutes = (mss / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        Long seconds = (mss / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);

        if (hours == 0L && minutes != 0L && seconds.longValue() != 0L) {
            return minutes + s1 + seconds + s2;
        }

        if (hours == 0L && minutes == 0L) {
            return seconds + s2;
        }

        if (hours == 0L && seconds.longValue() == 0L) {
            return minutes + s1;
        }

        if (minutes == 0L && seconds.longValue() != 0L) {
            return hours + s0 + seconds + s2;
        }

        if (minutes == 0L && seconds.longValue() == 0L) {
            return hours + s0;
        }

        if (seconds.longValue() == 0L) {
            return hours + s0 + minutes + s1;
        }

        return hours + s0 + minutes + s1 + seconds + s2;

    }

    /**
     * Gives the hour within the day, 0 to 23; 26 hours in milliseconds gives 2.
     */
    public static long getHours(long mss) {
        long days = mss / (1000 * 60 * 60 * 24);
        Long hours = (mss / (1000 * 60 * 60)) - (days * 24);
        Long minutes = (mss / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        return hours;

    }

    /**
     * Gives the minute within the hour, 0 to 59, after whole days and hours are removed.
     */
    public static long getMinutes(long mss) {

        long days = mss / (1000 * 60 * 60 * 24);
        Long hours = (mss / (1000 * 60 * 60)) - (days * 24);
        Long minutes = (mss / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        return minutes;
    }

}
