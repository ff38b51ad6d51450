package com.zenlevel.lib.hardware;

import android.hardware.Camera;

/**
 * A media size backed by a camera's size.
 */
public class CameraMediaSize extends MediaSize {
	private Camera.Size size;

	public CameraMediaSize(Camera.Size size) {
		this.size = size;
	}

	public int getWidth() {
		return size.width;
	}

	public int getHeight() {
		return size.height;
	}
}
