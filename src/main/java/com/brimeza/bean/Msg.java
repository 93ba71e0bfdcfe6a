/*
 * Plain holder for one chat message. XmppUtil.receive and MsgDao.queryMsg fill it, and
 * MsgDao.insert writes it. Its int flags map directly onto integer columns of the msg table.
 */
package com.brimeza.bean;

public class Msg {

	/**
	 * MsgDao.insert does not write this field, and the table's _id is assigned by SQLite instead.
	 */
	private long msgId;
	private String fromUser;
	private String toUser;
	private String type;
	private String content;
	private int isComing;// 1 自己发的，0 收到的
	private String date;
	/**
	 * MsgDao.updateMsg copies this one value onto every message of the same fromUser/toUser pair.
	 */
	private int isReaded;
	/**
	 * ChatAdapter paints the row red when this is 1; the default 0 draws it black.
	 */
	private int isSuccess;

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsComing() {
		return isComing;
	}

	public void setIsComing(int isComing) {
		this.isComing = isComing;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}
}
