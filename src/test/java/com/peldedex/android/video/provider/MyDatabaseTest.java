/*
 * Exercises MyDatabase, one instance per playlist name, opened on the test application. Rows are
 * changed through the instance and read back through its own queries or through Screen.column
 * before it is closed.
 */
package com.peldedex.android.video.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.peldedex.android.video.Screen;
import com.peldedex.android.video.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

	@Test
	public void eachPlaylistIsItsOwnTable() {
		// A name with an apostrophe and a space must still work as its own table, and the second
		// instance shows that rows do not leak between playlists.
		MyDatabase faves = new MyDatabase(Screen.app(), "O'Brien's faves").open();
		MyDatabase other = new MyDatabase(Screen.app(), "Other").open();
		faves.createItem("Song", "id1", "", "img1", "", "12", "60", "me", "");
		// An empty Content still adds a row, which is why the count below is 2.
		faves.createItem(new Content());

		assertTrue(faves.hasItem("Song"));
		assertFalse(other.hasItem("Song"));
		// The lookup succeeds on id1 with any title and fails on id2 with a matching title, so the
		// id decides.
		assertTrue(faves.hasItem("any title", "id1"));
		assertFalse(faves.hasItem("Song", "id2"));
		assertEquals(2, faves.fetchAllItems().getCount());
		assertEquals(0, other.fetchAllItems().getCount());
		faves.close();
		other.close();
	}

	@Test
	public void updatesByTitleByRowAndRenamesRowAndTable() {
		MyDatabase db = new MyDatabase(Screen.app(), "Faves").open();
		db.createItem("Song", "id1", "", "img1", "", "12", "60", "me", "");
		db.createItem("Tune", "id2", "", "img2", "", "3", "30", "you", "");

		assertTrue(db.updateItem("Song", "id1", "new notes", "img9", "", "13", "60", "me", ""));
		// The title-keyed update returns false when no row has that title.
		assertFalse(db.updateItem("Missing", "id1", "", "", "", "", "", "", ""));
		Cursor tune = db.fetchItem("Tune");
		int tuneRow = tune.getInt(tune.getColumnIndex("_id"));
		assertTrue(db.updateItem(tuneRow, "Tune", "id2", "", "img8", "", "4", "30", "you", ""));
		assertEquals(Arrays.asList("img9", "img8"), Screen.column(Screen.app(), "Faves", "image"));

		Content song = new Content();
		song.setTitle("Song");
		// Renames the row whose title matches the content's title, and returns false when none
		// does.
		assertTrue(db.updateItem("Song (live)", song));
		assertFalse(db.updateItem("Nothing", song));
		assertEquals(Arrays.asList("Song (live)", "Tune"), Screen.column(Screen.app(), "Faves", "title"));

		db.deleteItem("Tune");
		assertEquals(Arrays.asList("Song (live)"), Screen.column(Screen.app(), "Faves", "title"));
		// After the rename, the rows are found under the new name and the old name reads as empty.
		db.rename("Best of");
		db.close();
		assertEquals(Arrays.asList("Song (live)"), Screen.column(Screen.app(), "Best of", "title"));
		assertEquals(Arrays.asList(), Screen.column(Screen.app(), "Faves", "title"));
	}
}
