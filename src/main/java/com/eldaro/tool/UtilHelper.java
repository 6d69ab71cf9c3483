/*
 * Static helpers for MD5 hex text, calendar-day comparison, weekday labels and star ratings; none
 * of them keeps any state.
 */
package com.eldaro.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public class UtilHelper {

	// Lowercase hex MD5 of the UTF-8 text.
	public static String getMD5Str(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x keeps the
				// leading zero. Byte -1 gives ff and byte 10 gives 0a, so the result is always 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		// Both calendars use the default time zone; the same year and the same day of year count
		// as the same day.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static String getWeekOfDate(Date date) {
		String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// from Sunday.
		return weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	// The star level from 0 to 5; 6 (no rating) when it is empty or not such a number.
	public static float getRating(String starLevel) {
		// parseFloat throws NullPointerException on null and NumberFormatException on bad text,
		// and "NaN" fails both range tests; all of these end at 6.
		try {
			float rating = Float.parseFloat(starLevel);
			if (rating >= 0 && rating <= 5) {
				return rating;
			}
		} catch (NumberFormatException e) {
		} catch (NullPointerException e) {
		}
		return 6f;
	}
}
