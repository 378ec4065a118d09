package cn.meltavo.acerdoctor.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A countdown on a background timer thread: doTimerCheckWork runs once per interval, the first
 * time one interval after start, and doTimeOutWork runs right after the last of the given number
 * of ticks. exit() stops it.
 */
public abstract class TimerCheckUtil {

	private Timer timer;

	public abstract void doTimerCheckWork();

	public abstract void doTimeOutWork();

	public void start(final int times, int intervalMs) {
		timer = new Timer("TimerCheckUtil", true);
		timer.scheduleAtFixedRate(new TimerTask() {
			private int count = 0;

			@Override
			public void run() {
				count++;
				doTimerCheckWork();
				if (count >= times) {
					doTimeOutWork();
					exit();
				}
			}
		}, intervalMs, intervalMs);
	}

	/**
	 * Stops the countdown. Safe to call more than once and from inside the callbacks.
	 */
	public void exit() {
		timer.cancel();
	}
}
