/*
 * Checks that playlist changes are mirrored to the GData server object in Screen.server when an
 * account exists and sync_all is on, and that nothing is sent otherwise. MainActivity.TOKEN is
 * static and outlives each test, so freshStart empties it first. signedInWithSyncOn adds a
 * com.google account, turns sync on, launches home and waits until a token appears. remote reads
 * back what the server holds for that token, and that is how each step's effect is checked.
 */
package com.peldedex.android.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.peldedex.android.video.R;
import com.peldedex.android.video.Screen;
import com.peldedex.android.video.fragments.PlayHomeFragment;
import com.peldedex.android.video.util.YouTubeUtil;

import gdata.GDataServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInAndSyncTest {

	@Before
	public void freshStart() {
		// Without this, a token left over from an earlier test would make home look signed in
		// already.
		MainActivity.TOKEN = "";
	}

	private static MainActivity signedInWithSyncOn() throws Exception {
		shadowOf(AccountManager.get(Screen.app())).addAccount(new Account("me@example.com", "com.google"));
		// The account and the preference are set before launch, because the wait that follows
		// expects home to obtain a token on start.
		PreferenceManager.getDefaultSharedPreferences(Screen.app()).edit().putBoolean("sync_all", true).commit();
		MainActivity home = Screen.launch();
		assertTrue(Screen.waitFor(() -> !MainActivity.TOKEN.isEmpty()));
		return home;
	}

	/** The video ids of the signed-in user's first remote playlist titled title, or null. */
	private static List<String> remote(String title) {
		for (GDataServer.Playlist p : Screen.server.playlists(MainActivity.TOKEN).values()) {
			if (p.title.equals(title)) {
				List<String> ids = new ArrayList<>();
				p.entries.values().forEach(v -> ids.add(v.id));
				return ids;
			}
		}
		// Null means no playlist has that title, which is different from an empty list for a
		// playlist with no videos.
		return null;
	}

	@Test
	public void playlistChangesAreMirroredOnYouTube() throws Exception {
		MainActivity home = signedInWithSyncOn();
		AddPlaylistActivity add = Robolectric.buildActivity(AddPlaylistActivity.class).setup().get();
		((EditText) add.findViewById(R.id.title)).setText("Road trip");
		Screen.tap(add, "Save");
		// Saving a new playlist must create an empty remote one right away.
		assertEquals(Arrays.asList(), remote("Road trip"));

		Screen.tap(home, "Popular");
		// Feed items arrive asynchronously, so the test waits for one before long-pressing.
		assertTrue(Screen.waitFor(() -> Screen.find(home, "Skate Park Best Tricks") != null));
		Screen.longPress(home, "Grandpa Tries Karaoke");
		Screen.pick("New Playlist..");
		Screen.answer("Faves", "Ok");
		Screen.longPress(home, "Skate Park Best Tricks");
		Screen.pick("Faves");
		// The remote order follows the order in which the videos were added.
		assertEquals(Arrays.asList("v012b8hFLeb", "v0206vLjBPj"), remote("Faves"));

		home.onBackPressed();
		Screen.idle();
		Screen.tap(home, "Faves");
		Screen.longPress(home, "Grandpa Tries Karaoke");
		Screen.pick("Remove");
		assertEquals(Arrays.asList("v0206vLjBPj"), remote("Faves"));

		home.onBackPressed();
		Screen.idle();
		Screen.longPress(home, "Faves");
		Screen.pick("Rename");
		Screen.answer("Best of", "Ok");
		// A rename keeps the videos and leaves no playlist under the old title.
		assertNull(remote("Faves"));
		assertEquals(Arrays.asList("v0206vLjBPj"), remote("Best of"));

		Screen.longPress(home, "Road trip");
		Screen.pick("Delete");
		assertNull(remote("Road trip"));
	}

	@Test
	public void homeSyncPushesAPlaylistAndPullsItsRemoteVideosBack() throws Exception {
		Screen.playlist(Screen.app(), "Mix", new String[] { "Acoustic Sunrise Session", "v001WKbsDE5", "2247772", "4809" },
				new String[] { "Bass Line Basics", "v002CFdcERF", "2311379", "4667" });
		MainActivity home = signedInWithSyncOn();
		// The remote copy is made after the local one and gets an extra video, so Sync has to
		// merge in both directions.
		YouTubeUtil.createPlaylist(home, "Mix", "", false, MainActivity.TOKEN);
		YouTubeUtil.addToPlaylist(home, "Mix", "v008KhcCtEz", MainActivity.TOKEN);

		Screen.longPress(home, "Mix");
		Screen.pick("Sync");
		// The remote gets the two local videos after its own. Locally, the remote-only video comes
		// last, with its title filled in.
		assertEquals(Arrays.asList("v008KhcCtEz", "v001WKbsDE5", "v002CFdcERF"), remote("Mix"));
		assertFalse(Screen.spinning(home));
		assertEquals(Arrays.asList("v001WKbsDE5", "v002CFdcERF", "v008KhcCtEz"), Screen.column(home, "Mix", "link"));
		assertEquals("Violin Duet by the Lake", Screen.column(home, "Mix", "title").get(2));
		for (String entry : Screen.column(home, "Mix", "category")) {
			assertTrue(entry, entry.startsWith("PLE"));
		}

		Screen.longPress(home, "Mix");
		Screen.pick("Sync");
		// A second Sync changes nothing: no duplicate videos, no second remote playlist and no
		// extra local rows.
		assertEquals(Arrays.asList("v008KhcCtEz", "v001WKbsDE5", "v002CFdcERF"), remote("Mix"));
		assertEquals(1, Screen.server.playlists(MainActivity.TOKEN).size());
		assertEquals(3, Screen.column(home, "Mix", "link").size());

		// With the server stopped, Sync must fail with a toast. finally restarts the server on
		// port 80 even if the assertion fails.
		Screen.server.stop();
		try {
			Screen.longPress(home, "Mix");
			Screen.pick("Sync");
			assertEquals("Sync failed. Please try again later..", ShadowToast.getTextOfLatestToast());
		} finally {
			Screen.server.start(80);
		}
	}

	@Test
	public void withoutAnAccountNothingIsSentAndLocalChangesStay() throws Exception {
		Screen.playlist(Screen.app(), "Mix", new String[] { "Acoustic Sunrise Session", "v001WKbsDE5", "2247772", "4809" });
		MainActivity home = Screen.launch();
		// The condition never holds, so this call only lets time pass for any sign-in attempt.
		// With no account, TOKEN must still be empty afterwards.
		Screen.waitFor(() -> false, 300);
		assertEquals("", MainActivity.TOKEN);

		// Comparing the server's call count before and after shows that Sync sent nothing.
		int calls = Screen.server.apiCalls;
		Screen.longPress(home, "Mix");
		Screen.pick("Sync");
		assertEquals("Loading. Please try again later..", ShadowToast.getTextOfLatestToast());
		assertEquals(calls, Screen.server.apiCalls);
		assertEquals(Arrays.asList("Music"), Screen.column(home, "Mix", "category"));

		// Sync is on but there is no token, and the rename must still apply locally.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("sync_all", true).commit();
		Screen.longPress(home, "Mix");
		Screen.pick("Rename");
		Screen.answer("Mix 2", "Ok");
		assertEquals(Arrays.asList("v001WKbsDE5"), Screen.column(home, "Mix 2", "link"));
	}

	@Test
	public void accountChangeRebuildsTheHomeScreen() throws Exception {
		MainActivity home = Screen.launch();
		// Adding an account while home is running must replace the content fragment with a new
		// PlayHomeFragment.
		Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.content);
		shadowOf(AccountManager.get(home)).addAccount(new Account("new@example.com", "com.google"));
		Screen.idle();
		Fragment after = home.getSupportFragmentManager().findFragmentById(R.id.content);
		assertNotEquals(before, after);
		assertTrue(after instanceof PlayHomeFragment);
		assertTrue(Screen.titles(home).contains("Popular"));
	}
}
