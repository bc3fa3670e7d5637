/*
 * Robolectric tests of one playlist's video list: the spinner's sort orders, pull-to-refresh, the
 * video context menu (play, remove, share, copy) and copying a video into another playlist.
 * homeWithFaves seeds the data and taps open the playlist. sortBy moves the spinner and checks
 * both the new order and that the old cursor was closed.
 */
package com.peldedex.android.video.fragments;

import static com.peldedex.android.video.Screen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.Spinner;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.peldedex.android.video.R;
import com.peldedex.android.video.Screen;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {

	/**
	 * Faves gets banana, Apple and cherry in that order, which matches neither title order nor
	 * either numeric column, so each sort position yields a distinct list. Other starts empty.
	 */
	private static MainActivity homeWithFaves() throws Exception {
		Screen.playlist(RuntimeEnvironment.getApplication(), "Faves", new String[] { "banana", "idB", "5", "100" },
				new String[] { "Apple", "idA", "900", "300" }, new String[] { "cherry", "idC", "10", "200" });
		Screen.playlist(RuntimeEnvironment.getApplication(), "Other");
		return Screen.launch();
	}

	/**
	 * Traced orders: position 0 keeps insertion order and position 2 reverses it. Position 1 sorts
	 * by title ignoring case. Positions 3 and 4 match descending and ascending order of the third
	 * values (900, 10, 5). Every change must close the previous cursor.
	 */
	private static void sortBy(MainActivity home, int position, String... expected) {
		Cursor before = ((CursorAdapter) Screen.grid(home).getAdapter()).getCursor();
		((Spinner) home.findViewById(R.id.category_spinner)).setSelection(position);
		Screen.idle();
		assertEquals(Arrays.asList(expected), titles(home));
		assertTrue(before.isClosed());
	}

	@Test
	public void playlistRowOpensItsVideosInTheSpinnersOrder() throws Exception {
		MainActivity home = homeWithFaves();
		Screen.tap(home, "Faves");
		assertEquals("Playlist: Faves", home.getTitle());
		sortBy(home, 0, "banana", "Apple", "cherry");
		sortBy(home, 1, "Apple", "banana", "cherry");
		sortBy(home, 2, "cherry", "Apple", "banana");
		sortBy(home, 3, "Apple", "cherry", "banana");
		sortBy(home, 4, "banana", "cherry", "Apple");

		sortBy(home, 0, "banana", "Apple", "cherry");
		MyDatabase faves = new MyDatabase(home, "Faves").open();
		// A row written straight into the Faves table appears only after pull-down, which makes
		// four.
		faves.createItem("date", "idD", "", "", "", "1", "1", "", "");
		faves.close();
		Screen.pullDown(home);
		assertTrue(Screen.waitFor(() -> titles(home).size() == 4));
	}

	@Test
	public void contextMenuPlaysRemovesAndSharesAVideo() throws Exception {
		MainActivity home = homeWithFaves();
		Screen.tap(home, "Faves");

		Screen.longPress(home, "Apple");
		assertEquals(Arrays.asList("Play", "Remove", "Share", "Copy"), Screen.menu());
		Screen.pick("Play");
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("ytv://idA", player.getDataString());

		Screen.longPress(home, "Apple");
		Screen.pick("Share");
		// Share wraps an ACTION_SEND that carries the watch URL in a chooser.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://youtube.com/watch?v=idA", share.getStringExtra(Intent.EXTRA_TEXT));

		Screen.longPress(home, "banana");
		Screen.pick("Remove");
		assertTrue(Screen.waitFor(() -> titles(home).equals(Arrays.asList("Apple", "cherry"))));
		assertEquals("Removed Video", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Apple", "cherry"), Screen.column(home, "Faves", "title"));
		// Removing banana, the first video, moves the avatar to the image of the new first video,
		// Apple (idA).
		assertEquals("http://i.ytimg.com/vi/idA/mqdefault.jpg", Screen.avatar(home, "Faves"));
	}

	@Test
	public void copiedVideoIsSavedIntoThePlaylistTappedNextOnHome() throws Exception {
		MainActivity home = homeWithFaves();
		Screen.tap(home, "Faves");
		Screen.longPress(home, "cherry");
		Screen.pick("Copy");
		// Copy returns to Home with the video held until a playlist is tapped.
		assertEquals("Home", home.getTitle());

		Screen.tap(home, "Other");
		// Tapping Other saves cherry there and opens it. other and attribute1 keep cherry's 10 and
		// 200, while attribute2 becomes "uploader".
		assertEquals("Added Video", ShadowToast.getTextOfLatestToast());
		List<String> expected = Arrays.asList("cherry");
		assertEquals(expected, titles(home));
		assertEquals(Arrays.asList("10"), Screen.column(home, "Other", "other"));
		assertEquals(Arrays.asList("200"), Screen.column(home, "Other", "attribute1"));
		assertEquals(Arrays.asList("uploader"), Screen.column(home, "Other", "attribute2"));

		home.onBackPressed();
		Screen.idle();
		Screen.tap(home, "Faves");
		// Faves still has all three videos, so copy does not remove the source.
		assertEquals(3, titles(home).size());
	}
}
