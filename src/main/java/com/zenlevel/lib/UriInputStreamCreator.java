/*
 * Produces input streams for a fixed Uri, leaving how the stream is opened to subclasses.
 */
package com.zenlevel.lib;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class UriInputStreamCreator extends InputStreamCreator {

	private Uri uri;
	
	public UriInputStreamCreator(Uri uri) {
		this.uri = uri;
	}

	@Override
	public InputStream create() throws FileNotFoundException {
		return createInputStream(uri);
	}

	protected abstract InputStream createInputStream(Uri uri) throws FileNotFoundException;
}
