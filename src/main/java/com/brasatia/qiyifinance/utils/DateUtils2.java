/*
 * Converts between yyyy-MM-dd text, int triples and Calendar values, and finds period boundaries.
 * Every method builds its own formatter through format(), so no SimpleDateFormat, which is not
 * thread-safe, is shared between calls.
 */
package com.brasatia.qiyifinance.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类，日期文本一律为 yyyy-MM-dd，月份参数除注明外从0开始（同 Calendar）
 */
public class DateUtils2 {

	private static final String PATTERN = "yyyy-MM-dd";

	private static SimpleDateFormat format() {
		return new SimpleDateFormat(PATTERN, Locale.CHINA);
	}

	/**
	 * 年、月(0起)、日 → yyyy-MM-dd
	 */
	public static String formatDateByInt(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields. Calendar is lenient, so overflow rolls over: month 12
		// becomes January of the next year.
		c.clear();
		c.set(year, month, day);
		return format().format(c.getTime());
	}

	/**
	 * yyyy-MM-dd → {年, 月(0起), 日}
	 */
	public static int[] formatIntByDate(String date) {
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, c keeps the current moment, so today's year, month and day are
			// returned.
			c.setTime(format().parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
	}

	/**
	 * 该日期所在月的第一天
	 */
	public static String getFirstDay(String date) throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(format().parse(date));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format().format(c.getTime());
	}

	/**
	 * 该日期所在月的最后一天
	 */
	public static String getLastDay(String date) throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(format().parse(date));
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format().format(c.getTime());
	}

	/**
	 * 取所在周(DAY_OF_WEEK，周一起)/月(DATE)/年(DAY_OF_YEAR)的第一天(flag 0)或最后一天(flag -1)
	 */
	public static String getSpecialDate(Calendar calendar, int field, int flag) {
		// Works on a clone, so the caller's calendar stays unchanged.
		Calendar c = (Calendar) calendar.clone();
		if (field == Calendar.DAY_OF_WEEK) {
			c.setFirstDayOfWeek(Calendar.MONDAY);
			// With Monday as the start of the week, this moves to that week's Monday: a Wednesday
			// goes back two days, and adding 6 for flag -1 then gives Sunday.
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			if (flag == -1) {
				c.add(Calendar.DATE, 6);
			}
		} else if (flag == -1) {
			// For DATE the maximum is the month's length and for DAY_OF_YEAR it is 365 or 366; any
			// flag other than -1 takes the minimum instead.
			c.set(field, c.getActualMaximum(field));
		} else {
			c.set(field, c.getActualMinimum(field));
		}
		return format().format(c.getTime());
	}

	/**
	 * 今天 yyyy-MM-dd
	 */
	public static String getThisYMD() {
		return format().format(new Date());
	}

	/**
	 * 结束日期晚于开始日期返回1，相同返回0，早于返回-1（无法解析时返回0）
	 */
	public static int compareDate(String begin, String end) {
		try {
			Date b = format().parse(begin);
			Date e = format().parse(end);
			if (e.getTime() > b.getTime()) {
				return 1;
			} else if (e.getTime() < b.getTime()) {
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 某年某月(1起)的天数
	 */
	public static int getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		// The month arrives 1-based here, so it is shifted to Calendar's 0-based value: 2 becomes
		// 1, February.
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
