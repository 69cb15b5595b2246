// Stand-in for the ad SDK's thread check, which is not served: b() is true on the main thread.
package com.google.android.gms.b;

import android.os.Looper;

public class au {
    public static boolean b() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
