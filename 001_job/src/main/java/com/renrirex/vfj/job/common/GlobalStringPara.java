/*
 * Shared limits; DBscanCyc is five minutes in milliseconds, 300000.
 */
package com.renrirex.vfj.job.common;

public class GlobalStringPara {
	public static int MAXTEXTLIMIT = 650;
	public static int MAXVARCHARLIMIT = 120;
	public static long DBscanCyc = 5*60*1000L;
}
