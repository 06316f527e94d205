package com.daldeto.benkeinfosys.sdk.game.theme;

/**
 * One game theme of a "themes" array, filled field by field from the JSON keys of the same name.
 */
public class BKGameThemeObject {

	private String title;
	private String picUrl;
	/**
	 * theme_id keeps the JSON key's underscore; renaming it stops it being filled.
	 */
	private String theme_id;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTheme_id() {
		return theme_id;
	}

}
