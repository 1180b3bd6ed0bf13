/*
 * Keeps a static list of live BaseActivity instances in creation order. popFront and popAll finish
 * and remove entries, popCurrent only removes one, and onDestroy takes each activity out again.
 */
package com.ixraren.qudian.ui.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Base of the app's screens. Every one joins a shared stack when created and leaves it when
 * destroyed, so that earlier screens, or all of them, can be finished at once.
 */
public class BaseActivity extends Activity {

	// Oldest first; only touched on the main thread.
	private static final LinkedList<Activity> activities = new LinkedList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate, so an activity that fails in the superclass never enters the
		// list.
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		// Removing here keeps destroyed activities from staying reachable through the static list.
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * Finishes every activity opened before this one, such as the login screens.
	 */
	public void popFront() {
		// An activity that is not on the list, for example after popCurrent, leaves the others
		// alone; without this check the loop would empty the list and getFirst would throw.
		if (activities.contains(this)) {
			while (activities.getFirst() != this) {
				// Removed before finish, so its later onDestroy finds nothing to remove.
				activities.removeFirst().finish();
			}
		}
	}

	/**
	 * Takes this activity off the stack; the caller finishes it.
	 */
	public void popCurrent() {
		activities.remove(this);
	}

	/**
	 * Finishes every activity on the stack.
	 */
	public static void popAll() {
		while (!activities.isEmpty()) {
			// Each activity is removed before finish, so the loop ends even though onDestroy runs
			// later.
			activities.removeFirst().finish();
		}
	}
}
