package com.daldeto.benkeinfosys.sdk.tools;

/**
 * One software entry of a "tools" array, filled field by field from the JSON keys of the same name.
 */
public class BKToolsObject {

	private String title;
	private String picUrl;
	/**
	 * app_id keeps the JSON key's underscore; renaming it stops it being filled.
	 */
	private String app_id;

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getApp_id() {
		return app_id;
	}

}
