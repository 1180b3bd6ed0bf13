/*
 * Lays the menu and the content out as two full-size children of one FrameLayout and shows the
 * menu by moving the content with setTranslationX, whereas the library's SlidingMenu scrolls the
 * content inside its own custom views.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for com.slidingmenu.lib.SlidingMenu of the SlidingMenu library, which is not served
 * in this package; only the members the app calls. The menu lies behind the content. Shown, the
 * content slides right until only the behind offset of it stays in view; hidden, the content
 * covers the menu. No animation: toggle switches at once. In TOUCHMODE_FULLSCREEN a horizontal
 * swipe opens (right) or closes (left) the menu; a tap on the strip of content left in view closes
 * it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View behind, content;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_NONE;
	private boolean showing;

	private final int touchSlop;
	private float downX, downY;
	private boolean swiped;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets the view behind the content. It is as wide as the part of the screen the shown content
	 * leaves free.
	 */
	public void setMenu(View view) {
		behind = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		addView(behind, 0, params);
		update();
	}

	public void setContent(View view) {
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		update();
	}

	/**
	 * Sets how much of the content stays in view while the menu shows, from a dimension
	 * resource. Call after setMenu.
	 */
	public void setBehindOffsetRes(int resID) {
		behindOffset = getResources().getDimensionPixelSize(resID);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		update();
	}

	/**
	 * How far the menu scrolls along with the content. The menu here never moves (the content
	 * switches at once), so every scale looks like 0.
	 */
	public void setBehindScrollScale(float scale) {
	}

	/**
	 * TOUCHMODE_FULLSCREEN lets a horizontal swipe anywhere open or close the menu; TOUCHMODE_NONE
	 * (the default) leaves that to toggle.
	 */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
		update();
	}

	private void update() {
		if (content != null) {
			content.setTranslationX(showing ? Math.max(0, getWidth() - behindOffset) : 0);
		}
		// Hidden, the menu gets no touches; shown, only the content strip lies over it.
		if (behind != null) {
			behind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private boolean onContentStrip() {
		return showing && downX >= content.getX();
	}

	/**
	 * Follows a gesture; true once it has become a swipe, or when it starts on the strip of
	 * content in view while the menu shows (the content then gets none of it).
	 */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiped = false;
			return onContentStrip();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiped && touchModeAbove == TOUCHMODE_FULLSCREEN
					&& Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (dx > 0) != showing) {
				swiped = true;
				toggle();
			}
			break;
		}
		return swiped;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !swiped && onContentStrip()) {
			toggle();
		}
		track(ev);
		return true;
	}
}
