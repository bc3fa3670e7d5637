/*
 * Robolectric tests of a feed's video grid: row contents, the category and duration spinners that
 * rewrite the feed URL, paging, refresh and pull-down, error and retry, adding to a playlist and
 * playing a video. open() taps a feed on Home and waits until the grid has rows and the loader URL
 * equals the feed's own link. This means checks start from the unmodified feed URL. url() reads
 * the loader's current URL, and select() moves a spinner and waits for the expected titles.
 */
package com.peldedex.android.video.fragments;

import static com.peldedex.android.video.Screen.grid;
import static com.peldedex.android.video.Screen.titles;
import static com.peldedex.android.video.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.peldedex.android.video.R;
import com.peldedex.android.video.Screen;
import com.peldedex.android.video.ui.MainActivity;
import com.peldedex.android.video.util.AsyncLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoGridFragmentTest {
	/**
	 * Common prefix of the feed URLs, so tests can compare full URLs after a spinner change.
	 */
	private static final String FEEDS = "http://gdata.youtube.com/feeds/api/standardfeeds/";

	private static VideoGridFragment open(MainActivity home, String feed) {
		Screen.tap(home, feed);
		VideoGridFragment f = (VideoGridFragment) home.getSupportFragmentManager().findFragmentByTag(feed);
		assertTrue(waitFor(() -> grid(home).getCount() > 0 && url(f).equals(f.content.getLink())));
		return f;
	}

	private static String url(VideoGridFragment f) {
		return ((AsyncLoader<?>) f.getLoaderManager().getLoader(f.id)).getUrl();
	}

	/**
	 * The titles are passed as the assert message so a timeout shows what the grid held.
	 */
	private static void select(MainActivity home, int spinner, int position, List<String> expected) {
		((Spinner) home.findViewById(spinner)).setSelection(position);
		assertTrue(titles(home).toString(), waitFor(() -> titles(home).equals(expected)));
	}

	@Test
	public void feedRowShowsItsVideosWithThumbnailUploaderAgeViewsAndDuration() throws Exception {
		MainActivity home = Screen.launch();
		open(home, "Popular");
		assertEquals("Popular", home.getTitle());

		View row = Screen.row(Screen.find(home, "Grandpa Tries Karaoke"));
		assertEquals("northpier", ((TextView) row.findViewById(R.id.author)).getText().toString());
		// The date line ends with " | " and a comma-grouped count.
		assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().endsWith(" | 2,304,638"));
		assertEquals("19:16", ((TextView) row.findViewById(R.id.duration)).getText().toString());
		ImageView thumbnail = (ImageView) row.findViewById(R.id.icon);
		assertTrue(waitFor(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getIntrinsicWidth() == 320));
	}

	@Test
	public void spinnersRewriteTheFeedAndShowItsVideos() throws Exception {
		MainActivity home = Screen.launch();
		VideoGridFragment music = open(home, "Music");
		// Music shows the category spinner. Popular hides it, as the end of the test checks.
		assertEquals(View.VISIBLE, home.findViewById(R.id.category_spinner).getVisibility());
		// Traced rewrites: the first load is most_recent_Music with time=this_week. Category
		// position 2 swaps most_recent for top_rated and keeps the time. Duration position 2 then
		// swaps this_week for all_time and keeps top_rated, which widens the list from three
		// videos to eight.
		assertEquals(FEEDS + "most_recent_Music?v=2&time=this_week", url(music));
		List<String> recent = Arrays.asList("Acoustic Sunrise Session", "Drum Circle Live", "Harbour Blues Jam");
		assertTrue(titles(home).toString(), waitFor(() -> titles(home).equals(recent)));

		select(home, R.id.category_spinner, 2, Arrays.asList("Harbour Blues Jam", "Drum Circle Live", "Acoustic Sunrise Session"));
		assertEquals(FEEDS + "top_rated_Music?v=2&time=this_week", url(music));
		select(home, R.id.duration_spinner, 2, Arrays.asList("Piano Rain Etude", "Synth Waves at Night",
				"Violin Duet by the Lake", "Choir in the Old Mill", "Bass Line Basics", "Harbour Blues Jam",
				"Drum Circle Live", "Acoustic Sunrise Session"));
		assertEquals(FEEDS + "top_rated_Music?v=2&time=all_time", url(music));

		home.onBackPressed();
		Screen.idle();
		open(home, "Popular");
		assertEquals(View.GONE, home.findViewById(R.id.category_spinner).getVisibility());
	}

	@Test
	public void lastItemLoadsNextPageAndRefreshOrPullStartsAgain() throws Exception {
		MainActivity home = Screen.launch();
		VideoGridFragment popular = open(home, "Popular");
		((Spinner) home.findViewById(R.id.duration_spinner)).setSelection(2);
		assertTrue(waitFor(() -> grid(home).getCount() == 25 && url(popular).endsWith("time=all_time")));

		Screen.scrollToEnd(home);
		assertTrue(waitFor(() -> grid(home).getCount() == 38));
		// cacheUrl holds the second page's URL. start-index is 26, one past the 25 rows of the
		// first page, and that page brings the total to 38.
		assertEquals(FEEDS + "most_popular?v=2&time=all_time&start-index=26", popular.cacheUrl);

		// Refresh and pull-down both drop back to the first page's 25 rows.
		Screen.tap(home, "Refresh");
		assertTrue(waitFor(() -> grid(home).getCount() == 25));

		Screen.scrollToEnd(home);
		assertTrue(waitFor(() -> grid(home).getCount() == 38));
		Screen.pullDown(home);
		assertTrue(waitFor(() -> grid(home).getCount() == 25));
	}

	@Test
	public void failedLoadShowsErrorAndRetryLoadsAgain() throws Exception {
		MainActivity home = Screen.launch();
		open(home, "Recent");
		View error = home.findViewById(R.id.error_container);
		// With the server stopped, Refresh fails: the error view shows and the videos view is
		// hidden. finally restarts the server on port 80 even if an assert fails.
		Screen.server.stop();
		try {
			Screen.tap(home, "Refresh");
			assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, home.findViewById(R.id.videos).getVisibility());
		} finally {
			Screen.server.start(80);
		}
		// Retry must hide the error, show the videos again and fill the grid.
		Screen.tap(home, "Retry");
		assertTrue(waitFor(() -> error.getVisibility() == View.GONE && grid(home).getCount() > 0
				&& home.findViewById(R.id.videos).getVisibility() == View.VISIBLE));
	}

	@Test
	public void longPressAddsVideoToNewOrExistingPlaylistAndSetsItsAvatar() throws Exception {
		MainActivity home = Screen.launch();
		open(home, "Popular");
		Screen.longPress(home, "Grandpa Tries Karaoke");
		// With no playlists yet, the menu holds only "New Playlist..". Answering its dialog with
		// Faves creates the playlist with this video and takes the avatar from the video's id.
		assertEquals(Arrays.asList("New Playlist.."), Screen.menu());
		Screen.pick("New Playlist..");
		Screen.answer("Faves", "Ok");
		assertEquals("http://i.ytimg.com/vi/v012b8hFLeb/mqdefault.jpg", Screen.avatar(home, "Faves"));

		Screen.longPress(home, "Skate Park Best Tricks");
		assertEquals(Arrays.asList("New Playlist..", "Faves"), Screen.menu());
		Screen.pick("Faves");
		// A second video is appended in order, and the avatar stays on the first video's image.
		assertEquals(Arrays.asList("Grandpa Tries Karaoke", "Skate Park Best Tricks"), Screen.column(home, "Faves", "title"));
		assertEquals(Arrays.asList("v012b8hFLeb", "v0206vLjBPj"), Screen.column(home, "Faves", "link"));
		assertEquals("http://i.ytimg.com/vi/v012b8hFLeb/mqdefault.jpg", Screen.avatar(home, "Faves"));
	}

	@Test
	public void tappingVideoPlaysItInPlayerOrInYouTubeApp() throws Exception {
		MainActivity home = Screen.launch();
		open(home, "Popular");
		// Older started intents are cleared, so the next one read comes from this tap.
		shadowOf(home).clearNextStartedActivities();
		Screen.tap(home, "Grandpa Tries Karaoke");
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("ytv://v012b8hFLeb", player.getDataString());

		// With play_in_youtube set, a tap sends ACTION_VIEW to vnd.youtube: plus the id instead of
		// opening the app's player.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("play_in_youtube", true).commit();
		Screen.tap(home, "Grandpa Tries Karaoke");
		Intent app = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("vnd.youtube:v012b8hFLeb", app.getDataString());

		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// and the app answers with a toast instead.
		shadowOf(home.getApplication()).checkActivities(true);
		Screen.tap(home, "Grandpa Tries Karaoke");
		assertEquals("No YouTube app to play the video", ShadowToast.getTextOfLatestToast());
	}
}
