package com.obvelia.app.radleybot.activity;

/**
 * Receives the car's live readings whenever one of them changes.
 */
public abstract interface CarStateListener {
	/**
	 * All four readings come in every call, even when only one changed.
	 */
	public abstract void onCarStateChanged(float temperature, float barVoltage, float gestureAngle,
			float batteryVoltage);

}
