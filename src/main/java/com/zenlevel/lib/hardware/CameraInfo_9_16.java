/*
 * Fills a Camera.CameraInfo once at construction and reports its facing and orientation.
 */
package com.zenlevel.lib.hardware;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraInfo_9_16 extends CameraInfoCompat {
	private Camera.CameraInfo cameraInfo;

	public CameraInfo_9_16(int cameraId) {
		cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
	}

	public boolean canDisableShutterSound() {
		// The canDisableShutterSound field appears only in API 17, so these levels report false.
		return false;
	}

	public int getFacing() {
		return cameraInfo.facing;
	}

	public int getOrientation() {
		return cameraInfo.orientation;
	}
}
