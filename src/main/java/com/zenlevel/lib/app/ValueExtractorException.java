package com.zenlevel.lib.app;

/**
 * Thrown when error occurs in BundleValueExtractor
 *
 */
public class ValueExtractorException extends Exception {
	/**
	 * Only the message is kept; AppUtils rethrows it as AppException.
	 */
	public ValueExtractorException(String message) {
		super(message);
	}
}
