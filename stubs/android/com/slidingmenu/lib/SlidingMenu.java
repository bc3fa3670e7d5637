/*
 * Stand-in for SlidingMenu's menu view (com.slidingmenu.lib), which no registry serves under this
 * package. It lies over the window, hidden until it slides in: the behind view then covers the
 * window but for the behind offset, with the shadow along its edge. Only full-screen touch mode
 * slides; fade degree and scroll scale are only kept.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private boolean slidingEnabled;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private Drawable shadow;
	private float behindScrollScale;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void setMenu(View menu) {
		removeAllViews();
		if (menu.getBackground() == null) {
			// The real menu lies behind the window; over it, it needs the window's background.
			TypedArray theme = getContext().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			menu.setBackgroundDrawable(theme.getDrawable(0));
			theme.recycle();
		}
		addView(menu);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** The menu leaves this much of the window uncovered on the right. */
	public void setBehindOffsetRes(int resId) {
		setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * Shows the menu (while sliding is enabled in full-screen touch mode) or hides it; false if
	 * nothing changes.
	 */
	public boolean slide(boolean show) {
		if (show == (getVisibility() == View.VISIBLE) || show && !(slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN)) {
			return false;
		}
		setVisibility(show ? View.VISIBLE : View.GONE);
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null) {
			int edge = getWidth() - getPaddingRight();
			shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
