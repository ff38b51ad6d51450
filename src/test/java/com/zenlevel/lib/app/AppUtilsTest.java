/*
 * Checks how AppUtils reads typed application meta-data written as "type/text" strings, either
 * failing or falling back to a default. It also covers version and label text taken from the
 * package, the debuggable flag, and a per-package marker file in external storage that makes the
 * app "special". The expected version "1.2.7", code 7 and label "ZenLevel" come from the package
 * set up by LibraryTestCase.
 */
package com.zenlevel.lib.app;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.zenlevel.lib.LibraryTestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class AppUtilsTest extends LibraryTestCase {

    @Test
    public void typedMetaDataIsReadByItsPrefix() throws Exception {
        // Each value's prefix before the slash names its type, and only the matching typed getter
        // accepts it.
        setMetaData("count", "integer/42", "name", "string/abc", "on", "boolean/true", "ratio", "float/1.5");

        assertEquals(Integer.valueOf(42), AppUtils.getApplicationMetaDataInteger(app, "count"));
        assertEquals(Integer.valueOf(42), AppUtils.getApplicationMetaData(app, "count", Integer.class));
        assertEquals("abc", AppUtils.getApplicationMetaDataString(app, "name"));
        assertTrue(AppUtils.getApplicationMetaDataBoolean(app, "on"));
        assertEquals(1.5f, AppUtils.getApplicationMetaDataFloat(app, "ratio"), 0f);
    }

    @Test
    public void badMetaDataFailsOrGivesTheDefault() throws Exception {
        // "count" carries a string prefix, so the integer getter rejects it; "bad" has the right
        // prefix but text that does not parse as an integer.
        setMetaData("count", "string/42", "bad", "integer/forty");

        assertEquals("Type specification should be 'integer'",
                assertThrows(AppException.class, () -> AppUtils.getApplicationMetaDataInteger(app, "count")).getMessage());
        assertThrows(AppException.class, () -> AppUtils.getApplicationMetaDataInteger(app, "bad"));
        assertEquals("No value for key 'missing'",
                assertThrows(AppException.class, () -> AppUtils.getApplicationMetaDataString(app, "missing")).getMessage());
        // Long is not a type the class-based getter can extract, so it throws even though the key
        // exists.
        assertEquals("Unable to to extract for class: java.lang.Long",
                assertThrows(AppException.class, () -> AppUtils.getApplicationMetaData(app, "count", Long.class)).getMessage());

        // The overloads that take a default return that default for each of the failures above
        // instead of throwing.
        assertEquals(Integer.valueOf(5), AppUtils.getApplicationMetaDataInteger(app, "count", 5));
        assertEquals(Integer.valueOf(6), AppUtils.getApplicationMetaDataInteger(app, "bad", 6));
        assertEquals("dflt", AppUtils.getApplicationMetaDataString(app, "missing", "dflt"));
        assertEquals(Long.valueOf(7L), AppUtils.getApplicationMetaData(app, "count", Long.class, 7L));
        // With String.class the "string/42" entry is readable, so "42" is returned and the default
        // goes unused.
        assertEquals("42", AppUtils.getApplicationMetaData(app, "count", String.class, "dflt"));
    }

    @Test
    public void versionAndNameTextComeFromThePackage() {
        assertEquals("1.2.7", AppUtils.getVersionString(app));
        // The plain version drops the last component, "1.2.7" becoming "1.2"; the version text
        // puts the name and this plain version on two lines.
        assertEquals("1.2", AppUtils.getPlainVersionString(app));
        assertEquals(7, AppUtils.getVersionCode(app));
        assertEquals("ZenLevel", AppUtils.getApplicationName(app));
        assertEquals("ZenLevel\nVersion 1.2", AppUtils.getApplicationVersionText(app));
        // With no label resource, the name falls back to the non-localised label.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "Literal";
        assertEquals("Literal", AppUtils.getApplicationName(app));

        assertFalse(AppUtils.isDebug(app));
        // isDebug follows FLAG_DEBUGGABLE in the application flags.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(AppUtils.isDebug(app));
    }

    @Test
    public void specialMarkerFileIsCreatedSeenAndRead() throws Exception {
        String pkg = app.getPackageName();
        // The marker lives at Android/<package>.properties under external storage; its parent is
        // created first so the file can be made.
        File marker = new File(Environment.getExternalStorageDirectory(), "Android/" + pkg + ".properties");
        marker.getParentFile().mkdirs();
        assertFalse(AppUtils.isSpecial(app));
        assertFalse(AppUtils.isSpecial());
        // Without the marker, all three isSpecial forms are false and reading the properties gives
        // null.
        assertNull(AppUtils.readAppPropertiesFile(app));

        // ensureSpecial creates the marker and returns true; with the file already present, the
        // call below still returns true.
        assertTrue(AppUtils.ensureSpecial(pkg));
        assertTrue(marker.isFile());
        assertTrue(AppUtils.isSpecial(pkg));
        assertTrue(AppUtils.isSpecial(app));
        assertTrue(AppUtils.isSpecial());
        try (FileWriter writer = new FileWriter(marker)) {
            writer.write("tester=yes\n");
        }
        // The marker doubles as a properties file, so keys written into it can be read back.
        assertEquals("yes", AppUtils.readAppPropertiesFile(app).getProperty("tester"));
        assertTrue(AppUtils.ensureSpecial(pkg));
        // Deleted at the end so the marker does not stay behind for other tests.
        marker.delete();
    }
}
