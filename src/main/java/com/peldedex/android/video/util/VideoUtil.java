package com.peldedex.android.video.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.keyes.youtube.OpenYouTubePlayerActivity;

public class VideoUtil {

	public static void play( Activity laActivity, String lsVideoId ) {
		SharedPreferences lPref = PreferenceManager.getDefaultSharedPreferences(laActivity);
		
		// Defaults to the built-in player when the preference was never set.
		boolean lbPlayInYoutube = lPref.getBoolean("play_in_youtube", false);
		
		if ( lbPlayInYoutube ) {
			// Play in the YouTube app
			Intent lVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + lsVideoId));
			// The id is not checked on this path. Without an app for vnd.youtube the user is told.
			try {
				laActivity.startActivity(lVideoIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(laActivity, "No YouTube app to play the video", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Play in the built-in OpenYouTubePlayerActivity
			if ( lsVideoId == null || lsVideoId.trim().equals("") )
				return;
			
			Intent lVideoIntent = new Intent(null, Uri.parse("ytv://" + lsVideoId), laActivity, OpenYouTubePlayerActivity.class);
			// Request code 1 routes the player's result to this activity's onActivityResult.
			laActivity.startActivityForResult(lVideoIntent, 1);
		}
	}
}
