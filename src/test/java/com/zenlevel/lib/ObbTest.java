/*
 * Checks that the OBB named by the obb.version meta-data is unpacked into the files folder and its
 * outcome sent to the native side, and how ObbInterface mounts, replays and resets. Setup sets
 * version 3, so the expected archive is Android/obb/<package>/main.3.<package>.obb on external
 * storage, and creates the helper around a started activity. prepare asks the helper to prepare
 * the data, idles the main looper and returns the newest recorded native call. Several checks run
 * in sequence in one test and depend on files left behind by the earlier steps.
 */
package com.zenlevel.lib;

import android.content.Context;
import android.os.Environment;

import com.zenlevel.lib.qt.QtActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ObbTest extends LibraryTestCase {
    private File obbFile;

    @Before
    public void setUpObb() {
        setMetaData("obb.version", "integer/3");
        String pkg = app.getPackageName();
        obbFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.3." + pkg + ".obb");
        new QtActivityHelper(startActivity());
    }

    /**
     * The record only grows within a test, so the last entry is the outcome of this call.
     */
    private String prepare() {
        QtActivityHelper.ensureObbInterfacePrepared();
        idle();
        List<String> calls = nativeCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void obbZipIsUnpackedAndTheNativeSideToldThePath() throws Exception {
        writeZip(obbFile, "zip/", "zip/level.txt");
        File zipDir = new File(app.getFilesDir(), "zip");

        assertEquals("notifyDataPreparationSuccess(" + zipDir + ")", prepare());
        assertTrue(new File(zipDir, "level.txt").isFile());
        // After unpacking, the OBB is left at zero length rather than deleted.
        assertEquals(0, obbFile.length());
        assertTrue(logMessages("Tracker").contains("hit {action=filecount: 1, category=zip}"));
    }

    @Test
    public void preparedMissingOrEmptyObbIsReported() throws Exception {
        // No OBB file has been written yet at this point.
        assertEquals("notifyDataPreparationFailure(App data missing. Please re-install the app.)", prepare());

        writeZip(obbFile, "zip/", "data/extra.json");
        // An entry outside the zip folder fails the whole preparation, and the task's message is
        // passed through unchanged.
        assertEquals("notifyDataPreparationFailure(Invalid entry: data/extra.json)", prepare());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        writeZip(obbFile, "zip/", "zip/level.txt");
        prepare();
        // Removing the only extracted file leaves zip as an empty folder.
        new File(app.getFilesDir(), "zip/level.txt").delete();
        // Already prepared: the zeroed OBB and the folder are enough, nothing is unpacked again.
        assertEquals("notifyDataPreparationSuccess(" + new File(app.getFilesDir(), "zip") + ")", prepare());
        assertFalse(new File(app.getFilesDir(), "zip/level.txt").exists());

        // Deleting a folder works only when it is empty, which the removal above ensured.
        new File(app.getFilesDir(), "zip").delete();
        assertEquals("notifyDataPreparationFailure(App data empty. Please re-install the app.)", prepare());

        packageInfo.applicationInfo.metaData.remove("obb.version");
        // The missing key is reported before any file is looked at.
        assertEquals("notifyDataPreparationFailure(No value for key 'obb.version')", prepare());
    }

    @Test
    public void obbIsMountedResultReplayedAndResetByUnmount() throws Exception {
        ObbInterface obbInterface = ObbInterface.getInstance();
        final List<String> results = new ArrayList<String>();
        // needsReinvoking returning true makes this callback run again each time a stored result
        // is replayed.
        obbInterface.addSuccessCallback(new ObbCallback() {
            public void handle(Context context, String path) { results.add("registered " + path); }
            public boolean needsReinvoking() { return true; }
        });
        Callback<String> success = path -> results.add("success " + path);
        Callback<String> failure = message -> results.add("failure " + message);
        // A folder-only archive is enough here, since mounting does not unpack it.
        writeZip(obbFile, "zip/");
        String mountedPath = new File(app.getCacheDir(), obbFile.getName()).getPath();

        obbInterface.ensureObbMounted(app, success, failure);
        // Nothing is reported until the main looper runs.
        assertEquals(Collections.emptyList(), results);
        // The platform holds the pending listener weakly; a collection must not lose the outcome.
        System.gc();
        idle();
        assertEquals(Arrays.asList("registered " + mountedPath, "success " + mountedPath), results);
        assertTrue(obbInterface.isMounted(app));
        assertEquals(mountedPath, obbInterface.getMountedObbPath());

        // A second call replays the stored result, reinvoking registered callbacks that ask for it.
        results.clear();
        // The replay is synchronous: no idle is needed before the results are read.
        obbInterface.ensureObbMounted(app, success, failure);
        assertEquals(Arrays.asList("registered " + mountedPath, "success " + mountedPath), results);

        obbInterface.unmount(app);
        System.gc();
        idle();
        assertFalse(obbInterface.isMounted(app));
        // The stored outcome was reset, so the next call looks for the OBB again.
        obbFile.delete();
        results.clear();
        obbInterface.ensureObbMounted(app, success, failure);
        // Both calls report the missing OBB, and the registered success callback is not called for
        // a failure.
        obbInterface.ensureObbMounted(app, success, failure);
        assertEquals(Arrays.asList("failure No obbs found", "failure No obbs found"), results);
    }
}
