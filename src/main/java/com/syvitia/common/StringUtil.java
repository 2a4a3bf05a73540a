/*
 * String helpers built mostly on regular expressions: checks for phone numbers, mobiles, emails,
 * URLs and coordinates, digit filtering, literal replacement and character-class tests. The phone,
 * email and URL patterns are compiled case-insensitively on first use. Each compiled pattern is
 * kept in a soft reference in a three-slot array indexed by a constant, so it is compiled again if
 * the garbage collector clears it. The Linkify match filter refines raw phone matches by length
 * and bracket count.
 */
package com.syvitia.common;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static final String UrlPattern = "(?:(?:https?|ftp)://)?(?:((?:[-a-z0-9_.~!$&'()*+,;=:]|%[0-9a-f]{2})*)@)?(?:(?:(?:[-a-z0-9_]+\\.)+[a-z]{2,})|(?:(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d\\d?))(?::\\d{2,5})?(?:/(?:[-a-z0-9_.~!$&'?#()*+,;=:@/]|%[0-9a-f]{2})*)?";
	public final static String PhonePattern = "(\\+)?\\d+((( ?\\(\\d{1,3}\\) ?)?((-)?\\d{2,}){1,3})|(((-)?\\d{2,}){1,3}))";

	/**
	 * Each of the three forms has three numbers of one to four digits, in the order K X Y, in
	 * reverse, or with labels after the numbers.
	 */
	public final static String CoordinatePattern01 = "K:[0-9]{1,4} X:[0-9]{1,4} Y:[0-9]{1,4}"; // 匹配坐标
	public final static String CoordinatePattern02 = "Y:[0-9]{1,4} X:[0-9]{1,4} K:[0-9]{1,4}";
	public final static String CoordinatePattern03 = "[0-9]{1,4}:Y [0-9]{1,4}:X [0-9]{1,4}:K";

	/**
	 * 过滤电话号码匹配：长度限制，且最多一个括号区号
	 */
	public static Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
		@Override
		public boolean acceptMatch(CharSequence s, int start, int end) {
			// A leading plus is dropped before the length is measured, so "+12345" counts as 5
			// characters.
			String phoneNumber = s.subSequence(start, end).toString();
			if (phoneNumber.startsWith("+")) {
				phoneNumber = phoneNumber.substring(1);
			}
			// 含有 - ( ) 分隔符时要求更长的最小长度
			if (phoneNumber.replaceAll("(-|\\(|\\))", "").length() < phoneNumber.length()) {
				// For example, "(12)345" is 7 characters and passes, while "12-3" is 4 and is
				// rejected.
				if (phoneNumber.length() < 6 || phoneNumber.length() > 20) {
					return false;
				}
			} else if (phoneNumber.length() < 5 || phoneNumber.length() > 20) {
				return false;
			}
			// A second bracketed group rejects the match; for example, "(1)23(4)56" fails.
			Matcher matcher = Pattern.compile("\\(\\d+\\)").matcher(phoneNumber);
			int count = 0;
			while (matcher.find()) {
				if (++count == 2) {
					return false;
				}
			}
			return true;
		}
	};

	/**
	 * The alternatives are joined, so any of the three orders matches; for example, "K:12 X:340
	 * Y:5".
	 */
	public static final String CoordinatePattern = CoordinatePattern01 + "|" + CoordinatePattern02 + "|" + CoordinatePattern03;

	public static final String EmailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	private static final int EMAIL_PATTERN = 0;
	private static final int URL_PATTERN = 1;
	private static final int PHONE_PATTERN = 2;

	/**
	 * Slots are EMAIL_PATTERN, URL_PATTERN and PHONE_PATTERN, and all three start empty.
	 */
	private static SoftReference<Pattern>[] patternRefList = new SoftReference[3];

	public static Pattern getPhonePattern() {
		return getCachePattern(PHONE_PATTERN, PhonePattern);
	}

	public static Pattern getEmailPattern() {
		return getCachePattern(EMAIL_PATTERN, EmailPattern);
	}

	public static Pattern getUrlPattern() {
		return getCachePattern(URL_PATTERN, UrlPattern);
	}

	private static Pattern getCachePattern(int index, String pattern) {

		SoftReference<Pattern> ref = patternRefList[index];
		Pattern p = null;
		// When the slot is empty or its referent was collected, the pattern is compiled and a
		// fresh soft reference is stored in the same slot.
		if (ref == null || (p = ref.get()) == null) {
			synchronized (patternRefList) {
				if (ref == null || (p = ref.get()) == null) {
					// CASE_INSENSITIVE lets the lowercase-only classes in the URL pattern match
					// uppercase text.
					p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
					patternRefList[index] = new SoftReference(p);
				}
			}
		}
		return p;
	}

	static public boolean isChineseMobile(String str) {
		// str must not be null; for example, "13812345678" is 11 characters, begins with 13
		// followed by nine digits, and matches.
		if (str.length() > 13) {
			return false;
		}
		String regx = "((\\(\\d{2,3}\\))|(\\d{3}\\-))?(11|12|17|13|15|14|18)\\d{9}";
		return Pattern.compile(regx).matcher(str).matches();
	}

	static public boolean isMobile(String countryNumber, String number) {
		if (TextUtils.isEmpty(countryNumber) || TextUtils.isEmpty(number)) {
			return false;
		}
		// Only "+86" triggers a real check; any other non-empty country code accepts any non-empty
		// number.
		if (countryNumber.equals("+86")) {
			return isChineseMobile(number);
		} else {
			return true;
		}
	}

	static public String filterUnNumber(String str) {
		// Every non-digit is removed, so "+1 (555) 01" becomes "155501".
		return Pattern.compile("[^0-9]").matcher(str).replaceAll("").trim();
	}

	static public String filterPhoneNumber(String str) {
		// A single leading plus is kept: "+86 138-0000" becomes "+861380000".
		boolean b = str.startsWith("+");
		return (b ? "+" : "") + Pattern.compile("[^0-9]").matcher(str).replaceAll("").trim();
	}

	static public boolean isURL(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		try {
			// Only the URL constructor is used, so a string with no known protocol, such as
			// "example.com", fails.
			new URL(str);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static boolean checkSiteUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		// The input is trimmed and lowercased, then checkUrl requires the whole string to match;
		// in the pattern the scheme is optional.
		url = url.trim().toLowerCase();
		return checkUrl(url);
	}

	public static boolean checkUrl(String url) {
		try {
			Matcher matcher = StringUtil.getUrlPattern().matcher(url);
			return matcher.matches();
		} catch (Exception e) {
			return false;
		}
	}

	public static String getSiteUrl(String content) {
		try {
			Matcher matcher = Pattern.compile("(http://|https://)[\\w\\._\\?%&+\\-=/#:]+", Pattern.CASE_INSENSITIVE).matcher(content);
			String link = "";
			if (matcher.find()) {
				link = matcher.group();
			}
			return link;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 字符串转化为UTF8模式
	 * 
	 * @param s
	 * @return
	 */
	public static String toUTF8(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		String str = "";
		try {
			// The string is encoded in the platform default charset and decoded as UTF-8, so the
			// text is unchanged when the default is UTF-8.
			byte[] buf = s.getBytes();
			str = new String(buf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 字符串是否相同
	 * 
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static boolean equals(CharSequence s1, CharSequence s2) {
		// A null or empty s1 always gives false, even when s2 is also empty.
		return !TextUtils.isEmpty(s1) && s1.equals(s2);
	}

	/**
	 * 判断被匹配的总数
	 * 
	 * @param source
	 * @param parten
	 * @return
	 */
	public static int checkStringCount(String source, String parten) {
		// parten is a regex, and matches are counted without overlap, so "aaaa" with "aa" gives 2.
		Pattern pattern = Pattern.compile(parten);
		Matcher matcher = pattern.matcher(source);
		int count = 0;
		while (matcher.find()) {
			++count;
		}
		return count;
	}

	public static SpannableStringBuilder replace(CharSequence source, String s1, String s2) {
		if (TextUtils.isEmpty(source)) {
			return new SpannableStringBuilder();
		}
		// s1 is quoted, so the count is of literal occurrences. Each pass then finds the next
		// occurrence at or after from and replaces it in place; for example, "a-b-c" with "-"→"+"
		// replaces at index 1, then at index 3.
		int count = checkStringCount(source.toString(), Pattern.quote(s1));
		String originStr = source.toString();
		// Building from source keeps any spans it carries.
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(source);
		int from = 0;
		for (int i = 0; i < count; ++i) {
			int index = originStr.indexOf(s1, from);
			stringBuilder = stringBuilder.replace(index, index + s1.length(), s2);
			// from moves past the inserted s2, so the replacement text is not searched again.
			from = index + s2.length();
			originStr = stringBuilder.toString();
		}
		return stringBuilder;
	}

	/**
	 *
	 * @param source
	 *            被替换的字符
	 * @param s1
	 *            要替换字符
	 * @param s2
	 *            替换后的字符
	 * @return
	 */
	public static String replaceStr(CharSequence source, String s1, String s2) {
		return replace(source, s1, s2).toString();
	}

	public static boolean isChinese(char c) {
		// This is the basic CJK Unified Ideographs block, from U+4E00 to U+9FA5.
		return c >= 0x4E00 && c <= 0x9FA5;
	}

	public static boolean isEnglishChar(char c) {
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}
}
