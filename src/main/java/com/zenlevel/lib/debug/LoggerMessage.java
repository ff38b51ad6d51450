/*
 * Holds one log entry's level, text and creation time, each set once in the constructor.
 */
package com.zenlevel.lib.debug;

public class LoggerMessage {
	private LoggerLevel level;
	private String text;
	private long timestamp;

	public LoggerMessage(LoggerLevel level, String text) {
		this.level = level;
		this.text = text;
		// Taken at construction, so a queued message keeps the time it was logged.
		timestamp = System.currentTimeMillis();
	}

	public LoggerLevel getLevel() {
		return level;
	}

	public String getText() {
		return text;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
