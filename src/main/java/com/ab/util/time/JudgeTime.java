package com.ab.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 把"yyyy-MM-dd HH:mm:ss"时间转成相对于现在的描述.
 */
public class JudgeTime {

	public static String getWords(String time) {
		return getWords(time, new Date());
	}

	/**
	 * 当天：不到1分钟"刚刚"，不到1小时"N分钟前"，否则"N小时前"；前一天"昨天"；
	 * 今年其余日期"MM-dd"；更早"yyyy-MM-dd"；无法解析时原样返回.
	 */
	public static String getWords(String time, Date now) {
		if (time == null) {
			return null;
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		today.setTime(now);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(then, today)) {
			long minutes = (now.getTime() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			}
			return minutes / 60 + "小时前";
		}
		if (sameDay(then, yesterday)) {
			return "昨天";
		}
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
