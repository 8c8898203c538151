/*
 * Builds SimpleDateFormat instances for parsing server timestamps and displaying dates. Two parse
 * formats are shared statics in US locale, while the display formats are created on each call in
 * the device locale.
 */
package org.zennonia.utils;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormat {

	public Activity activity;
	private Locale locale;

	public DateFormat(Activity activity) {
		this.activity = activity;
		// The locale is read once here and used by getDateFormatHour, while the day-month getters
		// read the current configuration on every call.
		locale = activity.getResources().getConfiguration().locale;
	}

	public static final SimpleDateFormat dateFormatYearMonthDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public static final SimpleDateFormat dateFormatApiSling = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

	public SimpleDateFormat getGoogleApiFormat() {
		SimpleDateFormat dateFormatApi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US); // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
		// Because 'Z' is a quoted literal, the zone is not parsed, so GMT is set to read
		// "…12:00:00.000Z" as 12:00 GMT.
		dateFormatApi.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormatApi;
	}

	public SimpleDateFormat getDayMonthOutput() {
		return new SimpleDateFormat("EEEE, d MMM", activity.getResources().getConfiguration().locale);
	}

	public SimpleDateFormat getDayMonthYearOutput() {
		return new SimpleDateFormat("d MMM yyyy, HH:mm", activity.getResources().getConfiguration().locale);
	}

	public SimpleDateFormat getDateFormatHour() {
		return new SimpleDateFormat("HH:mm", locale);
	}
}
