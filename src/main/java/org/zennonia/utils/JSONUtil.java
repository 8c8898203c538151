package org.zennonia.utils;

import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static enum Rel {
		NEXT, PREVIOUS;
		
		/**
		 * The argument, not this constant, decides the result; for example NEXT gives "next".
		 */
		public String getValue(Rel rel) {
			return rel.toString().toLowerCase(Locale.US);
		}
	}

	/*
	 * @return jArr: JSONArray, an json array
	 * 
	 * @param jsonStr: String, json data
	 */
	public static JSONArray getJSONArray(String jsonStr) {

		// Returns null when the text is not a valid JSON array.
		JSONArray jArr = null;

		try {
			jArr = new JSONArray(jsonStr);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jArr;
	}

	/*
	 * @return jObj: JSONObject, a json object
	 * 
	 * @param jsonStr: String, json data
	 */
	public static JSONObject getJSONObject(String jsonStr) {

		// Returns null when the text is not a valid JSON object.
		JSONObject jObj = null;

		try {
			jObj = new JSONObject(jsonStr);

		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jObj;
	}

	public static String getHrefNext(JSONObject jsonParrentObject) {
		return getLinksHref(jsonParrentObject, JCRTag.NEXT);
	}
	
	public static String getHrefList(JSONObject jsonParrentObject) {
		String hrefList =  getLinksHref(jsonParrentObject, JCRTag.LIST);
		
		// If no "list" link exists this yields null.
		return hrefList == null ? null : hrefList + "?rows=" + Path.rows;
	}

	public static String getHrefThumbnailSmall(JSONObject jsonParrentObject) {
		return getLinksHref(jsonParrentObject, JCRTag.THUMBNAIL_SMALL);
	}
	public static String getHrefThumbnailMedium(JSONObject jsonParrentObject) {
		return getLinksHref(jsonParrentObject, JCRTag.THUMBNAIL_MEDIUM);
	}
	public static String getHrefThumbnailLarge(JSONObject jsonParrentObject) {
		return getLinksHref(jsonParrentObject, JCRTag.THUMBNAIL_LARGE);
	}

	public static String getHrefMp4(JSONObject jsonParrentObject) {
		return getLinksHref(jsonParrentObject, JCRTag.MP4);
	}

	/*
	 * @return href: String, json href string value
	 * 
	 * @param jsonParrentObject: JSOSNObject, json object to look for data
	 * 
	 * @param jcrTag: JCRTag, search for data in array via "rel" parameter
	 */
	protected static String getLinksHref(JSONObject jsonParrentObject, JCRTag jcrTag) {
		String href = null;

		try {
			JSONArray jsonLinksArray = jsonParrentObject.getJSONArray(JCRTag.LINKS.toString());

			for (int i = 0; i < jsonLinksArray.length(); i++) {

				try {
					JSONObject elementFind = jsonLinksArray.getJSONObject(i);
					String rel = elementFind.getString(JCRTag.REL.toString());

					if (jcrTag.toString().equals(rel)) {
						href = elementFind.getString(JCRTag.HREF.toString());
						break;
					}
				} catch (Exception e) {
				}

			}

		} catch (Exception e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return href;
	}
}
