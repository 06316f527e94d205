package com.daldeto.benkeinfosys.sdk.enterprise;

/**
 * One supply or buy topic, filled field by field from the JSON keys of the same name.
 */
public class BKEnterpriseObject {

	/**
	 * Names are the JSON keys. Fields are filled by reflection, so a renamed field is left null.
	 */
	private String supply_id;
	private String buy_id;
	private String user_id;
	private String title;
	private String content;
	private String releaseDate;

	public String getSupply_id() {
		return supply_id;
	}

	public String getBuy_id() {
		return buy_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

}
