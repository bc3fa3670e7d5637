/*
 * Robolectric tests of the home grid of playlists and feeds: its titles, font and avatar,
 * pull-to-refresh, the playlist context menu (open, rename, delete) and updatePlaylistAvatar. Each
 * test seeds playlists through Screen.playlist and the home table (PlayHomeFragment.DBNAME)
 * through MyDatabase before Screen.launch. It then acts through Screen's tap, long-press, pick and
 * dialog helpers and checks both the grid and the stored columns.
 */
package com.peldedex.android.video.fragments;

import static com.peldedex.android.video.Screen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
public class PlayHomeFragmentTest {

	/**
	 * Seeds Faves with two videos, Apple then banana; each array starts with a title and an id. It
	 * then puts 7, a1 and a2 in the home row, and extras reads them back as the other, attribute1
	 * and attribute2 columns, so rename and avatar updates can be checked to keep them.
	 */
	private static MainActivity homeWithFaves() throws Exception {
		Screen.playlist(RuntimeEnvironment.getApplication(), "Faves", new String[] { "Apple", "idA", "900", "300" },
				new String[] { "banana", "idB", "5", "100" });
		MyDatabase rows = new MyDatabase(RuntimeEnvironment.getApplication(), PlayHomeFragment.DBNAME).open();
		rows.updateItem("Faves", "", "", "", "", "7", "a1", "a2", "");
		rows.close();
		return Screen.launch();
	}

	/** The other, attribute1 and attribute2 columns of the home row titled title. */
	private static List<String> extras(MainActivity home, String title) {
		// The row is found by its index in the title column and read at that index in the other
		// columns, which relies on Screen.column giving every column in the same row order. A
		// title that isn't there gives -1, and get then throws.
		int row = Screen.column(home, PlayHomeFragment.DBNAME, "title").indexOf(title);
		return Arrays.asList(Screen.column(home, PlayHomeFragment.DBNAME, "other").get(row),
				Screen.column(home, PlayHomeFragment.DBNAME, "attribute1").get(row),
				Screen.column(home, PlayHomeFragment.DBNAME, "attribute2").get(row));
	}

	@Test
	public void homeShowsFeedsAndPlaylistsWithAvatarAndFontAndPullReloads() throws Exception {
		Screen.playlist(RuntimeEnvironment.getApplication(), "Faves");
		MyDatabase rows = new MyDatabase(RuntimeEnvironment.getApplication(), PlayHomeFragment.DBNAME).open();
		// The fourth argument carries the avatar URL that the row's icon loads.
		rows.updateItem("Faves", "", "", "http://i.ytimg.com/vi/idA/mqdefault.jpg", "", "", "", "", "");
		rows.close();
		MainActivity home = Screen.launch();
		// Playlists come first, ahead of the six fixed feeds.
		assertEquals(Arrays.asList("Faves", "Popular", "Top Rated", "Recent", "Music", "Comedy", "Sports"), titles(home));

		View faves = Screen.row(Screen.find(home, "Faves"));
		TextView title = (TextView) faves.findViewById(R.id.title);
		assertEquals("res/fonts/Sansation/Sansation_Regular.ttf",
				shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		ImageView avatar = (ImageView) faves.findViewById(R.id.icon);
		// Waits until the icon holds the loaded image, recognised by its intrinsic width of 320.
		assertTrue(Screen.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 320));

		// A row written straight into the table shows up only after pull-down reloads the grid.
		MyDatabase db = new MyDatabase(home, PlayHomeFragment.DBNAME).open();
		db.createItem("Later", "", "", "", "", "", "", "", "");
		db.close();
		Screen.pullDown(home);
		assertTrue(Screen.waitFor(() -> titles(home).contains("Later")));
	}

	@Test
	public void contextMenuOpensRenamesAndDeletesAPlaylist() throws Exception {
		MainActivity home = homeWithFaves();
		// The grid's first cursor is kept so the test can check that it is closed after opening a
		// playlist and coming back.
		Cursor before = ((CursorAdapter) Screen.grid(home).getAdapter()).getCursor();
		Screen.longPress(home, "Faves");
		assertEquals(Arrays.asList("Open", "Delete", "Rename", "Sync"), Screen.menu());
		Screen.pick("Open");
		assertEquals("Playlist: Faves", home.getTitle());
		assertEquals(Arrays.asList("Apple", "banana"), titles(home));
		home.onBackPressed();
		Screen.idle();
		assertTrue(before.isClosed());

		Screen.longPress(home, "Faves");
		Screen.pick("Rename");
		// Rename goes through the dialog with the new name and Ok, and must keep the row's other
		// and attribute columns (7, a1, a2).
		Screen.answer("Best of", "Ok");
		assertTrue(Screen.waitFor(() -> titles(home).contains("Best of") && !titles(home).contains("Faves")));
		assertEquals(Arrays.asList("7", "a1", "a2"), extras(home, "Best of"));
		// Tapping the new title still lists Apple and banana, so the videos follow the rename.
		Screen.tap(home, "Best of");
		assertEquals("Playlist: Best of", home.getTitle());
		assertEquals(Arrays.asList("Apple", "banana"), titles(home));
		home.onBackPressed();
		Screen.idle();

		Screen.longPress(home, "Best of");
		Screen.pick("Delete");
		// The toast shows at once, while the grid may update later, and the row must be gone from
		// the table, not only from the screen.
		assertEquals("Removed Playlist", ShadowToast.getTextOfLatestToast());
		assertTrue(Screen.waitFor(() -> !titles(home).contains("Best of")));
		assertFalse(Screen.column(home, PlayHomeFragment.DBNAME, "title").contains("Best of"));
	}

	@Test
	public void avatarIsThePlaylistsFirstImageOrTheGivenOne() throws Exception {
		MainActivity home = homeWithFaves();
		Screen.playlist(home, "Empty");
		PlayHomeFragment fragment = (PlayHomeFragment) home.getSupportFragmentManager().findFragmentByTag("play_list");

		fragment.updatePlaylistAvatar("Faves");
		assertEquals("http://i.ytimg.com/vi/idA/mqdefault.jpg", Screen.avatar(home, "Faves"));
		assertEquals(Arrays.asList("7", "a1", "a2"), extras(home, "Faves"));
		fragment.updatePlaylistAvatar("Empty");
		assertEquals("", Screen.avatar(home, "Empty"));
		fragment.updatePlaylistAvatar("Empty", "http://i.ytimg.com/vi/idX/mqdefault.jpg");
		assertEquals("http://i.ytimg.com/vi/idX/mqdefault.jpg", Screen.avatar(home, "Empty"));
		assertEquals("http://i.ytimg.com/vi/idA/mqdefault.jpg", Screen.avatar(home, "Faves"));
	}
}
