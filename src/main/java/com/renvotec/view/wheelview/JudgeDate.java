package com.renvotec.view.wheelview;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Tells whether a text is a date in a given pattern.
 */
public class JudgeDate {

	/**
	 * False for null or empty text and for text that is not wholly a valid date in the pattern.
	 */
	public static boolean isDate(String str, String pattern) {
		if (str == null || str.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(str, pos) != null && pos.getIndex() == str.length();
	}
}
