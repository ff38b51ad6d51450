/*
 * Mounts the app's main expansion (OBB) file through the platform StorageManager and reports the
 * mounted path, or an error message, to callbacks. A single shared instance remembers the outcome
 * in mountStatus and callbackResult, so the first ensureObbMounted call starts a mount and later
 * calls replay the stored result instead of mounting again. The OBB file name comes from the
 * integer "obb.version" in the application metadata. The standard OBB directory is checked first,
 * then the storage root. Mounting finishes asynchronously through a state-change listener, which
 * funnels into handleMountResult. A successful unmount clears the stored outcome so the next
 * ensureObbMounted mounts again.
 */
package com.zenlevel.lib;

import android.content.Context;
import android.content.res.ObbInfo;
import android.content.res.ObbScanner;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.zenlevel.lib.app.AppException;
import com.zenlevel.lib.app.AppUtils;
import com.zenlevel.lib.debug.RLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An interface for mounting and unmounting obbs.
 */
public class ObbInterface {

    /**
     * Application metadata key whose integer value becomes the version part of the OBB file name.
     */
    private static final String OBB_VERSION_METADATA_NAME = "obb.version";

    /**
     * Created once in the static initialiser, so every caller shares the same mount state and
     * callback lists.
     */
    private static ObbInterface instance = null;

    /**
     * Path where the system exposes the OBB contents, as returned by
     * StorageManager.getMountedObbPath; it stays null until a mount has been observed.
     */
    private String                  mountedObbPath;
    /**
     * Listeners registered for the whole process; nothing removes entries, and they run on every
     * later success or failure.
     */
    private List<ObbCallback>       successCallbackList;
    private List<ObbCallback>       failureCallbackList;
    /**
     * Tri-state outcome: null means no mount has finished yet (or an unmount succeeded), true
     * means the last mount succeeded, and false means it failed.
     */
    private Boolean                 mountStatus;
    /**
     * Holds the mounted path after success or the error message after failure, and is handed to
     * callbacks when a result is replayed.
     */
    private String                  callbackResult;
    private StorageManager          storageManager;
    /**
     * StorageManager holds its listeners only weakly, so the pending mount and unmount listeners
     * are kept here until their outcome arrives.
     */
    private OnObbStateChangeListener mountListener;
    private OnObbStateChangeListener unmountListener;

    static {
        instance = new ObbInterface();
    }

    private ObbInterface() {
        mountedObbPath = null;
        successCallbackList = new ArrayList<ObbCallback>();
        failureCallbackList = new ArrayList<ObbCallback>();
        mountStatus = null;
    }

    public static ObbInterface getInstance() {
        return instance;
    }

    /**
     * The list accepts duplicates, so a callback added twice runs twice on each result.
     */
    public void addSuccessCallback(ObbCallback callback) {
        successCallbackList.add(callback);
    }

    public void addFailureCallback(ObbCallback callback) {
        failureCallbackList.add(callback);
    }

    public void ensureObbMounted(Context context) {
        ensureObbMounted(context, null, null);
    }

    /**
     * With no recorded outcome this starts a mount. Otherwise the stored result is replayed and
     * nothing is mounted again. A recorded failure is therefore never retried until an unmount
     * resets mountStatus to null.
     */
    public void ensureObbMounted(Context context, Callback<String> successCallback, Callback<String> failureCallback) {
        RLog.e("Ensuring obb mounted");
        RLog.e("Current mount status: " + mountStatus);

        if (mountStatus != null) {
            // The replay happens only when a per-call success callback is given. With a null
            // successCallback the registered list is not touched either.
            if (mountStatus && successCallback != null) {
                RLog.e("Obb mounting has already succeeded: calling success callback directly");
                for (ObbCallback callback : successCallbackList) {
                    System.out.println("Reinvoking callback with: " + callbackResult);
                    callback.invokeIfNecessary(context, callbackResult);
                }
                successCallback.handle(callbackResult);
            } else if (!mountStatus && failureCallback != null) {
                RLog.e("Obb mounting has already failed: calling failure callback directly");
                failureCallback.handle(callbackResult);
            }
        } else {
            // Reached only while mountStatus is null; the outcome is recorded later by
            // handleMountResult.
            mount(context, successCallback, failureCallback);
        }
    }

    /**
     * Timing helper: it lists, then fully extracts, obb.zip from the external OBB directory ten
     * times each, writing extraction i into unpacked0 to unpacked9 and logging each duration in
     * milliseconds.
     */
    private void testFileUnzipping(Context context) {
        String packageName = context.getPackageName();
        File externalStorage = Environment.getExternalStorageDirectory();

        String obbDirString = externalStorage.getPath() + "/Android/obb" + "/" + packageName;
        String zipFile = obbDirString + "/" + "obb.zip";

        for (int i = 0; i < 10; i++) {
            long ta = System.currentTimeMillis();
            testZipEnumeration(context, zipFile);
            long tb = System.currentTimeMillis();

            RLog.e("Zip enumeration " + i + ": " + (tb - ta));
        }

        for (int i = 0; i < 10; i++) {
            long ta = System.currentTimeMillis();

            testZipUnpacking(context, zipFile, new File(obbDirString, "unpacked" + i));

            long tb = System.currentTimeMillis();

            RLog.e("Zip unpacking " + i + ": " + (tb - ta));
        }
    }

    /**
     * Reads every entry header without extracting, so the logged time measures zip enumeration
     * alone; an IOException is logged and ends the pass.
     */
    private void testZipEnumeration(Context context, String zipFile) {
        try {
            FileInputStream fInput = new FileInputStream(zipFile);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fInput));

            ZipEntry z;
            while((z = zin.getNextEntry()) != null) { }
            zin.close();
        } catch (IOException e) {
            RLog.e(e.getMessage());
        }
    }

    /**
     * Rebuilds each entry under destDir: directory entries become directories, and file entries
     * are copied in 2048-byte chunks. The first IOException is logged and stops the unpacking.
     */
    private void testZipUnpacking(Context context, String zipFile, File destDir) {
        try {
            FileInputStream fInput = new FileInputStream(zipFile);
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fInput));

            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                File outputFile = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    int BUFFER = 2048;
                    byte data[] = new byte[BUFFER];

                    outputFile.getParentFile().mkdirs();
                    FileOutputStream fileOutput = new FileOutputStream(outputFile);
                    BufferedOutputStream stream = new BufferedOutputStream(fileOutput, BUFFER);

                    int count;
                    while ((count=zipStream.read(data, 0, BUFFER))!=-1) {
                        stream.write(data, 0, count);
                    }

                    stream.flush();
                    stream.close();
                }
            }

            zipStream.close();
        } catch (IOException e) {
            RLog.e(e.getMessage());
        }
    }

    /**
     * Resolves the OBB path, then either reports an existing system mount right away or asks
     * StorageManager to mount the file and waits for its listener. An ObbException from path
     * resolution, for example "No obbs found" when no candidate exists, becomes a failure with
     * that message.
     */
    private void mount(final Context context, final Callback<String> successCallback, final Callback<String> failureCallback) {
        RLog.e("Mounting obb");
        try {
            String path = getRawObbPath(context);
            RLog.e("Raw obb path: " + path);

            File obbFile = new File(path);
            // getRawObbPath already returns only existing files, so this branch covers the file
            // disappearing between the two checks.
            if (!obbFile.exists()) {
                RLog.e("Raw obb file does not exist");
                handleMountFailure(context, failureCallback, "Unable to find data");
            } else {
                try {
                    // Scanning the OBB header is used only for logging; a scan failure does not
                    // stop the mount.
                    ObbInfo info = ObbScanner.getObbInfo(path);
                    RLog.e(info.filename + ", " + info.flags + ", " + info.packageName + ", " + info.version);
                } catch (IOException e) {
                    RLog.e("Unable to get obb info");
                }

                initialiseStorageManager(context);
                // The OBB can still be mounted from earlier, so the mount request is skipped and
                // success is reported directly.
                if (storageManager.isObbMounted(path)) {
                    RLog.e("Obb is currently mounted");
                    // The system is asked for the mounted path only when none is cached yet; a
                    // cached path is reused as it is.
                    if (mountedObbPath == null) {
                        RLog.e("Mounted: " + storageManager.isObbMounted(path));
                        try {
                            ObbInfo info = ObbScanner.getObbInfo(path);
                            RLog.e(info.filename + ", " + info.flags + ", " + info.packageName + ", " + info.version);
                        } catch (IOException e) {
                            RLog.e("Unable to get obb info");
                        }
                        RLog.e("Mounted obb path: " + mountedObbPath);

                        mountedObbPath = storageManager.getMountedObbPath(path);
                    }

                    RLog.e("Handling mount success: " + mountedObbPath);
                    handleMountSuccess(context, successCallback, mountedObbPath);
                    RLog.d("Mounted");
                } else {
                    // The null key mounts without a password. The boolean only says whether the
                    // request was queued, and it is only logged. The outcome arrives later through
                    // the listener.
                    boolean queuedOk = storageManager.mountObb(path, null, mountListener = new OnObbStateChangeListener() {
                        @Override
                        public void onObbStateChange(String path, int state) {
                            handleMountStatus(context, path, state, successCallback, failureCallback);
                        }
                    });

                    RLog.d("Queued ok:" + queuedOk);
                }
            }
        } catch (ObbException e) {
            handleMountFailure(context, failureCallback, e.getMessage());
        }
    }

    /**
     * Success is decided by asking StorageManager whether the path is mounted, not by the state
     * code. The code appears only in the failure text, for example "Unable to load data (code N)".
     */
    private void handleMountStatus(Context context, String path, int state, Callback<String> successCallback, Callback<String> failureCallback) {
        boolean mountedOk = storageManager.isObbMounted(path);
        mountedObbPath = storageManager.getMountedObbPath(path);
        if (mountedOk) {
            RLog.d("handleMountStatus: calling obb success callback");
            handleMountSuccess(context, successCallback, mountedObbPath);
        } else {
            RLog.d("handleMountStatus: calling obb failure callback");
            String message = "Unable to load data (code " + state + ")";
            handleMountFailure(context, failureCallback, message);
        }
    }

    private void handleMountSuccess(Context context, Callback<String> successCallback, String result) {
        handleMountResult(context, true, successCallback, result);
    }

    private void handleMountFailure(Context context, Callback<String> failureCallback, String result) {
        handleMountResult(context, false, failureCallback, result);
    }

    /**
     * Status and result are stored before any callback runs, so a callback that calls
     * ensureObbMounted gets the stored result instead of starting another mount. Registered
     * listeners run before the per-call callback.
     */
    private void handleMountResult(Context context, boolean success, Callback<String> callback, String result) {
        mountStatus = success;
        callbackResult = result;

        processCallbackList(context, success, result);

        if (callback != null) {
            callback.handle(result);
        }
    }

    /**
     * Only the list matching the outcome runs, in registration order, each getting the context and
     * the path or message.
     */
    private void processCallbackList(Context context, boolean success, String result) {
        List<ObbCallback> callbackList;
        if (success) {
            callbackList = successCallbackList;
        } else {
            callbackList = failureCallbackList;
        }

        for (ObbCallback callback : callbackList) {
            callback.handle(context, result);
        }
    }

    /**
     * Unmounts without force. The result arrives asynchronously; only a listener state of
     * UNMOUNTED clears the stored outcome. Throws ObbException when no OBB file can be located.
     */
    public void unmount(Context context) throws ObbException {
        String path = getRawObbPath(context);

        initialiseStorageManager(context).unmountObb(path, false, unmountListener = new OnObbStateChangeListener() {
            @Override
            public void onObbStateChange(String path, int state) {
                if (state == OnObbStateChangeListener.UNMOUNTED) {
                    handleUnmountSuccess();
                } else {
                    handleUnmountFailure();
                }
            }
        });
    }

    /**
     * Clearing mountStatus makes the next ensureObbMounted perform a fresh mount instead of
     * replaying the old result.
     */
    private void handleUnmountSuccess() {
        RLog.e("Obb unmounted");
        mountStatus = null;
        callbackResult = null;
    }

    private void handleUnmountFailure() {

    }

    /**
     * Asks the system directly rather than reading mountStatus. Throws ObbException when neither
     * candidate file exists.
     */
    public boolean isMounted(Context context) throws ObbException {
        String path = getRawObbPath(context);

        return path != null && initialiseStorageManager(context).isObbMounted(path);
    }

    /**
     * The service is fetched from the first context passed in and cached for every later call.
     */
    private StorageManager initialiseStorageManager(Context context) {
        if (storageManager == null) {
            storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        }

        return storageManager;
    }

    public String getMountedObbPath() {
        return mountedObbPath;
    }

    /**
     * Returns the first existing candidate in getRawObbPaths order, skipping null entries, and
     * throws ObbException when none exists.
     */
    private String getRawObbPath(Context context) throws ObbException {
        List<String> paths = getRawObbPaths(context);
        for (String path : paths) {
            if (path != null) {
                RLog.e("Checking obb path: " + path);
                File obbFile = new File(path);
                if (obbFile.exists()) {
                    RLog.e("Obb path to use: " + path);
                    return path;
                }
            }
        }

        throw new ObbException("No obbs found");
    }

    /**
     * Order sets priority: the standard OBB directory path is checked before the storage-root
     * path.
     */
    private List<String> getRawObbPaths(Context context) throws ObbException {
        List<String> paths = new ArrayList<String>();
        paths.add(getStandardRawObbPath(context));
        paths.add(getHardwiredRawObbPath(context));

        return paths;
    }

    /**
     * Fallback location: the same file name directly under /sdcard/.
     */
    private String getHardwiredRawObbPath(Context context) throws ObbException {
        String filename = getObbFilename(context);
        return "/sdcard/" + filename;
    }

    /**
     * Uses Context.getObbDir when it returns a directory; otherwise it builds <external
     * storage>/Android/obb/<package> by hand.
     */
    private String getStandardRawObbPath(Context context) throws ObbException {
        String filename = getObbFilename(context);
        String packageName = context.getPackageName();
        File obbDir = context.getObbDir();
        String obbDirString;
        if (obbDir != null) {
            obbDirString = obbDir.getPath();
        } else {
            File externalStorage = Environment.getExternalStorageDirectory();
            obbDirString = externalStorage.getPath() + "/Android/obb" + "/" + packageName;
        }
        return obbDirString + "/" + filename;
    }

    /**
     * With obb.version 3 and package com.example.app this gives "main.3.com.example.app.obb".
     */
    private String getObbFilename(Context context) throws ObbException {
        String version = getRawObbVersion(context);
        String packageName = context.getPackageName();

        return "main." + version + "." + packageName + ".obb";
    }

    /**
     * Metadata lookup errors are rethrown as ObbException with the same message, so mount reports
     * them as a failed mount.
     */
    private String getRawObbVersion(Context context) throws ObbException {
        try {
            return AppUtils.getApplicationMetaDataInteger(context, OBB_VERSION_METADATA_NAME).toString();
        } catch (AppException e) {
            throw new ObbException(e.getMessage());
        }
    }
}
