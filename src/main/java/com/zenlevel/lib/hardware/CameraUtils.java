/*
 * Chooses the largest picture, preview and video sizes a camera offers and works out display and
 * image rotation. Size lists from Camera.Parameters are wrapped as MediaSize and reduced with
 * MediaSize.max by pixel area; a null list yields a null size rather than an error. The video size
 * also weighs in the high-quality camcorder profile. Overloads taking a Camera just read
 * getParameters and delegate.
 */
package com.zenlevel.lib.hardware;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class CameraUtils {
	public static MediaSize getBestImageSize(Camera camera) {
		return getBestImageSize(camera.getParameters());
	}

	public static MediaSize getBestImageSize(Camera.Parameters parameters) {
		List<MediaSize> pictureSizeList = createMediaSizeList(parameters.getSupportedPictureSizes());
		return MediaSize.max(pictureSizeList);
	}

	public static MediaSize getBestVideoSize(Camera camera) {
		return getBestVideoSize(camera.getParameters());
	}

	public static MediaSize getBestVideoSize(Camera.Parameters parameters) {
		List<MediaSize> supportedVideoSizesList = getSupportedVideoSizes(parameters);
		MediaSize bestSupportedVideoSize = MediaSize.max(supportedVideoSizesList);
		MediaSize bestCamcorderProfileSize = getBestCamcorderProfileSize();
		// Either side may be null (no list, or no profile); max returns the other, and null only
		// if both are null. E.g. a list best of 1280x720 against a profile of 1920x1080 gives
		// 1920x1080.
		return MediaSize.max(bestSupportedVideoSize, bestCamcorderProfileSize);
	}

	public static MediaSize getBestCamcorderProfileSize() {
		CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		MediaSize size;
		// A missing profile gives a null size, which getBestVideoSize treats as absent.
		if (profile == null) {
			size = null;
		}
		else {
			size = new SimpleMediaSize(profile.videoFrameWidth, profile.videoFrameHeight);
		}
		return size;
	}

	public static MediaSize getBestPreviewSize(Camera camera) {
		return getBestPreviewSize(camera.getParameters());
	}

	public static MediaSize getBestPreviewSize(Camera.Parameters parameters) {
		List<MediaSize> previewSizeList = createMediaSizeList(parameters.getSupportedPreviewSizes());
		return MediaSize.max(previewSizeList);
	}

	public static List<MediaSize> getSupportedVideoSizes(Camera camera) {
		return getSupportedVideoSizes(camera.getParameters());
	}

	public static List<MediaSize> getSupportedVideoSizes(Camera.Parameters parameters) {
		// From API 11 the parameters carry a separate video size list; earlier levels only have
		// preview sizes, used as the video sizes.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? getSupportedVideoSizes_11(parameters) : getSupportedVideoSizes_1_10(
				parameters);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static List<MediaSize> getSupportedVideoSizes_11(Camera.Parameters parameters) {
		List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
		// Null means the camera has no separate video sizes, so preview sizes stand in here too.
		if (supportedVideoSizes == null) {
			supportedVideoSizes = parameters.getSupportedPreviewSizes();
		}
		return createMediaSizeList(supportedVideoSizes);
	}

	private static List<MediaSize> getSupportedVideoSizes_1_10(Camera.Parameters parameters) {
		return createMediaSizeList(parameters.getSupportedPreviewSizes());
	}

	/**
	 * Keeps null as null instead of an empty list; MediaSize.max turns either into a null size.
	 */
	private static List<MediaSize> createMediaSizeList(List<Camera.Size> cameraSizeList) {
		List<MediaSize> mediaSizeList;
		if (cameraSizeList == null) {
			mediaSizeList = null;
		}
		else {
			mediaSizeList = new ArrayList<MediaSize>();
			for (Camera.Size camSize : cameraSizeList) {
				mediaSizeList.add(new CameraMediaSize(camSize));
			}
		}
		return mediaSizeList;
	}

	/**
	 * @return angle between normal orientation of device, and current rotation of display
	 */
	public static int getWindowRotation(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		// A rotation value outside the four Surface constants leaves this at 0.
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		return degrees;
	}

	/**
	 * Returns the angle through which the image of camera 0 needs to be rotated
	 * so that it appears right-side up for the current display rotation.
	 *
	 * @return The angle that the preview image needs to be rotated through
	 */
	public static int getImageRotation(Context context) {
		// The value of CAMERA_FACING_BACK (0) is passed as the camera id, so camera 0 is queried
		// whichever way it faces.
		CameraInfoCompat cameraInfo = CameraInfoCompat.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK);
		int windowRotation = getWindowRotation(context);
		int result;
		if (cameraInfo.getFacing() == CameraInfoCompat.CAMERA_FACING_FRONT) {
			// Front camera: orientation and display rotation add, then 360 minus that undoes the
			// mirror; e.g. orientation 270 with the display at 0 gives 270, then 90.
			result = (cameraInfo.getOrientation() + windowRotation) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		}
		else {  // back-facing
			// Back camera: subtract the display rotation, adding 360 to stay non-negative; e.g.
			// orientation 90 with the display at 270 gives (90 - 270 + 360) % 360 = 180.
			result = (cameraInfo.getOrientation() - windowRotation + 360) % 360;
		}
		return result;
	}

	public static String toString(MediaSize resolution) {
		// A null size prints as "0x0" instead of throwing.
		return resolution == null ? "0x0" : resolution.toString();
	}
}
