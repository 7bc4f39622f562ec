/*
 * Serializable record of one venue: its id, name, phone, address, a small image address, type,
 * status, and three date-related strings. Every field except the phone can be read back through a
 * getter.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class VenueInfo implements Serializable {
	private int id;
	private String venueName;
	private String phone;
	private String address;
	private String smallUrl;
	/**
	 * The type is a string, while status is an int, so they are compared differently by callers.
	 */
	private String type;
	private int status;
	/**
	 * Week, data and yearData are unparsed strings; nothing here checks that they agree with each
	 * other.
	 */
	private String week;
	private String data;
	private String yearData;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVenueName() {
		return venueName;
	}
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSmallUrl() {
		return smallUrl;
	}
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getYearData() {
		return yearData;
	}
	public void setYearData(String yearData) {
		this.yearData = yearData;
	}

}
