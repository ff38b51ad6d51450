/*
 * Names the log table and its columns so the helper, service and uploader share one spelling; _ID
 * ("_id") comes from BaseColumns.
 */
package com.zenlevel.lib.debug;

import android.provider.BaseColumns;

public class LogSchema {
	/** Inner class that defines the table contents */
	public abstract static class LogTable implements BaseColumns {
		public static final String TABLE_NAME = "log";
		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
		public static final String COLUMN_NAME_LEVEL = "level";
		public static final String COLUMN_NAME_MESSAGE = "message";
	}
}
