/*
 * Serializable record of one named item with int type, degree and score values, exposed through
 * plain accessors with no range checks on any of them.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class EvaluationInfo implements Serializable {
	private String project_name;
	private int type;
	private int degree;
	private int score;

	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}

}
