/*
 * Runs one request off the UI thread: doInBackground encodes the first ParamMap to JSON bytes,
 * posts them, parses the reply and converts it back into nested ParamMaps, Object arrays, Longs,
 * Doubles, Booleans and Strings. Failures in doInBackground leave null as the result and a message
 * in the error field, which onPostExecute hands to onError. Subclasses supply only the base URL
 * through getServerUrl, which is called on the background thread.
 */
package cn.meltavo.wall.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends one ParamMap to the processor named at construction and hands the decoded reply to the
 * listener on the UI thread. The request is an HTTP POST of a JSON object to
 * getServerUrl(context) + "/" + processorName; the reply is a JSON object. Every failure goes to
 * onError, never to onFinished.
 */
public abstract class RemoteAsyncTask extends AsyncTask<ParamMap, Integer, ParamMap> {

	private static final String TAG = "RemoteAsyncTask";
	/**
	 * Milliseconds: 15 s to connect, 30 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static interface TaskFinishedListener {
		/**
		 * Called on the UI thread before sending.
		 */
		boolean onPre();

		void onFinished(ParamMap param);

		void onError(String err);
	}

	private Context context;
	private String processorName;
	private TaskFinishedListener listener;
	/**
	 * Set on the background thread on each failure and read in onPostExecute, which runs after
	 * doInBackground returns.
	 */
	private String error;

	public RemoteAsyncTask(Context context, String processorName, TaskFinishedListener listener) {
		this.context = context;
		this.processorName = processorName;
		this.listener = listener;
	}

	public abstract String getServerUrl(Context context);

	@Override
	protected void onPreExecute() {
		listener.onPre();
	}

	@Override
	protected ParamMap doInBackground(ParamMap... params) {
		String serverUrl = getServerUrl(context);
		byte[] body;
		try {
			// Only params[0] is sent; encoding happens before any connection is opened, so a bad
			// parameter never reaches the network.
			body = encode(params[0]).toString().getBytes("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, processorName + ": " + e);
			error = "请求参数无效";
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl + "/" + processorName).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// A fixed length sends the body size as Content-Length and streams the body without
			// buffering it again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// Any status other than 200, other 2xx codes included, is reported with its code and
			// the body is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				error = "服务器错误（HTTP " + code + "）";
				return null;
			}
			String text = new String(readAll(conn.getInputStream()), "UTF-8");
			Object value = new JSONTokener(text).nextValue();
			if (!(value instanceof JSONObject)) {
				error = "服务器返回的数据无法识别";
				return null;
			}
			return (ParamMap) decode(value);
		} catch (JSONException e) {
			Log.e(TAG, processorName + ": " + e);
			error = "服务器返回的数据无法识别";
			return null;
		} catch (IOException e) {
			Log.e(TAG, processorName + ": " + e);
			error = "网络连接失败，请检查网络";
			return null;
		} catch (RuntimeException e) {
			Log.e(TAG, processorName + ": " + e);
			error = "请求失败：" + e.getMessage();
			return null;
		} finally {
			// Runs on every path once a connection was opened, success or failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(ParamMap result) {
		if (result == null) {
			listener.onError(error);
		} else {
			listener.onFinished(result);
		}
	}

	/**
	 * Flat conversion: byte arrays become Base64 without line breaks, null becomes JSON null, and
	 * any other type, nested maps or arrays included, is sent as its toString text.
	 */
	private static JSONObject encode(ParamMap param) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				json.put(entry.getKey(), JSONObject.NULL);
			} else if (value instanceof byte[]) {
				json.put(entry.getKey(), Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
			} else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
				json.put(entry.getKey(), value);
			} else {
				json.put(entry.getKey(), value.toString());
			}
		}
		return json;
	}

	/**
	 * Recursive conversion of replies. JSON null members are left out of maps, so ParamMap getters
	 * see them as absent, but array slots keep null. Integral numbers widen to Long and others
	 * become Double; for example 3 arrives as Long 3 and 2.5 as Double 2.5.
	 */
	private static Object decode(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			ParamMap map = new ParamMap();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object item = decode(json.get(key));
				if (item != null) {
					map.put(key, item);
				}
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			Object[] items = new Object[array.length()];
			for (int i = 0; i < items.length; i++) {
				items[i] = decode(array.get(i));
			}
			return items;
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof Integer || value instanceof Long || value instanceof Short
				|| value instanceof Byte) {
			return Long.valueOf(((Number) value).longValue());
		}
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		return value;
	}

	/**
	 * Reads in 4 KB chunks until end of stream and closes the stream even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
