// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): analytics
// service; play-services-analytics-impl is not served by the registry and the service can't be
// reached here. Hits are kept in memory, nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;
    private Map<String, String> mLastHit;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** Later hits carry this screen name ("&cd") until it is set again. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        if (mScreenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", mScreenName);
        }
        mLastHit = hit;
    }

    /** The last hit given to send, with the tracker's fields added. */
    public Map<String, String> getLastHit() {
        return mLastHit;
    }
}
