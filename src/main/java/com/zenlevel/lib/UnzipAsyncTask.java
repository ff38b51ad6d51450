/*
 * Background task that extracts one or more zip files into a destination directory, publishing
 * progress as a fraction between 0 and 1. Entries must start with an optional top-level prefix and
 * resolve inside the destination, or extraction stops with a PreparedFacilityException. Each
 * file's duration and file count are reported through QtActivityHelper, and an archive with no
 * file entries counts as a failure.
 */
package com.zenlevel.lib;

import com.zenlevel.lib.debug.RLog;
import com.zenlevel.lib.qt.QtActivityHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAsyncTask extends NotifyingAsyncTask<File, Float, Void> {

    private static final int BUFFER = 2048;

    private File destDir;
    /**
     * Required name prefix for every entry; null allows any name.
     */
    private String topLevelDir;

    public UnzipAsyncTask(File destDir) {
        this(destDir, null);
    }

    public UnzipAsyncTask(File destDir, String topLevelDir) {
        this.destDir = destDir;
        this.topLevelDir = topLevelDir;
    }

    @Override
    protected Void runTask(File... zipFiles) throws Exception {
        for (File zipFile : zipFiles) {
            long ta = System.currentTimeMillis();
            unzipFile(zipFile);
            long tb = System.currentTimeMillis();

            long timeTaken = tb - ta;
            QtActivityHelper.registerTimingEvent("zip", "unzip: " + zipFile.getName(), timeTaken, "");
        }

        return null;
    }

    private void unzipFile(File zipFile) throws Exception {
        RLog.e("Unzipping: " + zipFile.getPath());

        FileInputStream fInput = new FileInputStream(zipFile);
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fInput));
        int fileCount = 0;
        try {
            long totalSize = zipFile.length();
            long bytesSoFar = 0;

            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Prefix check: with topLevelDir "zip", entry "zip/a.txt" passes, while
                // "other/a.txt" throws.
                if (topLevelDir != null && !entry.getName().startsWith(topLevelDir)) {
                    throw new PreparedFacilityException("Invalid entry: " + entry.getName());
                }

                File outputFile = new File(destDir, entry.getName());
                // Reject entries that would resolve outside the destination directory
                if (!outputFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    throw new PreparedFacilityException("Invalid entry: " + entry.getName());
                }
                RLog.e("Extracting: " + outputFile.getPath());

                // Progress is cumulative compressed size over the archive length: 300 bytes so far
                // in a 1200-byte archive publishes 0.25. Headers are not counted, so the fraction
                // stays below 1.
                bytesSoFar += entry.getCompressedSize();
                RLog.e("bytesSoFar: " + bytesSoFar);
                publishProgress(bytesSoFar / (float)totalSize);

                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    byte data[] = new byte[BUFFER];

                    // Archives need not list a folder before the files in it.
                    outputFile.getParentFile().mkdirs();
                    FileOutputStream fileOutput = new FileOutputStream(outputFile);
                    BufferedOutputStream stream = new BufferedOutputStream(fileOutput, BUFFER);

                    try {
                        int count;
                        while ((count=zin.read(data, 0, BUFFER))!=-1) {
                            stream.write(data, 0, count);
                        }

                        stream.flush();
                    } finally {
                        stream.close();
                    }

                    // Only file entries are counted; an archive holding only directories still
                    // ends in the "0 files" failure.
                    ++fileCount;
                }
            }

            RLog.e("Finished unzipping");
        } finally {
            // The stream is closed even when an entry is rejected; the count event and zero-file
            // check run only after a complete pass.
            zin.close();
        }

        QtActivityHelper.registerEvent("zip", "filecount: " + fileCount, "", 0L);
        if (fileCount == 0) {
            throw new PreparedFacilityException("Zip contains 0 files");
        }
    }
}
