/*
 * Mutable static settings; DBscanCyc is 300000 ms, that is, five minutes.
 */
package com.renrirex.vfj.msg.common;

/**
 * 配置通用变量
 */
public class GlobalStringPara {

	public static int MAXTEXTLIMIT = 650;

	public static int MAXVARCHARLIMIT = 120;

	public static long DBscanCyc = 60 * 1000 * 5;

}
