package com.zenlevel.lib.hardware;

/**
 * Compatibility class for API Levels 1-8
 */
public class CameraInfo_1_8 extends CameraInfoCompat {
	public CameraInfo_1_8(int cameraId) {
		// Intentional no-op
	}

	public boolean canDisableShutterSound() {
		return false;
	}

	public int getFacing() {
		return CAMERA_FACING_BACK;
	}

	/**
	 * Returns a fixed camera orientation of 90 degrees, as no camera info is available on these API levels.
	 */
	public int getOrientation() {
		// Assumes a back camera mounted at 90 degrees, the usual portrait default.
		return 90;
	}
}
