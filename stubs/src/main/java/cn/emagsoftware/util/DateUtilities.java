/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * the current time formatted with a SimpleDateFormat pattern.
 */
package cn.emagsoftware.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtilities {

	private DateUtilities() {
	}

	public static String getFormatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
