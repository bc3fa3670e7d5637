/*
 * Formats dates and durations as short display strings. getTimeInterval compares a start date with
 * an end date, or with the current time, and shows a clock time, a month and day, or a month, day
 * and year. getDateTime builds a compact local timestamp, which today() cuts into a month.day.year
 * string. getSecondsFormatted turns a count of seconds into a zero-padded clock string, and month
 * maps 1 to 12 onto three-letter names.
 */
package com.peldedex.android.video.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Static calendars shared by every getTimeInterval call: cal holds the end date and startcal
	 * the start date, and both are set again on each call.
	 */
	static Calendar             cal           	= Calendar.getInstance();
	static Calendar             startcal        = Calendar.getInstance();
	
	public static String getTimeInterval(Date dStart) {
		Calendar lCalCurrentTime = Calendar.getInstance();
		Date dCurrentTime = lCalCurrentTime.getTime();
		
		return getTimeInterval(dStart, dCurrentTime);
	}
	
	public static String getTimeInterval(Date dStart, Date dEnd) {
		
		String  result      = "";
        
        try {
            cal.setTime(dEnd);
            startcal.setTime(dStart);

            // Milliseconds between the dates. If dStart is later than dEnd this is negative,
            // elapsedDays comes out at 0 or below, and a same-year start shows its clock time.
            long difference = dEnd.getTime() - dStart.getTime();
            
            long elapsedSeconds = difference/1000;
            // Example: 5430 s gives 5430 % 3600 = 1830, then 1830 / 60 = 30 minutes, with 1 hour
            // from the next line.
            long elapsedMinutes = elapsedSeconds % 3600/60;// remaining minutes
            long elapsedHours = elapsedSeconds / 3600;     // quotient
            // Counts whole 24-hour periods, not calendar days, so a start 23 hours earlier still
            // shows its clock time.
            long elapsedDays = elapsedHours / 24;
 
            int smin    = startcal.get(Calendar.MINUTE);
            // HOUR is the 12-hour field (0 to 11).
            int shr     = startcal.get(Calendar.HOUR);
            int sampm   = startcal.get(Calendar.AM_PM);
            int smonth  = startcal.get(Calendar.MONTH);
 
            /**
             * Display the date instead of the time if event is older than
             * 1 day; add the year if it is from another year
             */
            if (elapsedDays <= 365
                    && startcal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                if (elapsedDays > 0) {
                	// Calendar months start at 0, so 1 is added to match month(). For example,
                	// March 5 gives "Mar 5".
                	result = month(smonth + 1) + " " + startcal.get(Calendar.DATE);
                } else {
                    // Hour 0 of the 12-hour field is shown as 12.
                    result = "" + (shr == 0 ? 12 : shr) + ":" + (smin < 10 ? "0" : "") + smin
                            + ((sampm == Calendar.AM) ? "a" : "p");
                }
            } else {
                // Used when the start is in another year or more than 365 days back, for example
                // "Mar 5" followed by the year.
                result = month(smonth + 1) + " " + startcal.get(Calendar.DATE)
                        + " " + startcal.get(Calendar.YEAR);
            }
        } catch (Exception ex) {
            // Any exception, such as a null date, is logged and the empty result is returned.
            Log.e("ERROR", ex.toString());
        }
        return result;
	}
	
	public static String getDateTime() {
		
		Calendar lCalendar = Calendar.getInstance(TimeZone.getDefault());
		Date lDateToday = new Date();
		lCalendar.setTime( lDateToday );
		
		String lsDateYear		= "" + lCalendar.get(Calendar.YEAR);
		
		int liMonth = lCalendar.get(Calendar.MONTH);
		// Months start at 0, so values 0 to 8 are months 1 to 9 and get a leading zero. For
		// example, 8 becomes "09".
		String lsDateMonth		= "" + ( liMonth < 9 ? "" + 0 : "" ) + (liMonth + 1);
		
		int liDay = lCalendar.get(Calendar.DAY_OF_MONTH);
		String lsDateDay 	= "" + ( liDay < 10 ? "" + 0 : "") + liDay;
		
		int liHour = lCalendar.get(Calendar.HOUR_OF_DAY);
		String lsDateHour		= "" + ( liHour < 10 ? "" + 0 : "") + liHour;
		
		int liMinute = lCalendar.get(Calendar.MINUTE);
		String lsDateMinute		= "" + ( liMinute < 10 ? "" + 0 : "") + liMinute;
		
		int liSecond = lCalendar.get(Calendar.SECOND);
		String lsDateSecond		= "" + ( liSecond < 10 ? "" + 0 : "") + liSecond;
		
		// Gives yyyyMMdd, then "T", then HHmmss on a 24-hour clock.
		String lsDateTime = lsDateYear + lsDateMonth + lsDateDay + "T" + lsDateHour + lsDateMinute + lsDateSecond;
		
		return lsDateTime;
		
	}
	
	public static String today() {
		String lsToday = getDateTime();
		// Characters 4–6 hold the month, 6–8 the day and 2–4 the last two digits of the year,
		// giving MM.dd.yy for a four-digit year.
		String lsDate =  lsToday.substring(4, 6) + "." + lsToday.substring(6, 8) +  "." + lsToday.substring(2, 4);
		
		return lsDate; 
	}
	
	public static String getSecondsFormatted(String lsSeconds) {
		try {
			// Non-numeric input makes parseInt throw, and the catch returns the input unchanged.
			int liSeconds = Integer.parseInt(lsSeconds);
			
			if (liSeconds >= 3600) {
				
				int hr = liSeconds/3600;
		        int rem = liSeconds%3600;
		        int mn = rem/60;
		        // Example: 3725 gives hr 1, rem 125, mn 2 and sec 5, which is "01:02:05".
		        int sec = liSeconds%60;
		        String hrStr = (hr<10 ? "0" : "")+hr;
		        String mnStr = (mn<10 ? "0" : "")+mn;
		        String secStr = (sec<10 ? "0" : "")+sec;
		        
		        return hrStr+":"+mnStr+":"+secStr;
		        
			} else if (liSeconds >= 60) {
				// Example: 75 gives "01:15".
				int mn = liSeconds/60;
				int sec = liSeconds%60;
				
				String mnStr = (mn<10 ? "0" : "")+mn;
				String secStr = (sec<10 ? "0" : "")+sec;
				
				return mnStr + ":" + secStr;
				
			} else {
				// Handles values below 60, negatives included. For example, 7 gives "00:07" and -5
				// gives "00:-5".
				return "00:" + (liSeconds >= 0 && liSeconds < 10 ? "0" : "") + liSeconds;
			}
		} catch (Exception e) {
			return lsSeconds;
		}
	}
	
	public static String month(int month) {
        switch (month) {
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
        }
        // Any value outside 1 to 12 returns a single quote.
        return "'";
    }

}
