package com.renrirex.vfj.job.general;

/**
 * Job模块的接口。Job是指那些需要在系统后台运行，并且处理某些系统资源或事件的模块。Job需要有无参数的构造器，这样，
 * 生成工具只要有Job的完全类名，能够生成满足接口需要的对象。但是，Job的构造器可以有日志一类的参数。
 */
public interface Job {
	/**
	 * Job开始执行
	 */
	public abstract void executeJob();
}
