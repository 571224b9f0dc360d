/*
 * Hands out one shared Job instance per fully qualified class name. The instance is built by
 * reflection through the no-argument constructor and cached in the static map for later calls;
 * JobTask fetches its job here on every timer run.
 */
package com.renrirex.vfj.job.general;

import com.renrirex.vfj.job.common.ClassUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Job的生成工具。某些Job的实例是不变的，所有使用时只需要生成一个Job对象即可。在这个情况下，Job的生成不用
 * 调用Job的构造器，而是只需要根据类名生成一次即可，下次只要从这个生成器中取出即可。因此可以考虑这种方式。而且Job生成时可以有
 * Job可能遇到的资源，如果可能的话，不用每次都寻找。采用这个生成工具时，Job的构造器一定不能有传递的参数。
 */
public class JobGenerator {

	/**
	 * 生成工具的唯一实例
	 */
	private static JobGenerator m_instance = null;

	/**
	 * 日志的实例
	 */
	private static Logger logger = Logger.getLogger(JobGenerator.class);

	/**
	 * 保存原来生成过的Job
	 */
	public static Map map = new HashMap();

	/**
	 * 构造器，不允许从外部访问
	 */
	private JobGenerator() {
	}

	/**
	 * 获得唯一的实例。系统所有的JobGenerator都公用一个实例
	 */
	public static synchronized JobGenerator getInstance() {
		if (m_instance == null)
			m_instance = new JobGenerator();
		return m_instance;
	}

	/**
	 * 根据类名生成Job实例。Job必须有无参数的构造器
	 * 
	 * @param className
	 *            Job的完全类名
	 * @return 返回Job的实例，如果找不到合适的Job，返回null
	 */
	public Job getJob(String className) {
		Job myjob = null;
		try {
			if (map.get(className) != null)
				myjob =(Job) map.get(className);
			else{
				Class c = ClassUtil.forName(className);
				// A null class from ClassUtil leaves nothing cached, and the caller gets null.
				if (c != null) {
					// Any failure here, including a class that does not implement Job, is logged
					// and yields null.
					myjob = (Job) c.newInstance();
					map.put(className,myjob);
				}
			}
		} catch (Exception e) {
			logger.error("Job can not be gotten by classname: " + className
					+ " ," + e.toString());
		}
		return myjob;

	}
}
