package com.brivatec.invobroker.filter;

import com.brivatec.log.InvobrokerLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Util class which helps in comparing time stamps with the current time and in shifting them
 */
public abstract class TimeComparator {

	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static Calendar cal = Calendar.getInstance();
	private static Logger log = InvobrokerLogger.getDefaultLogger();

	/**
	 * Compares a given time stamp to the current time to determine if the given time stamp is the given number of seconds
	 * behind the current time or more
	 * The time stamp must be in format yyyy-MM-dd'T'HH:mm:ss otherwise this method will return false.
	 * @param ts The time stamp to check
	 * @param number_seconds_behind the number of seconds to compare to.
	 */
	public static boolean checkTimeStamp(String ts, int number_seconds_behind) {
		Date stamp_date;
		try {
			int plus_index = ts.indexOf("+");
			ts = ts.substring(0,(plus_index < 0) ? ts.length() : plus_index);
			synchronized (df) { stamp_date = df.parse(ts); }
		}catch (Exception e) {
			log.error("TimeComparator.checkTimeStamp: Failed to parse invalid time stamp '" + ts + "'. Message: " +
					e.getMessage());
			return false;
		}
		int time = (int) (System.currentTimeMillis() - stamp_date.getTime())/1000;
		if(((System.currentTimeMillis() - stamp_date.getTime())/1000) >= number_seconds_behind) {
			return true;
		}
		return false;
	}
	/**
	 * This methods changes the given time stamp by subtracting or adding the given number of seconds to it.
	 * @param ts The time stamp as a String.
	 * @param number_of_seconds Number of seconds to add or subtract.
	 * @param subtract If true subtract the seconds, otherwise add the seconds.
	 * @return The changed time stamp. If there is an error parsing the time stamp the unchanged time stamp will be
	 * returned.
	 */
	public static String changeTime(String ts, int number_of_seconds, boolean subtract) {
		Date stamp_date = null;
		if(subtract) {
			number_of_seconds = -number_of_seconds;
		}
		try {
			int plus_index = ts.indexOf("+");
			String date_part = ts.substring(0,(plus_index < 0) ? ts.length() : plus_index);
			synchronized (df) { stamp_date = df.parse(date_part); }
		}catch (Exception e) {
			log.error("TimeComparator.checkTimeStamp: Failed to parse invalid time stamp '" + ts + "'. Message: " +
					e.getMessage());
			return ts;
		}
		Calendar stamp_cal = Calendar.getInstance();
		stamp_cal.setTime(stamp_date);
		stamp_cal.add(Calendar.SECOND, number_of_seconds);
		synchronized (df) { return df.format(stamp_cal.getTime()); }
	}
}
