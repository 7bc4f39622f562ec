/*
 * Serializable record of an int id, an int city id and a district name, read and written only
 * through plain getters and setters.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class CityInfo implements Serializable {
	private int id;
	private int cityId;
	private String district;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}

}
