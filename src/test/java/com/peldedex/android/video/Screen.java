package com.peldedex.android.video;

import android.app.Activity;
import android.os.Looper;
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

	/** Runs the main looper, with background loads going on, until done says so or 10 s pass. */
	public static boolean waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (done.call()) {
					return true;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first shown view whose text is text, or null. */
	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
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
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Touches, then taps the row holding text, as a finger does. */
	public static void tap(Activity activity, String text) {
		View row = row(find(activity, text));
		touch(row);
		row.performClick();
		idle();
	}

	public static void touch(View view) {
		android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
		view.dispatchTouchEvent(down);
		android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0);
		view.dispatchTouchEvent(up);
	}

	/** What the screen shows, a line a view: texts, images and the title. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getTitle() + "]\n");
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& ((ImageView) view).getDrawable().getIntrinsicWidth() > 0) {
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
