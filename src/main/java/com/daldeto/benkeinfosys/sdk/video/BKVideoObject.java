package com.daldeto.benkeinfosys.sdk.video;

/**
 * One show of a "shows" array, filled field by field from the JSON keys of the same name.
 */
public class BKVideoObject {

	private String name;
	/**
	 * The score is held as text exactly as the JSON gives it; a caller that needs a number must
	 * parse it.
	 */
	private String score;
	private String thumbnail;
	private String play_link;

	public String getName() {
		return name;
	}

	public String getScore() {
		return score;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPlay_link() {
		return play_link;
	}

}
