package com.sollalia.bean;

import java.io.Serializable;

public class SeatMo implements Serializable {
	private double price;

	public double getPrice() {
		return price;
	}

}
