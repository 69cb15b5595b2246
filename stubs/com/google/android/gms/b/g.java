// Stand-in for the ad SDK's signal payload, which is not served: a_2 holds the payload bytes,
// f() is their count and a() the bytes to hash.
package com.google.android.gms.b;

public class g {
    public static class a_2 {
        private final byte[] bytes;

        public a_2(byte[] bytes) {
            this.bytes = bytes.clone();
        }

        public int f() {
            return bytes.length;
        }

        byte[] a() {
            return bytes.clone();
        }
    }
}
