/*
 * Keeps one wrapper per application context around a private SharedPreferences file, with typed
 * getters and setters that write synchronously, and picks the server address from three stored
 * strings and a stored flag. getInstance swaps the shared instance only when a different
 * application context arrives. Listeners added through register are told of changes to any key in
 * the file, the server keys included.
 */
package cn.meltavo.wall.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings in the one preferences file "share_data_local", stored under the
 * exact keys given, plus the server selection. A non-empty value stored under KEY_SERVER_URL
 * wins over the official and test defaults.
 */
public class ShareDataLocal {

	private static final String PREFS_NAME = "share_data_local";
	public static final String KEY_SERVER_URL = "KEY_SERVER_URL";
	private static final String KEY_OFFICIAL_SERVER_URL = "KEY_OFFICIAL_SERVER_URL";
	private static final String KEY_TEST_SERVER_URL = "KEY_TEST_SERVER_URL";
	private static final String KEY_IS_TEST_SERVER = "KEY_IS_TEST_SERVER";

	/**
	 * Replaced rather than reused when getInstance is given a context whose application context
	 * differs from the stored one.
	 */
	private static ShareDataLocal instance;

	private final Context context;
	private final SharedPreferences prefs;

	private ShareDataLocal(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ShareDataLocal getInstance(Context context) {
		// Holding only the application context keeps an activity passed in from being retained by
		// the static instance.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ShareDataLocal(app);
		}
		return instance;
	}

	public void register(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregister(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public boolean getBooleanValue(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBooleanValue(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void setBooleanValue(String key, boolean value) {
		// commit writes before returning, so a read right after sees the value; its success result
		// is dropped here and in the other setters.
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void setIntValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLongValue(String key, long def) {
		return prefs.getLong(key, def);
	}

	public void setLongValue(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public String getStringValue(String key, String def) {
		return prefs.getString(key, def);
	}

	public void setStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void removeValue(String key) {
		prefs.edit().remove(key).commit();
	}

	public void setDefaultOfficialServer(String url) {
		setStringValue(KEY_OFFICIAL_SERVER_URL, url);
	}

	public void setDefaultTestServer(String url) {
		setStringValue(KEY_TEST_SERVER_URL, url);
	}

	public void changeServer(boolean useTest) {
		setBooleanValue(KEY_IS_TEST_SERVER, useTest);
	}

	public boolean isTestServer() {
		// An unset flag means the official server.
		return getBooleanValue(KEY_IS_TEST_SERVER, false);
	}

	public String getServerUrl() {
		// Example: an empty string stored under KEY_SERVER_URL falls through to the flag, so with
		// the flag unset the official URL is returned; null comes back when the chosen default was
		// never stored.
		String url = getStringValue(KEY_SERVER_URL, null);
		if (url != null && url.length() > 0) {
			return url;
		}
		return getStringValue(isTestServer() ? KEY_TEST_SERVER_URL : KEY_OFFICIAL_SERVER_URL, null);
	}
}
