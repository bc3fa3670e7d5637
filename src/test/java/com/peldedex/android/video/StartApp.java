package com.peldedex.android.video;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: launches the manifest's launcher activity as Android would
 * and prints what its first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Screen.waitFor(() -> false);
		System.out.println("\n=== " + launcher.getSimpleName() + " ===\n" + Screen.describe(activity));
	}
}
