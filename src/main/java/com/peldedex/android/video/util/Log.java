/*
 * Writes messages to Android's log under tags INFO, DEBUG, ERROR; debug logs at warn level.
 */
package com.peldedex.android.video.util;

public class Log {
	public Log() {
	}
	
	public static void add(String m) {
		android.util.Log.i("INFO",m);
	}
	
	public static void debug(String m) {
		android.util.Log.w("DEBUG",m);
	}
	
	public static void error(String m) {
		android.util.Log.e("ERROR",m);
	}	
}
