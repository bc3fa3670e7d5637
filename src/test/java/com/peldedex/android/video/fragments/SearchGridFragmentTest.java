/*
 * Robolectric tests of the search results grid. Typed words open a fragment tagged "Search: " plus
 * the words, and the spinner switches the query's orderby. Long press adds a result to a playlist,
 * and paging, refresh, pull-down and retry are checked as well. search() goes through the Search
 * row and its dialog. url() reads the fragment's loader URL so a test can tell which query
 * produced the shown titles.
 */
package com.peldedex.android.video.fragments;

import static com.peldedex.android.video.Screen.grid;
import static com.peldedex.android.video.Screen.titles;
import static com.peldedex.android.video.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.peldedex.android.video.R;
import com.peldedex.android.video.Screen;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.ui.MainActivity;
import com.peldedex.android.video.util.AsyncLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchGridFragmentTest {

	private static SearchGridFragment search(MainActivity home, String words) {
		Screen.tap(home, "Search");
		Screen.answer(words, "Ok");
		return (SearchGridFragment) home.getSupportFragmentManager().findFragmentByTag("Search: " + words);
	}

	private static String url(SearchGridFragment f) {
		// f.id is the loader's id, and the cast expects that loader to be an AsyncLoader.
		return ((AsyncLoader<?>) f.getLoaderManager().getLoader(f.id)).getUrl();
	}

	@Test
	public void typedWordsOpenResultsInTheSpinnersOrder() throws Exception {
		MainActivity home = Screen.launch();
		SearchGridFragment found = search(home, "pizza cat");
		assertTrue(titles(home).toString(), waitFor(() -> titles(home).equals(
				Arrays.asList("Cat vs Vacuum Part 2", "Pizza Delivery Mixup", "Fractions with Pizza"))));
		assertTrue(waitFor(() -> !Screen.spinning(home)));
		// The words are joined with + in q, and spinner position 0 gives orderby=relevance.
		// Position 1 below gives orderby=published and swaps the last two titles.
		assertTrue(url(found).endsWith("q=pizza+cat&orderby=relevance"));

		((Spinner) home.findViewById(R.id.category_spinner)).setSelection(1);
		assertTrue(titles(home).toString(), waitFor(() -> titles(home).equals(
				Arrays.asList("Cat vs Vacuum Part 2", "Fractions with Pizza", "Pizza Delivery Mixup"))));
		assertTrue(url(found).endsWith("q=pizza+cat&orderby=published"));

		// A query of only spaces must not open a results screen, so the back stack count is
		// unchanged.
		int screens = home.getSupportFragmentManager().getBackStackEntryCount();
		search(home, "  ");
		Screen.idle();
		assertEquals(screens, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void longPressAddsResultToAPlaylist() throws Exception {
		MainActivity home = Screen.launch();
		MyDatabase playlists = new MyDatabase(home, PlayHomeFragment.DBNAME).open();
		playlists.createItem(new Content() {{ setTitle("Faves"); }});
		playlists.close();
		SearchGridFragment found = search(home, "pizza cat");
		// The spinner's first selection loads the results again; the row is picked after that.
		assertTrue(waitFor(() -> titles(home).size() == 3 && url(found).endsWith("orderby=relevance")
				&& !Screen.spinning(home)));

		Screen.longPress(home, "Pizza Delivery Mixup");
		// The menu lists "New Playlist.." first, then each existing playlist.
		assertEquals(Arrays.asList("New Playlist..", "Faves"), Screen.menu());
		Screen.pick("Faves");
		// Picking Faves stores the result's id in link, and the avatar URL is built from that id.
		assertEquals(Arrays.asList("v014Ah6oMSU"), Screen.column(home, "Faves", "link"));
		assertEquals("http://i.ytimg.com/vi/v014Ah6oMSU/mqdefault.jpg", Screen.avatar(home, "Faves"));
	}

	@Test
	public void resultsPageRefreshAndRetry() throws Exception {
		MainActivity home = Screen.launch();
		SearchGridFragment found = search(home, "video");
		// The first page holds 25 results, and scrolling to the end loads the next page, 38 in
		// all.
		assertTrue(waitFor(() -> grid(home).getCount() == 25 && url(found).endsWith("orderby=relevance")));
		Screen.scrollToEnd(home);
		assertTrue(waitFor(() -> grid(home).getCount() == 38));

		Screen.tap(home, "Refresh");
		assertTrue(waitFor(() -> grid(home).getCount() == 25));
		Screen.scrollToEnd(home);
		assertTrue(waitFor(() -> grid(home).getCount() == 38));
		Screen.pullDown(home);
		assertTrue(waitFor(() -> grid(home).getCount() == 25));

		View error = home.findViewById(R.id.error_container);
		// With the server stopped, the next-page load fails and shows the error view. finally
		// restarts it on port 80 even if the assert fails, so later tests still have a server.
		Screen.server.stop();
		try {
			Screen.scrollToEnd(home);
			assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
		} finally {
			Screen.server.start(80);
		}
		// Retry clears the error and reloads from the first page, back to 25 rows.
		Screen.tap(home, "Retry");
		assertTrue(waitFor(() -> error.getVisibility() == View.GONE && grid(home).getCount() == 25));
	}
}
