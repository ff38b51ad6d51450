/*
 * Abstract source of string values looked up by key.
 */
package com.zenlevel.lib;

public abstract class PropertyProvider {

    public abstract String getProperty(String key);
}
