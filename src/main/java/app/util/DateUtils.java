/*
 * Keeps an adjustable clock and local-time date helpers built on SimpleDateFormat and Calendar in
 * the default locale and time zone. setBaseTime pins baseTime to a given moment and records the
 * real time it was set, so getCurrentTime moves on from that moment at real speed. parseDate falls
 * back to getCurrentTime when parsing fails. The day helpers reduce times to local midnight by
 * formatting as "yyyyMMdd" and parsing it back before they count days or build week and month
 * lists.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/**
	 * Adjusted-clock anchor; with baseRealTime it lets getCurrentTime run on from a chosen moment.
	 */
	public static long baseTime = System.currentTimeMillis();
	public static long baseRealTime = System.currentTimeMillis();

	/**
	 * If the string fails to parse, baseTime takes the adjusted time from the old anchors, so the
	 * clock carries on without a jump.
	 */
	public static void setBaseTime(String dateTime) {
		baseTime = parseDate("yyyy-MM-dd HH:mm:ss", dateTime);
		baseRealTime = System.currentTimeMillis();
	}
	
	public static long getCurrentTime() {
		// Example: baseTime 1000 and 500 ms of real time since baseRealTime gives 1500.
		return baseTime + (System.currentTimeMillis() - baseRealTime);
	}
	
	public static String formatDate(String format, long date) {
		return formatDate(format, date, Locale.getDefault());
	}
	
	public static String formatDate(String format, long date, Locale locale) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		return sdf.format(new Date(date));
	}
	
	public static long parseDate(String format, String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		try {
			return sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A failed parse yields the adjusted current time instead of an error, so callers cannot
		// tell it from a good parse.
		return getCurrentTime();
	}
	
	public static int daysBetween(long date1, long date2) {
		// The format/parse round trip cuts the time down to local midnight of its day.
		date1 = parseDate("yyyyMMdd", formatDate("yyyyMMdd", date1));
		date1 /= 1000;
		
		date2 = parseDate("yyyyMMdd", formatDate("yyyyMMdd", date2));
		date2 /= 1000;
		
		int oneday = 24 * 60 * 60;
		// Rounding absorbs 23- and 25-hour days around daylight-saving changes, e.g. 82800 s /
		// 86400 = 0.96 → 1. Negative when date2 is before date1.
		return (int) Math.round((date2 - date1) / (double) oneday);
	}

	public static ArrayList<Long> getWeekDays(long date) {
		ArrayList<Long> days = new ArrayList<>();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(date));
		
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		long baseDate = parseDate("yyyyMMdd", formatDate("yyyyMMdd", date));
		
		// Calendar numbers Sunday as 1; this maps Monday..Sunday to 1..7, so the list runs Monday
		// to Sunday. Example: Wednesday (4) becomes 3, and day 1 gives offset -2, the Monday.
		if (dayOfWeek == 1) {
			dayOfWeek = 7;
		} else {
			dayOfWeek--;
		}
		
		for (int day = 1; day <= 7; day++) {
			// Each entry is local midnight of that weekday, offset from the given date's midnight.
			Calendar dayCal = Calendar.getInstance();
			dayCal.setTimeInMillis(baseDate);
			dayCal.add(Calendar.DATE, day - dayOfWeek);
			days.add(dayCal.getTimeInMillis());
		}
		
		return days;
	}
	
	public static ArrayList<Long> getMonthDays(long date) {
		ArrayList<Long> days = new ArrayList<>();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(date));
		
		int day = cal.get(Calendar.DATE);
		
		cal.set(Calendar.DATE, 1);
		// Roll wraps inside the month, so day 1 rolled back lands on the month's last day, giving
		// its length.
		cal.roll(Calendar.DATE, -1);
		
		long baseDate = parseDate("yyyyMMdd", formatDate("yyyyMMdd", date));
		
		for (int i = 1; i <= cal.get(Calendar.DATE); i++) {
			Calendar dayCal = Calendar.getInstance();
			dayCal.setTimeInMillis(baseDate);
			// Example: date on the 15th, i = 1 gives offset -14, the 1st of the month.
			dayCal.add(Calendar.DATE, i - day);
			days.add(dayCal.getTimeInMillis());
		}
		
		return days;
	}
	
	/**
	 * Returns zero-padded {year, month, day, hour, minute} strings.
	 */
	public static String[] splitDateTime(long dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String[] arr = sdf.format(new Date(dateTime)).split(" ");
		
		String date = arr[0];
		String time = arr[1];
		
		arr = date.split("-");
		String[] arr2 = time.split(":");
		
		String[] arr3 = new String[5];
		arr3[0] = arr[0];
		arr3[1] = arr[1];
		arr3[2] = arr[2];
		arr3[3] = arr2[0];
		arr3[4] = arr2[1];
		
		return arr3;
	}
	
	public static int daysInMonth(int year, int month) {
		Calendar ca = Calendar.getInstance();
		// Day 1 is set first so that a current day such as 31 cannot overflow into the next month
		// when the month is changed.
		ca.set(Calendar.DATE, 1);
		ca.set(Calendar.YEAR, year);
		ca.set(Calendar.MONTH, month - 1);
		return ca.getActualMaximum(Calendar.DATE);
	}
	
	/**
	 * time is a millisecond offset from today's midnight on the adjusted clock, e.g. 5400000 gives
	 * "01:30"; offsets past a day wrap round.
	 */
	public static String formatTime(long time) {
		String nowStr = formatDate("yyyy-MM-dd", getCurrentTime());
		long nowTime = parseDate("yyyy-MM-dd", nowStr);

		return formatDate("HH:mm", nowTime + time);
	}

	public static String formatDuration(int seconds) {
		return formatDuration(seconds, "小时", "分钟", "秒");
	}
	
	public static String formatDuration(int seconds, String hourStr, String minuteStr, String secondStr) {
		String result = "";
		
		// Example: 3725 gives 1 hour, 62 - 60 = 2 minutes, 5 seconds, so "1小时2分钟5秒". Zero parts
		// and parts with a null unit are left out, so 0 gives "".
		int hours = seconds / 3600;
		int minutes = (seconds / 60 - hours * 60);
		int secs = (seconds - hours * 3600 - minutes * 60);

		if (hours > 0 && hourStr != null) {
			result += hours + hourStr;
		}
		
		if (minutes > 0 && minuteStr != null) {
			result += minutes + minuteStr;
		}
		
		if (secs > 0 && secondStr != null) {
			result += secs + secondStr;
		}
		
		return result;
	}
}
