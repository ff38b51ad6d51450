package com.zenlevel.lib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Some useful static methods for working with files and streams.
 */
public class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Builds the path "<dir>/<timestamp>.<extension>", making the directory when missing. The file
     * itself is not created.
     */
    public static File createTimestampOutputFile(File dir, String extension) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, timestamp + "." + extension);
    }

    /**
     * Copies everything from the input stream to the output stream, then closes both.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } finally {
            try {
                inputStream.close();
            } finally {
                outputStream.close();
            }
        }
    }
}
