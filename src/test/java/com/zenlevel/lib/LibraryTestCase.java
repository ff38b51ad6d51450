package com.zenlevel.lib;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.zenlevel.host.ShadowQtActivityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test under Robolectric as the app would host the library: the app's manifest values are
 * set through the package manager, and the Qt stand-in's record of native calls starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTestCase {
    protected Application app;
    protected PackageInfo packageInfo;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.versionName = "1.2";
        packageInfo.versionCode = 7;
        packageInfo.applicationInfo.metaData = new Bundle();
        ShadowQtActivityHelper.CALLS.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDownApp() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Sets the app's meta-data as its manifest would, in pairs of key and typed value. */
    protected void setMetaData(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            packageInfo.applicationInfo.metaData.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    protected static Activity startActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> nativeCalls() {
        return new ArrayList<String>(ShadowQtActivityHelper.CALLS);
    }

    protected static List<String> logMessages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Writes a zip whose file entries hold their own names; names ending in / are folders. */
    protected static File writeZip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.endsWith("/") ? new byte[0] : entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }
}
