// Stand-in for the analytics SDK's entry point, which no registry serves under this name: it
// hands out one tracker per id.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class e {
    private static e instance;
    private final Map<String, i> trackers = new HashMap<>();

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public synchronized i a(String trackingId) {
        i tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new i(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
