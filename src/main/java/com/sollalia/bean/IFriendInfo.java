/*
 * Serializable holder for one activity posting: its id, creator id, user fields, sex, title,
 * sport, address, begin, end and creation time strings, pay and join types, joined and comment
 * counts, an attachment string and a group id. All fields are set through unchecked setters, and
 * all but the end time and attachment can be read back through getters.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class IFriendInfo implements Serializable {
	private int id;
	private int createBy;
	/**
	 * Spelled userName here, while the other beans in this package use username, so code copying
	 * between them has to map the two names.
	 */
	private String userName;
	private String nickname;
	private String picture;
	/**
	 * Kept as an int code; its meaning is not defined in this class.
	 */
	private int sex;
	private String title;
	private String sportName;
	private String address;
	/**
	 * Begin and end times are unparsed strings, so any ordering between them is not checked here.
	 */
	private String beginTime;
	private String endTime;
	private String createDate;
	/**
	 * Pay type, join type and the two counts are plain ints with no range checks.
	 */
	private int payType;
	private int joinNum;
	private int joinType;
	private int commentNum;
	private String attachment;
	/**
	 * A string, unlike the int id above.
	 */
	private String groupId;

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
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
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
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSportName() {
		return sportName;
	}
	public void setSportName(String sportName) {
		this.sportName = sportName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public int getJoinNum() {
		return joinNum;
	}
	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}
	public int getJoinType() {
		return joinType;
	}
	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
