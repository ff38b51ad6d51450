/*
 * Supplies the stream that FilePropertyProvider loads its properties from, by opening the named
 * file in the application's assets through the stored Context.
 */
package com.zenlevel.lib;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides properties from a file in the app's assets.
 */
public class AssetFilePropertyProvider extends FilePropertyProvider {

    private Context context;

    public AssetFilePropertyProvider(String basename, Context context) {
        super(basename);
        this.context = context;
    }

    @Override
    protected InputStream openStream(String propertiesFilename) throws IOException {
        AssetManager assetManager = context.getAssets();
        // A missing asset throws IOException here, which the superclass turns into a
        // RuntimeException.
        return assetManager.open(propertiesFilename);
    }
}
