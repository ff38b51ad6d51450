/*
 * Stores log messages in the SQLite table and wakes the upload thread after each insert. Clients
 * bind in-process, get the instance from LoggingBinder and call log directly; onCreate has opened
 * the database and started the thread by then.
 */
package com.zenlevel.lib.debug;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

public class LoggingService extends Service {
	private SQLiteDatabase database;
	private LoggerUploadThread loggerUploadThread;
	private final IBinder binder = new LoggingBinder();

	public class LoggingBinder extends Binder {
		/**
		 * Returns the service object itself, which only works for callers in the same process, as
		 * Logger is.
		 */
		LoggingService getService() {
			return LoggingService.this;
		}
	}

	public void onCreate() {
		LogDatabaseHelper databaseHelper = new LogDatabaseHelper(this);
		database = databaseHelper.getWritableDatabase();
		loggerUploadThread = new LoggerUploadThread(this, databaseHelper);
		loggerUploadThread.start();
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void onDestroy() {
		database.close();
	}

	public void log(LoggerMessage message) {
		ContentValues values = new ContentValues();
		values.put(LogSchema.LogTable.COLUMN_NAME_TIMESTAMP, message.getTimestamp());
		values.put(LogSchema.LogTable.COLUMN_NAME_LEVEL, message.getLevel().getName());
		values.put(LogSchema.LogTable.COLUMN_NAME_MESSAGE, message.getText());
		database.insert(LogSchema.LogTable.TABLE_NAME, null, values);
		// Wakes the uploader if it is waiting, so the new row is sent without waiting for another
		// message.
		loggerUploadThread.ping();
	}
}
