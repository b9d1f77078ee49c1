/*
 * Parses a time with the given format and maps its hour of day to one of three bands. Only the
 * hour is used, so 7:59 gives 0 and 8:00 gives 1.
 */
package itl.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 一天的时间段：0 为 0:00~8:00，1 为 8:00~20:00，2 为 20:00~24:00
 */
public class TimeSubsection {

	/**
	 * @return 时间所在的时间段，时间无法解析时为 -1
	 */
	public static int doGetShift(String time, String format) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(format).parse(time));
		} catch (ParseException e) {
			return -1;
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 8) {
			return 0;
		} else if (hour < 20) {
			return 1;
		}
		return 2;
	}
}
