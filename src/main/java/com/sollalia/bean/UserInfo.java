/*
 * Serializable profile of one account: ids, login and display names, picture, age, sex, height and
 * weight, an int value, rank and degree names, a student id and a messaging account string. Values
 * pass through setters unchanged, and all fields except noId have getters.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private int id;
	private int noId;
	private String username;
	private String nickname;
	private String name;
	private String picture;
	private int age;
	private int sex;
	/**
	 * Height and weight are doubles with no unit or range enforced here.
	 */
	private double tall;
	private double weight;
	/**
	 * Kept as an int code; its meaning is not defined in this class.
	 */
	private int vc;
	private String rankLevel;
	private String degreeName;
	/**
	 * A string, so leading zeros in the id are kept.
	 */
	private String studentId;
	private String easemob;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNoId(int noId) {
		this.noId = noId;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public double getTall() {
		return tall;
	}
	public void setTall(double tall) {
		this.tall = tall;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public int getVc() {
		return vc;
	}
	public void setVc(int vc) {
		this.vc = vc;
	}
	public String getRankLevel() {
		return rankLevel;
	}
	public void setRankLevel(String rankLevel) {
		this.rankLevel = rankLevel;
	}
	public String getDegreeName() {
		return degreeName;
	}
	public void setDegreeName(String degreeName) {
		this.degreeName = degreeName;
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getEasemob() {
		return easemob;
	}
	public void setEasemob(String easemob) {
		this.easemob = easemob;
	}

}
