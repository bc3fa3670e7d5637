package com.peldedex.android.video.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.peldedex.android.video.fragments.PlayHomeFragment;
import com.peldedex.android.video.provider.MyDatabase;
import com.slidingmenu.lib.R;

/**
 * The launcher screen: the home grid of feeds and playlists.
 */
public class MainActivity extends ContainerActivity {
	/** The signed-in account's OAuth token, "" until one is fetched. */
	public static String TOKEN = "";

	private static final String FEEDS = "http://gdata.youtube.com/feeds/api/standardfeeds/";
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
		addBuiltInFeeds();
		super.onCreate(savedInstanceState);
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
			if (!db.hasItem(feed[0])) {
				db.createItem(feed[0], feed[1], "", "", feed[2], "", "", "", "");
			}
		}
		db.close();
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

	/**
	 * Marks the page with this id in the sliding menu.
	 */
	public void setSelectedPage(int pageId) {
		View page = findViewById(pageId);
		if (page != null) {
			page.setSelected(true);
		}
	}
}
