/*
 * Lists the JSON key names used when reading server responses. Each constant holds its exact key,
 * which toString returns, so a constant can be passed wherever the key string is needed.
 */
package org.zennonia.utils;

public enum JCRTag {
										
	TITLE 					("title"),	
	DESCRIPTION 			("description"),
	AUTHOR 					("author"),
	TAGS 					("tags"),
	MEDIA_PATHS 			("mediaPaths"),
	CONNECTION_COUNTS 		("connectionCounts"),
	THUMBNAIL_SMALL 		("thumbnail_small"),
	THUMBNAIL_MEDIUM 		("thumbnail_medium"),
	THUMBNAIL_LARGE 		("thumbnail_large"),
	M3U8 					("m3u8"),
	MP4 					("mp4"),
	CREATED 				("created"),
	DURATION 				("duration"),
	JSON_URL 				("jsonUrl"),
	ENTRY 					("entry"),
	CONTENT 				("content"),
	START_TIME 				("startTime"),
	ITEMS 					("items"),
	LINKS 					("links"),
	REL 					("rel"),
	HREF 					("href"),
	NEXT 					("next"),
	LIST 					("list");
	

	private final String name;

	private JCRTag(String s) {
		name = s;
	}

	public boolean equalsName(String otherName) {
		// A null name gives false rather than an exception, and the match is case-sensitive, so
		// "Title" does not equal TITLE.
		return (otherName == null) ? false : name.equals(otherName);
	}

	public String toString() {
		return this.name;
	}
}
