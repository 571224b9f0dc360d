package com.renrirex.vfj.job.handler;

import com.renrirex.vfj.job.common.ClassUtil;
import com.renrirex.vfj.job.general.Job;
import com.renrirex.vfj.job.general.JobTask;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Job管理工具<br>
 * 所有的Job实例都在JobManager中注册。注册范围：不允许同名的Job同时注册在Manager中
 */
public class JobManager {
	/**
	 * 唯一的实例
	 */
	private static JobManager m_instance = null;

	/**
	 * 日志的实例
	 */
	private static Logger logger = Logger.getLogger(JobManager.class);

	/**
	 * 所有的Job都集中在这个事例的Pool上
	 */
	public static Map pool = Collections.synchronizedMap(new HashMap());
	
	/**
	 * 计时器
	 */
	private Timer timer = null;

	/**
	 * 构造器<br>
	 * 不允许外部访问
	 */
	private JobManager() {
		timer = new Timer();
	}

	/**
	 * 得到唯一的实例。核心里边所有的JobManager只有一个实例
	 */
	public static synchronized JobManager getInstance() {
		if (m_instance == null)
			m_instance = new JobManager();
		return m_instance;
	}

	/**
	 * 终止核心中所有的Job。之后getInstance()给出带新计时器的实例
	 */
	public void cancelAllSchedule(){
		timer.cancel();
		pool.clear();
		m_instance = null;
	}
	/**
	 * 按照固定延迟调度，具体可参考API中的方式
	 * 
	 * @param task
	 * @param firstTime
	 * @param period
	 */
	protected void schedule(TimerTask task, Date firstTime, long period) {
		timer.schedule(task, firstTime, period);
	}

	/**
	 * 在指定时间开始单次执行
	 * 
	 * @param task
	 * @param time
	 */
	protected void schedule(TimerTask task, Date time) {
		timer.schedule(task, time);
	}

	/**
	 * 在指定的延迟后开始单次执行
	 * 
	 * @param task
	 * @param delay
	 */
	protected void schedule(TimerTask task, long delay) {
		timer.schedule(task, delay);
	}

	/**
	 * 在指定的延迟后开始重复执行
	 * 
	 * @param task
	 * @param delay
	 * @param period
	 */
	protected void schedule(TimerTask task, long delay, long period) {
		timer.schedule(task, delay, period);
	}

	/**
	 * 按照固定频度调度，具体内容可参考API中的方式
	 * 
	 * @param task
	 * @param firstTime
	 * @param period
	 */
	protected void scheduleAtFixedRate(TimerTask task, Date firstTime,
			long period) {
		timer.scheduleAtFixedRate(task, firstTime, period);
	}

	/**
	 * 在指定延迟后按照固定时间开始重复执行
	 * 
	 * @param task
	 * @param delay
	 * @param period
	 */
	protected void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		timer.scheduleAtFixedRate(task, delay, period);
	}

	/**
	 * 在指定的时间开始单次调度 <br>
	 * 用法: time = new Date((new Date()).getTime() + timeinterval * 1000);<br>
	 * 其中timeinterval是以秒为单位的时间时间间隔<br>
	 * 
	 * @param className
	 *            Job类的完全类名
	 * @param time
	 * 
	 * @exception ClassNotFoundException
	 *                找不到Job类
	 * @exception InstantiationException
	 *                Job接口定义的错误，Job类必须可以实例化
	 * @exception ClassCastException
	 *                Job接口定义的错误，Job类必须实现
	 *                com.renrirex.vfj.job.general.Job接口
	 */
	public void schedule(String className, Date time)
			throws ClassNotFoundException, InstantiationException,
			ClassCastException {
		if(className == null)
			className = "";
		if (pool.get(className) != null) {
			logger
					.info("the class " + className+ " have been scheduled, and can't be scheduled again");
		} else {
			checkClassName(className);
			TimerTask jobTask = new  JobTask(className,1);
			pool.put(className, jobTask);
			schedule(jobTask, time);
		}
	}

	/**
	 * 在指定时间为延时多长时间开始单次调度，单位为秒<br>
	 * 适用于需要在一段时间之后开始执行一个任务<br>
	 * 
	 * @param className
	 *            Job类的完全类名
	 * @param delay
	 *            延迟的秒数
	 * 
	 * @exception ClassNotFoundException
	 *                找不到Job类
	 * @exception InstantiationException
	 *                Job接口定义的错误，Job类必须可以实例化
	 * @exception ClassCastException
	 *                Job接口定义的错误，Job类必须实现
	 *                com.renrirex.vfj.job.general.Job接口
	 */
	public void schedule(String className, long delay)
			throws ClassNotFoundException, InstantiationException,
			ClassCastException {
		delay = delay*1000L;
		if(className == null)
			className = "";
		if (pool.get(className) != null) {
			logger
					.info("the class " + className+ " have been scheduled, and can't be scheduled again");
		} else {
			checkClassName(className);
			TimerTask jobTask = new  JobTask(className,2);
			pool.put(className, jobTask);
			schedule(jobTask, delay);
		}
	}

	/**
	 * 在给定的时间开始，有给定的频度，按每段时间间隔计算的调度方式<br>
	 * 用法: time = new Date((new Date()).getTime() + timeinterval * 1000);
	 * 其中timeinterval是以秒为单位的时间时间间隔,period的单位为秒<br>
	 * 
	 * @param className
	 *            Job类的完全类名
	 * @param firstTime
	 *            执行的起始时间
	 * @param period
	 *            多少频度
	 * @exception ClassNotFoundException
	 *                找不到Job类
	 * @exception InstantiationException
	 *                Job接口定义的错误，Job类必须可以实例化
	 * @exception ClassCastException
	 *                Job接口定义的错误，Job类必须实现
	 *                com.renrirex.vfj.job.general.Job接口
	 */
	public void schedule(String className, Date firstTime, long period)
			throws ClassNotFoundException, InstantiationException,
			ClassCastException {
		period = period*1000L;
		if(className == null)
			className = "";
		if (pool.get(className) != null) {
			logger
					.info("the class "	+ className+ " have been scheduled, and can't be scheduled again");
		} else {
			checkClassName(className);
			TimerTask jobTask = new  JobTask(className,3);
			pool.put(className, jobTask);
			schedule(jobTask, firstTime, period);
			
		}
	}

	/**
	 * 以给定的时间间隔为频度，多次的时间表开始给定任务<br>
	 * 用法：delay和period的时间单位是秒
	 * 
	 * @param className
	 *            Job类的完全类名
	 * @param delay
	 *            执行前的延迟
	 * @param period
	 *            多少频度
	 * @exception ClassNotFoundException
	 *                找不到Job类
	 * @exception InstantiationException
	 *                Job接口定义的错误，Job类必须可以实例化
	 * @exception ClassCastException
	 *                Job接口定义的错误，Job类必须实现
	 *                com.renrirex.vfj.job.general.Job接口
	 */
	public void schedule(String className, long delay, long period)
			throws ClassNotFoundException, InstantiationException,
			ClassCastException {
		delay = delay*1000L;
		period = period*1000L;
		if(className == null)
			className = "";
		if (pool.get(className) != null) {
			logger
					.info("the class " + className
							+ " have been scheduled, and can't be scheduled again");
		} else {
			checkClassName(className);
			TimerTask jobTask = new  JobTask(className,4);
			pool.put(className, jobTask);
			schedule(jobTask, delay, period);
		}
	}

	/**
	 * 在指定的时间开始以固定频率重复调度Job<br>
	 * 用法: time = new Date((new Date()).getTime() + timeinterval * 1000);<br>
	 * 其中timeinterval是以秒为单位的时间时间间隔<br>
	 * period的时间单位是秒
	 * 
	 * @param className
	 *            Job类的完全类名
	 * @param firstTime
	 * @param period
	 * 
	 * @exception ClassNotFoundException
	 *                找不到Job类
	 * @exception InstantiationException
	 *                Job接口定义的错误，Job类必须可以实例化
	 * @exception ClassCastException
	 *                Job接口定义的错误，Job类必须实现
	 *                com.renrirex.vfj.job.general.Job接口
	 */
	public void scheduleAtFixedRate(String className, Date firstTime,
			long period) throws ClassNotFoundException,
			InstantiationException, ClassCastException {
		period = period*1000L;
		if(className == null)
			className = "";
		if (pool.get(className) != null) {
			logger
					.info("the class " + className
							+ " have been scheduled, and can't be scheduled again");
		} else {
			checkClassName(className);
			TimerTask jobTask = new  JobTask(className,5);
			pool.put(className, jobTask);
			scheduleAtFixedRate(jobTask, firstTime, period);			
		}
	}

	/**
	 * 在指定的延迟时间后按照固定频率开始重复调度Job，时间单位是秒
	 * 
	 * @param className
	 * @param delay
	 * @param period
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws ClassCastException
	 */
	public void scheduleAtFixedRate(String className, long delay, long period)
			throws ClassNotFoundException, InstantiationException,
			ClassCastException {
		delay = delay*1000L;
		period = period*1000L;
		if(className == null)
			className = "";
		if (pool.get(className) != null) {
			logger
					.info("the class " + className
							+ " have been scheduled, and can't be scheduled again");
		} else {
			checkClassName(className);
			TimerTask jobTask = new  JobTask(className,6);
			pool.put(className, jobTask);
			scheduleAtFixedRate(jobTask, delay, period);
			
		}
	}

	/**
	 * 取消Job的调度
	 * 
	 * @param className
	 *            Job的完整类名
	 * @return 调度取消成功则返回true,否则返回false
	 */
	public boolean cancelSchedule(String className) {
		if(className == null)
			className = "";
		boolean rtn = true;
		if (pool.get(className) == null) {
			//表明调度任务已经不在内存中，不需要取消
			return true;
		}
		try {
			TimerTask jobTask =  (JobTask)pool.get(className);			
			jobTask.cancel();
			pool.remove(className);
		} catch (Exception e) {
			rtn = false;
		}	
		return rtn;
	}

	/**
	 * 检查Job类名
	 */
	private void checkClassName(String className)
			throws ClassNotFoundException, InstantiationException,
			ClassCastException {
		Job myjob = null;
		Class c = ClassUtil.forName(className);
		if (c != null) {
			try {
				myjob = (Job) c.newInstance();				
			} catch (IllegalAccessException e) {
				logger.error(e);
				throw new InstantiationException(e.getMessage());
			}
		}
	}
}
