/*
 * Plain value holder pairing two strings, degreeName and rankLevel, set by the constructor and
 * replaceable through setters, with no validation.
 */
package com.sollalia.adapter;

public class Physique {
	
	private String degreeName;
	
	private String rankLevel;

	public Physique(String degreeName, String rankLevel) {
		super();
		this.degreeName = degreeName;
		this.rankLevel = rankLevel;
	}

	public String getDegreeName() {
		return degreeName;
	}

	public void setDegreeName(String degreeName) {
		this.degreeName = degreeName;
	}

	public String getRankLevel() {
		return rankLevel;
	}

	public void setRankLevel(String rankLevel) {
		this.rankLevel = rankLevel;
	}
	
	

}
