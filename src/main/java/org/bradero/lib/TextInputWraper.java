package org.bradero.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Watches the text field while the soft keyboard is open. What the user types beyond the text that
 * the engine gave goes to insertText, each erased character to deleteBackward.
 */
public class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener {

	private final GF2GLSurfaceView mMainView;
	private String mText = "";

	public TextInputWraper(GF2GLSurfaceView view) {
		mMainView = view;
	}

	public void setOriginText(String text) {
		mText = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int modified = s.length() - mText.length();
		if (modified > 0)
			mMainView.insertText(s.subSequence(mText.length(), s.length()).toString());
		for (; modified < 0; ++modified)
			mMainView.deleteBackward();
		mText = s.toString();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The action key ends the entry: the engine gets a new line.
		if (mMainView.getTextField() == v)
			mMainView.insertText("\n");
		return false;
	}
}
