// Stand-in for the ad SDK's feature flags, which are not served: each is a fixed value, all off.
package com.google.android.gms.b;

public class dd {
    public static final dd bs = new dd(false);
    public static final dd bN = new dd(false);
    public static final dd bM = new dd(false);
    public static final dd bA = new dd(false);
    public static final dd bv = new dd(false);

    private final Boolean value;

    private dd(Boolean value) {
        this.value = value;
    }

    public Boolean c() {
        return value;
    }
}
