/*
 * Keeps an estimate of server time by pairing the last server timestamp with the local clock
 * reading taken when it arrived. Converts between epoch milliseconds and formatted strings through
 * new SimpleDateFormat instances in the default locale and time zone. Most day-based helpers
 * truncate a timestamp to local midnight by formatting it as "yyyyMMdd" or "yyyy-MM-dd", parsing
 * it back with dateToTime, and then adding whole days in milliseconds. Call setServerDate once a
 * server timestamp is known; until then getCurServerDate tracks the local clock, because both
 * fields start from the same reading. Duration helpers split seconds or milliseconds into hour,
 * minute and second parts.
 */
package com.ixtetec.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Desc:
 * 日期工具类 数字转换至日期、日期转换至数字
 */

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    /**
     * 服务器时间
     */
    private static long curServerDate = System.currentTimeMillis();
    /**
     * 设置对应的客户端时间参数
     */
    private static long curClientDate = System.currentTimeMillis();

    /**
     * 设置服务器返回的时间，并设置本地时间
     *
     * @param serverDate
     */
    public static void setServerDate(String serverDate) {
        // The server string must be "yyyy-MM-dd HH:mm:ss"; if it fails to parse, dateToTime
        // returns getCurServerDate(), so the stored server time becomes the current estimate and
        // is not reset.
        curServerDate = dateToTime("yyyy-MM-dd HH:mm:ss", serverDate);
        // Taking the client reading right after the server value pins the offset; updating only
        // one of the two fields would shift every later getCurServerDate result.
        curClientDate = System.currentTimeMillis();     //更新客户端，记录当前声明周期中的时间差
    }

    /**
     * 获取当前网络时间,毫秒级
     *
     * @return
     */
    public static long getCurServerDate() {
        // Adds the local time elapsed since setServerDate to the server value: if server 10:00:00
        // arrives when the local clock reads 09:58:00, two local minutes later this returns
        // 10:02:00.
        return curServerDate + (System.currentTimeMillis() - curClientDate);
    }

    /**
     * 服务器时间转换至客户端显示数据
     *
     * @param formatDate 需要转换的格式
     * @param serverDate 传入系统时间
     * @return
     */
    public static String serveDateToClient(String formatDate, String serverDate) {
        try {
            // Input must match "yyyy-MM-dd HH:mm:ss"; on a mismatch the catch logs the input and
            // the method returns an empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(serverDate);
            return new SimpleDateFormat(formatDate, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            LogUtil.d(TAG, "parse date error:" + serverDate);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 时间转date
     *
     * @param formatDate
     * @param time
     * @return
     */
    public static String timeToDate(String formatDate, long time) {
        return timeToDate(formatDate, time, Locale.getDefault());
    }

    /**
     * 时间转date
     *
     * @param formatDate
     * @param time
     * @return
     */
    public static String timeToDate(String formatDate, long time, Locale locales) {
        // Formats in the JVM default time zone, so the same millisecond value can give different
        // strings on devices set to different zones.
        return new SimpleDateFormat(formatDate, locales).format(new Date(time));
    }

    /**
     * date转时间
     *
     * @param formatDate
     * @param date
     * @return
     */
    public static long dateToTime(String formatDate, String date) {
        DateFormat inputDF = new SimpleDateFormat(formatDate, Locale.getDefault());
        try {
            // On a ParseException this falls through and returns the current server-time estimate,
            // so callers never see an error, only a plausible "now".
            return inputDF.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getCurServerDate();
    }

    /**
     * time to分秒
     *
     * @param timeMillis
     * @return
     */
    public static int[] time2Hms(long timeMillis) {
        // The sub-second remainder is dropped and hours are not capped: 3725000 ms gives {1, 2,
        // 5}.
        int second = (int) (timeMillis / 1000);
        int s = second % 60;
        int m = (second / 60) % 60;
        int h = second / 3600;
        return new int[]{h, m, s};
    }

    /**
     * 时间点描述，一年以内不显示年份
     *
     * @param oldTime
     * @return
     */
    public static String time2Describe2(long oldTime) {
        long curTime = getCurServerDate();
        // The difference is in minutes; 24 * 60 * 365 is 525600 minutes, so anything less than 365
        // days old, or in the future, is shown without the year.
        long timeDiff = (curTime - oldTime) / (1000 * 60);
        StringBuilder describeTime = new StringBuilder();
        if (timeDiff < 24 * 60 * 365) {
            describeTime.append(timeToDate("MM/dd HH:mm", oldTime));
        } else {
            describeTime.append(timeToDate("yyyy/MM/dd HH:mm", oldTime));
        }
        return describeTime.toString();
    }

    /**
     * time to分秒 小时转分
     *
     * @param timeMillis
     * @return
     */
    public static int[] time2MMss(long timeMillis) {
        int second = (int) (timeMillis / 1000);
        int s = second % 60;
        // Hours are folded into the minute count: 3725000 ms gives second 3725, s 5, and m 2 + 60
        // = 62, so the result is {62, 5}.
        int m = (second / 60) % 60 + (second / (60 * 60)) * 60;
        return new int[]{m, s};
    }

    /**
     * 某一天当日的时间戳
     *
     * @param timestamp
     * @return
     */
    public static long addTimeToDate(long timestamp, long time) {
        // The round trip through "yyyyMMdd" drops the time of day and leaves local midnight, to
        // which the offset in milliseconds is added.
        String date = timeToDate("yyyyMMdd", timestamp);
        final long startDate = dateToTime("yyyyMMdd", date);

        return startDate + time;
    }

    /**
     * 获取相差天数
     *
     * @param timeLeft
     * @param timeRight
     * @return
     */
    public static int getDifDay(long timeLeft, long timeRight) {
        String firstDate = timeToDate("yyyyMMdd", timeLeft);
        final long firstTime = dateToTime("yyyyMMdd", firstDate) / 1000;
        String secondDate = timeToDate("yyyyMMdd", timeRight);
        final long secondTime = dateToTime("yyyyMMdd", secondDate) / 1000;

        // Both values are local midnights in seconds, so 23:00 on one day and 01:00 the next give
        // 1, and a right-hand value earlier than the left gives a negative count.
        return (int) Math.round((secondTime - firstTime) / (60.0 * 60 * 24));
    }

    /**
     * 获取周信息
     *
     * @param date
     * @return
     */
    public static ArrayList<Long> getWeeks(long date) {
        ArrayList<Long> result = new ArrayList<>();
        Calendar calender = Calendar.getInstance();
        calender.setTime(new Date(date));
        int week = calender.get(Calendar.DAY_OF_WEEK);

        String stringCurDate = timeToDate("yyyyMMdd", date);
        long curDate = dateToTime("yyyyMMdd", stringCurDate);
        // Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7, which is the
        // distance in days back to the week's Monday plus one.
        int offDay = week == Calendar.SUNDAY ? 7 : week - 1;
        for (int i = 1; i <= 7; i++) {
            // For i = 1 this is Monday's midnight: on a Wednesday offDay is 3, so i = 1 subtracts
            // 2 days and i = 7 adds 4 days, ending on Sunday.
            Calendar dayCal = Calendar.getInstance();
            dayCal.setTimeInMillis(curDate);
            dayCal.add(Calendar.DAY_OF_MONTH, i - offDay);
            result.add(dayCal.getTimeInMillis());
        }
        return result;
    }

    /**
     * 一个月所有天
     *
     * @param date
     * @return
     */
    public static ArrayList<Long> getMonth(long date) {
        ArrayList<Long> result = new ArrayList<>();
        Calendar calender = Calendar.getInstance();
        calender.setTime(new Date(date));
        // Holds the day of the month, used below as the offset from the given day back to day 1.
        int month = calender.get(Calendar.DAY_OF_MONTH);
        calender.set(Calendar.DAY_OF_MONTH, 1);
        // roll wraps within the month without changing the month field, so stepping back one from
        // day 1 lands on the month's last day, which is read below as maxDay.
        calender.roll(Calendar.DAY_OF_MONTH, -1);

        //这里只要当月日期即可
        String stringCurDate = timeToDate("yyyyMMdd", date);
        long curDate = dateToTime("yyyyMMdd", stringCurDate);

        int maxDay = calender.get(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= maxDay; i++) {
            // Each day is reached from the given day's midnight: on 15 February of a leap year
            // maxDay is 29, i = 1 gives curDate minus 14 days, and i = 29 gives curDate plus 14
            // days.
            Calendar dayCal = Calendar.getInstance();
            dayCal.setTimeInMillis(curDate);
            dayCal.add(Calendar.DAY_OF_MONTH, i - month);
            result.add(dayCal.getTimeInMillis());
        }
        return result;
    }

    /**
     * 获取当前时间
     *
     * @param curDate
     * @return
     */
    public static String[] getDateInfo(long curDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The formatter uses the default locale and zone; the single space and the "-" and ":"
        // separators from this pattern are what the splits below rely on.
        String[] arrDate = formatter.format(new Date(curDate)).split(" ");
        String strYmd = arrDate[0];
        String strHm = arrDate[1];

        String[] arrYmd = strYmd.split("-");
        String[] arrHm = strHm.split(":");

        // Returns {year, month, day, hour, minute} as zero-padded strings, with the month 1-based
        // as printed.
        String[] arrDateInfo = {arrYmd[0], arrYmd[1], arrYmd[2], arrHm[0], arrHm[1]};

        return arrDateInfo;
    }

    /**
     * 获取0点日期
     *
     * @return
     */
    public static long getCurrentDateTime() {
        return getCurrentDateTime(getCurServerDate());
    }

    /**
     * 将当前时间转换成年月日
     *
     * @param datatime
     * @return
     */
    public static long getCurrentDateTime(long datatime) {
        String formatData = "yyyy-MM-dd";
        // Formatting and then parsing with "yyyy-MM-dd" yields local midnight of the given
        // timestamp's day.
        return dateToTime(formatData, timeToDate(formatData, datatime));
    }

    /**
     * 根据年 月 获取对应的最大天数
     *
     * @param year
     * @param month
     */
    public static int getMaxDayByYearMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        // Callers pass a 1-based month, while Calendar months are 0-based.
        cal.set(Calendar.MONTH, month - 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 秒数转小时、分钟、秒
     *
     * @param seconds
     * @return
     */
    public static int[] secToTime(int seconds) {
        int[] time = new int[3];
        // Zero or negative input returns {0, 0, 0}.
        if (seconds <= 0) {
            return time;
        } else {
            int min = seconds / 60;
            int ss = 0;      //秒
            int mm = 0;      //分
            int hh = 0;      //时
            if (min < 60) {             //少于1小时
                ss = seconds % 60;
                mm = min;
            } else {
                hh = min / 60;
                // 100 hours or more also returns {0, 0, 0}, so the hour part never exceeds two
                // digits.
                if (hh > 99) {
                    return time;
                }
                mm = min % 60;
                // These are the seconds left after whole hours and minutes: 3725 gives min 62, hh
                // 1, mm 2, and ss 3725 - 3600 - 120 = 5.
                ss = seconds - hh * 60 * 60 - mm * 60;
            }
            time[0] = hh;
            time[1] = mm;
            time[2] = ss;
        }
        return time;
    }

    /**
     * 单位格式化，若只有1位则补充一个0
     *
     * @param mun
     * @return
     */
    public static String unitFormat(int mun) {
        String result = null;
        // Only 0 to 9 gain a leading zero; 7 gives "07", while 12 and negative values are returned
        // as plain digits.
        if (mun >= 0 && mun < 10) {
            result = "0" + Integer.toString(mun);
        } else {
            result = "" + mun;
        }
        return result;
    }

    /***
     * 获取现在时间的前一周星期一的初始时间戳
     */
    public static Long getBeginStampOfLastWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Starts from today at 00:00:00; the next two steps must run in this order.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Moves to Monday of the week containing today, as the Calendar's first-day-of-week
        // setting defines that week, and then the next line goes back seven days to the previous
        // week's Monday.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.add(Calendar.DAY_OF_MONTH, -7);
        return cal.getTime().getTime();
    }

    /***
     * 获取现在时间的前一周周日的最后时间戳
     */
    public static Long getEndStampOfLastWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Same idea at 23:59:59: jump to this week's Monday, then go back one day to the preceding
        // Sunday.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTime().getTime();
    }

    /**
     * 当前日期的时间与当前时间的提取
     *
     * @param hours 当前日期的相对时间
     * @return
     */
    public static String timeToHHmmFromCurrentDay(long hours) {
        // The argument is added in milliseconds to today's midnight from the server-time estimate,
        // and the result is shown as "HH:mm": 5400000 gives "01:30".
        return timeToDate("HH:mm", dateToTime("yyyy-MM-dd", timeToDate("yyyy-MM-dd", getCurServerDate())) + hours);
    }

    /**
     * 计算时间为当天时hocur多久
     *
     * @param endTime
     * @return
     */
    public static int timeToDurationOfHourFromCurrentDay(long endTime) {
        // Integer division truncates toward zero, so 119 minutes gives 1 hour, and negative spans
        // also round toward zero.
        return timeToDurationOfMinuteFromCurrentDay(endTime) / 60;
    }

    /**
     * 计算时间为当天时hocur多少分
     *
     * @param endTime
     * @return
     */
    public static int timeToDurationOfMinuteFromCurrentDay(long endTime) {
        return timeToDurationOfSecondFromCurrentDay(endTime) / 60;
    }

    /**
     * 计算时间为当天时hocur多少秒
     *
     * @param endTime
     * @return
     */
    public static int timeToDurationOfSecondFromCurrentDay(long endTime) {
        long curTime = DateUtil.dateToTime("yyyy-MM-dd", DateUtil.timeToDate("yyyy-MM-dd", DateUtil.getCurServerDate()));
        // Seconds from today's midnight, taken from the server-time estimate, to endTime; the
        // result is negative for times before today.
        return (int) ((endTime - curTime) / 1000);
    }

    /**
     * 星期 1-7
     */
    public static int getDayOfWeek(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // Returns Calendar constants, Sunday = 1 through Saturday = 7, in the default zone.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDayOfWeekString(long timestamp) {
        // Maps Calendar's Sunday-first numbering to Chinese weekday names; any other value gives
        // an empty string.
        switch (getDayOfWeek(timestamp)) {
            case 1:
                return "星期日";
            case 2:
                return "星期一";
            case 3:
                return "星期二";
            case 4:
                return "星期三";
            case 5:
                return "星期四";
            case 6:
                return "星期五";
            case 7:
                return "星期六";
            default:
                return "";
        }
    }

    /**
     * 秒转时间
     *
     * @param timeSeconds
     * @param format:HH:mm
     * @return
     */
    public static String secondToString(int timeSeconds, String format) {
        Calendar timeCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // Year, month and day are set to 0 and the lenient Calendar normalises the fields, so only
        // the fields in the pattern matter: 3725 with "HH:mm" gives "01:02", and an hour count of
        // 24 or more wraps under "HH".
        timeCalendar.set(0, 0, 0, timeSeconds / 3600, timeSeconds / 60 % 60, timeSeconds % 60);
        return sdf.format(timeCalendar.getTime());
    }

    /**
     * 秒转时间
     *
     * @param timeSeconds
     * @return
     */
    public static String secondToString(int timeSeconds) {
        // Uses the Chinese unit words for hours, minutes and seconds.
        return secondToString(timeSeconds, "小时", "分钟", "秒");
    }

    /**
     * 秒转时间
     * @param timeSeconds
     * @param hourText
     * @param minuteText
     * @param secondText
     * @return
     */
    public static String secondToString(int timeSeconds,String hourText,String minuteText,String secondText){
        // Splits the value into whole hours, leftover minutes and leftover seconds: 3605 gives 1,
        // 0 and 5.
        int hours = timeSeconds / 3600;
        int minutes = (timeSeconds / 60) - (hours * 60);
        int seconds = timeSeconds - (hours * 3600) - (minutes * 60);

        String result = "";
        // Zero parts and parts whose unit text is null are left out, so 3605 gives "1小时5秒" and 0
        // gives an empty string.
        if(hours > 0 && hourText != null){
            result += hours + hourText;
        }

        if(minutes > 0 && minuteText != null){
            result += minutes + minuteText;
        }

        if(seconds > 0 && secondText != null){
            result += seconds + secondText;
        }

        return result;


    }
}
