package com.daldeto.benkeinfosys.sdk.game.category;

/**
 * One game type of a "types" array, filled field by field from the JSON keys of the same name.
 */
public class BKGameCategoryObject {

	private String title;
	private String picUrl;
	/**
	 * type_id keeps the JSON key's underscore; renaming it stops it being filled.
	 */
	private String type_id;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getType_id() {
		return type_id;
	}

}
