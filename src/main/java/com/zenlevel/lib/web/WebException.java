package com.zenlevel.lib.web;

/**
 * Thrown when a web request fails.
 */
public class WebException extends Exception {
	public WebException(String message) {
		super(message);
	}
}
