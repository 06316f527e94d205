package com.daldeto.benkeinfosys.sdk.enterprise;

/**
 * One replier of a "letter_userlist" array, filled field by field from the JSON keys of the same name.
 */
public class BKEnterprisePublishReplyObject {

	/**
	 * The fields have no setters and must keep the JSON key names, underscores included, to be
	 * filled.
	 */
	private String user_id;
	private String user_name;
	private String topic_id;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getTopic_id() {
		return topic_id;
	}

}
