package org.bradero.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field that the soft keyboard types into. GF2GLSurfaceView forwards its text to the engine.
 */
public class GF2EditText extends EditText {

	private GF2GLSurfaceView mView;

	public GF2EditText(Context context) {
		super(context);
	}

	public GF2EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMainView(GF2GLSurfaceView view) {
		mView = view;
	}
}
