/*
 * Picks a per-API-level camera info class so callers can ask about facing, orientation and
 * shutter-sound support on any Android version.
 */
package com.zenlevel.lib.hardware;

import android.os.Build;

public abstract class CameraInfoCompat {
	public static CameraInfoCompat getCameraInfo(int cameraId) {
		CameraInfoCompat cameraInfo;
		// API 9 to 16 and 17 upward read the platform Camera.CameraInfo; below 9 a fixed stub
		// answers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			cameraInfo = new CameraInfo_9_16(cameraId);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			cameraInfo = new CameraInfo_17(cameraId);
		}
		else {
			cameraInfo = new CameraInfo_1_8(cameraId);
		}
		return cameraInfo;
	}

	/**
	 * Match the platform's Camera.CameraInfo facing values, which the API 9+ classes return
	 * unchanged.
	 */
	public static final int CAMERA_FACING_BACK = 0;
	public static final int CAMERA_FACING_FRONT = 1;

	public abstract boolean canDisableShutterSound();
	public abstract int getFacing();
	public abstract int getOrientation();
}
