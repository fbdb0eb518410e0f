/*
 * Forwards accelerometer readings to the native engine. enable registers this object with the
 * sensor service at game rate, and disable unregisters it. While registered, each reading's three
 * axes and timestamp go straight to nativeOnSensorChanged. Accuracy changes are ignored.
 */
package org.bradero.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's readings to the engine while enabled.
 */
public class GF2Accelerometer implements SensorEventListener {

	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public GF2Accelerometer(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		// SENSOR_DELAY_GAME asks for updates at the rate suited to games; readings arrive through
		// onSensorChanged.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		// Removes this listener for every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] to values[2] are the x, y and z accelerations; the timestamp is in
		// nanoseconds.
		nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
