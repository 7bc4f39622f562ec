/*
 * Serializable record of one praise: its id, the creator's id and names, and the id, user id and
 * names of what it is aimed at. Only the creator id and nickname can be read back through getters.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class PraiseInfo implements Serializable {
	private int id;
	private int createBy;
	private String fromUsername;
	private String nickname;
	/**
	 * Two separate targets: toId for the praised item and toUserId for a user. Nothing here ties
	 * them together.
	 */
	private int toId;
	private int toUserId;
	private String toUsername;
	private String toNickname;

	public void setId(int id) {
		this.id = id;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setToId(int toId) {
		this.toId = toId;
	}
	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}
	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}
	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

}
