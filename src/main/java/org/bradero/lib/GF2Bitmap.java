package org.bradero.lib;

import android.content.Context;

/**
 * Keeps the context through which the engine's bitmap work reaches Android.
 */
public class GF2Bitmap {

	private static Context context;

	public static void setContext(Context context) {
		GF2Bitmap.context = context;
	}
}
