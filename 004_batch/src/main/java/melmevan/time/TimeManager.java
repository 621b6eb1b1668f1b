/*
 * Date helpers: the current date, adding days, counting days between dates, and two timestamp
 * formats.
 */
package melmevan.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import melmevan.exception.ExceptionMelmevan;

public class TimeManager {
	/**
	 * Gives stamps such as 20260101, or 20260101123000 with the time.
	 */
	public static final Format FORMAT_DATE = new Format("yyyyMMdd");
	public static final Format FORMAT_DATE_HMS = new Format("yyyyMMddHHmmss");

	/**
	 * A single shared instance, created when the class loads.
	 */
	private static final TimeManager instance = new TimeManager();

	public static TimeManager getInstance() {
		return instance;
	}

	public Date getCurrentDate() {
		return new Date();
	}

	public Date addTimeDays(Date d, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar carries over month ends: 31 January plus 1 day gives 1 February, and a negative
		// count goes back.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/* Days from earlier to later, e.g. 2 from the 1st to the 3rd */
	public int deltaDay(Date later, Date earlier) {
		// Only the calendar dates in the system zone count, so 23:59 on the 1st to 00:01 on the
		// 3rd gives 2. The result is negative when later is before earlier.
		return (int) ChronoUnit.DAYS.between(earlier.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
				later.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
	}

	/**
	 * A time stamp format. Its stamps sort in date order.
	 */
	public static class Format {
		private final String pattern;

		Format(String pattern) {
			this.pattern = pattern;
		}

		public String currentTimeStamp() {
			return getTimeStamp(new Date());
		}

		public String getTimeStamp(Date d) {
			// Uses the default time zone and locale of the JVM.
			return new SimpleDateFormat(pattern).format(d);
		}

		public Date getDateFormTimeStamps(String s) throws ExceptionMelmevan {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing makes an impossible date such as 20260230 fail instead of rolling
			// into March.
			format.setLenient(false);
			try {
				return format.parse(s);
			} catch (ParseException e) {
				throw new ExceptionMelmevan("Date incorrecte: " + s, e);
			}
		}
	}
}
