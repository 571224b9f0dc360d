/*
 * Time helpers: splitting a second count into parts, and building a reminder time on the day
 * before a deadline.
 */
package com.renrirex.vfj.job.common;

import com.renrirex.vfj.common.tool.DateUtil;

import java.util.Date;

public class FormatTimeUtil {
	public static String getFormatTimeStr(long secondTimeValue) {
		String timeStr = "";
		
		String days = "";
		String hours = "";
		String minutes = "";
		String seconds = "";
		
		// Example: 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second; zero parts are
		// left out, so an input of 0 returns an empty string.
		long longtemp = secondTimeValue / (24 * 60 * 60);
		days = String.valueOf(longtemp);
		secondTimeValue -= longtemp * (24 * 60 * 60);
	
		longtemp = secondTimeValue / (60 * 60);
		hours = String.valueOf(longtemp);
		secondTimeValue -= longtemp * (60 * 60);
		
		longtemp = secondTimeValue / (60);
		minutes = String.valueOf(longtemp);
		secondTimeValue -= longtemp * 60;
		
		seconds = String.valueOf(secondTimeValue);
		
		if(!days.equals("0"))
			timeStr += days + "";
		if(!hours.equals("0"))
			timeStr += hours + "";
		if(!minutes.equals("0"))
			timeStr += minutes + "";
		if(!seconds.equals("0"))
			timeStr += seconds + "";
		
		return timeStr;
	}
	
	/**
	 * Steps back one day from the deadline, drops its time of day and sets the hour to
	 * remindTime2, so a 15:30 deadline with remindTime2 9 yields 9:00:00 on the previous day.
	 */
	public static Date getYesDateTime(Date deadline,long remindTime2){
		String dateStr = DateUtil.getDateString(deadline,"yyyy-MM-dd HH:mm:ss");
		Date yesDate = DateUtil.addDays(dateStr, "yyyy-MM-dd", -1);
		dateStr = DateUtil.getDateString(yesDate,"yyyy-MM-dd");

		dateStr += (" " + remindTime2 + ":00:00");
		Date remindDate2 = DateUtil.getDate(dateStr,"yyyy-MM-dd HH:mm:ss");

		return remindDate2;
	}
}
