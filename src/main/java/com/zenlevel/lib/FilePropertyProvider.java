package com.zenlevel.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A property provider based on a file.
 *
 * An example usage exists in {@link com.zenlevel.lib.AssetFilePropertyProvider}.
 */
public abstract class FilePropertyProvider extends PropertyProvider {

    private String basename;
    private Properties properties;

    public FilePropertyProvider(String basename) {
        this.basename = basename;
    }

    @Override
    public String getProperty(String propertyName) {
        // Loaded on first use and then cached; any later change to the file is not seen.
        if (properties == null) {
            initialiseProperties();
        }
        // Returns null for a name that is not in the file.
        return properties.getProperty(propertyName);
    }

    private String getPropertiesFilename() {
        // e.g. basename "gtm" gives "gtm.properties".
        return basename + ".properties";
    }

    private void initialiseProperties() {
        String propertiesFilename = getPropertiesFilename();
        try {
            InputStream inputStream = openStream(propertiesFilename);
            properties = new Properties();
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // Any IOException, including a missing file, becomes an unchecked exception on the
            // first getProperty call.
            throw new RuntimeException("Unable to initialise properties from " + getPropertiesFilename());
        }
    }

    /**
     * Opens a stream for the file with the given properties filename.
     *
     * @param propertiesFilename  The name of the properties file the stream should represent
     * @return The stream
     * @throws IOException
     */
    protected abstract InputStream openStream(String propertiesFilename) throws IOException;
}
