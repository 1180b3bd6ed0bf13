/*
 * Wraps content an activity has already set in a SlidingMenu after the fact, and keeps the menu
 * for callers that configure or toggle it.
 */
package com.ixraren.qudian.ui.base;

import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A BaseActivity with a side menu behind its content. Nothing here touches the window before the
 * subclass has set its content, so window features can still be requested after onCreate.
 */
public class VisionSlidingActivity extends BaseActivity {

	private SlidingMenu slidingMenu;

	/**
	 * Puts the layout behind the content set before, in a SlidingMenu that takes the content's
	 * place in the window, so the views of both stay findable through findViewById.
	 */
	public void setBehindContentView(int layoutResID) {
		// Must run after setContentView: the content frame's first child is the layout that gets
		// moved.
		ViewGroup contentFrame = (ViewGroup) findViewById(android.R.id.content);
		View content = contentFrame.getChildAt(0);
		// Detached first, because a view can have only one parent.
		contentFrame.removeView(content);

		slidingMenu = new SlidingMenu(this);
		// Inflated against slidingMenu for its layout params but not attached; setMenu adds it.
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		slidingMenu.setContent(content);
		contentFrame.addView(slidingMenu, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		// Null until setBehindContentView has run.
		return slidingMenu;
	}

	/**
	 * Opens the menu when closed, closes it when open.
	 */
	public void toggle() {
		// slidingMenu is null until setBehindContentView runs, so calling this earlier throws.
		slidingMenu.toggle();
	}
}
