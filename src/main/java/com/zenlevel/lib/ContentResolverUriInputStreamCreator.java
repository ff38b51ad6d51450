package com.zenlevel.lib;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Uses a ContentResolver to create streams based on a content uri. Allows streams to be
 * re-created from the same uri.
 */
public class ContentResolverUriInputStreamCreator extends UriInputStreamCreator {

    private ContentResolver contentResolver;

    public ContentResolverUriInputStreamCreator(Uri uri, ContentResolver contentResolver) {
        super(uri);
        this.contentResolver = contentResolver;
    }

    @Override
    public InputStream createInputStream(Uri uri) throws FileNotFoundException {
        // Called each time a stream is needed, so every call opens a new stream at the same uri.
        return contentResolver.openInputStream(uri);
    }
}
