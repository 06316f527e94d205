/*
 * Scales a dip value by the display density and rounds it to the nearest whole pixel.
 */
package com.daldeto.benkeinfosys.common;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class PixDip {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds instead of truncating: 10 dip at density 2.75 gives
		// 27.5 + 0.5 = 28.0, so 28 pixels.
		return (int) (dipValue * scale + 0.5f);
	}
}
