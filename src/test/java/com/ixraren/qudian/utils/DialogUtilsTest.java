/*
 * Drives DialogUtils under Robolectric: a confirm dialog is opened twice and closed once by each
 * button, then a list alert opens and its third item is clicked. Every step takes the newest
 * dialog from ShadowAlertDialog and idles the main looper, so the dismissal has run before the
 * checks.
 */
package com.ixraren.qudian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

	@Test
	public void confirmCallsBackOnlyOnOkAndAlertReportsTheChosenIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// got[0] counts confirm callbacks and got[1] receives the alert's item index; the array
		// lets the lambdas write them.
		final int[] got = { 0, -1 };
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			DialogUtils.showDialogConfirm(activity, "标题", "内容", (d, which) -> got[0]++);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("内容", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		// Two dialogs but one callback: the negative click leaves the count alone and the positive
		// one adds 1.
		assertEquals(1, got[0]);

		DialogUtils.showAlert(activity, null, new String[] { "a", "b", "c" }, "取消", which -> got[1] = which);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		shadowOf(alert).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got[1]);
		assertFalse(alert.isShowing());
	}
}
