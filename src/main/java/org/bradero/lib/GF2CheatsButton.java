package org.bradero.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/**
 * The cheats button that a long press shows and hides. Placeholder look: one solid colour.
 */
public class GF2CheatsButton extends Button {

	public GF2CheatsButton(Context context) {
		super(context);
		setText("Cheats");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xffb00020);
	}

	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
