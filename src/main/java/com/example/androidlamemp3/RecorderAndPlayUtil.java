package com.example.androidlamemp3;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.example.androidlamemp3.util.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records voice messages with Android's MediaRecorder (AAC in an MPEG-4 file; there is no MP3
 * encoder here) and reports to a Handler: MSG_ERROR_CREATE_FILE (-2) when the file cannot be
 * created, MSG_ERROR_REC_START (-3) when the recorder cannot start, MSG_ERROR_RECORDING (-4) on an
 * error while recording, MSG_REC_STOPPED (2) once a recording stopped.
 */
public class RecorderAndPlayUtil {
	private static final String TAG = "RecorderAndPlayUtil";
	private static final String RECORD_DIR = "acer_doctor/voice/";

	private static final int MSG_ERROR_CREATE_FILE = -2;
	private static final int MSG_ERROR_REC_START = -3;
	private static final int MSG_ERROR_RECORDING = -4;
	private static final int MSG_REC_STOPPED = 2;

	private Recorder mRecorder = new Recorder();
	private String mRecorderPath = null;

	public Recorder getRecorder() {
		return mRecorder;
	}

	/**
	 * A new file under the external storage for each recording.
	 */
	public void startRecording() {
		String sdPath = StorageUtil.getSDPath();
		if (sdPath == null) {
			mRecorder.sendMessage(MSG_ERROR_CREATE_FILE);
			return;
		}
		File dir = new File(sdPath + RECORD_DIR);
		File file = new File(dir, System.currentTimeMillis() + ".m4a");
		dir.mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "startRecording: " + e);
			mRecorder.sendMessage(MSG_ERROR_CREATE_FILE);
			return;
		}
		mRecorderPath = file.getAbsolutePath();
		mRecorder.start(mRecorderPath);
	}

	/**
	 * Safe when not recording. On return the file at getRecorderPath() is complete.
	 */
	public void stopRecording() {
		mRecorder.stop();
	}

	public String getRecorderPath() {
		return mRecorderPath;
	}

	/**
	 * Current input level on a 0 to 100 scale.
	 */
	public int getVoiceValue() {
		return mRecorder.getVoiceValue();
	}

	public static class Recorder {
		private Handler mHandler;
		private MediaRecorder mMediaRecorder;

		public void setHandle(Handler handler) {
			this.mHandler = handler;
		}

		void sendMessage(int what) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(what);
			}
		}

		synchronized void start(String path) {
			releaseRecorder();
			MediaRecorder recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setAudioSamplingRate(16000);
				recorder.setAudioEncodingBitRate(32000);
				recorder.setOutputFile(path);
				recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
					@Override
					public void onError(MediaRecorder mr, int what, int extra) {
						sendMessage(MSG_ERROR_RECORDING);
					}
				});
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				Log.e(TAG, "start: " + e);
				recorder.release();
				sendMessage(MSG_ERROR_REC_START);
				return;
			}
			mMediaRecorder = recorder;
		}

		synchronized void stop() {
			if (mMediaRecorder == null) {
				return;
			}
			boolean ok = true;
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop right after start has no data to write
				Log.e(TAG, "stop: " + e);
				ok = false;
			}
			releaseRecorder();
			sendMessage(ok ? MSG_REC_STOPPED : MSG_ERROR_RECORDING);
		}

		synchronized int getVoiceValue() {
			if (mMediaRecorder == null) {
				return 0;
			}
			int amplitude = mMediaRecorder.getMaxAmplitude();
			if (amplitude <= 1) {
				return 0;
			}
			// 20*log10(32767) is about 90 dB, the loudest the recorder reports.
			int value = (int) (20 * Math.log10(amplitude) * 100 / 90.3);
			return Math.max(0, Math.min(100, value));
		}

		private void releaseRecorder() {
			if (mMediaRecorder != null) {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}
}
