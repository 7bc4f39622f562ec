/*
 * Serializable holder for one offering: its id, name, introduction, price, capacity and joined
 * count, address, state strings, start time, order status and id, and an image address. It may
 * also hold a nested list of further ExerciseInfo objects, so one object can carry child entries
 * of its own type.
 */
package com.sollalia.bean;

import java.io.Serializable;
import java.util.List;

public class ExerciseInfo implements Serializable {
	private int id;
	private String projectName;
	private String introduction;
	/**
	 * A double, so a price such as 19.9 is kept as a binary fraction and may not match its decimal
	 * text exactly when compared.
	 */
	private double price;
	/**
	 * Limit and joined count are independent ints; nothing here keeps joinNum at or below
	 * studentsLimit.
	 */
	private int studentsLimit;
	private int joinNum;
	private String address;
	/**
	 * State, date flag and order status are plain strings, so whatever values callers compare
	 * against are not checked here.
	 */
	private String proState;
	private String dateflag;
	private String beginTime;
	private String sportName;
	private String orderStatus;
	private int orderId;
	private String imgUrl;
	/**
	 * The getter returns this same list object. Serializing the parent walks every nested entry,
	 * so deep lists make larger serialized data.
	 */
	private List<ExerciseInfo> sportList;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getStudentsLimit() {
		return studentsLimit;
	}
	public void setStudentsLimit(int studentsLimit) {
		this.studentsLimit = studentsLimit;
	}
	public int getJoinNum() {
		return joinNum;
	}
	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getProState() {
		return proState;
	}
	public void setProState(String proState) {
		this.proState = proState;
	}
	public String getDateflag() {
		return dateflag;
	}
	public void setDateflag(String dateflag) {
		this.dateflag = dateflag;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getSportName() {
		return sportName;
	}
	public void setSportName(String sportName) {
		this.sportName = sportName;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public List<ExerciseInfo> getSportList() {
		return sportList;
	}
	public void setSportList(List<ExerciseInfo> sportList) {
		this.sportList = sportList;
	}

}
