/*
 * Shows the app name in large centred text, then after 1.5 seconds reports RESULT_OK and finishes,
 * handing control back to the activity that started it.
 */
package com.peldedex.android.video.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.peldedex.android.video.R;

/**
 * Shows the app's name for a moment, then returns to the screen that started it.
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_MILLIS = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		name.setTextSize(32);
		name.setGravity(Gravity.CENTER);
		setContentView(name);

		// The Handler is bound to the looper of the thread running onCreate, so the runnable runs
		// on the UI thread once the delay elapses.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, SPLASH_MILLIS);
	}
}
