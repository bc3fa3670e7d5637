/*
 * Robolectric helpers that drive the app through its views: they start the gdata.GDataServer once,
 * launch MainActivity, find shown views by exact text, fake taps, long presses, pulls and swipes,
 * answer dialogs, read MyDatabase tables directly and advance the main looper. Most actions end
 * with idle, so posted work runs before the test checks the screen.
 */
package com.peldedex.android.video;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads and drives a screen as a user sees it: visible views only.
 */
public class Screen {
	/** The GData stand-in, on port 80 where the hosts file sends the app. */
	public static gdata.GDataServer server;

	public static gdata.GDataServer startServer() throws java.io.IOException {
		// Started once and kept in the static field, so every test in the run shares the same
		// server.
		if (server == null) {
			server = new gdata.GDataServer(gdata.GDataServer.DATA).start(80);
		}
		return server;
	}

	public static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Starts the app as its launcher does, with the stand-in up, and lets the splash go. */
	public static com.peldedex.android.video.ui.MainActivity launch() throws java.io.IOException {
		startServer();
		// setup drives the activity through create, start, resume and visible; idle then runs the
		// tasks posted meanwhile.
		com.peldedex.android.video.ui.MainActivity home = org.robolectric.Robolectric
				.buildActivity(com.peldedex.android.video.ui.MainActivity.class).setup().get();
		idle();
		return home;
	}

	/** The grid a screen shows (home, a feed, search or a playlist). */
	public static android.widget.GridView grid(Activity activity) {
		// The view with id videos is a pull-to-refresh wrapper, and the GridView itself is its
		// refreshable view.
		return ((com.handmark.pulltorefresh.library.PullToRefreshGridView) activity
				.findViewById(R.id.videos)).getRefreshableView();
	}

	/** Scrolls the grid to its last row and lets go, as a finger does. */
	public static void scrollToEnd(Activity activity) {
		android.widget.GridView grid = grid(activity);
		grid.setSelection(grid.getCount() - 1);
		// Lets the selection's layout and posted work run; then onScrollStateChanged with
		// SCROLL_STATE_IDLE is called directly, as the list would on release, so end-of-list
		// handling runs.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		((com.handmark.pulltorefresh.library.PullToRefreshGridView) activity
				.findViewById(R.id.videos))
				.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the grid to its top, then pulls it down and lets go, as a finger does. */
	public static void pullDown(Activity activity) {
		grid(activity).setSelection(0);
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		View pull = activity.findViewById(R.id.videos);
		// The finger moves from y 100 to 500 at 10 ms intervals and lifts at 500, a 400 px pull at
		// x 100.
		int[] ys = { 100, 150, 200, 500, 500 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, ys[i], 0));
		}
		idle();
	}

	/** Drags a finger rightward across the screen, through the activity as the system delivers touches. */
	public static void swipe(Activity activity) {
		int width = activity.getWindow().getDecorView().getWidth();
		int y = activity.getWindow().getDecorView().getHeight() / 2;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// x runs through width times 1/8, 3/8, 5/8 and 7/8; for a 480 px wide window that is
			// 60, 180, 300 and 420, at mid-height.
			activity.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], width * (1 + 2 * i) / 8, y, 0));
		}
		idle();
	}

	/** Whether the action bar's progress spinner shows. */
	public static boolean spinning(Activity activity) {
		// The spinner's id is internal to the platform, so it is looked up by name at runtime.
		return activity.findViewById(android.content.res.Resources.getSystem().getIdentifier("progress_circular", "id", "android")).isShown();
	}

	/** The titles of the rows the grid holds. */
	public static java.util.List<String> titles(Activity activity) {
		java.util.List<String> titles = new java.util.ArrayList<>();
		android.widget.ListAdapter rows = grid(activity).getAdapter();
		// With no adapter yet the list is empty; every item must be a Content.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			titles.add(((com.peldedex.android.video.model.Content) rows.getItem(i)).getTitle());
		}
		return titles;
	}

	/** A column of every row of a playlist's table (or of the home rows). */
	public static java.util.List<String> column(android.content.Context context, String table, String column) {
		com.peldedex.android.video.provider.MyDatabase db = new com.peldedex.android.video.provider.MyDatabase(context, table).open();
		android.database.Cursor c = db.fetchAllItems();
		java.util.List<String> values = new java.util.ArrayList<>();
		// Rows come in the order fetchAllItems returns them.
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		db.close();
		return values;
	}

	/**
	 * Stores a playlist as the app does: its home row, and its table holding the videos, each
	 * given as title, link, views and seconds.
	 */
	public static void playlist(android.content.Context context, String name, String[]... videos) {
		com.peldedex.android.video.provider.MyDatabase db = new com.peldedex.android.video.provider.MyDatabase(context, "playlist_categories").open();
		db.createItem(name, "", "", "", "", "", "", "", "");
		db.close();
		db = new com.peldedex.android.video.provider.MyDatabase(context, name).open();
		for (String[] v : videos) {
			// Fixed description, a thumbnail url built from the link, category "Music", then
			// views, seconds, uploader and a fixed date; each video array needs at least four
			// entries.
			db.createItem(v[0], v[1], "About " + v[0], "http://i.ytimg.com/vi/" + v[1] + "/mqdefault.jpg", "Music", v[2], v[3],
					"uploader", "Wed May 01 10:00:00 GMT 2013");
		}
		db.close();
	}

	/** The avatar image of the home row titled title. */
	public static String avatar(android.content.Context context, String title) {
		java.util.List<String> titles = column(context, "playlist_categories", "title");
		// Both columns are read in the same order, so the title's index picks its image; a missing
		// title gives index -1 and an exception, a repeated one its first row.
		return column(context, "playlist_categories", "image").get(titles.indexOf(title));
	}

	/** Runs the main looper, with background loads going on, until done says so or 10 s pass. */
	public static boolean waitFor(Callable<Boolean> done) {
		return waitFor(done, 10000);
	}

	/** The main looper's clock moves on with the real one, so delayed work runs too. */
	public static boolean waitFor(Callable<Boolean> done, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (System.currentTimeMillis() < end) {
				// Each pass advances the looper 20 ms, checks done, then sleeps 20 ms of real time
				// so background threads can finish and post results; at the deadline it returns
				// false instead of failing.
				ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
				if (done.call()) {
					return true;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception thrown by done surfaces as a RuntimeException, so tests need not
			// declare it.
			throw new RuntimeException(e);
		}
		return false;
	}

	public static void idle() {
		// Runs only what is due now without moving the clock, so delayed tasks wait for waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first shown EditText under root, or null. */
	public static android.widget.EditText field(View root) {
		if (root instanceof android.widget.EditText && root.isShown()) {
			return (android.widget.EditText) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				android.widget.EditText found = field(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown view whose text is text, or null. */
	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	public static View find(View view, String text) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole; the text match is exact and case-sensitive.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a grid or list that holds view. */
	public static View row(View view) {
		// Climbs until the parent is the grid or list; view must lie inside an AdapterView, or the
		// climb reaches a non-View parent and fails.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Touches, then taps the view showing text, or the grid row holding it, as a finger does. */
	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("Not shown: " + text + " in\n" + describe(root));
		}
		// Text inside a grid row is tapped through its row, as a finger on the cell would.
		View target = inRow(view) ? row(view) : view;
		touch(target);
		// A row with its own click listener, or a view outside any list, gets a plain click;
		// otherwise the list's item click fires with the row's position and id, which reaches its
		// OnItemClickListener.
		if (target.hasOnClickListeners() || !inRow(view)) {
			target.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) target.getParent();
			int position = list.getPositionForView(target);
			list.performItemClick(target, position, list.getItemIdAtPosition(position));
		}
		idle();
	}

	/** Touches, then long-presses the grid row holding text, which opens its context menu. */
	public static void longPress(Activity activity, String text) {
		// text must be shown inside a grid row; if find returns null, row fails.
		View row = row(find(activity, text));
		touch(row);
		row.performLongClick();
		idle();
	}

	/** Picks an item of the open context menu or list dialog. */
	public static void pick(String item) {
		android.widget.ListView list = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
				// The index is passed as both position and id, with the child at that index as the
				// view.
				list.performItemClick(list.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("No " + item + " in the menu");
	}

	/** The items of the open context menu or list dialog. */
	public static java.util.List<String> menu() {
		android.widget.ListView list = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		java.util.List<String> items = new java.util.ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			items.add(String.valueOf(list.getItemAtPosition(i)));
		}
		return items;
	}

	/** Types words into the open dialog's field and taps its button. */
	public static void answer(String words, String button) {
		View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The first shown field of the latest dialog gets the words, then the button is found by
		// its exact label.
		field(dialog).setText(words);
		tap(dialog, button);
	}

	private static boolean inRow(View view) {
		for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof AdapterView) {
				return true;
			}
		}
		return false;
	}

	public static void touch(View view) {
		// DOWN then CANCEL updates touch state without producing a click, so the click that
		// follows is the only one.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
	}

	/** What the screen shows, a line a view: texts, images and the title. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "]\n");
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	public static String describe(android.app.Dialog dialog) {
		return describe(dialog.getWindow().getDecorView());
	}

	public static String describe(View root) {
		StringBuilder out = new StringBuilder();
		describe(root, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// Hidden views and their children are left out, matching what find and tap can reach.
		if (!view.isShown()) {
			return;
		}
		// CompoundButton is tested before TextView because it is a TextView; otherwise check boxes
		// would print without their state.
		if (view instanceof android.widget.CompoundButton) {
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText())
					.append(((android.widget.CompoundButton) view).isChecked() ? " [x]\n" : " [ ]\n");
		} else if (view instanceof TextView && ((TextView) view).getError() != null) {
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText())
					.append(" (error: ").append(((TextView) view).getError()).append(")\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText())
					.append(view.isSelected() ? " (selected)\n" : "\n");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& ((ImageView) view).getDrawable().getIntrinsicWidth() > 0) {
			// Listed only when the drawable has a positive intrinsic width, so one without a size,
			// such as a plain colour, is skipped.
			out.append("image\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
