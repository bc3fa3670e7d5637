/*
 * Encodes bytes to Base64 on a single line, since NO_WRAP leaves out the line breaks a header
 * value cannot hold.
 */
package com.peldedex.android.video.util;

/**
 * Base64 for HTTP Basic authentication.
 */
public class Base64 {

	public String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
