/*
 * Reads configuration and identity data for the running app: typed manifest meta-data, version
 * name and code, label, debug flag, and a per-package properties file on external storage. Each
 * meta-data getter fetches the bundle through getApplicationMetaDataBundle and hands it to a
 * BundleValueExtractor, either looked up by class in BundleValueExtractorManager or passed in
 * directly as one of its constants. The variants without a default turn ValueExtractorException
 * into AppException, while the default variants fall back silently. The properties-file path is
 * shared by the isSpecial variants, ensureSpecial and readAppPropertiesFile, and the file's
 * existence is the flag they report.
 */
package com.zenlevel.lib.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.zenlevel.lib.debug.RLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Some useful static method wrappers for common tasks required by an application
 */
public class AppUtils {
	/**
	 * Result of the last isSpecial(Context) call; stays null until that method runs, and
	 * isSpecial() reads null as true.
	 */
	private static Boolean SPECIAL = null;
	
	/**
	 * Chooses the extractor registered for cl, so an unregistered class, a missing key, a wrong
	 * type prefix or an unparseable value all surface as AppException carrying the extractor's
	 * message.
	 */
	public static <T> T getApplicationMetaData(Context context, String key, Class<T> cl) throws AppException {
		T value;
		try {
            Bundle metaData = getApplicationMetaDataBundle(context);
			BundleValueExtractorManager bvem = BundleValueExtractorManager.getInstance();
			value = bvem.extractValue(metaData, key, cl);
		} catch (ValueExtractorException vee) {
			throw new AppException(vee.getMessage());
		}
		return value;
	}
	
	/**
	 * Unlike the overload above, a missing extractor or a bad value yields defaultValue;
	 * AppException can still come from reading the meta-data bundle itself.
	 */
	public static <T> T getApplicationMetaData(Context context, String key, Class<T> cl, T defaultValue) throws AppException {
        Bundle metaData = getApplicationMetaDataBundle(context);
		BundleValueExtractorManager bvem = BundleValueExtractorManager.getInstance();
        return bvem.extractValue(metaData, key, cl, defaultValue);
	}
	
	/**
	 * The typed getters pass a fixed extractor constant and skip the class lookup; for an entry
	 * "integer/42", the Integer getter returns 42.
	 */
	public static String getApplicationMetaDataString(Context context, String key, String defaultValue) throws AppException {
		return getApplicationMetaDataValue(context, key, defaultValue, BundleValueExtractor.STRING);
	}
	
	public static String getApplicationMetaDataString(Context context, String key) throws AppException {
		return getApplicationMetaDataValue(context, key, BundleValueExtractor.STRING);
	}
	
	public static Integer getApplicationMetaDataInteger(Context context, String key, Integer defaultValue) throws AppException {
		return getApplicationMetaDataValue(context, key, defaultValue, BundleValueExtractor.INTEGER);
	}
	
	public static Integer getApplicationMetaDataInteger(Context context, String key) throws AppException {
		return getApplicationMetaDataValue(context, key, BundleValueExtractor.INTEGER);
	}
	
	public static Boolean getApplicationMetaDataBoolean(Context context, String key, Boolean defaultValue) throws AppException {
		return getApplicationMetaDataValue(context, key, defaultValue, BundleValueExtractor.BOOLEAN);
	}
	
	public static Boolean getApplicationMetaDataBoolean(Context context, String key) throws AppException {
		return getApplicationMetaDataValue(context, key, BundleValueExtractor.BOOLEAN);
	}
	
	public static Float getApplicationMetaDataFloat(Context context, String key, Float defaultValue) throws AppException {
		return getApplicationMetaDataValue(context, key, defaultValue, BundleValueExtractor.FLOAT);
	}
	
	public static Float getApplicationMetaDataFloat(Context context, String key) throws AppException {
		return getApplicationMetaDataValue(context, key, BundleValueExtractor.FLOAT);
	}
	
	/**
	 * The extractor's default overload already absorbs ValueExtractorException, so no catch is
	 * needed here.
	 */
	private static <T> T getApplicationMetaDataValue(Context context, String key, T defaultValue, BundleValueExtractor<T> valueExtractor) throws AppException {
        Bundle metaData = getApplicationMetaDataBundle(context);
		return valueExtractor.extractValue(metaData, key, defaultValue);
	}
	
	private static <T> T getApplicationMetaDataValue(Context context, String key, BundleValueExtractor<T> valueExtractor) throws AppException {
        Bundle metaData = getApplicationMetaDataBundle(context);
        try {
            return valueExtractor.extractValue(metaData, key);
        } catch (ValueExtractorException vee) {
            throw new AppException(vee.getMessage());
        }
    }
	
	/**
	 * Reads the meta-data through GET_META_DATA for this app's own package; a
	 * NameNotFoundException becomes AppException and its cause is not kept.
	 */
	private static Bundle getApplicationMetaDataBundle(Context context) throws AppException {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData;
		} catch (PackageManager.NameNotFoundException nnfe) {
			throw new AppException("Unable to extract application meta-data bundle");
		}
	}
	
	/**
	 * A failed package lookup leaves the initial 0, so 0 doubles as the unknown result.
	 */
	public static int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageManager pm = context.getPackageManager();
	        PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException nnfe) {
		}
        return version;
	}

    public static String getPlainVersionString(Context context) {
        return getVersionString(context, false);
    }

    /**
     * Get the "version string", i.e. building up from the version name and the appended version code.
     */
	public static String getVersionString(Context context) {
        return getVersionString(context, true);
    }

    /**
     * Joins versionName with "." and versionCode when asked, so name "1.2" with code 7 gives
     * "1.2.7"; a failed lookup gives "unknown".
     */
    public static String getVersionString(Context context, boolean appendVersionCode) {
        String versionString;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionString = pkgInfo.versionName;
            if (appendVersionCode) {
                int versionCode = pkgInfo.versionCode;
                versionString += "." + versionCode;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            versionString = "unknown";
        }
        return versionString;
    }

	public static String getApplicationName(Context context) {
		// loadLabel reads a literal label as well as a string resource.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
	
	/**
	 * Gives two lines, the label and then "Version " plus the version name without the code, such
	 * as "Notes\nVersion 1.2".
	 */
	public static String getApplicationVersionText(Context context) {
		String appName = getApplicationName(context);
		String version = getPlainVersionString(context);
		return appName + "\nVersion " + version;
	}

    /**
     * Returns true if and only if the application is currently running in debug mode
     */
    public static boolean isDebug(Context context) {
        // FLAG_DEBUGGABLE is a single bit in the application flags, so any nonzero mask result
        // means debuggable.
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }
	
	private static String getAppPropertiesPath(Context context) {
        String packageName = context.getPackageName();
        return getAppPropertiesPath(packageName);
    }

    /**
     * Builds <external storage root>/Android/<packageName>.properties; package "com.example.app"
     * gives ".../Android/com.example.app.properties".
     */
    private static String getAppPropertiesPath(String packageName) {
        File root = Environment.getExternalStorageDirectory();
		String androidPath = root.getPath() + "/Android";
		String propertiesFilename = packageName + ".properties";


		String filePath = androidPath + "/" + propertiesFilename;
		return filePath;
	}
	
	/**
	 * Reads only the cached value and never touches the file system, so it reports true until
	 * isSpecial(Context) has stored a result.
	 */
	public static boolean isSpecial() {
		return SPECIAL == null ? true : SPECIAL.booleanValue();
	}
	
	/**
	 * The assignment both caches the existence check in SPECIAL and returns it, so later
	 * isSpecial() calls see this result.
	 */
	public static boolean isSpecial(Context context) {
		String filename = getAppPropertiesPath(context);
		File file = new File(filename);
		boolean special = file.isFile();
        return SPECIAL = special;
	}

    /**
     * Creates the application properties file if it does not exist yet.
     */
    public static boolean ensureSpecial(String packageName) {
        String filename = getAppPropertiesPath(packageName);
        File file = new File(filename);
        boolean special;
        if (file.isFile()) {
            special = true;
        } else {
            try {
                file.createNewFile();
                special = file.isFile();
            } catch (IOException ioe) {
                RLog.e(ioe.getMessage());
                special = false;
            }
        }
        return special;
    }
	
	/**
	 * Same existence check as isSpecial(Context), but for any package name and without touching
	 * SPECIAL.
	 */
	public static boolean isSpecial(String packageName) {
		String filename = getAppPropertiesPath(packageName);
		File file = new File(filename);
		boolean special = file.isFile();
        return special;
	}
	
	/**
	 * Returns null if the file is missing or unreadable, so callers must check.
	 */
	public static Properties readAppPropertiesFile(Context context) {
		Properties properties;
		try {
			// Uses the same path that isSpecial checks; an IOException from opening or from
			// parsing throws away the partly filled Properties.
			String appPropertiesPath = getAppPropertiesPath(context);
			properties = new Properties();
			BufferedReader reader = new BufferedReader(new FileReader(appPropertiesPath));
			properties.load(reader);
			reader.close();
		} catch (IOException ioe) {
			properties = null;
		}
		return properties;
	}
}
