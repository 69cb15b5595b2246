// Stand-in for an unknown activity-lifecycle helper that MainActivity creates and calls in onStart
// (a_2.a) and onResume (a_2.b). No registry serves it; it only keeps the activity.
package com.github.a.a;

import android.app.Activity;

public class a {
    public static class a_2 {
        private final Activity activity;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        public void a() {
        }

        public void b() {
        }
    }
}
