/*
 * Walks ensureGTMContainerPrepared from each failure to success in one test, checking the native
 * notification and the internet dialog at each step. A missing id and a missing container fail at
 * once, while a default container alone waits and fails only after five seconds of looper time.
 * Writing the published container file and pressing the dialog's positive button retries, and the
 * typed setting getters then read its values. Each step depends on meta-data set by the steps
 * before it, and nativeCalls is indexed by position.
 */
package com.zenlevel.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenlevel.lib.qt.QtActivityHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The container facility is shared by the whole process, so its cases run in one order here.
 */
public class SettingsContainerTest extends LibraryTestCase {

    private void prepare() {
        QtActivityHelper.ensureGTMContainerPrepared();
        idle();
    }

    @Test
    public void settingsComeFromThePublishedContainerOnceItIsThere() throws Exception {
        new QtActivityHelper(startActivity());

        prepare();
        // Failure also shows the need_internet dialog, which is dismissed so its later showing can
        // be checked.
        assertEquals(Arrays.asList("notifyContainerPreparationFailure(Property 'id' is not specified)"), nativeCalls());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(com.vface.lib.R.string.need_internet), shadowOf(dialog).getMessage());
        dialog.dismiss();

        setMetaData("gtm.id", "string/GTM-TEST");
        prepare();
        assertEquals("notifyContainerPreparationFailure(Unable to load container)", nativeCalls().get(1));

        // A default container alone is not enough: the wait for the server's one runs out.
        setMetaData("gtm.config", "string/defaults");
        prepare();
        // Still two calls: with a default container nothing is reported until the wait times out.
        assertEquals(2, nativeCalls().size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("notifyContainerPreparationFailure(Unable to download server container)", nativeCalls().get(2));
        // The dialog dismissed earlier is shown again by this failure.
        assertTrue(dialog.isShowing());

        File published = new File(app.getFilesDir(), "tagmanager/GTM-TEST.json");
        published.getParentFile().mkdirs();
        Files.write(published.toPath(), ("{\"version\": \"4\", \"values\": {\"dependentKey\": \"x\", \"welcome\": \"Hello\","
                + " \"on\": true, \"ratio\": 0.5, \"count\": 12}}").getBytes(StandardCharsets.UTF_8));
        // The positive button retries the preparation, which now finds the published file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("notifyContainerPreparationSuccess()", nativeCalls().get(3));
        assertEquals("Hello", QtActivityHelper.getStringSetting("welcome"));
        assertTrue(QtActivityHelper.getBooleanSetting("on"));
        assertEquals(0.5, QtActivityHelper.getDoubleSetting("ratio"), 0);
        assertEquals(12L, QtActivityHelper.getLongSetting("count"));
        // A missing key reads as an empty string, not null.
        assertEquals("", QtActivityHelper.getStringSetting("absent"));

        // Once prepared, the result is replayed at once.
        prepare();
        assertEquals("notifyContainerPreparationSuccess()", nativeCalls().get(4));
    }
}
