/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here. It gives a token only for a "com.google" account that the device's AccountManager holds,
 * the same token each time for that account and scope, and refuses any other account.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				String token = manager.peekAuthToken(account, scope);
				if (token == null) {
					// A random UUID serves as the token here, whereas the real GoogleAuthUtil
					// obtains an OAuth token from Google's servers.
					token = UUID.randomUUID().toString();
					manager.setAuthToken(account, scope, token);
				}
				return token;
			}
		}
		throw new GoogleAuthException("No Google account " + accountName + " on this device");
	}
}
