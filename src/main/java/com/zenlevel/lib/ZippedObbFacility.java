/*
 * Prepares game data shipped as a zip stored under the expansion-file name, by unpacking it into
 * the app's files directory under "zip". After a successful unpack the OBB file is truncated to
 * zero bytes, and later runs treat an empty file plus an existing zip directory as already
 * prepared. Unpacking runs as an UnzipAsyncTask started on the UI thread, with a progress dialog
 * showing fractions scaled to 0 to 1000. The success callback receives the zip directory path, and
 * failures receive a message.
 */
package com.zenlevel.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.zenlevel.lib.app.AppException;
import com.zenlevel.lib.app.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZippedObbFacility extends PreparedFacility<String> {

    private static final String OBB_VERSION_METADATA_NAME = "obb.version";

    /**
     * Required top-level folder of every zip entry, and the folder created under the files
     * directory.
     */
    private static final String ZIP_DIRNAME = "zip";

    private static ZippedObbFacility instance = null;

    private ProgressDialog progressDialog;

    static {
        instance = new ZippedObbFacility();
    }

    public static ZippedObbFacility getInstance() {
        return instance;
    }

    @Override
    protected boolean isPrepared() {
        // Always false, so every ensurePrepared call runs doPreparation, which uses the file sizes
        // on disk to decide whether unpacking is needed.
        return false;
    }

    @Override
    protected void doPreparation(final Activity activity, final Callback<String> successCallback, final Callback<String> failureCallback) throws PreparedFacilityException {
        String obbPath = getObbPath(activity);
        final File obbFile = new File(obbPath);
        if (!obbFile.exists()) {
            failureCallback.handle("App data missing. Please re-install the app.");
        } else {
            File dataDir = activity.getFilesDir();            
            final File zipDir = new File(dataDir, ZIP_DIRNAME);
            final String zipDirPath = zipDir.getPath();

            // A zero-length file marks a previous successful unpack, because zeroFile truncates
            // it; success then depends on the zip directory still existing.
            if (obbFile.length() == 0) {
                if (zipDir.isDirectory()) {
                    successCallback.handle(zipDirPath);
                } else {
                    failureCallback.handle("App data empty. Please re-install the app.");
                }
            } else {
                // Extracts into the files directory itself; because entries must start with "zip",
                // the contents end up under zipDir.
                final UnzipAsyncTask unzipTask = new UnzipAsyncTask(dataDir, ZIP_DIRNAME);
                unzipTask.addListener(new AsyncTaskAdapter<File, Float, Void>() {
                    @Override
                    public void taskInitialised() {
                        progressDialog = new ProgressDialog(activity);
                        // A zip directory already present means earlier data is being replaced,
                        // hence the different title.
                        String title = zipDir.isDirectory() ? "Updating" : "First-time Setup";
                        progressDialog.setTitle(title);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(1000);
                        progressDialog.show();
                    }

                    @Override
                    public void progressUpdated(Float... progress) {
                        // Scales the 0 to 1 fraction to the dialog's 1000 steps: 0.25 becomes 250.
                        progressDialog.setProgress((int)(progress[0] * 1000));
                    }

                    @Override
                    public void taskSucceeded(Void result) {
                        try {
                            progressDialog.dismiss();
                            // Truncation happens only after a full unpack, so an interrupted
                            // unpack leaves the file intact and is retried next time.
                            zeroFile(activity, obbFile);
                            successCallback.handle(zipDirPath);
                        } catch (PreparedFacilityException e) {
                            failureCallback.handle(e.getMessage());
                        }
                    }

                    @Override
                    public void taskFailed(Exception exception) {
                        progressDialog.dismiss();
                        failureCallback.handle(exception.getMessage());
                    }
                });

                // The task is started from the UI thread, since the dialog is created in
                // taskInitialised.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { unzipTask.execute(obbFile); }
                });
            }
        }
    }

    /**
     * Opening a FileOutputStream without append truncates the file to zero bytes; failure to open
     * becomes a PreparedFacilityException.
     */
    private void zeroFile(Context context, File file) throws PreparedFacilityException {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            throw new PreparedFacilityException("Unable to zero zip file");
        }
    }

    @Override
    protected String getPropertiesBasename() {
        return "obb";
    }

    /**
     * Same layout as the standard OBB location: getObbDir when available, otherwise <external
     * storage>/Android/obb/<package>/main.<version>.<package>.obb.
     */
    private String getObbPath(Context context) throws PreparedFacilityException {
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

    private String getObbFilename(Context context) throws PreparedFacilityException {
        String version = getObbVersion(context);
        String packageName = context.getPackageName();

        return "main." + version + "." + packageName + ".obb";
    }

    /**
     * Reads the integer "obb.version" metadata and rethrows lookup errors with the same message.
     */
    private String getObbVersion(Context context) throws PreparedFacilityException {
        try {
            return AppUtils.getApplicationMetaDataInteger(context, OBB_VERSION_METADATA_NAME).toString();
        } catch (AppException e) {
            throw new PreparedFacilityException(e.getMessage());
        }
    }
}
