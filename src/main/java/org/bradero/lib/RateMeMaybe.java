/*
 * Asks the player to rate the game in a two-button dialog: the positive button opens the store
 * page for this app's own package id through a market: URI, and the negative one does nothing more
 * than close it.
 */
package org.bradero.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The in-app rating prompt, shown when the Play review flow is not available.
 */
public class RateMeMaybe {

	/**
	 * Owns the dialog and starts the store intent.
	 */
	private final Activity mActivity;

	public RateMeMaybe(Activity activity) {
		mActivity = activity;
	}

	/** Shows the dialog at once. */
	public void forceShow() {
		AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.setTitle("Rate this game");
		dialog.setMessage("If you enjoy playing, would you mind taking a moment to rate it?");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate it", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + mActivity.getPackageName())));
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No, thanks", new DialogInterface.OnClickListener() {
			// Left empty: the dialog dismisses itself after any button.
			public void onClick(DialogInterface d, int which) {
			}
		});
		dialog.show();
	}
}
