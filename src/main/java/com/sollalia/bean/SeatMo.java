/*
 * Serializable triple of an int id, a time string and a double price, with plain getters and
 * setters.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class SeatMo implements Serializable {
	private int id;
	private String time;
	private double price;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}

}
