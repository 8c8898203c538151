/*
 * Builds server URLs from the application_absolute_url and channel_key string resources. The
 * public methods read the resources through the activity and pass them to protected overloads that
 * only join strings, so those overloads can be called with given values. With app URL "A" and key
 * "c", the channel URL is "A/content/channel/c" and the live stream is
 * "A/content/channel/c/live/c.player.m3u8".
 */
package org.zennonia.utils;

import android.app.Activity;
import android.net.Uri;

import org.zennonia.activity.R;

public class Path {

	private Activity activity;
	/**
	 * Page size, appended here to library search URLs and also by JSONUtil.getHrefList to the list
	 * link.
	 */
	public static final int rows = 20;

	public Path(Activity activity) {
		this.activity = activity;
	}

	public String getChannelURL() {
		String appURL = activity.getString(R.string.application_absolute_url);
		String channelName = activity.getString(R.string.channel_key);

		return getChannelURL(appURL, channelName);
	}

	protected String getChannelURL(String appURL, String channelName) {
		return appURL + "/content/channel/" + channelName;
	}

	public String getLiveURL() {
		// The channel key is read again here because getChannelURL does not return it, and the
		// live path embeds it a second time.
		String channelURL = getChannelURL();
		String channelName = activity.getString(R.string.channel_key);

		return getLiveURL(channelURL, channelName);
	}

	public String getLiveJsonURL() {
		String channelURL = getChannelURL();
		String channelName = activity.getString(R.string.channel_key);

		return getLiveJsonURL(channelURL, channelName);
	}

	protected String getLiveURL(String channelURL, String channelName) {
		return channelURL + "/live/" + channelName + ".player.m3u8";
	}

	protected String getLiveJsonURL(String channelURL, String channelName) {
		return channelURL + "/live/" + channelName + ".player.json";
	}

	public String getLibraryURL() {
		return getLibraryURL(null);
	}

	public String getLibraryURL(String queryString) {

		String channelURL = getChannelURL();

		return getLibraryURL(channelURL, queryString);
	}

	protected String getLibraryURL(String channelURL, String queryString) {
		String queryStringParam = "";
		// A null or empty query adds no "q" parameter. The query is URL-encoded.
		if (queryString != null && queryString.length() > 0) {
			queryStringParam = "q=" + Uri.encode(queryString) + "&";
		}

		// With channel URL "C" and query "a b" this gives "C.search.json?q=a%20b&rows=20", and
		// with no query it gives "C.search.json?rows=20".
		String libraryURL = channelURL + ".search.json?" + queryStringParam + "rows=" + rows;

		return libraryURL;
	}

	public String getAlbumsURL() {
		String channelURL = getChannelURL();

		return getAlbumsURL(channelURL);
	}

	protected String getAlbumsURL(String channelURL) {
		// The suffix is joined with no slash, so channel URL "C" gives "C.albums.json".
		String albumsURL = channelURL + ".albums.json";

		return albumsURL;
	}
}
