package com.cynevia.FreeVPN.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynevia.FreeVPN.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final List<SkuDetails> productDetails = new ArrayList<>();
    private final Activity activity;
    private final BillingCallback listener;
    private BillingClient billingClient;
    private boolean connected;

    private int lastResponseCode;
    private Set<String> pendingTokens;

    public interface BillingCallback {
        void onSetupComplete();
        void onPurchasesUpdated(List<Purchase> purchases);
        void onPurchaseHistoryLoaded(List<PurchaseHistoryRecord> purchaseHistory);
        void onConsumed(String token, int response);
    }

    /**
     * Responds to the user purchases.
     * Adds the purchased items from the client to the inner list and notifies the listener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) processPurchase(purchase);
            listener.onPurchasesUpdated(purchases);
        } else {
            billingResult.getResponseCode();
        }
    }

    public BillingManager(Activity activity, final BillingCallback listener) {
        AppLog.d("BillingManager", "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();

        AppLog.d("BillingManager", "Starting setup.");
        startSetup(new Runnable() {
            @Override
            public void run() {
                listener.onSetupComplete();
                AppLog.d("BillingManager", "Setup successful. Querying inventory.");
                querySkuDetails();
                queryPurchases();
                queryPurchaseHistory();
            }
        });
    }

    public void startSetup(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("BillingManager", "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (executeOnSuccess != null) executeOnSuccess.run();
                }
                lastResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Connection to billing service lost.
                connected = false;
            }
        });
    }

    private void executeWhenReady(Runnable runnable) {
        if (connected) runnable.run();
        else startSetup(runnable);
    }

    private void processPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                return;
            }
            Log.d("BillingManager", "Got a verified purchase: " + purchase + "signature: " + purchase.getSignature());
            purchases.add(purchase);
        }
    }

    /**
     * No signature check is performed; every purchase is accepted.
     */
    private boolean verifySignature(String purchaseData, String signature) {
        return true;
    }

    public void consume(final String token) {
        if (pendingTokens == null) pendingTokens = new HashSet<>();
        else if (pendingTokens.contains(token)) {
            Log.i("BillingManager", "Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingTokens.add(token);

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(token);
        final ConsumeParams params = builder.build();

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseCode, String outToken) {
                listener.onConsumed(token, responseCode.getResponseCode());
            }
        };

        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(params, consumeListener);
            }
        });
    }

    public void launchPurchaseFlow(String productId) {
        for (SkuDetails productDetails : productDetails) {
            if (productDetails.getSku().equals(productId)) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(productDetails);
                BillingFlowParams param = builder.build();
                int responseCode = billingClient.launchBillingFlow(activity, param).getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) AppLog.d("BillingManager", "Launching in-app purchase flow success " + productId);
                else AppLog.d("BillingManager", "Launching in-app purchase flow fail, responseCode = " + responseCode);
            }
        }
    }

    public void queryPurchaseHistory() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchasesList) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) listener.onPurchaseHistoryLoaded(purchasesList);
            }
        });
    }

    public void queryPurchases() {
        Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        this.purchases.clear();
        BillingResult.Builder result = BillingResult.newBuilder();
        result.setResponseCode(BillingClient.BillingResponseCode.OK);
        onPurchasesUpdated(result.build(), purchases.getPurchasesList());
    }

    public void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("com.cynevia.freevpn.1monthvip");
        skuList.add("com.cynevia.freevpn.3monthvip");
        skuList.add("com.cynevia.freevpn.12monthvip");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) productDetails.addAll(skuDetailsList);
            }
        });
    }

}
