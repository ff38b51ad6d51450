package com.zenlevel.lib.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends text to web servers.
 */
public class WebRequester {

	/**
	 * POSTs the text as UTF-8 to the URL. An I/O error or an answer outside 2xx is a
	 * WebException.
	 */
	public void post(String url, String text) throws WebException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(text.getBytes("UTF-8"));
				outputStream.close();
				int responseCode = connection.getResponseCode();
				if (responseCode < 200 || responseCode > 299) {
					throw new WebException("Request to " + url + " answered " + responseCode);
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new WebException("Request to " + url + " failed: " + e.getMessage());
		}
	}
}
