/*
 * Holds at most one looping MediaPlayer for the alarm. Starting again releases the old player
 * first, and stopping releases it, so each start builds a fresh one.
 */
package cn.meltavo.acerdoctor.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import cn.meltavo.acerdoctor.R;

/**
 * The thermometer's alarm: loops R.raw.alarm from playBeepSound until stopPlayer.
 */
public class AlarmManager {

	private Context context;
	private MediaPlayer player;

	public AlarmManager(Context context) {
		// The application context, so that holding it does not keep an activity alive.
		this.context = context.getApplicationContext();
	}

	public void playBeepSound() {
		// Releases any earlier player so that two alarms never overlap.
		stopPlayer();
		player = MediaPlayer.create(context, R.raw.alarm);
		if (player == null) {
			Log.e("AlarmManager", "cannot play the alarm sound");
			return;
		}
		player.setLooping(true);
		player.start();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void stopPlayer() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}
}
