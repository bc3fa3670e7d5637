/*
 * Drives AddPlaylistActivity under Robolectric, both when started from home's Add action and as
 * the handler for shared text. form builds a fresh activity from the given intent and types a
 * title, so repeated saves can be tried on separate instances. Saved rows are read from the
 * PlayHomeFragment.DBNAME table.
 */
package com.peldedex.android.video.ui;

import static com.peldedex.android.video.Screen.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.peldedex.android.video.MainApplication;
import com.peldedex.android.video.R;
import com.peldedex.android.video.Screen;
import com.peldedex.android.video.fragments.PlayHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddPlaylistActivityTest {

	private static AddPlaylistActivity form(String title, Intent intent) {
		AddPlaylistActivity add = Robolectric.buildActivity(AddPlaylistActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.title)).setText(title);
		return add;
	}

	@Test
	public void addFromActionBarChecksTheTitleSavesOnceAndReturnsHome() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = main.get();
		// Starting from an empty queue means the intent seen next is the one the Add tap caused,
		// and the null check after it shows only one was started.
		shadowOf(home).clearNextStartedActivities();
		Screen.tap(home, "Add");
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(AddPlaylistActivity.class.getName(), started.intent.getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		// Home is paused and stopped while the form is in front, then restarted once its result
		// has been delivered.
		main.pause().stop();

		AddPlaylistActivity add = form("", started.intent);
		Screen.tap(add, "Save");
		EditText title = (EditText) add.findViewById(R.id.title);
		// An empty title is refused with an error text and MainApplication's error drawable at the
		// right end (index 2 of the compound drawables). The form stays open and no empty row is
		// saved.
		assertEquals("Title can't be empty", title.getError().toString());
		assertEquals(MainApplication.getErrorDrawable(), title.getCompoundDrawables()[2]);
		assertFalse(add.isFinishing());
		assertFalse(Screen.column(add, PlayHomeFragment.DBNAME, "title").contains(""));

		// Surrounding spaces are expected to be trimmed, since the saved row is found by the title
		// without them.
		title.setText(" Road trip ");
		((EditText) add.findViewById(R.id.notes)).setText("for the car");
		((EditText) add.findViewById(R.id.tags)).setText("travel");
		Screen.tap(add, "Save");
		assertTrue(add.isFinishing());
		// A second form saving the same title must not add another row, hence the expected
		// frequency of 1.
		Screen.tap(form("Road trip", started.intent), "Save");
		List<String> rows = Screen.column(add, PlayHomeFragment.DBNAME, "title");
		assertEquals(1, Collections.frequency(rows, "Road trip"));
		int row = rows.indexOf("Road trip");
		assertEquals("for the car", Screen.column(add, PlayHomeFragment.DBNAME, "description").get(row));
		assertEquals("travel", Screen.column(add, PlayHomeFragment.DBNAME, "category").get(row));

		// Hands the form's result code and intent to home as if the framework had delivered them.
		// After the restart, the new playlist must be among home's titles.
		shadowOf(home).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		main.restart().start().resume();
		Screen.idle();
		assertTrue(titles(home).contains("Road trip"));
	}

	@Test
	public void sharedTextFillsTheTitleAndCancelSavesNothing() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Shared videos").putExtra(Intent.EXTRA_TEXT, "http://youtube.com/watch?v=x");
		List<ResolveInfo> handlers = Screen.app().getPackageManager().queryIntentActivities(send, 0);
		// The manifest must resolve a plain-text send to this activity first.
		assertEquals(AddPlaylistActivity.class.getName(), handlers.get(0).activityInfo.name);

		AddPlaylistActivity add = Robolectric.buildActivity(AddPlaylistActivity.class, send).setup().get();
		// The subject extra fills the title, not the text extra.
		assertEquals("Shared videos", ((EditText) add.findViewById(R.id.title)).getText().toString());
		Screen.tap(add, "Cancel");
		assertTrue(add.isFinishing());
		assertFalse(Screen.column(add, PlayHomeFragment.DBNAME, "title").contains("Shared videos"));
	}
}
