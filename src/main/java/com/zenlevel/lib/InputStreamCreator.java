package com.zenlevel.lib;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Creates InputStreams to be used by HashGenerators so they can
 * call a creation method to get a new InputStream at any time.
 */
public abstract class InputStreamCreator {

    /**
     * Creates a buffered InputStream.
     *
     * @return The buffered InputStream
     * @throws FileNotFoundException
     */
    public BufferedInputStream createBuffered() throws FileNotFoundException {
        // Each call creates a new underlying stream via create, so the data can be read more than
        // once.
        return new BufferedInputStream(create());
    }

    /**
     * Creates an InputStream.
     *
     * @return The InputStream
     * @throws FileNotFoundException
     */
    public abstract InputStream create() throws FileNotFoundException;
}
