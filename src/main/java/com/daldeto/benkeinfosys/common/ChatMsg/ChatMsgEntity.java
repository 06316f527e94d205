package com.daldeto.benkeinfosys.common.ChatMsg;

/**
 * One chat message: when it was sent, who sent it, whether it came from the other party (true) or the user (false), and its text.
 */
public class ChatMsgEntity {

	private String date;
	private String name;
	/**
	 * The adapter picks both the row's view type and its layout from this flag, so true always
	 * means a left-hand row.
	 */
	private boolean msgType;
	private String text;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
