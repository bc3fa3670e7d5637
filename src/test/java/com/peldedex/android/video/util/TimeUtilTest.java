/*
 * Checks TimeUtil's duration and relative-time formatting. at builds local-time dates with a
 * 1-based month, so the expected strings follow the default time zone.
 */
package com.peldedex.android.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return cal.getTime();
	}

	@Test
	public void secondsFormattedInItsThreeForms() {
		// Hours appear only from 3600 seconds up. Shorter lengths show zero-padded minutes and
		// seconds, and text that is not a number is returned unchanged.
		assertEquals("01:02:05", TimeUtil.getSecondsFormatted("3725"));
		assertEquals("01:00:00", TimeUtil.getSecondsFormatted("3600"));
		assertEquals("02:05", TimeUtil.getSecondsFormatted("125"));
		assertEquals("01:00", TimeUtil.getSecondsFormatted("60"));
		assertEquals("00:45", TimeUtil.getSecondsFormatted("45"));
		assertEquals("00:05", TimeUtil.getSecondsFormatted("5"));
		assertEquals("n/a", TimeUtil.getSecondsFormatted("n/a"));
	}

	@Test
	public void intervalShowsTimeTodayDateThisYearAndYearBefore() {
		// The second date is now. Times under a day before now show a 12-hour time with a or p,
		// even when the day differs (15:30 gives 3:30p). A month back shows month name and day, an
		// earlier year adds the year, and null gives an empty string.
		assertEquals("9:05a", TimeUtil.getTimeInterval(at(2013, 5, 1, 9, 5), at(2013, 5, 1, 20, 0)));
		assertEquals("3:30p", TimeUtil.getTimeInterval(at(2013, 5, 1, 15, 30), at(2013, 5, 2, 10, 0)));
		assertEquals("May 1", TimeUtil.getTimeInterval(at(2013, 5, 1, 15, 30), at(2013, 6, 2, 10, 0)));
		assertEquals("Dec 30 2012", TimeUtil.getTimeInterval(at(2012, 12, 30, 15, 30), at(2013, 1, 2, 10, 0)));
		assertEquals("", TimeUtil.getTimeInterval(null, at(2013, 1, 2, 10, 0)));
	}

	@Test
	public void todayIsMonthDayYear() {
		Calendar now = Calendar.getInstance();
		String today = TimeUtil.today();
		// The result is a two-digit month, day and year joined by dots, and month and day are
		// checked against the clock.
		assertTrue(today, today.matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
		assertEquals(now.get(Calendar.MONTH) + 1, Integer.parseInt(today.substring(0, 2)));
		assertEquals(now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(today.substring(3, 5)));
	}
}
