package com.daldeto.benkeinfosys.sdk.game;

/**
 * One game of a "games" array, filled field by field from the JSON keys of the same name.
 */
public class BKGameObject {

	/**
	 * Renaming a field stops it being filled from the JSON key of that name.
	 */
	private String title;
	private String picUrl;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

}
