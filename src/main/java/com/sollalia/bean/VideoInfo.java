/*
 * Serializable record of one video: its id, title, description, image address and video address.
 * Only the id and title can be read back, and VideoAdapter displays the title.
 */
package com.sollalia.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {
	private int id;
	private String title;
	private String description;
	private String imgUrl;
	private String url;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
