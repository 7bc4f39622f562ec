/*
 * Immutable pair of an int width and height.
 */
package com.sollalia.utils;

/**
 * 窗口的宽和高
 */
public class Size {

	private int width;
	private int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
