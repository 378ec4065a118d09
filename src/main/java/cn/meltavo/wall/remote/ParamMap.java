package cn.meltavo.wall.remote;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Request parameters and decoded server replies. Nested reply objects are ParamMaps and reply
 * arrays are Object[]. Numbers and strings can be read through each other's getters.
 */
public class ParamMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * The value as text, or null when absent.
	 */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		Object value = get(key);
		if (value == null) {
			return def;
		}
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue()).toPlainString();
		}
		return value.toString();
	}

	public int getInt(String key, int def) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return (int) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public long getLong(String key, long def) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			String str = ((String) value).trim();
			try {
				return Long.parseLong(str);
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(str);
				} catch (NumberFormatException e2) {
					return def;
				}
			}
		}
		return def;
	}
}
