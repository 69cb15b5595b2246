// Stand-in for the ad SDK's touch-signal interface that q implements; the SDK is not served.
package com.google.android.gms.b;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface o {
    String a(Context context);

    String a(Context context, String extra, View view);

    void a(int x, int y, int eventTime);

    void a(MotionEvent event);
}
