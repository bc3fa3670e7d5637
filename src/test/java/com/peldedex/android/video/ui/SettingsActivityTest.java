/*
 * Opens SettingsActivity from the home menu and checks that tapping its entries writes the boolean
 * values the app reads from the default shared preferences.
 */
package com.peldedex.android.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldedex.android.video.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingsFromTheMenuSwitchWhatTheAppReads() throws Exception {
		MainActivity home = Screen.launch();
		shadowOf(home).clearNextStartedActivities();
		Screen.tap(home, "Settings");
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

		// The settings activity is built from the very intent that home started, so any extras on
		// it are kept.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertFalse(prefs.getBoolean("play_in_youtube", false));
		Screen.tap(settings, "Play in YouTube app");
		assertTrue(prefs.getBoolean("play_in_youtube", false));
		Screen.tap(settings, "Sync playlists");
		assertTrue(prefs.getBoolean("sync_all", false));
		// Tapping the same entry twice flips the value back, which shows that a tap toggles it
		// rather than setting it.
		Screen.tap(settings, "Sync playlists");
		assertFalse(prefs.getBoolean("sync_all", false));
	}
}
