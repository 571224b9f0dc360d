package com.renrirex.vfj.msg.message;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs tasks at a given time on one timer.
 */
public class TaskEngine {
	private static Timer timer = new Timer(true);

	/**
	 * @return the scheduled TimerTask, which the caller may cancel
	 */
	public static TimerTask scheduleTask(final Runnable task, Date time) {
		TimerTask timerTask = new TimerTask() {
			public void run() {
				task.run();
			}
		};
		timer.schedule(timerTask, time);
		return timerTask;
	}
}
