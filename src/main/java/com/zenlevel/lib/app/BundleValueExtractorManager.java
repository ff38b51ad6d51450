/*
 * Maps a target class to the BundleValueExtractor that produces it, so callers can choose
 * extraction by type. One eagerly created instance holds the map, which the constructor fills with
 * the four built-in extractors. Lookup is by exact class, with no search through superclasses.
 */
package com.zenlevel.lib.app;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BundleValueExtractorManager {
    private static BundleValueExtractorManager instance =  new BundleValueExtractorManager();

    public static BundleValueExtractorManager getInstance() {
        return instance;
    }

    private Map<Class<?>, BundleValueExtractor<?>> extractorMap;

    private BundleValueExtractorManager() {
        extractorMap = new HashMap<Class<?>, BundleValueExtractor<?>>();
        registerDefaults();
    }

    private void registerDefaults() {
        register(String.class, BundleValueExtractor.STRING);
        register(Integer.class, BundleValueExtractor.INTEGER);
        register(Boolean.class, BundleValueExtractor.BOOLEAN);
        register(Float.class, BundleValueExtractor.FLOAT);
    }

    /**
     * put replaces any earlier extractor for cl. Nothing ties cl to T, so the caller must pair
     * them correctly or the unchecked cast in getExtractor yields the wrong type at the use site.
     */
    public <T> void register(Class<?> cl, BundleValueExtractor<T> extractor) {
        extractorMap.put(cl, extractor);
    }

    /**
     * Returns null for a class that was never registered.
     */
    public <T> BundleValueExtractor<T> getExtractor(Class<T> cl) {
        return (BundleValueExtractor<T>) extractorMap.get(cl);
    }

    /**
     * Throws naming the class when no extractor is registered; otherwise errors from the extractor
     * propagate unchanged.
     */
    public <T> T extractValue(Bundle bundle, String key, Class<T> cl) throws ValueExtractorException {
        BundleValueExtractor<T> extractor = getExtractor(cl);
        if (extractor == null) {
            throw new ValueExtractorException("Unable to to extract for class: " + cl.getName());
        }
        return extractor.extractValue(bundle, key);
    }

    /**
     * Never throws: defaultValue is returned for an unregistered class and for any extraction
     * failure.
     */
    public <T> T extractValue(Bundle bundle, String key, Class<T> cl, T defaultValue) {
        BundleValueExtractor<T> extractor = getExtractor(cl);
        return (extractor != null) ? extractor.extractValue(bundle, key, defaultValue) : defaultValue;
    }
}
