// Stand-in for the ad SDK's signal error, which is not served.
package com.google.android.gms.b;

public class ao extends Exception {
    public ao(String message) {
        super(message);
    }
}
