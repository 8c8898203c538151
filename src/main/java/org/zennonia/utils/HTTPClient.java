package org.zennonia.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPClient {

	/**
	 * Returns the body of a GET on url; throws when the request fails or answers an error status.
	 */
	public static String getOutput(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

		try {
			// A status of 400 or above stops here with the code in the message, before any body is
			// read.
			if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, including a failed status or a failed read.
			connection.disconnect();
		}
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnected(ConnectivityManager cm) {
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
