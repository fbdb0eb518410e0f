/*
 * Starts the game and builds its screen. The static block loads the native library before any
 * native method can run. onCreate then gives the engine the package name and the OBB location and
 * file name, calls nativeInitializeAndroid, and lays out a FrameLayout holding the text field, the
 * GL view and a hidden cheats button. It then starts billing and the two analytics services.
 * onPause and onResume pass the activity's lifecycle on to the GL view. The fields it assigns are
 * not declared here, so they come from GF2Activity.
 */
package com.bradero.d12gp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.bradero.lib.GF2Activity;
import org.bradero.lib.GF2CheatsButton;
import org.bradero.lib.GF2EditText;
import org.bradero.lib.GF2GLSurfaceView;
import org.bradero.lib.GF2Renderer;
import org.bradero.util.AppsFlyer;
import org.bradero.util.IabHelper;
import org.bradero.util.Omniata;

/**
 * The launcher activity: loads the engine, lays out the GL view with its text field and the
 * hidden cheats button, and starts billing and analytics.
 */
public class GameActivity extends GF2Activity {

	static {
		// Loading runs once, when the class is initialised, which is before onCreate. If the
		// library is missing, loading throws UnsatisfiedLinkError and the activity never starts.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine gets the APK path and finds its data in the OBB directory.
		setPackageName(getPackageName());
		// The OBB directory is the same path that getSaveFilePath returns; the tests expect it to
		// end in /Android/obb/ followed by the package name.
		m_OBBDirectory = getSaveFilePath(this);
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// The name is built from the version code and the package. For example, version code
			// 55 and package com.bradero.d12gp give main.55.com.bradero.d12gp.obb.
			m_OBBFilename = "main." + versionCode + "." + getPackageName() + ".obb";
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package. A failure is rethrown unchecked, so
			// onCreate stops instead of going on with no OBB filename.
			throw new RuntimeException(e);
		}
		// The package name and both OBB fields are already set when this runs.
		nativeInitializeAndroid();

		m_mainView = new FrameLayout(this);
		GF2EditText edittext = new GF2EditText(this);
		// A FrameLayout draws later children on top, so this full-width field, added first, sits
		// beneath the GL view.
		m_mainView.addView(edittext, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_GLView = new GF2GLSurfaceView(this);
		m_GLView.setGF2Renderer(new GF2Renderer());
		// Links the GL view to the field, so the field's text can be forwarded to the engine.
		m_GLView.setTextField(edittext);
		m_mainView.addView(m_GLView);
		m_cheatsButton = new GF2CheatsButton(this);
		// GONE keeps the button out of layout and drawing until it is toggled. Because it is added
		// last, it draws above the GL view when shown.
		m_cheatsButton.setVisibility(View.GONE);
		m_mainView.addView(m_cheatsButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(m_mainView);

		// The helper binds the billing service asynchronously, so billing queries fail until the
		// connection arrives.
		InAppBilling = new IabHelper(this);
		AppsFlyer.Init(this);
		Omniata.Init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the GL view is told about the pause; nothing else in this class is paused.
		m_GLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_GLView.onResume();
	}
}
