// Stand-in for the in-app billing library's product details (a billing service, not rebuilt):
// a is the product id, h the title, f the order the list is sorted by.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String a;
    public final String h;
    public final Integer f;

    public SkuDetails(String productId, String title, Integer order) {
        this.a = productId;
        this.h = title;
        this.f = order;
    }
}
