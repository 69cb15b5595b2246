// Stand-in for the ad SDK's parse error, which is not served.
package com.google.android.gms.b;

public class y extends Exception {
    public y(String message) {
        super(message);
    }
}
