/*
 * Stand-in for the OpenYouTubePlayer library's player activity, which no registry serves. It
 * does not play: it shows which video it was asked for (the id in a ytv://VIDEOID intent).
 */
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		// This stub only shows a label, whereas the library's real player activity streams and
		// plays the video.
		view.setText("Playing video " + getVideoId());
		setContentView(view);
	}

	public String getVideoId() {
		String uri = String.valueOf(getIntent().getData());
		return uri.startsWith("ytv://") ? uri.substring("ytv://".length()) : uri;
	}
}
