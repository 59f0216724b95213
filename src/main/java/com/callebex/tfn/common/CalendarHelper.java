/*
 * Converts between yyyy-MM-dd strings and Calendars whose time part is midnight, and derives
 * period boundaries from a Calendar. Each derivation clones its argument before shifting it, so
 * the caller's Calendar is not modified.
 */
package com.callebex.tfn.common;

import java.util.Calendar;

/**
 * 会计期间的日期计算。日期字符串为 yyyy-MM-dd(可带时间，只取前10位)，Calendar 的时间部分为 0 点。
 */
public class CalendarHelper {

	public static Calendar stringdate2Calendar(String date) {
		String d = date.trim();
		// Fixed offsets are used: the year is at 0-3, the month at 5-6 and the day at 8-9, so
		// "2012-03-05 10:00" gives 2012, 3, 5. Text shorter than 10 characters throws
		// StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException.
		int year = Integer.parseInt(d.substring(0, 4));
		int month = Integer.parseInt(d.substring(5, 7));
		int day = Integer.parseInt(d.substring(8, 10));
		return getCalendar(year, month, day);
	}

	public static String calendar2Stringdate(Calendar c) {
		// Calendar months run from 0, so +1 turns March (2) back into 03.
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * @param month 1-12
	 */
	public static Calendar getCalendar(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time that getInstance filled in, so the hour, minute, second
		// and millisecond are all 0.
		c.clear();
		c.set(year, month - 1, day);
		return c;
	}

	/**
	 * 从 c 起满一年的最后一天：2012-01-01 得 2012-12-31
	 */
	public static Calendar getEndCalendar(Calendar c) {
		Calendar r = (Calendar) c.clone();
		// Example: 2012-01-01 plus one year is 2013-01-01, and minus one day is 2012-12-31.
		r.add(Calendar.YEAR, 1);
		r.add(Calendar.DAY_OF_YEAR, -1);
		return r;
	}

	/**
	 * 上一期的期末：c 的前一天
	 */
	public static Calendar getLastendCalendar(Calendar c) {
		Calendar r = (Calendar) c.clone();
		r.add(Calendar.DAY_OF_YEAR, -1);
		return r;
	}

	/**
	 * 下一期的期初：下个月的 day 日，该月没有 day 日时取月末
	 */
	public static Calendar getMonthCalendar(Calendar c, int day) {
		Calendar r = (Calendar) c.clone();
		// Moving to day 1 first keeps add(MONTH) from clamping. Example: 2012-01-31 with day 31
		// becomes 2012-01-01, then 2012-02-01, and February 2012 has at most 29 days, so the
		// result is 2012-02-29.
		r.set(Calendar.DAY_OF_MONTH, 1);
		r.add(Calendar.MONTH, 1);
		r.set(Calendar.DAY_OF_MONTH, Math.min(day, r.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return r;
	}

	/**
	 * 第13期(调整期)的期初：第12期所在月的最后一天
	 */
	public static Calendar get13EndCalendar(Calendar c, int day) {
		Calendar r = (Calendar) c.clone();
		// Example: 2012-12-15 gives 2012-12-31.
		r.set(Calendar.DAY_OF_MONTH, r.getActualMaximum(Calendar.DAY_OF_MONTH));
		return r;
	}

	/**
	 * 年末 ytdcalendar 加 days 天(days 不大于 0)，期初超过年末时用来往回排
	 */
	public static Calendar getBalanceCalendar(Calendar ytdcalendar, int days) {
		Calendar r = (Calendar) ytdcalendar.clone();
		// Example: 2012-12-31 with days -3 gives 2012-12-28.
		r.add(Calendar.DAY_OF_YEAR, days);
		return r;
	}
}
