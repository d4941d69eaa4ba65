package com.obvelia.app.radleybot.activity;

/**
 * Receives the four edges of a bounds area whenever they change.
 */
public abstract interface BoundsListener {
	public abstract void onBoundsChanged(float left, float right, float top,
			float bottom);

}
