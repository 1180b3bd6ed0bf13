/*
 * Checks BaseActivity's shared screen stack. popCurrent takes a screen off without finishing it.
 * popFront finishes the screens opened before the caller. A destroyed screen drops off the stack,
 * and popAll finishes whatever is still on it.
 */
package com.ixraren.qudian.ui.base;

import static org.junit.Assert.*;

import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends VisionTestCase {

	private static BaseActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void theStackFinishesEarlierOrAllScreens() {
		BaseActivity a = open(), b = open(), c = open();
		b.popCurrent(); // off the stack: nothing finishes it any more
		assertFalse(b.isFinishing());
		// Only a finishes: b left the stack, and c does not finish itself.
		c.popFront();
		assertTrue(a.isFinishing());
		assertFalse(b.isFinishing() || c.isFinishing());

		BaseActivity d = open();
		Robolectric.buildActivity(LoginActivity.class).setup().destroy(); // a destroyed screen leaves the stack
		// The destroyed screen is no longer on the stack, so only c precedes d.
		d.popFront(); // c is before d
		assertTrue(c.isFinishing());
		assertFalse(d.isFinishing());
		BaseActivity.popAll();
		assertTrue(d.isFinishing());
		assertFalse(b.isFinishing());
	}
}
