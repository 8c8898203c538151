/*
 * Checks network connectivity through HTTPClient.isNetworkConnected with the system
 * ConnectivityManager and, when offline, shows the error_internet string as a long toast.
 */
package org.zennonia.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import org.zennonia.activity.R;

public class InternetConnection {
	
	private Activity activity;
	
	public InternetConnection(Activity activity) {
		this.activity = activity;
	}

	public boolean isActive() {
		boolean result = true;

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// test for connection
		if (!HTTPClient.isNetworkConnected(cm)) {
			String message = activity.getString(R.string.error_internet);
			Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			// Each call made while offline shows a new toast; otherwise the result stays true and
			// nothing is shown.
			result = false;
		}
		return result;
	}
}
