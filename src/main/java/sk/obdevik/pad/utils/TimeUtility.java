/*
 * Static helpers that work in epoch milliseconds from the device clock: elapsed months, a
 * timestamp string, the newest time in a trash record, and elapsed-time checks.
 */
package sk.obdevik.pad.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeUtility {
	/**
	 * Months are 30-day blocks and the division truncates, so 45 days ago gives 1; a future
	 * timestamp gives 0 or a negative number.
	 */
	public static int monthsAgo(long timestamp) {
		long delta = now() - timestamp;
		long monthMillis = 86400L * 30L * 1000L;
		return (int) (delta / monthMillis);
	}

	public static String getTimeStamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Picks the largest of savedTime, lastReportedTime and lastUpdatedTime under trashTime. A
	 * later value must be strictly greater to replace the current one. With no trashTime object,
	 * or a result of 0, the current time is returned.
	 */
	public static Date newestDate(JSONObject trash) throws JSONException {
		Date result;
		if (trash.has("trashTime")) {
			long current = 0;
			if (trash.getJSONObject("trashTime").has("savedTime"))
				current = trash.getJSONObject("trashTime").getLong("savedTime");
			if (trash.getJSONObject("trashTime").has("lastReportedTime") && trash.getJSONObject("trashTime")
					.getLong("lastReportedTime") > current) {
				current = trash.getJSONObject("trashTime").getLong("lastReportedTime");
			}
			if (trash.getJSONObject("trashTime").has("lastUpdatedTime") && trash.getJSONObject("trashTime")
					.getLong("lastUpdatedTime") > current) {
				current = trash.getJSONObject("trashTime").getLong("lastUpdatedTime");
			}
			if (current == 0) result = new Date();
			else
				result = new Date(current);
		} else result = new Date();
		return result;
	}

	public static long now() {
		return new Date().getTime();
	}

	/**
	 * True only when strictly more than howmuch milliseconds have elapsed since the given time.
	 */
	public static boolean passed(long milliseconds, long howmuch) {
		long now = now();
		return now - milliseconds > howmuch;
	}
}
