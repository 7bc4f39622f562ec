/*
 * Serializable holder for one comment: its id, author fields, text, creation date and a star
 * rating. It also holds fields naming the comment or user it answers. Values come in through
 * setters with no checks, and only part of them can be read back through getters.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable {
	private int id;
	private int createBy;
	private String username;
	private String nickname;
	private String picture;
	private String content;
	private String createDate;
	/**
	 * A double, so fractional ratings such as 3.5 fit. No range is enforced here.
	 */
	private double stars;
	/**
	 * Declared long, while id is int, so comparing it with another comment's id widens the int to
	 * long.
	 */
	private long toCommentId;
	/**
	 * These reply-target names are plain strings set alongside toCommentId; nothing links them to
	 * it.
	 */
	private String toCommentUsername;
	private String toCommentNickname;
	private String toUsername;
	private String toNickname;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public double getStars() {
		return stars;
	}
	public void setStars(double stars) {
		this.stars = stars;
	}
	public long getToCommentId() {
		return toCommentId;
	}
	public void setToCommentId(long toCommentId) {
		this.toCommentId = toCommentId;
	}
	public void setToCommentUsername(String toCommentUsername) {
		this.toCommentUsername = toCommentUsername;
	}
	public String getToCommentNickname() {
		return toCommentNickname;
	}
	public void setToCommentNickname(String toCommentNickname) {
		this.toCommentNickname = toCommentNickname;
	}
	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}
	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

}
