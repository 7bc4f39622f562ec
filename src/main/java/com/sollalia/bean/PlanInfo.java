/*
 * Serializable holder for one plan or exercise record, with a getter and setter for each field.
 * Some fields are private and reached only through accessors; others are public and can also be
 * written directly. The accessors only store and return values, with no checks or derived results.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class PlanInfo implements Serializable{
	/**
	 * id, sportId and exerciseId are three independent ints; none is derived from another.
	 */
	private int id;
	private String introduce;
	private String prepare;
	private String sport_pro;
	/**
	 * media_url and mediaUrl are separate fields. setMedia_url changes only this one and
	 * setMediaUrl only the other.
	 */
	private String media_url;
	
	/**
	 * Held as a String, unlike the Bitmap that Plan keeps for its picture.
	 */
	private String sport_pic;
	
	private String action_ess;
	private String intensity;
	private String request;
	private String finish_ac;
	
	private String warm_tip;
	private String diet_sugg;
	
	/**
	 * Public fields like this one can be assigned directly; the effect is the same as the setter,
	 * since setters only store.
	 */
	public int exerciseId;
	private int sportId;
	public String path;
	public String mediaUrl;
	public int exerciseGroup;
	public String groupRest;
	public String exerciseQuantity;
	public String exerciseIntencity;
	/**
	 * hour is text and time is an int; the two are independent, and time is also separate from
	 * times.
	 */
	private String hour;
	private int time;
	public String typeName;
	public String typeDescription;
	public String exerciseTime;
	public String estimate;
	public int times;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Reads media_url, not mediaUrl.
	 */
	public String getMedia_url() {
		return media_url;
	}
	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getPrepare() {
		return prepare;
	}
	public void setPrepare(String prepare) {
		this.prepare = prepare;
	}
	public String getSport_pro() {
		return sport_pro;
	}
	public void setSport_pro(String sport_pro) {
		this.sport_pro = sport_pro;
	}
	public String getSport_pic() {
		return sport_pic;
	}
	public void setSport_pic(String sport_pic) {
		this.sport_pic = sport_pic;
	}
	public String getAction_ess() {
		return action_ess;
	}
	public void setAction_ess(String action_ess) {
		this.action_ess = action_ess;
	}
	public String getIntensity() {
		return intensity;
	}
	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}
	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}
	public String getFinish_ac() {
		return finish_ac;
	}
	public void setFinish_ac(String finish_ac) {
		this.finish_ac = finish_ac;
	}
	public String getWarm_tip() {
		return warm_tip;
	}
	public void setWarm_tip(String warm_tip) {
		this.warm_tip = warm_tip;
	}
	public String getDiet_sugg() {
		return diet_sugg;
	}
	public void setDiet_sugg(String diet_sugg) {
		this.diet_sugg = diet_sugg;
	}
	public int getSportId() {
		return sportId;
	}
	public void setSportId(int sportId) {
		this.sportId = sportId;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getExerciseQuantity() {
		return exerciseQuantity;
	}
	public void setExerciseQuantity(String exerciseQuantity) {
		this.exerciseQuantity = exerciseQuantity;
	}
	public int getExerciseGroup() {
		return exerciseGroup;
	}
	public void setExerciseGroup(int exerciseGroup) {
		this.exerciseGroup = exerciseGroup;
	}
	public String getGroupRest() {
		return groupRest;
	}
	public void setGroupRest(String groupRest) {
		this.groupRest = groupRest;
	}
	public String getExerciseIntencity() {
		return exerciseIntencity;
	}
	public void setExerciseIntencity(String exerciseIntencity) {
		this.exerciseIntencity = exerciseIntencity;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeDescription() {
		return typeDescription;
	}
	public void setTypeDescription(String typeDescription) {
		this.typeDescription = typeDescription;
	}
	public int getExerciseId() {
		return exerciseId;
	}
	public void setExerciseId(int exerciseId) {
		this.exerciseId = exerciseId;
	}
	/**
	 * Reads mediaUrl, not media_url.
	 */
	public String getMediaUrl() {
		return mediaUrl;
	}
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getExerciseTime() {
		return exerciseTime;
	}
	public void setExerciseTime(String exerciseTime) {
		this.exerciseTime = exerciseTime;
	}
	public String getEstimate() {
		return estimate;
	}
	public void setEstimate(String estimate) {
		this.estimate = estimate;
	}
	/**
	 * Reads times, not time; both default to 0.
	 */
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	
}
