// Stand-in for the Baidu location SDK's LocationClient. The phone's GPS is stood in by a fix that
// a run or test sets with setStandInLocation; start() reports that fix once, on the main thread,
// to the registered listeners, and reports nothing when none is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static volatile BDLocation standInLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	/** Sets the fix the stand-in GPS reports (null: no fix). For runs and tests. */
	public static void setStandInLocation(BDLocation location) {
		standInLocation = location;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		final BDLocation fix = standInLocation;
		if (fix == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(fix);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
