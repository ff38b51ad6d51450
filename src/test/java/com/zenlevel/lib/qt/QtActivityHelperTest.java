/*
 * Exercises QtActivityHelper, which links an activity to the native side: lifecycle forwarding,
 * finishing after a refused licence, image browse, camera and share flows ending in activity
 * results, analytics hits, device facts, full-screen flags, opening the store page and simple
 * native call checks. Calls meant for the native side are read back through nativeCalls and log
 * output through logMessages. Setup gives the app iab.key and facebook.id meta-data and builds a
 * helper on a started activity before each test.
 */
package com.zenlevel.lib.qt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.zenlevel.lib.LibraryTestCase;
import com.zenlevel.lib.app.AppUtils;
import com.zenlevel.lib.app.IntentChooserTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QtActivityHelperTest extends LibraryTestCase {
    private Activity activity;
    private QtActivityHelper helper;

    @Before
    public void setUpHelper() {
        // The id 4242 shows up in the activation log line written during the lifecycle test.
        setMetaData("iab.key", "string/key", "facebook.id", "string/4242");
        activity = startActivity();
        helper = new QtActivityHelper(activity);
    }

    /**
     * Advances the main looper clock and then reports finishing; the clock is not reset, so calls
     * add up, 19 then 61 making 80 seconds.
     */
    private boolean finishingAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return activity.isFinishing();
    }

    @Test
    public void lifecycleIsToldToTheNativeSideAndTheRefusedLicenceFinishesTheActivity() {
        helper.handleCreate();
        helper.handleStart();
        helper.handleResume();
        helper.handlePause();
        helper.handleStop();
        helper.handleDestroy();

        // Each handler forwards exactly one notification, in the order the handlers ran.
        assertEquals(Arrays.asList("notifyOnCreate()", "notifyOnStart()", "notifyOnResume()", "notifyOnPause()",
                "notifyOnStop()", "notifyOnDestroy()"), nativeCalls());
        assertTrue(logMessages("AppEventsLogger").contains("activateApp: 4242 for " + app.getPackageName()));
        // The activity is not finishing after 19 seconds but is after 80, so the refused licence
        // finishes it on a delayed post.
        assertFalse(finishingAfter(19));
        assertTrue(finishingAfter(61));
    }

    @Test
    public void specialAppIsNotFinishedAndResumeIsToldWithoutTheFacebookId() {
        // This is the marker file AppUtils treats as special; with it present the activity is
        // still not finishing after 80 seconds.
        File marker = new File(Environment.getExternalStorageDirectory(), "Android/" + app.getPackageName() + ".properties");
        marker.getParentFile().mkdirs();
        AppUtils.ensureSpecial(app.getPackageName());
        helper.handleCreate();
        assertFalse(finishingAfter(80));
        marker.delete();

        // Without the id meta-data, resume is still passed on, so the native calls are create and
        // resume only.
        packageInfo.applicationInfo.metaData.remove("facebook.id");
        helper.handleResume();
        assertEquals(Arrays.asList("notifyOnCreate()", "notifyOnResume()"), nativeCalls());
    }

    /**
     * Registers one app for the jpeg GET_CONTENT intent, opens the browse chooser and clicks its
     * first row.
     */
    private void browseWith(String label) {
        IntentChooserTest.resolve(activity, new Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg"), label);
        QtActivityHelper.launchBrowseIntent();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void pickedImageIsCopiedAndReported() throws Exception {
        File picked = new File(app.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        browseWith("Gallery");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());

        // The result comes back with the request code the launch used; the picked file is copied
        // into the external files directory as "browse", and success names "browse:" plus the app
        // label, the original Uri and the copy's path.
        helper.handleActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = new File(activity.getExternalFilesDir(null), "browse");
        assertEquals(Arrays.asList("notifyImageSelectionSuccess(browse:Gallery app, " + Uri.fromFile(picked) + ", " + copy + ")"),
                nativeCalls());
        assertEquals("jpeg", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingUnreadableOrCancelledImagesAreReported() {
        // Request code 2 is used as is; no data gives "Unable to find image", a Uri to a file that
        // does not exist gives "Unable to read image", and RESULT_CANCELED gives a cancellation.
        helper.handleActivityResult(2, Activity.RESULT_OK, new Intent());
        helper.handleActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone"))));
        helper.handleActivityResult(2, Activity.RESULT_CANCELED, null);
        QtActivityHelper.launchBrowseIntent();
        // Cancelling the chooser dialog also reports a cancellation once idle has run the queued
        // callback.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();

        assertEquals(Arrays.asList("notifyImageSelectionFailure(Unable to find image)",
                "notifyImageSelectionFailure(Unable to read image)", "notifyImageSelectionCancellation()",
                "notifyImageSelectionCancellation()"), nativeCalls());
    }

    @Test
    public void photoIsTakenIntoCameraJpg() {
        QtActivityHelper.launchCameraIntent();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The camera writes to camera.jpg in the external files directory, given as EXTRA_OUTPUT,
        // so a result with null data still succeeds with that file.
        File cameraFile = new File(activity.getExternalFilesDir(null), "camera.jpg");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(Uri.fromFile(cameraFile), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        helper.handleActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("notifyImageSelectionSuccess(camera, camera, " + cameraFile + ")"), nativeCalls());
    }

    @Test
    public void shareFileEmptiesTheCacheAndIsSentThroughAChooser() throws Exception {
        File old = new File(activity.getExternalCacheDir(), "old.jpg");
        Files.write(old.toPath(), new byte[] { 1 });

        // Creating a share file first empties the external cache, removing old.jpg, and returns a
        // new .jpg path in that directory.
        String path = QtActivityHelper.createShareImageFile();
        assertFalse(old.exists());
        assertEquals(activity.getExternalCacheDir(), new File(path).getParentFile());
        assertTrue(path.endsWith(".jpg"));

        QtActivityHelper.launchShareIntent(path);
        // Sharing starts a chooser that wraps an ACTION_SEND intent with jpeg type and the file's
        // Uri as the stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galleryImagePathIsUnderPicturesAndScanned() {
        // Gallery images go under Pictures/ZenLevel, and the directory is created if needed.
        String path = QtActivityHelper.createEmptyImageFile();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ZenLevel");
        assertEquals(dir, new File(path).getParentFile());
        assertTrue(dir.isDirectory());
        assertTrue(path.endsWith(".jpg"));

        // Adding to the gallery hands the path to the media scanner.
        QtActivityHelper.addImageToGallery(path);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void analyticsHitsLeaveOutEmptyLabelsAndZeroValues() {
        // An empty label and a zero value are left out of the hit; the timing hit maps category,
        // variable and value and drops its empty label.
        QtActivityHelper.registerEvent("game", "start", "", 0);
        QtActivityHelper.registerEvent("game", "end", "level 2", 30);
        QtActivityHelper.registerTimingEvent("zip", "unzip", 12, "");

        assertEquals(Arrays.asList("hit {action=start, category=game}", "hit {action=end, category=game, label=level 2, value=30}",
                "hit {category=zip, value=12, variable=unzip}"), logMessages("Tracker"));
    }

    @Test
    public void deviceAndAppFactsComeFromThePlatform() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // One GiB fits in an int; three GiB exceeds Integer.MAX_VALUE (2,147,483,647), so
        // getDeviceRam is capped at that value.
        memoryInfo.totalMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        assertEquals("1.2.7", QtActivityHelper.getVersionString());
        assertTrue(QtActivityHelper.getTimeSinceStart() >= 0);
        assertEquals(Build.VERSION.RELEASE, QtActivityHelper.getPlatformVersion());
        assertEquals(Build.MANUFACTURER, QtActivityHelper.getDeviceManufacturer());
        assertEquals(Build.PRODUCT, QtActivityHelper.getDeviceProduct());
        assertEquals(Build.MODEL, QtActivityHelper.getDeviceModel());
        assertEquals(1 << 30, QtActivityHelper.getDeviceRam());
        memoryInfo.totalMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals(Integer.MAX_VALUE, QtActivityHelper.getDeviceRam());
        // No marker file exists in this test, so the special flag is false.
        assertFalse(QtActivityHelper.getSpecialFlag());
    }

    @Test
    public void fullScreenFlagsAreSetThenCleared() {
        View decorView = activity.getWindow().getDecorView();
        QtActivityHelper.enterFullScreen();
        // Entering full screen sets these six system UI flags on the decor view, and leaving
        // clears them all to 0.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decorView.getSystemUiVisibility());
        QtActivityHelper.exitFullScreen();
        assertEquals(0, decorView.getSystemUiVisibility());
    }

    @Test
    public void reviewOpensTheStoreOrElseTheWebPage() {
        String details = "details?id=" + app.getPackageName() + "&reviewId=0";
        QtActivityHelper.goToReviewSite();
        // The first launch uses the market: scheme and goes through because the shadow application
        // is not yet checking that a target exists.
        assertEquals(Uri.parse("market://" + details), shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/" + details);
        IntentChooserTest.resolve(activity, new Intent(Intent.ACTION_VIEW, web), "Browser");
        // Once activities are checked, only the web Uri resolves, so the market launch fails and
        // the helper falls back to the web page.
        shadowOf(app).checkActivities(true);
        QtActivityHelper.goToReviewSite();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void nativeCallChecksComputeTheirValues() {
        // test1 gives 5 for ("4", true) and 4 for ("4", false); the other checks turn a long or
        // booleans into text and map two arrays to {4}.
        assertEquals(5, QtActivityHelper.test1("4", true));
        assertEquals(4, QtActivityHelper.test1("4", false));
        assertEquals("7", QtActivityHelper.test3(7L));
        assertArrayEquals(new String[] { "true", "false" }, QtActivityHelper.test_array2(new boolean[] { true, false }));
        assertArrayEquals(new int[] { 4 }, QtActivityHelper.test_array3(new long[] { 3, 4 }, new double[] { 1.5 }));
        // These two return nothing and only log under tag "ZenLevel": "test2", then each element
        // of the array in order.
        QtActivityHelper.test2();
        QtActivityHelper.test_array1(new String[] { "one", "two" });
        assertEquals(Arrays.asList("test2", "one", "two"), logMessages("ZenLevel"));
    }
}
