/*
 * Closed set of five log levels built as constants behind a private constructor; getName gives the
 * lowercase text stored in the level column.
 */
package com.zenlevel.lib.debug;

public class LoggerLevel {
	public static final LoggerLevel ERROR = new LoggerLevel("error");
	public static final LoggerLevel WARN = new LoggerLevel("warn");
	public static final LoggerLevel INFO = new LoggerLevel("info");
	public static final LoggerLevel DEBUG = new LoggerLevel("debug");
	public static final LoggerLevel VERBOSE = new LoggerLevel("verbose");

	private String name;

	private LoggerLevel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
