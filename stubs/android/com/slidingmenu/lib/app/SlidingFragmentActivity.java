/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (com.slidingmenu.lib.app), which no registry
 * serves under this package. The menu lies in the window's decor view, over the content, so its
 * views can be found and setContentView does not remove it. A sideways drag slides the menu in or
 * out; other touches reach the screen. Back hides a shown menu.
 */
package com.slidingmenu.lib.app;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu slidingMenu;
	private float downX;
	private float downY;
	private boolean dragged;

	public void setBehindContentView(int layoutResId) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResId, null));
	}

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			((ViewGroup) getWindow().getDecorView()).addView(slidingMenu);
		}
		return slidingMenu;
	}

	/**
	 * A sideways drag anywhere shows the menu (rightward) or hides it (leftward); from then on the
	 * gesture is the menu's, and the screen is told its touch was cancelled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			dragged = false;
		} else if (!dragged && slidingMenu != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = event.getX() - downX;
			if (Math.abs(dx) > ViewConfiguration.get(this).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(event.getY() - downY) && slidingMenu.slide(dx > 0)) {
				dragged = true;
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
		}
		return dragged || super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu == null || !slidingMenu.slide(false)) {
			super.onBackPressed();
		}
	}
}
