/*
 * Shows the preference screen defined in the preferences XML resource; the values are stored in
 * the default shared preferences, where other screens read them.
 */
package com.peldedex.android.video.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.peldedex.android.video.R;

/**
 * The settings the app reads: play_in_youtube and sync_all.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
