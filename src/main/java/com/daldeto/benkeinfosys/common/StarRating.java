/*
 * Makes a big filled-star ImageView and reads a whole star count from a rating string.
 */
package com.daldeto.benkeinfosys.common;

import android.content.Context;
import android.widget.ImageView;

import com.daldeto.benkeinfosys.R;

public class StarRating {

	/**
	 * 画星星
	 * 
	 * @param context
	 * @param star
	 */
	private void drawStar(Context context, String star) {
		ImageView imageView = new ImageView(context);
		imageView.setId(0);
		imageView.setBackgroundResource(R.drawable.apptheme_rate_star_big_on_holo_light);
		// Only ratings with a dot after position 0 are parsed, and only their first character:
		// "3.5" yields 3, while "4" or ".5" skip the parse.
		if (star.indexOf(".") > 0) {
			String countString = star.substring(0, 1);
			int count = Integer.parseInt(countString);
			for (int i = 0; i < count; i++) {
					
			}
		}
	}
}
