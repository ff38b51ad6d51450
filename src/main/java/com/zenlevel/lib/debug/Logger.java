/*
 * Process-wide front end for logging: one instance binds to LoggingService and hands it each
 * message. Until the binding connects, and again after a disconnect, messages wait in an in-memory
 * list and are replayed in order once onServiceConnected fires. initialise must run before
 * logMessage, since only it creates the instance.
 */
package com.zenlevel.lib.debug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class Logger {
	private static Logger instance = null;
	private Context context;
	private List<LoggerMessage> pendingMessages;
	private LoggingService service;
	boolean bound;
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			LoggingService.LoggingBinder loggingBinder = (LoggingService.LoggingBinder)binder;
			service = loggingBinder.getService();
			bound = true;
			// bound is already true here, so each replayed message goes to the service instead of
			// back into the list.
			logPendingMessages();
		}
		public void onServiceDisconnected(ComponentName className) {
			bound = false;
		}
	};

	//// Public static interface to Logger

	public static void initialise(Context context) {
		if (instance == null) {
			// The application context is kept so the binding does not depend on whichever
			// component called initialise.
			instance = new Logger(context.getApplicationContext());
		}
	}

	//// Member data and methods

	private Logger(Context context) {
		this.context = context;
		pendingMessages = new ArrayList<LoggerMessage>();
		service = null;
		bound = false;
		Intent intent = new Intent(context, LoggingService.class);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	protected void finalize() {
		// Unbind from service
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
	}

	public void log(LoggerLevel level, String text) {
		log(new LoggerMessage(level, text));
	}

	/**
	 * This and the flush both lock the Logger, so two threads never change the list at once.
	 */
	public synchronized void log(LoggerMessage message) {
		if (!bound) {
			pendingMessages.add(message);
		}
		else {
			service.log(message);
		}
	}

	private synchronized void logPendingMessages() {
		for (LoggerMessage message : pendingMessages) {
			log(message);
		}
		pendingMessages.clear();
	}

	public static void logMessage(LoggerLevel level, String text) {
		instance.log(level, text);
	}
}
