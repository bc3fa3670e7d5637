/*
 * Wraps the key text's bytes, taken in the platform default charset, as an AES key spec kept in a
 * private field.
 */
package com.peldedex.android.video.util;

import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the account's secret key, made from the given key text.
 */
public class Crypto {
	private SecretKeySpec key;

	public Crypto(String key) {
		this.key = new SecretKeySpec(key.getBytes(), "AES");
	}
}
