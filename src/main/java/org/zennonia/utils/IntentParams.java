/*
 * Holds a shared string constant used as a parameter name.
 */
package org.zennonia.utils;

public class IntentParams {

	public static String SEARCH_INTENT_PARAM_NAME = "searchIntent";
}
