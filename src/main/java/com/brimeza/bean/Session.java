/*
 * Holds one conversation-list entry: the from/to pair, the display name and avatar, and a copy of
 * the latest message's content, time, type and send result. SessionDao writes it either as a new
 * row or over the existing row for the same pair.
 */
package com.brimeza.bean;

public class Session {

	private String from;
	private String to;
	/**
	 * XmppUtil.receive fills this with the sender's bare account name.
	 */
	private String name;
	private String avatar;
	private String content;
	private String time;
	private String type;
	private String notReadCount;
	private int isSuccess;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNotReadCount(String notReadCount) {
		this.notReadCount = notReadCount;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
}
