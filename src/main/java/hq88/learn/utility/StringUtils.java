/*
 * Small string helpers: a blank test, an email check against a precompiled pattern, and
 * clock-style formatting of a millisecond duration or of a Date.
 */
package hq88.learn.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$");

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * 毫秒转为播放时间，不足一小时为mm:ss，否则为hh:mm:ss
	 */
	public static String generateTime(long time) {
		// Milliseconds are truncated to whole seconds: 3725000 ms is 3725 s and gives "01:02:05",
		// while 65000 ms gives "01:05".
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * 当前时刻，格式HH:mm
	 */
	public static String nowTime(Date date) {
		// Formats the date it is given, not the current moment, as 24-hour hours and minutes.
		return new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}
}
