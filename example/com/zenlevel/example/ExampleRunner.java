/*
 * Runs the example host under Robolectric, with the Qt stand-in of stubs/host as the C++ side:
 * mvn -q test -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false
 * It prints each native call the C++ side received and what the log server received.
 */
package com.zenlevel.example;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.zenlevel.host.LogCollectionServer;
import com.zenlevel.host.ShadowQtActivityHelper;
import com.zenlevel.lib.debug.Logger;
import com.zenlevel.lib.debug.LoggerLevel;
import com.zenlevel.lib.debug.LoggingApplication;
import com.zenlevel.lib.debug.LoggingService;
import com.zenlevel.lib.qt.QtActivityHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example activity in Robolectric with HostedApplication as the app, so logging is wired
 * before any library code runs, and prints what the native side and the log server received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleRunner.HostedApplication.class)
public class ExampleRunner {

    /**
     * The app's LoggingApplication; before it binds, the device hands over the logging service.
     */
    public static class HostedApplication extends LoggingApplication {
        @Override
        public void onCreate() {
            // A real service is created and its binder registered for its component name, so the
            // bindService done in super.onCreate connects to it; registering after super.onCreate
            // would be too late.
            LoggingService service = Robolectric.buildService(LoggingService.class).create().get();
            shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, LoggingService.class),
                    service.onBind(new Intent(this, LoggingService.class)));
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor so later tests in the same JVM do not inherit
        // inline execution.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogCollectionServer logServer = new LogCollectionServer(0);
        // Background work of AsyncTasks now runs inline on the calling thread, so idling the main
        // looper completes whole tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The app's manifest values
        String pkg = app.getPackageName();
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        packageInfo.versionName = "1.2";
        packageInfo.versionCode = 7;
        Bundle metaData = new Bundle();
        // Meta-data values carry a type prefix; version 7 here must match versionCode 7 and the
        // "main.7." file name below.
        metaData.putString("obb.version", "integer/7");
        metaData.putString("iab.key", "string/example-key");
        metaData.putString("facebook.id", "string/1234567890");
        metaData.putString("gtm.id", "string/GTM-EXAMPLE");
        // Points the library's log upload at the local server, whose records are printed at the
        // end.
        metaData.putString("log.url", "string/" + logServer.getUrl());
        packageInfo.applicationInfo.metaData = metaData;

        // The data the store would have put on the device, and the settings the server publishes
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        obbDir.mkdirs();
        // The archive holds a zip folder with one file, the layout the OBB unpacking expects.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obbDir, "main.7." + pkg + ".obb")))) {
            zip.putNextEntry(new ZipEntry("zip/"));
            zip.putNextEntry(new ZipEntry("zip/level1.txt"));
            zip.write("level one".getBytes(StandardCharsets.UTF_8));
        }
        // The container file is named after gtm.id, and its welcome value is what getStringSetting
        // prints below.
        File published = new File(app.getFilesDir(), "tagmanager/GTM-EXAMPLE.json");
        published.getParentFile().mkdirs();
        Files.write(published.toPath(), "{\"version\": \"3\", \"values\": {\"dependentKey\": \"ready\", \"welcome\": \"Hello\"}}"
                .getBytes(StandardCharsets.UTF_8));

        // Running create, start and resume builds the helper and forwards the first lifecycle
        // calls to it.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class)
                .create().start().resume();

        // What the C++ side calls
        QtActivityHelper.ensureObbInterfacePrepared();
        // Each idle lets work posted to the main looper, and so the inline tasks, finish before
        // the next native call.
        idle();
        QtActivityHelper.ensureGTMContainerPrepared();
        idle();
        System.out.println("getStringSetting(welcome) = " + QtActivityHelper.getStringSetting("welcome"));
        QtActivityHelper.initialisePurchasing();
        QtActivityHelper.initialiseProductPrices(new String[] { "coins" });
        idle();
        QtActivityHelper.purchaseItem("coins");
        QtActivityHelper.registerEvent("example", "run", "", 0);
        System.out.println("getVersionString() = " + QtActivityHelper.getVersionString());
        Logger.logMessage(LoggerLevel.INFO, "Example ran");
        // Polls every 100 ms, at most 50 times (about 5 s), stopping as soon as the server holds
        // any record; if none arrives the run continues without failing.
        for (int i = 0; i < 50 && logServer.getRecords().isEmpty(); i++) {
            Thread.sleep(100);
        }

        // Moves the main looper's clock 80 s ahead, running everything posted with a delay up to
        // then; the next line reports whether that left the activity finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        System.out.println("Licence refused; activity finishing after 80 s: " + controller.get().isFinishing());
        // Forwards the remaining lifecycle calls to the helper before the results are printed.
        controller.pause().stop().destroy();

        System.out.println("Native calls received by the C++ side:");
        for (String call : ShadowQtActivityHelper.CALLS) {
            System.out.println("  " + call);
        }
        System.out.println("Log server received: " + logServer.getRecords());
        logServer.stop();
    }

    /**
     * Runs only what is due now on the main looper; delayed work needs idleFor, as used above.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
