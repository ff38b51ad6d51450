/*
 * Reads raw resources and assets into strings. Every reader goes through getContents, which reads
 * fixed-size chunks, closes the reader and returns null if reading fails. Raw resources have tabs
 * turned into spaces, and getProcessedRawContents also fills in project name and version markers.
 */
package com.zenlevel.lib;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenlevel.lib.app.AppUtils;
import com.zenlevel.lib.debug.RLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ResourceUtils {

	private static final int BUFFER_SIZE = 1024;

	public static String getProcessedRawContents(Context context, int resourceId) {
		String rawContents = getRawContents(context, resourceId);

		// Replace @PROJECT_NAME@ and @PROJECT_VERSION@ markers in the string.
		String projectName = AppUtils.getApplicationName(context);
		// Every occurrence of each marker is replaced, not only the first.
		String result = rawContents.replace("@PROJECT_NAME@", projectName);
		RLog.v("tmp", "Project name: " + projectName);
		String projectVersion = AppUtils.getVersionString(context);
		result = result.replace("@PROJECT_VERSION@", projectVersion);

		return result;
	}

	/**
	 * Any IOException, including a missing asset, is swallowed and defaultValue is returned.
	 */
	public static String getAssetContents(Context context, String resource, String defaultValue) {
		String result = defaultValue;
		try {
			result = getAssetContents(context, resource);
		} catch (IOException e) {

		}

		return result;
	}

	/**
	 * Opens the asset in buffered access mode. An IOException from opening propagates to the
	 * caller, while read errors inside getContents give null.
	 */
	public static String getAssetContents(Context context, String asset) throws IOException {
		AssetManager assetManager = context.getAssets();
		InputStream inputStream = assetManager.open(asset, AssetManager.ACCESS_BUFFER);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

		return getContents(bufferedReader);
	}
	
	public static String getRawContents(Context context, int resourceId) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId)));
		String result = getContents(reader);

		// Replace tabs with spaces.
		result = result.replace('\t', ' ');
		
		RLog.v("tmp", "Result: " + result);

		return result;
	}

	/**
	 * Appends 1024-character chunks to the result. On an IOException the result becomes null
	 * rather than partial text. The finally block closes the reader again and ignores close
	 * errors.
	 */
	private static String getContents(Reader reader) {
		String result = "";
		try {
			char[] buffer = new char[BUFFER_SIZE];
			int charsRead = 0;
			while ((charsRead = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {
				result += new String(buffer, 0, charsRead);
			}

			reader.close();

		} catch (IOException e) {
			result = null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {

			}
		}

		return result;
	}
}
