// Stand-in for the ad SDK's signal encoder, which is not served: a() prepares the digest, and
// a(payload, extra, flag) hashes the payload and encodes the hash as Base64.
package com.google.android.gms.b;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class l {
    private static final String ALGORITHM = "SHA-256";

    public static void a() throws NoSuchAlgorithmException {
        MessageDigest.getInstance(ALGORITHM);
    }

    public static String a(g.a_2 payload, String extra, boolean plain)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
        digest.update(payload.a());
        if (extra != null) {
            digest.update(extra.getBytes("UTF-8"));
        }
        return Base64.encodeToString(digest.digest(), plain ? Base64.NO_WRAP : Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
