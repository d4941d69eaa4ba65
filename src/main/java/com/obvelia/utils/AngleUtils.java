/*
 * Returns the angle from point1 to point2 in radians, from -π to π; for example, (0,0) to (0,-1)
 * gives -π/2.
 */
package com.obvelia.utils;

import android.graphics.Point;

public final class AngleUtils {
	public static float angleBetween(Point point1, Point point2) {
		final float x = point2.x - point1.x;
		final float y = point2.y - point1.y;
		final float angle = (float) Math.acos(x / (float) Math.sqrt(x * x + y * y));
		return (point2.y < point1.y ? -1 : 1) * angle;
	}
}
