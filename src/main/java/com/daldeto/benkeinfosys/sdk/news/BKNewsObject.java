package com.daldeto.benkeinfosys.sdk.news;

/**
 * One news item, set by hand from the title, description, pubDate and link of an RSS item.
 */
public class BKNewsObject {

	/**
	 * Unlike the JSON-filled objects, this one has setters. Each field stays null until it is set,
	 * and the release date is kept as text, not parsed.
	 */
	private String titleString;
	private String contentString;
	private String releaseDateString;
	private String linkString;

	public String getTitleString() {
		return titleString;
	}

	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	public String getContentString() {
		return contentString;
	}

	public void setContentString(String contentString) {
		this.contentString = contentString;
	}

	public String getReleaseDateString() {
		return releaseDateString;
	}

	public void setReleaseDateString(String releaseDateString) {
		this.releaseDateString = releaseDateString;
	}

	public String getLinkString() {
		return linkString;
	}

	public void setLinkString(String linkString) {
		this.linkString = linkString;
	}

}
