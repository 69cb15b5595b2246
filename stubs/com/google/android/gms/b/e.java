// Stand-in for the ad SDK's signal request, which is not served: a_2.a parses the request bytes.
package com.google.android.gms.b;

public class e {
    public static class a_2 {
        public final byte[] data;

        private a_2(byte[] data) {
            this.data = data;
        }

        public static a_2 a(byte[] data) throws y {
            if (data == null || data.length == 0) {
                throw new y("empty request");
            }
            return new a_2(data.clone());
        }
    }
}
