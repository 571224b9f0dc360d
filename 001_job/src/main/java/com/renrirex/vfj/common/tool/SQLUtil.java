package com.renrirex.vfj.common.tool;

import java.sql.Timestamp;
import java.util.Date;

public class SQLUtil {
	/**
	 * @return the timestamp the text gives in the pattern, or null when it doesn't parse
	 */
	public static Timestamp getTimestamp(String date, String pattern) {
		Date theDate = DateUtil.getDate(date, pattern);
		return theDate == null ? null : new Timestamp(theDate.getTime());
	}
}
