// Stand-in for Play billing's BillingClient. It connects at once, offers every product asked for,
// holds no purchases and no history, and answers every purchase flow unpaid (USER_CANCELED), unless
// a test's own call to payNextFlow() has set the next flow to be paid. Listeners are answered at
// once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /**
     * Static, so one payNextFlow() call arms the next flow of any client in the process, and one
     * paid flow clears it; the library has no such switch.
     */
    private static boolean nextFlowPaid = false;
    private final PurchasesUpdatedListener listener;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase flow ends paid. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>());
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<PurchaseHistoryRecord>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextFlowPaid) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            nextFlowPaid = false;
            String token = UUID.randomUUID().toString();
            // Only productId and purchaseToken go into this JSON, and the signature is a fixed
            // string, where a Play billing purchase carries more fields and a signature made by
            // Google Play.
            String json = "{\"productId\":\"" + params.skuDetails.getSku() + "\",\"purchaseToken\":\"" + token + "\"}";
            listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(new Purchase(json, "stand-in-signature", token)));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
    }
}
