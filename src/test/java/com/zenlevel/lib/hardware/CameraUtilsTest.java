/*
 * Checks CameraUtils' choice of the largest supported picture, preview and video sizes and its
 * rotation results, using shadow camera, camcorder profile and display state. Camera info is
 * always registered under id 0, so a later addCamera in the same test replaces the facing and
 * orientation the rotation checks see.
 */
package com.zenlevel.lib.hardware;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.Surface;

import com.zenlevel.lib.LibraryTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadow.api.Shadow.extract;
import static org.robolectric.Shadows.shadowOf;

public class CameraUtilsTest extends LibraryTestCase {

    private static Camera.CameraInfo addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Uses id 0 every time; the second call in the rotation test makes later results use the
        // front camera.
        ShadowCamera.addCameraInfo(0, info);
        return info;
    }

    @Test
    public void bestSizesAreTheLargestByArea() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Camera.Parameters parameters = Camera.open().getParameters();
        // Sizes are set as raw parameter strings; 2048x1536 wins by area (3,145,728 pixels against
        // 2,073,600 for 1920x1080).
        parameters.set("picture-size-values", "640x480,2048x1536,1920x1080");
        parameters.set("video-size-values", "1280x720,1920x1080");
        ShadowCamera.ShadowParameters shadowParameters = extract(parameters);
        shadowParameters.initSupportedPreviewSizes();
        // The preview list is reset and given two sizes, of which 1024x768 is the larger.
        shadowParameters.addSupportedPreviewSize(800, 600);
        shadowParameters.addSupportedPreviewSize(1024, 768);

        assertEquals("2048x1536", CameraUtils.getBestImageSize(parameters).toString());
        assertEquals("1024x768", CameraUtils.getBestPreviewSize(parameters).toString());
        // With no camcorder profiles the video size comes from the parameters' video sizes; once a
        // QUALITY_HIGH profile of 3840x2160 exists for camera 0, that is returned instead.
        ShadowCamcorderProfile.reset();
        assertEquals("1920x1080", CameraUtils.getBestVideoSize(parameters).toString());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 0, 0, 3840, 2160, 0, 0, 0, 0));
        assertEquals("3840x2160", CameraUtils.getBestVideoSize(parameters).toString());
        // Null handling: max of null is null, and toString of null gives "0x0".
        assertNull(MediaSize.max(null));
        assertEquals("0x0", CameraUtils.toString(null));
    }

    @Test
    public void imageRotationFollowsFacingOrientationAndDisplay() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRotation(Surface.ROTATION_270);
        // ROTATION_270 reads as 270 degrees; for the back camera at 90 the expected 180 equals (90
        // − 270 + 360) mod 360.
        assertEquals(270, CameraUtils.getWindowRotation(app));
        assertEquals(180, CameraUtils.getImageRotation(app));

        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        display.setRotation(Surface.ROTATION_0);
        assertEquals(90, CameraUtils.getImageRotation(app));
    }
}
