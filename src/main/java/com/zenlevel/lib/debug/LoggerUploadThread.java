package com.zenlevel.lib.debug;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlevel.lib.web.WebException;
import com.zenlevel.lib.web.WebRequester;

public class LoggerUploadThread extends Thread {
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
		// Construction always throws at present, so LoggingService.onCreate cannot start the
		// thread.
		throw new RuntimeException("todo: Integrate RegisttrationManager dependency");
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
			// Build up the upload string for each row
			while (cursor.moveToNext()) {
				long rowId = cursor.getLong(cursor.getColumnIndex(LogSchema.LogTable._ID));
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

			// Every pass currently throws a RuntimeException, which is not caught here and ends
			// the thread.
			try {
				// Keeps the WebException handler reachable while the upload is not in place
				if (false) {
					throw (WebException) null;
				}
				throw new RuntimeException("todo: Sort line below");
			} catch (WebException e) {
				Log.e("tmp", "Exception", e);
				// Due to an Exception, we failed to upload the messages. Go back to sleep.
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
