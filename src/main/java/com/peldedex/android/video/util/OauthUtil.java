/*
 * Fetches a Google OAuth token for an account and scope and stores it in MainActivity's static
 * TOKEN field. GoogleAuthUtil.getToken blocks on network I/O, so the async entry point runs the
 * blocking method on an AsyncTask background thread. When the user must act, the exception's
 * intent is started for result with request code 1. Every other failure is only printed, and TOKEN
 * keeps its previous value.
 */
package com.peldedex.android.video.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.peldedex.android.video.ui.MainActivity;

import java.io.IOException;

public class OauthUtil {

	public static void getAndUseAuthTokenInAsyncTask(
			final Activity context, final String accountName, final String authScope) {
		AsyncTask task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				getAndUseAuthTokenBlocking(context, accountName, authScope);
				return null;
			}
			
		};
		task.execute();
	}
	
	public static void getAndUseAuthTokenBlocking(Activity context, String accountName, String authScope) {
		try {
		      final String token = GoogleAuthUtil.getToken(context,
		        accountName, authScope);
		      

			MainActivity.TOKEN = token;
		      
		} catch (GooglePlayServicesAvailabilityException playEx) {
		      playEx.printStackTrace();
		} catch (UserRecoverableAuthException userAuthEx) {
		      // Start the user recoverable action using the intent returned by
		      // getIntent()
		      context.startActivityForResult(
		        userAuthEx.getIntent(),
		        1);
		} catch (IOException transientEx) {
		      // network or server error
		      transientEx.printStackTrace();
		} catch (GoogleAuthException authEx) {
		      authEx.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
