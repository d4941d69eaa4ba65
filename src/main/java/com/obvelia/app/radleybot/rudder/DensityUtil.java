/*
 * Converts dp to whole pixels by display density, rounding half up: 30 dp at density 2.75 gives
 * 83.
 */
package com.obvelia.app.radleybot.rudder;

import android.view.ContextThemeWrapper;

final class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public static int dpToPx(final ContextThemeWrapper context, final float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
