package com.syvitia.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * 获取两个时间之间相差的分钟数
	 *
	 * @param startTime
	 * @return
	 */
	public static int getItervalMinute(long startTime) {

		// startTime is in seconds. abs makes past and future times positive, and division
		// truncates: 119 s gives 1.
		int count = (int) Math.abs((getCurrUnixTime() - startTime) / 60);

		return count;
	}

	/**
	 * 获取当前的时间 秒
	 *
	 * @return 当前时间
	 */
	public static long getCurrUnixTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 获取当前的时间 毫秒
	 *
	 * @return 当前时间
	 */
	public static long getCurrTimeStemp() {
		return System.currentTimeMillis();
	}

	public static String getCurrTimeStampStr() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date currentTime = new Date(System.currentTimeMillis());
		return formatter.format(currentTime);
	}

	/**
	 * 获取时间戳
	 *
	 * @param timeStr
	 * @return
	 */
	public static long getTimestamp(String timeStr) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long time = 0;
		try {
			// Parsed in the default time zone into epoch millis. A parse failure returns 0.
			time = formatter.parse(timeStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * 获取当前时间的字符串
	 *
	 * @return
	 */
	public static String getCurrTimeStr() {
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		return formatter.format(currentTime);
	}

	/**
	 * 输入两个相差的分钟
	 */
	public static long countMinuteDiffer(long oldTime, long newTime) {
		// Both values are millis. The result is positive when oldTime is later, and truncates
		// toward zero.
		long minutes = (oldTime - newTime) / (1000 * 60);

		return minutes;
	}

	/**
	 * 输入两个相差的小时
	 */
	public static long countHourDiffer(long oldTime, long newTime) {
		long hours = (oldTime - newTime) / (1000 * 60 * 60);
		return hours;
	}

	/**
	 * 秒转小时
	 *
	 * @param second
	 * @return
	 */
	public static int secondToHour(int second) {
		// Hour of day, wrapping at 24: 90000 s gives 1.
		return (second / 3600) % 24;
	}

	/**
	 * 秒转分钟
	 *
	 * @param second
	 * @return
	 */
	public static int secondToMinute(int second) {

		int hour = second / 3600;
		if (hour > 0) {
			// 3725 s gives hour 1 and 2 minutes.
			return (second - (hour * 3600)) / 60;
		} else {
			return (second / 60);
		}
	}

	/**
	 * 获取当前天
	 *
	 * @return
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		return date;
	}

	/**
	 * 获取显示时间
	 *
	 * @param second
	 * @return
	 */
	public static String getShowTime(int second) {
		String recordTime;
		if (second >= 60) {
			// From 60 the form is m:ss (125 gives "2:05"), 0-59 gives "0:ss", and negatives give
			// "". A trailing space is always added.
			recordTime = (second / 60) + ":" + (second % 60 >= 10 ? (second % 60) : ("0" + (second % 60)));
		} else if (second >= 0) {
			recordTime = "0:" + (second >= 10 ? second : ("0" + second));
		} else {
			recordTime = "";
		}

		recordTime = recordTime + " ";

		return recordTime;
	}

	/**
	 * @return 默认时区的GMT偏移字符串，如 GMT+8
	 */
	public static String getGMTTimeZone() {
		// The raw offset leaves out daylight saving. Integer hours truncate, so +5:30 gives GMT+5
		// and -3:30 gives GMT-3.
		int offset = TimeZone.getDefault().getRawOffset();// 得到时区时间
		int offsetHour = offset / 60 / 1000 / 60;

		String tZone;
		if (offsetHour >= 0) {
			tZone = "GMT+" + offsetHour;
		} else {
			tZone = "GMT" + offsetHour;
		}
		return tZone;
	}

	/**
	 * 格式化秒
	 * 
	 * @param s
	 * @return
	 */
	public static String addZero(int s) {
		return s < 10 ? "0" + s : String.valueOf(s);
	}

	/**
	 * 时间转换
	 * 
	 * @param s
	 *            秒
	 * @return
	 */
	public static String countToTime(int s) {
		return countToTime(s, false);
	}

	/**
	 * 时间转换
	 *
	 * @param s
	 *            秒
	 * @param countHour
	 *
	 * @return
	 */
	public static String countToTime(int s, boolean countHour) {
		// Negative input returns null.
		if (s < 0) {
			return null;
		}

		if (s < 3600 && !countHour) {
			// Under an hour without countHour gives mm:ss, so 125 gives "02:05". Otherwise
			// h:mm:ss, so 3725 gives "1:02:05".
			return String.format(Locale.ENGLISH, "%02d:%02d", s % 3600 / 60, s % 60);
		}
		return String.format(Locale.ENGLISH, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
	}

	/**
	 * <p>
	 * Discription:[HourAndMinuteToSecond()转换成秒]
	 * </p>
	 * 
	 * @param hour
	 *            时
	 * @param minute
	 *            分
	 * @return
	 */
	public static int HourAndMinuteToSecond(int hour, int minute) {
		// No range check: minute 90 simply adds 5400 s.
		return hour * 60 * 60 + minute * 60;

	}

}
