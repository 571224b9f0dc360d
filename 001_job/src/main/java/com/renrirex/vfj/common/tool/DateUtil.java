package com.renrirex.vfj.common.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and text conversions in a given SimpleDateFormat pattern.
 */
public class DateUtil {
	public static String getDateString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * @return the date the text gives in the pattern, or null when it doesn't parse
	 */
	public static Date getDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return the date the text gives, moved by a number of days, or null when it doesn't parse
	 */
	public static Date addDays(String date, String pattern, int days) {
		Date theDate = getDate(date, pattern);
		if (theDate == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(theDate);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	public static String getCurrentDateString(String pattern) {
		return getDateString(new Date(), pattern);
	}
}
