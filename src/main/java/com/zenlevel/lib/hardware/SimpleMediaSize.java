package com.zenlevel.lib.hardware;

/**
 * A media size given directly by its width and height.
 */
public class SimpleMediaSize extends MediaSize {
	private int width;
	private int height;

	public SimpleMediaSize(int width, int height) {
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
