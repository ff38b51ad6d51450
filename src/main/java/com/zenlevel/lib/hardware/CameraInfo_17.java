/*
 * Reads camera info once via Camera.getCameraInfo in the constructor and serves all three answers
 * from it, including canDisableShutterSound, which exists only from API 17.
 */
package com.zenlevel.lib.hardware;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CameraInfo_17 extends CameraInfoCompat {
	private Camera.CameraInfo cameraInfo;

	public CameraInfo_17(int cameraId) {
		cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
	}

	public boolean canDisableShutterSound() {
		return cameraInfo.canDisableShutterSound;
	}

	public int getFacing() {
		return cameraInfo.facing;
	}

	public int getOrientation() {
		return cameraInfo.orientation;
	}
}
