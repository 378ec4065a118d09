package cn.meltavo.acerdoctor.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A countdown on a background timer thread: doTimerCheckWork runs once per interval, the first
 * time one interval after start, and doTimeOutWork runs right after the last of the given number
 * of ticks. exit() stops it; no callback runs after exit.
 */
public abstract class TimerCheckUtil {

	private volatile Timer timer;
	private volatile boolean exited = false;

	public TimerCheckUtil() {
	}

	public abstract void doTimerCheckWork();

	public abstract void doTimeOutWork();

	public synchronized void start(final int times, int intervalMs) {
		exit();
		exited = false;
		final Timer t = new Timer("TimerCheckUtil", true);
		timer = t;
		t.scheduleAtFixedRate(new TimerTask() {
			private int count = 0;

			@Override
			public void run() {
				if (exited || timer != t) {
					cancel();
					return;
				}
				count++;
				doTimerCheckWork();
				if (count >= times && !exited) {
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
		exited = true;
		Timer t = timer;
		if (t != null) {
			t.cancel();
		}
	}
}
