// Stand-in for the in-app billing library's availability check (a billing service, not rebuilt):
// billing is always available, so the purchase screen opens and answers unpaid.
package com.anjlab.android.iab.v3;

import android.content.Context;

public class c {
    public static boolean a(Context context) {
        return true;
    }
}
