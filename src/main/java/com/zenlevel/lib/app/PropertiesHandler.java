package com.zenlevel.lib.app;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *
 * Provides the framework to encapsulate the loading of properties for an activity,
 * so that it is only done once at the first request for a property.
 *
 * Each properties file is loaded from the assets and should be titled: '<basename>.properties'.
 *
 * Subclass this class with getters for each property.  Provide an
 * instance of the subclass itself to those activities that use the properties.
 *
 */
public class PropertiesHandler {
	/**
	 * Name without extension; "config" loads assets/config.properties.
	 */
	private String basename;
	private Properties properties;
	
	public PropertiesHandler(String basename) {
		this.basename = basename;
	}
	
	/**
	 * Loads lazily on first call; a missing property returns null. There is no synchronization, so
	 * concurrent first calls may load twice.
	 */
	public String getProperty(Context context, String propertyName) {
		if (this.properties == null) {
			initialiseProperties(context);
		}
		return this.properties.getProperty(propertyName);
	}
	
	private String getPropertiesFilename() {
		return basename + ".properties";
	}
	
	/**
	 * A missing asset becomes an unchecked RuntimeException and the cause is dropped.
	 */
	private void initialiseProperties(Context context) {
		try {
			AssetManager assetManager = context.getAssets();
			String filename = getPropertiesFilename();
			InputStream inputStream = assetManager.open(filename);
			this.properties = new Properties();
			this.properties.load(inputStream);
			inputStream.close();
		} catch (IOException ioe) {
			throw new RuntimeException("Unable to initialise properties from " + getPropertiesFilename());
		}
	}
}
