/*
 * Callback that consumes a response stream instead of returning text.
 */
package com.peldedex.android.video.util;

public interface ResultParser {
	public void parse(CustomInputStream is) throws OutOfMemoryError, Exception;

}
