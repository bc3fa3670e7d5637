package com.peldedex.android.video.fragments;

import static com.peldedex.android.video.Screen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldedex.android.video.Screen;
import com.peldedex.android.video.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayHomeFragmentTest {

	private static MainActivity homeWithFaves() throws Exception {
		Screen.playlist(RuntimeEnvironment.getApplication(), "Faves", new String[] { "Apple", "idA", "900", "300" },
				new String[] { "banana", "idB", "5", "100" });
		return Screen.launch();
	}

	@Test
	public void contextMenuOpensRenamesAndDeletesAPlaylist() throws Exception {
		MainActivity home = homeWithFaves();
		Screen.longPress(home, "Faves");
		assertEquals(Arrays.asList("Open", "Delete", "Rename", "Sync"), Screen.menu());
		Screen.pick("Open");
		assertEquals("Playlist: Faves", home.getTitle());
		assertEquals(Arrays.asList("Apple", "banana"), titles(home));
		home.onBackPressed();
		Screen.idle();

		Screen.longPress(home, "Faves");
		Screen.pick("Rename");
		Screen.answer("Best of", "Ok");
		assertTrue(Screen.waitFor(() -> titles(home).contains("Best of") && !titles(home).contains("Faves")));
		Screen.tap(home, "Best of");
		assertEquals("Playlist: Best of", home.getTitle());
		assertEquals(Arrays.asList("Apple", "banana"), titles(home));
		home.onBackPressed();
		Screen.idle();

		Screen.longPress(home, "Best of");
		Screen.pick("Delete");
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
		fragment.updatePlaylistAvatar("Empty");
		assertEquals("", Screen.avatar(home, "Empty"));
		fragment.updatePlaylistAvatar("Empty", "http://i.ytimg.com/vi/idX/mqdefault.jpg");
		assertEquals("http://i.ytimg.com/vi/idX/mqdefault.jpg", Screen.avatar(home, "Empty"));
		assertEquals("http://i.ytimg.com/vi/idA/mqdefault.jpg", Screen.avatar(home, "Faves"));
	}
}
