package com.daldeto.benkeinfosys.sdk.tools.category;

/**
 * One software type of the tools type list, filled field by field from the JSON keys of the same name.
 */
public class BKToolsCategoryObject {

	private String title;
	private String picUrl;
	/**
	 * tools_id must match its JSON key exactly, underscore included, to be filled.
	 */
	private String tools_id;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getTools_id() {
		return tools_id;
	}

}
