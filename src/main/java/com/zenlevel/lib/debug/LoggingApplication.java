/*
 * Initialises the Logger as the process starts, before any activity or service is created.
 */
package com.zenlevel.lib.debug;

import android.app.Application;

public class LoggingApplication extends Application {
	public void onCreate() {
		super.onCreate();
		Logger.initialise(this);
	}
}
