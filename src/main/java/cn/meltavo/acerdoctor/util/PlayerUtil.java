package cn.meltavo.acerdoctor.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Plays one voice message from a URL. The player is released when playback ends or fails, and
 * the callback is told in both cases.
 */
public class PlayerUtil {

	public static interface PlayCallback {
		void onCompletion();
	}

	private static final String TAG = "PlayerUtil";

	private String url;
	private SeekBar seekBar;
	private PlayCallback callback;
	private MediaPlayer player;

	public PlayerUtil(String url, SeekBar seekBar, PlayCallback callback) {
		this.url = url;
		this.seekBar = seekBar;
		this.callback = callback;
	}

	/**
	 * Prepares asynchronously and starts when ready. The callbacks arrive on the calling thread's
	 * looper, the UI thread for the chat screen.
	 */
	public void play() {
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				seekBar.setMax(mp.getDuration());
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				seekBar.setProgress(seekBar.getMax());
				finish();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "play " + url + " error " + what + "/" + extra);
				finish();
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "play " + url + ": " + e);
			finish();
		}
	}

	private void finish() {
		if (player != null) {
			player.release();
			player = null;
		}
		callback.onCompletion();
	}
}
