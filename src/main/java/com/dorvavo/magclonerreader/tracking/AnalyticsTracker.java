package com.dorvavo.magclonerreader.tracking;

import com.dorvavo.magclonerreader.utils.Logger;

/**
 * Stand-in for the analytics service, which can't be had here: each event is only written to the
 * log.
 */
public class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";

	public void trackEvent(String action, String label) {
		Logger.log(TAG, action + ": " + label);
	}
}
