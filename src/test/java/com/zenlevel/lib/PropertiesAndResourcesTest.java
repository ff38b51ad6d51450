/*
 * Exercises reading properties from asset files, loading raw and asset resource text with project
 * markers filled in, and SHA-256 content hashes from streams and content URIs. The property checks
 * read sample.properties, which the asset check further down shows to hold greeting=hello. Hashes
 * are compared with the hex digest of the three bytes "abc", fed directly as a stream, through a
 * file URI and through a content provider registered in the test.
 */
package com.zenlevel.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.vface.lib.R;
import com.zenlevel.lib.app.PropertiesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class PropertiesAndResourcesTest extends LibraryTestCase {
    /**
     * The digest every hash check expects for the bytes "abc".
     */
    private static final String ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    @Test
    public void propertiesAreReadFromTheAssetFile() {
        assertEquals("hello", new AssetFilePropertyProvider("sample", app).getProperty("greeting"));
        // A key missing from an existing file gives null, while a missing file throws, as the next
        // lines check.
        assertNull(new AssetFilePropertyProvider("sample", app).getProperty("absent"));
        assertEquals("hello", new PropertiesHandler("sample").getProperty(app, "greeting"));

        assertThrows(RuntimeException.class, () -> new AssetFilePropertyProvider("missing", app).getProperty("greeting"));
        assertThrows(RuntimeException.class, () -> new PropertiesHandler("missing").getProperty(app, "greeting"));
    }

    @Test
    public void resourceTextHasTabsAndMarkersReplaced() throws Exception {
        assertEquals("Some text for @PROJECT_NAME@ @PROJECT_VERSION@\n", ResourceUtils.getRawContents(app, R.raw.sample));
        // With versionName "1.2" and versionCode 7 set by the base class, the version marker
        // becomes "1.2.7", joined with a dot.
        assertEquals("Some text for ZenLevel 1.2.7\n", ResourceUtils.getProcessedRawContents(app, R.raw.sample));
        assertEquals("greeting=hello\n", ResourceUtils.getAssetContents(app, "sample.properties"));
        // A missing asset yields the supplied default instead of throwing.
        assertEquals("dflt", ResourceUtils.getAssetContents(app, "missing.txt", "dflt"));
    }

    @Test
    public void contentHashIsSha256OfTheContent() throws Exception {
        // A one-element array lets the anonymous stream record that close was called.
        final boolean[] closed = { false };
        assertEquals(ABC_SHA256, HashGenerator.generateHash(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }));
        // generateHash closes the stream it was given.
        assertTrue(closed[0]);

        File file = new File(app.getFilesDir(), "content.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(ABC_SHA256, HashGenerator.generateHash(
                new ContentResolverUriInputStreamCreator(Uri.fromFile(file), app.getContentResolver())));
        // An unreadable URI gives null rather than an exception.
        assertNull(HashGenerator.generateHash(new ContentResolverUriInputStreamCreator(
                Uri.fromFile(new File(app.getFilesDir(), "missing.txt")), app.getContentResolver())));

        // Registers the provider under this authority, so content URIs with it are answered by
        // FileServingProvider.
        Robolectric.setupContentProvider(FileServingProvider.class, "com.zenlevel.lib.test.files");
        assertEquals(ABC_SHA256, HashGenerator.generateHash(new ContentResolverUriInputStreamCreator(
                Uri.parse("content://com.zenlevel.lib.test.files/content.txt"), app.getContentResolver())));
    }

    /** Serves the files folder's files through openFile, as an app's own provider does. */
    public static class FileServingProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
