/*
 * Parses typed values stored in a Bundle as strings of the form "<type>/<value>".
 * extractValue(Bundle, String) checks that the key is present and that the prefix matches this
 * extractor's type, strips the prefix, and hands the rest to the subclass's extractValue(String).
 * The default overload turns any ValueExtractorException into the default value. The four shared
 * constants handle string, integer, boolean and float.
 */
package com.zenlevel.lib.app;

import android.os.Bundle;

/**
 * Performs a single type of value extraction specified in external meta data.
 *
 */
public abstract class BundleValueExtractor<T> {
	/**
	 * The prefix expected before the slash, such as "float".
	 */
	private String type;
	
	public BundleValueExtractor(String type) {
		this.type = type;
	}
	
	/**
	 * For "integer/42" the prefix "integer/" matches, substring(8) leaves "42", and INTEGER
	 * returns 42; a missing key, or a different prefix such as "string/42", throws instead.
	 */
	public T extractValue(Bundle bundle, String key) throws ValueExtractorException {
		if (!bundle.containsKey(key)) {
			throw new ValueExtractorException("No value for key '" + key + "'");
		}
		String qualifiedString = bundle.getString(key);
		if (!qualifiedString.startsWith(type + "/")) {
			throw new ValueExtractorException("Type specification should be '" + type + "'");
		}
        String valueString = qualifiedString.substring(type.length() + 1);
		return extractValue(valueString);
	}

    /**
     * Returns defaultValue for a missing key, a wrong prefix or a parse failure alike, so callers
     * cannot tell these cases apart.
     */
    public T extractValue(Bundle bundle, String key, T defaultValue) {
        T value;
        try {
            value = extractValue(bundle, key);
        }catch (ValueExtractorException vee) {
            value = defaultValue;
        }
        return value;
    }
	
	/**
	 * Receives the text after the first slash; implementations convert it or throw
	 * ValueExtractorException.
	 */
	protected abstract T extractValue(String valueString) throws ValueExtractorException;

    /**
     * Returns the remainder unchanged, and only the first prefix is stripped, so "string/a/b"
     * gives "a/b".
     */
    public static BundleValueExtractor<String> STRING = new BundleValueExtractor<String>("string") {
        @Override
        public String extractValue(String valueString) throws ValueExtractorException {
            return valueString;
        }
    };

    /**
     * Integer.valueOf takes decimal text only, so "integer/0x10" or "integer/abc" become a
     * ValueExtractorException.
     */
    public static BundleValueExtractor<Integer> INTEGER = new BundleValueExtractor<Integer>("integer") {
        @Override
        public Integer extractValue(String valueString) throws ValueExtractorException {
            try {
                return Integer.valueOf(valueString);
            } catch (NumberFormatException nfe) {
                throw new ValueExtractorException(nfe.getMessage());
            }
        }
    };

    /**
     * Boolean.valueOf gives true only for "true" in any case; any other text, "yes" included,
     * gives false rather than an error.
     */
    public static BundleValueExtractor<Boolean> BOOLEAN = new BundleValueExtractor<Boolean>("boolean") {
        @Override
        public Boolean extractValue(String valueString) throws ValueExtractorException {
            try {
                return Boolean.valueOf(valueString);
            } catch (NumberFormatException nfe) {
                throw new ValueExtractorException(nfe.getMessage());
            }
        }
    };

    /**
     * Float.valueOf accepts forms such as "1.5", "-2" or "1e3".
     */
    public static BundleValueExtractor<Float> FLOAT = new BundleValueExtractor<Float>("float") {
        @Override
        public Float extractValue(String valueString) throws ValueExtractorException {
            try {
                return Float.valueOf(valueString);
            } catch (NumberFormatException nfe) {
                throw new ValueExtractorException(nfe.getMessage());
            }
        }
    };
}
