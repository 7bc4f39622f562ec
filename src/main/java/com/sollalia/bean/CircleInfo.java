/*
 * Serializable holder for one entry: its id, author fields, text, attachment, time and date
 * strings, and a praise status. It also carries the praise records and comment records attached to
 * that entry, all set and read through plain accessors.
 */
package com.sollalia.bean;

import java.io.Serializable;
import java.util.List;

public class CircleInfo implements Serializable {
	/**
	 * Numeric id of the entry itself. createBy below is a separate int for its creator.
	 */
	private int id;
	private int createBy;
	private String username;
	private String nickname;
	private String picture;
	private String content;
	private String attachment;
	/**
	 * Time and date are kept as separate unparsed strings; nothing here checks their format.
	 */
	private String time;
	private String date;
	private int praiseStatus;
	/**
	 * The getter hands out this same list object, so changes made through it change this entry.
	 * Serializing the entry also needs the list implementation to be serializable; PraiseInfo
	 * itself is.
	 */
	private List<PraiseInfo> praiseList;
	/**
	 * Shared the same way as the praise list; its CommentInfo elements are serializable too.
	 */
	private List<CommentInfo> commentList;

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
	public String getAttachment() {
		return attachment;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setPraiseStatus(int praiseStatus) {
		this.praiseStatus = praiseStatus;
	}
	public List<PraiseInfo> getPraiseList() {
		return praiseList;
	}
	public void setPraiseList(List<PraiseInfo> praiseList) {
		this.praiseList = praiseList;
	}
	public List<CommentInfo> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}

}
