/*
 * Turns a timestamp string into a relative label, checking from the nearest case outward: under a
 * minute, under an hour, today, yesterday, this year, then any year.
 */
package com.obnorio.hanetong.controller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间显示
 */
public class TimeHepler {

	/**
	 * 把时间显示为离现在多久：刚刚、x分钟前、今天 HH:mm、昨天 HH:mm、MM-dd HH:mm，
	 * 不是今年的显示yyyy-MM-dd HH:mm。无法按pattern解析时原样返回。
	 * @param time 时间
	 * @param pattern time的格式
	 * @return
	 */
	public static String formatDisplayTime(String time, String pattern) {
		Date date;
		try {
			date = new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - date.getTime();
		if (diff >= 0 && diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000) {
			// Minutes are whole and rounded down, so 25 min 40 s ago gives "25分钟前" and 90 s gives
			// "1分钟前". A future time skips both checks because its diff is negative.
			return diff / (60 * 1000) + "分钟前";
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (isSameDay(now, then)) {
			return "今天 " + hm;
		}
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add rolls across month and year ends, so on the first day of a year this still
		// finds the last day of the year before.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(yesterday, then)) {
			return "昨天 " + hm;
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
