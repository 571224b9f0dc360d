package com.renrirex.vfj.job.common;

public class ClassUtil {
	/**
	 * @throws ClassNotFoundException
	 *             when no class has that name
	 */
	public static Class forName(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}
