// Stand-in for the ad SDK's per-move touch measures, which are not served; any may be null.
package com.google.android.gms.b;

public class at {
    public Long d;
    public Long e;
    public Long g;
    public Long h;
}
