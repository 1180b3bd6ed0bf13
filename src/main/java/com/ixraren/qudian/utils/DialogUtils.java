/*
 * Builds and shows stock AlertDialogs right away: a two-button confirmation and an item list.
 * Neither method returns the dialog, so callers react only through the listeners they pass in.
 */
package com.ixraren.qudian.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtils {

	/**
	 * Called with the index of the chosen item.
	 */
	public interface OnAlertSelectId {
		/**
		 * whichButton receives the list position, 0 for the first item.
		 */
		void onClick(int whichButton);
	}

	/**
	 * A title, a message, an OK button that calls onOk and a cancel button that just dismisses.
	 */
	public static void showDialogConfirm(Context context, String title,
			String message, DialogInterface.OnClickListener onOk) {
		// A null cancel listener makes that button only dismiss the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * A list of items; choosing item i calls alertDo.onClick(i) and closes the dialog. A null
	 * title shows no title, a null exit shows no exit button (the exit button only dismisses).
	 */
	public static void showAlert(Context context, String title, String[] items,
			String exit, final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// alertDo may be null, and a tap then only closes the dialog.
				if (alertDo != null) {
					alertDo.onClick(which);
				}
			}
		});
		if (exit != null) {
			builder.setNegativeButton(exit, null);
		}
		// show creates and displays the dialog in one step; no reference to it is kept.
		builder.show();
	}
}
