/*
 * Checks the home activity's start-up and its sliding menu under Robolectric. The first test
 * follows the splash round trip by hand: home starts SplashActivity for a result, the splash is
 * built separately and idled until it finishes, and its result is fed back to home. The second
 * test opens and closes the menu through the Screen helpers.
 */
package com.peldedex.android.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peldedex.android.video.MainApplication;
import com.peldedex.android.video.R;
import com.peldedex.android.video.Screen;
import com.peldedex.android.video.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsSplashThenHomeGridWithBuiltInFeeds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setup is expected to have set the http.agent system property and loaded the error
		// drawable.
		assertEquals("android-delicious/1.0", System.getProperty("http.agent"));
		assertNotNull(MainApplication.getErrorDrawable());

		ShadowActivity.IntentForResult splash = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
		// The splash is started for a result with request code 0, and the same intent is used when
		// the result is fed back below.
		assertEquals(0, splash.requestCode);

		SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash.intent).setup().get();
		// Advances the main looper by two seconds before checking that the splash has finished
		// with RESULT_OK.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(splashActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splashActivity).getResultCode());
		// Hiding the action bar first lets the isShowing check prove that receiving the splash
		// result shows it again.
		activity.getSupportActionBar().hide();
		shadowOf(activity).receiveResult(splash.intent, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportActionBar().isShowing());

		assertTrue(activity.findViewById(R.id.page_recent).isSelected());
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.videos)).getRefreshableView();
		ListAdapter rows = grid.getAdapter();
		// Six built-in feeds are expected in this order, each linking into the standardfeeds path.
		assertEquals(6, rows.getCount());
		String[] titles = { "Popular", "Top Rated", "Recent", "Music", "Comedy", "Sports" };
		for (int i = 0; i < titles.length; i++) {
			Content row = (Content) rows.getItem(i);
			assertEquals(titles[i], row.getTitle());
			assertTrue(row.getLink().startsWith("http://gdata.youtube.com/feeds/api/standardfeeds/"));
		}
	}

	@Test
	public void rightwardDragShowsMenuWithHomeMarkedAndBackHidesIt() throws Exception {
		MainActivity activity = Screen.launch();
		View page = activity.findViewById(R.id.page_recent);
		// The menu page stays hidden until a swipe. Back closes it without finishing the activity
		// and returns to the grid.
		assertFalse(page.isShown());

		Screen.swipe(activity);
		assertTrue(page.isShown());
		assertTrue(page.isSelected());

		activity.onBackPressed();
		Screen.idle();
		assertFalse(page.isShown());
		assertFalse(activity.isFinishing());
		assertTrue(Screen.grid(activity).isShown());
		assertEquals("Popular", Screen.titles(activity).get(0));
	}
}
