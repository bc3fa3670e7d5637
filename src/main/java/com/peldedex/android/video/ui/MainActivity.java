/*
 * The home screen: on first launch it seeds the home table with built-in feed rows, shows
 * PlayHomeFragment, and starts an OAuth token request for the device's first Google account. Its
 * menu opens settings or a search dialog, which builds a Content whose link is a feed query and
 * pushes a SearchGridFragment onto the back stack.
 */
package com.peldedex.android.video.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.peldedex.android.video.R;
import com.peldedex.android.video.fragments.PlayHomeFragment;
import com.peldedex.android.video.fragments.SearchGridFragment;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.util.OauthUtil;

import java.net.URLEncoder;

/**
 * The launcher screen: the home grid of feeds and playlists.
 */
public class MainActivity extends ContainerActivity {
	/** The signed-in account's OAuth token, "" until one is fetched. */
	public static String TOKEN = "";

	private static final String YOUTUBE_SCOPE = "oauth2:https://gdata.youtube.com";
	private static final String FEEDS = "http://gdata.youtube.com/feeds/api/standardfeeds/";
	/**
	 * SEARCH ends with q= so the encoded words can be appended directly.
	 */
	private static final String SEARCH = "http://gdata.youtube.com/feeds/api/videos?v=2&q=";
	/** The built-in home rows: title, feed and loader id. */
	private static final String[][] BUILT_IN_FEEDS = {
		{ "Popular", FEEDS + "most_popular?v=2", "11" },
		{ "Top Rated", FEEDS + "top_rated?v=2", "12" },
		{ "Recent", FEEDS + "most_recent?v=2", "13" },
		{ "Music", FEEDS + "most_popular_Music?v=2", "14" },
		{ "Comedy", FEEDS + "most_popular_Comedy?v=2", "15" },
		{ "Sports", FEEDS + "most_popular_Sports?v=2", "16" },
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the rows are already in the table before any setup done
		// by the base class.
		addBuiltInFeeds();
		super.onCreate(savedInstanceState);

		// Signs in with the device's first Google account; TOKEN stays "" without one.
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		if (accounts.length > 0) {
			OauthUtil.getAndUseAuthTokenInAsyncTask(this, accounts[0].name, YOUTUBE_SCOPE);
		}
	}

	/**
	 * Stores the built-in feed rows on the first run only, so a row the user deletes stays gone.
	 */
	private void addBuiltInFeeds() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("feeds_added", false)) {
			return;
		}
		MyDatabase db = new MyDatabase(this, PlayHomeFragment.DBNAME).open();
		for (String[] feed : BUILT_IN_FEEDS) {
			// hasItem keeps a title from being added twice when the table already holds the row
			// but the flag is unset, for example after preferences are cleared.
			if (!db.hasItem(feed[0])) {
				// Arguments: title, feed url, empty description and image, then the loader id in
				// the fifth slot; the rest stay empty.
				db.createItem(feed[0], feed[1], "", "", feed[2], "", "", "", "");
			}
		}
		db.close();
		// Set only after every row is written and the database closed; commit writes
		// synchronously, so a crash before this point just repeats the seeding next launch, and
		// hasItem stops that from duplicating rows.
		prefs.edit().putBoolean("feeds_added", true).commit();
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return new PlayHomeFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; any other item falls through to the base
		// class.
		if (item.getItemId() == R.id.menu_search) {
			search();
			return true;
		}
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for words, then opens the videos that match them. Empty words open nothing.
	 */
	public void search() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Search");
		alert.setMessage("Enter words:");

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Trimmed so input of only spaces counts as empty and closes the dialog without
				// navigating.
				String words = input.getText().toString().trim();
				if (words.length() == 0) {
					return;
				}
				Content content = new Content();
				content.setTitle("Search: " + words);
				// URLEncoder turns spaces into plus signs and escapes reserved characters, so "cat
				// & dog" becomes "cat+%26+dog" after q=.
				content.setLink(SEARCH + URLEncoder.encode(words));
				// The title is both fragment tag and back-stack name, so Back pops the results and
				// returns to the previous grid.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content, new SearchGridFragment("", content), content.getTitle())
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack(content.getTitle())
						.commit();
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}

	/**
	 * Marks the page with this id in the sliding menu.
	 */
	public void setSelectedPage(int pageId) {
		View page = findViewById(pageId);
		// findViewById gives null when no view with this id is in the current layout, and the call
		// then does nothing.
		if (page != null) {
			page.setSelected(true);
		}
	}
}
