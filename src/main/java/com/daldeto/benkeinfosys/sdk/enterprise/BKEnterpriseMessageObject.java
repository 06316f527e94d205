package com.daldeto.benkeinfosys.sdk.enterprise;

/**
 * One topic of a "letter" array, filled field by field from the JSON keys of the same name.
 */
public class BKEnterpriseMessageObject {

	/**
	 * Field names must match the JSON keys exactly, underscores included; a renamed or non-String
	 * field stays null after parsing.
	 */
	private String topic_id;
	private String type;
	private String anotherUser_id;
	private String userName;
	private String title;
	private String content;
	private String releaseDate;

	public String getTopic_id() {
		return topic_id;
	}

	public String getType() {
		return type;
	}

	public String getAnotherUser_id() {
		return anotherUser_id;
	}

	public String getUserName() {
		return userName;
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
