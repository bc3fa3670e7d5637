/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here: the exception a failed sign-in throws.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
