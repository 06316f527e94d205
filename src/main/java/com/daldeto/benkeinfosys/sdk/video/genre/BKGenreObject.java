package com.daldeto.benkeinfosys.sdk.video.genre;

/**
 * One genre of a video category, set by hand from the label of a "genre" entry.
 */
public class BKGenreObject {

	/**
	 * Unlike BKCategoryObject this has a setter, because each genre is built by hand.
	 */
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
