package com.daldeto.benkeinfosys.sdk.video.category;

/**
 * One video category of a "categories" array, filled from its "label" key.
 */
public class BKCategoryObject {

	/**
	 * label is the only field, so it is all that a category row can show.
	 */
	private String label;

	public String getLabel() {
		return label;
	}

}
