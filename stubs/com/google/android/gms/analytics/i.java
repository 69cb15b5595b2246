// Stand-in for the analytics SDK's tracker, which no registry serves: each hit it is sent is
// logged and kept in sentHits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class i {
    public final List<Map<String, String>> sentHits = new ArrayList<>();
    private final String trackingId;
    private boolean exceptionReporting, advertisingIdCollection, autoActivityTracking;

    i(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void b(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void c(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void a(Map<String, String> hit) {
        sentHits.add(hit);
        Log.i("Analytics", trackingId + " " + hit);
    }
}
