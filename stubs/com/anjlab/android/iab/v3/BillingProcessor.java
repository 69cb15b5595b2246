// Stand-in for the in-app billing library (a billing service, not rebuilt). It answers unpaid: no
// purchase ever completes, and a product is owned only after a test's own call to
// ownForTest. f() makes it ready, a(ids) lists one product per id in the asked order.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void a();

        void onBillingError(int errorCode, Throwable error);

        void b();
    }

    /** The billing result code for a purchase the user did not complete. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final List<String> owned = new ArrayList<>();

    private final IBillingHandler handler;
    private boolean released;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public static void ownForTest(String productId) {
        owned.add(productId);
    }

    public static void clearForTest() {
        owned.clear();
    }

    public void f() {
        handler.b();
    }

    public List<SkuDetails> a(ArrayList<String> productIds) {
        List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; i < productIds.size(); i++) {
            details.add(new SkuDetails(productIds.get(i), productIds.get(i), i));
        }
        return details;
    }

    public boolean a(String productId) {
        return !released && owned.contains(productId);
    }

    public List<String> e() {
        return new ArrayList<>(owned);
    }

    public boolean a(Activity activity, String productId) {
        handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void c() {
        released = true;
    }
}
