package com.zenlevel.lib.debug;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlevel.lib.app.AppException;
import com.zenlevel.lib.app.AppUtils;
import com.zenlevel.lib.web.WebException;
import com.zenlevel.lib.web.WebRequester;

public class LoggerUploadThread extends Thread {
	private static final String LOG_URL_METADATA_NAME = "log.url";

	private Context context;
	private WebRequester requester;
	private LogDatabaseHelper logDatabaseHelper;
	private SQLiteDatabase database;
	private Object pinger;
	private int instanceId;
	private String instancePassword;

	public LoggerUploadThread(Context context, LogDatabaseHelper logDatabaseHelper) {
		this.context = context;
		this.logDatabaseHelper = logDatabaseHelper;
		requester = new WebRequester();
		pinger = new Object();
	}

	/**
	 * Wakes the upload loop when it is waiting after a failed upload.
	 */
	public void ping() {
		synchronized(pinger) {
			pinger.notify();
		}
	}

	public void run() {
		while(true) {
			// Upload log messages
			// Grab a reference to the database
			database = logDatabaseHelper.getWritableDatabase();

			// Query the database for all messages
			// Define which columns to retrieve
			String[] projection = {
					LogSchema.LogTable._ID,
					LogSchema.LogTable.COLUMN_NAME_TIMESTAMP,
					LogSchema.LogTable.COLUMN_NAME_LEVEL,
					LogSchema.LogTable.COLUMN_NAME_MESSAGE
			};
			// Ascending row id keeps uploads in insertion order.
			String sort = LogSchema.LogTable._ID + " ASC";
			// Do the query
			Cursor cursor = database.query(
					LogSchema.LogTable.TABLE_NAME,
					projection,
					null,
					null,
					null,
					null,
					sort
			);
			Log.v("db", "Cursor count: "+cursor.getCount());

			StringBuilder messageBuilder = new StringBuilder();
			long lastRowId = -1;
			// Build up the upload string for each row
			while (cursor.moveToNext()) {
				long rowId = cursor.getLong(cursor.getColumnIndex(LogSchema.LogTable._ID));
				lastRowId = rowId;
				long timestamp = cursor.getLong(cursor.getColumnIndex(LogSchema.LogTable.COLUMN_NAME_TIMESTAMP));
				String level = cursor.getString(cursor.getColumnIndex(LogSchema.LogTable.COLUMN_NAME_LEVEL));
				String text = cursor.getString(cursor.getColumnIndex(LogSchema.LogTable.COLUMN_NAME_MESSAGE));
				// Each record is timestamp, level and text length on their own lines, then the
				// text with no trailing newline; the length marks where the text ends, e.g. "hi"
				// gives 2 then hi.
				messageBuilder.append (timestamp).append("\n");
				messageBuilder.append(level).append("\n");
				messageBuilder.append(text.length()).append("\n");
				messageBuilder.append(text);
			}
			cursor.close();

			// Uploaded rows, up to the last one read, are deleted; anything logged since stays.
			try {
				if (lastRowId < 0) {
					throw new WebException("No log messages to upload");
				}
				String url = AppUtils.getApplicationMetaDataString(context, LOG_URL_METADATA_NAME);
				requester.post(url, messageBuilder.toString());
				database.delete(LogSchema.LogTable.TABLE_NAME, LogSchema.LogTable._ID + " <= ?",
						new String[] { Long.toString(lastRowId) });
			} catch (WebException | AppException e) {
				Log.e("tmp", "Exception", e);
				// Nothing was uploaded (no messages, no log.url or a failed request). Go back to sleep.
				synchronized(pinger) {
					Log.v("db", "Waiting");
					try {
						// Sleeps until ping, which LoggingService calls after each insert.
						pinger.wait();
						Log.v("db", "woke up");
					} catch (InterruptedException e1) {
					}
				}
			}
		}
	}
}
