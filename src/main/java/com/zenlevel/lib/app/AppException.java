package com.zenlevel.lib.app;

/**
 * Exception class for isolated problems in the workings of the app.
 *
 */
public class AppException extends Exception{
	/**
	 * Carries only the message; the cause of a wrapped exception is not kept.
	 */
	public AppException(String message) {
		super(message);
	}
}
