/*
 * Connects Android's GL renderer callbacks and the game's input to static native methods. The GL
 * thread's surface-created, surface-changed and draw-frame callbacks call nativeInit,
 * nativeOnSurfaceChanged and nativeRender. The handle methods pass touches, keys, text edits,
 * pause and resume to the engine unchanged. The size stored by setScreenWidthAndHeight is what
 * nativeInit receives, so it must be set before the surface is created, or both values are 0.
 */
package org.bradero.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's callbacks and the input that GF2GLSurfaceView queues to the native engine.
 */
public class GF2Renderer implements GLSurfaceView.Renderer {

	/**
	 * These fields are read only in onSurfaceCreated; later size changes reach the engine through
	 * onSurfaceChanged.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	public void setScreenWidthAndHeight(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit(mScreenWidth, mScreenHeight);
		// This runs after nativeInit, so the activity hears of the renderer only once the engine
		// has been initialised with the stored size.
		GF2Activity.mainActivity.get().rendererInitialized(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The native side draws the whole frame; this method adds nothing of its own.
		nativeRender();
	}

	/**
	 * Down and up events carry one pointer each: its id and its position.
	 */
	public void handleActionDown(int id, float x, float y) {
		nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}

	/**
	 * Move and cancel events carry parallel arrays, where index i of ids, xs and ys describes one
	 * pointer.
	 */
	public void handleActionMove(int[] ids, float[] xs, float[] ys) {
		nativeTouchesMove(ids, xs, ys);
	}

	public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}

	public void handleKeyDown(int keyCode) {
		nativeKeyDown(keyCode);
	}

	public void handleOnPause() {
		nativeOnPause();
	}

	public void handleOnResume() {
		nativeOnResume();
	}

	public void handleInsertText(String text) {
		nativeInsertText(text);
	}

	public void handleDeleteBackward() {
		nativeDeleteBackward();
	}

	/**
	 * The text is read from the engine on every call; nothing is cached on the Java side.
	 */
	public String getContentText() {
		return nativeGetContentText();
	}

	public int getMaxTextLength() {
		return nativeGetMaxTextLength();
	}

	// JNI Bridge
	private static native void nativeInit(int width, int height);
	private static native void nativeOnSurfaceChanged(int width, int height);
	private static native void nativeRender();
	private static native void nativeTouchesBegin(int id, float x, float y);
	private static native void nativeTouchesEnd(int id, float x, float y);
	private static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);
	private static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
	private static native void nativeKeyDown(int keyCode);
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native void nativeInsertText(String text);
	private static native void nativeDeleteBackward();
	private static native String nativeGetContentText();
	private static native int nativeGetMaxTextLength();
}
