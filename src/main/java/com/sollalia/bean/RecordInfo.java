/*
 * Serializable record of one entry: its id, a sport id, a name, a start time string, an int count
 * and a preformatted total string. Every field except the sport id can be read back.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class RecordInfo implements Serializable {
	private int id;
	private int sportId;
	private String name;
	private String startingTime;
	/**
	 * The count is an int, while the total arrives already formatted as text and is never computed
	 * here.
	 */
	private int times;
	private String totalStr;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSportId(int sportId) {
		this.sportId = sportId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStartingTime() {
		return startingTime;
	}
	public void setStartingTime(String startingTime) {
		this.startingTime = startingTime;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public String getTotalStr() {
		return totalStr;
	}
	public void setTotalStr(String totalStr) {
		this.totalStr = totalStr;
	}

}
