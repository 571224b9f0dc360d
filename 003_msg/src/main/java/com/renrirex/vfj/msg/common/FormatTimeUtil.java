/*
 * Turns a count of seconds into a compact duration string, and builds the date-time for a given
 * whole hour on the day before a deadline, using DateUtil for formatting, parsing and day
 * arithmetic.
 */
package com.renrirex.vfj.msg.common;

import com.renrirex.vfj.common.tool.DateUtil;

import java.util.Date;

/**
 * 格式化时间
 */
public class FormatTimeUtil {
	/**
	 * 将秒数格式化为时间字符串
	 * 
	 * @param secondTimeValue：以秒为单位
	 * @return
	 */
	public static String getFormatTimeStr(long secondTimeValue) {
		String timeStr = "";
		String days = "";
		String hours = "";
		String minutes = "";
		String seconds = "";
		long longtemp = 0;
		// Whole days, hours and minutes are peeled off in turn, each step subtracting what it
		// used: 90061 gives 1 day with 3661 left, then 1 hour with 61 left, then 1 minute and 1
		// second.
		longtemp = secondTimeValue / (24 * 60 * 60);
		days = String.valueOf(longtemp);
		longtemp = longtemp * (24 * 60 * 60);
		secondTimeValue = secondTimeValue - longtemp;

		longtemp = secondTimeValue / (60 * 60);
		hours = String.valueOf(longtemp);
		longtemp = longtemp * (60 * 60);
		secondTimeValue = secondTimeValue - longtemp;

		longtemp = secondTimeValue / (60);
		minutes = String.valueOf(longtemp);
		longtemp = longtemp * (60);
		secondTimeValue = secondTimeValue - longtemp;

		seconds = String.valueOf(secondTimeValue);

		// Zero parts are left out, so 0 returns an empty string and 3600 gives only the hour part
		// with its suffix.
		if (!days.equals("0"))
			timeStr = timeStr + days + "\ufffd\ufffd";
		if (!hours.equals("0"))
			timeStr = timeStr + hours + "\u0421\u02b1";
		if (!minutes.equals("0"))
			timeStr = timeStr + minutes + "\ufffd\ufffd\ufffd\ufffd";
		if (!seconds.equals("0"))
			timeStr = timeStr + seconds + "\ufffd\ufffd";

		return timeStr;
	}

	/**
	 * 获得deadline的前一天的指定整点时间
	 * 
	 * @param deadline
	 * @param remindTime2
	 * @return
	 */
	public static Date getYesDateTime(Date deadline, long remindTime2) {
		String dateStr = "";
		Date yesDate = null;
		Date remindDate2 = null;
		dateStr = DateUtil.getDateString(deadline, "yyyy-MM-dd HH:mm:ss");
		yesDate = DateUtil.addDays(dateStr, "yyyy-MM-dd", -1);
		// Reformatting as date only drops the deadline's time of day; the hour is then appended
		// unpadded, so remindTime2 = 9 adds "9:00:00" after the date.
		dateStr = DateUtil.getDateString(yesDate, "yyyy-MM-dd");
		dateStr = dateStr + " " + remindTime2 + ":00:00";
		remindDate2 = DateUtil.getDate(dateStr, "yyyy-MM-dd HH:mm:ss");
		return remindDate2;
	}
}
