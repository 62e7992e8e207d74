/*
 * Tracks in-app purchases for tours through the Google Play Billing client and tells the UI about
 * changes with a local ACTION_UPDATE broadcast. init must run first: it builds the client and
 * starts the connection. onBillingSetupFinished then marks the service connected, reads existing
 * purchases and requests SKU details for every tour that declares a SKU. Those details, kept in
 * productDetails, supply prices and must be present before purchase can launch the billing flow.
 * Completed purchases, from both the purchase query and onPurchasesUpdated, pass through
 * checkAndAddPurchase, which acknowledges them and records their SKUs in purchasedSkus.
 */
package com.aldenor.orpheodroidcontroller.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IAPManager implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Action broadcast through LocalBroadcastManager whenever purchases or product details change;
     * receivers then read the new state from this manager.
     */
    public static final String ACTION_UPDATE = IAPManager.class.getSimpleName() + "_UPDATE";

    /**
     * Created eagerly, and the constructor is private, so every caller shares this one instance
     * and its state.
     */
    public static final IAPManager shared = new IAPManager();

    private static final String LOG_TAG = IAPManager.class.getSimpleName();

    private BillingClient mBillingClient;
    /**
     * True only between a successful setup callback and a disconnect; it gates purchase,
     * updatePurchaseStatus and loadProductDetails.
     */
    private boolean isServiceConnected = false;

    // Local vars
    private final Set<String> purchasedSkus = new HashSet<String>();
    /**
     * SKU details keyed by SKU id, filled by onSkuDetailsResponse; a SKU absent here has no price
     * and cannot be bought. The purchasedSkus set above only ever grows, since nothing removes
     * entries from it.
     */
    private final Map<String, SkuDetails> productDetails = new HashMap<String, SkuDetails>();
    private LocalBroadcastManager broadcastManager;

    private IAPManager() {}

    /**
     * Must be called before purchase, because the billing client is created here and purchase uses
     * it on both branches. Setup finishes later, in onBillingSetupFinished.
     */
    public void init(Context context) {
        Log.d(LOG_TAG, "init()");

        broadcastManager = LocalBroadcastManager.getInstance(context);

        // Init billing client
        mBillingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(this);
    }

    public boolean isPurchased(String sku) {
        Log.d(LOG_TAG, "isPurchased("+sku+")");
        // In on-site mode every SKU counts as purchased, whatever the billing state.
        if (TourMLManager.isOnSite()) {
            return true;
        }
        return purchasedSkus.contains(sku);
    }

    public void purchase(String sku, Activity hostActivity) {
        Log.d(LOG_TAG, "purchase("+sku+")");
        SkuDetails skuDetails = productDetails.get(sku);
        // The flow is built from SkuDetails, so it needs both a live connection and loaded
        // details. Otherwise a not-available toast is shown and a reconnect starts; if that
        // succeeds, purchases and details are reloaded.
        if (isServiceConnected && skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mBillingClient.launchBillingFlow(hostActivity, billingFlowParams);
        }
        else {
            Toast.makeText(hostActivity, TranslationManager.getInstance().getTranslationForDefaultLocale(hostActivity, "tour_purchase_not_available"), Toast.LENGTH_SHORT).show();
            // Retry connection
            mBillingClient.startConnection(this);
        }
    }

    /**
     * Appends the price when it is known: with the translation "Buy" and the price "€2.99" the
     * label is "Buy - €2.99". Before details load, only the translation is returned.
     */
    public String buildPurchaseLabel(Context context, String sku) {
        String buyTranslation = TranslationManager.getInstance().getTranslationForDefaultLocale(context, "tour_state_purchase_needed");
        String price = getPrice(sku);
        if (price != null) {
            return buyTranslation + " - " + price;
        }
        return buyTranslation;
    }

    /**
     * Returns the store-formatted price string, or null until details for that SKU have arrived.
     */
    public String getPrice(String sku) {
        Log.d(LOG_TAG, "getPrice("+sku+")");
        if (productDetails.containsKey(sku)) {
            return productDetails.get(sku).getPrice();
        }
        return null;
    }

    /**
     * Public so that callers can refresh owned purchases on demand; it does nothing while
     * disconnected.
     */
    public void updatePurchaseStatus() {
        if (isServiceConnected == false) {
            return;
        }

        List<Purchase> purchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        if (purchases != null) {
            // Because purchasedSkus only grows, a size change means new SKUs: with 2 known and a
            // query adding 1 new SKU the size becomes 3 and a broadcast follows. Re-reading the
            // same purchases sends nothing.
            int oldPurchasesCount = purchasedSkus.size();
            for (Purchase p : purchases) {
                checkAndAddPurchase(p);
            }
            // Notify to update UI if purchases changed.
            if (oldPurchasesCount != purchasedSkus.size()) {
                notifyUpdate();
            }
        }
    }

    private void loadProductDetails() {
        Log.d(LOG_TAG, "loadProductDetails()");
        if (isServiceConnected == false) {
            return;
        }
        // Without a current application or tour list there are no SKUs to ask for.
        if (TourMLManager.getInstance().getCurrentApplication() == null || TourMLManager.getInstance().getCurrentApplication().getTourRefList() == null) {
            return;
        }

        List<String> skuList = new ArrayList<String>();
        for (TourRef tourRef : TourMLManager.getInstance().getCurrentApplication().getTourRefList()) {
            // Each tour can name its SKU in the tour_in_app_purchase_sku property; tours with a
            // missing or empty value are skipped.
            String sku = TourMLManager.getInstance().getProperty(tourRef, "tour_in_app_purchase_sku", null);
            if (sku != null && sku.isEmpty() == false) {
                skuList.add(sku);
            }
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList)
                .build();
        // Results arrive in onSkuDetailsResponse, which this class implements.
        mBillingClient.querySkuDetailsAsync(params, this);
    }

    private void checkAndAddPurchase(Purchase purchase) {
        // Pending purchases, which enablePendingPurchases allows, are ignored here until a later
        // update reports them as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if not done yet
            if (!purchase.isAcknowledged()) {
                // Google Play refunds purchases that stay unacknowledged, so each newly seen
                // purchase is acknowledged. The result is ignored, and the SKUs are recorded
                // without waiting for it.
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(params, purchaseResult -> {
                    // Result is not used
                });
            }
            // One purchase can cover several SKUs, so all of them are added.
            purchasedSkus.addAll(purchase.getSkus());
        }
    }

    private void notifyUpdate() {
        Log.d(LOG_TAG, "notifyUpdate()");
        // Null until init runs, so updates before init are dropped.
        if (broadcastManager != null) {
            Intent intent = new Intent(ACTION_UPDATE);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(LOG_TAG, "onPurchaseUpdated("+billingResult.getResponseCode()+")");
        // Cancelled or failed flows change nothing. On success the UI is notified even if the SKUs
        // were already known.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases) {
                checkAndAddPurchase(p);
            }
            notifyUpdate();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(LOG_TAG, "onBillingSetupFinished("+billingResult.getResponseCode()+")");
        // Any other response code leaves the manager disconnected; a later purchase attempt
        // retries the connection.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            isServiceConnected = true;
            // Purchases are read before product details are requested, and both need the connected
            // flag to be set first.
            updatePurchaseStatus();
            loadProductDetails();
        }
    }

    public void onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected()");
        // No reconnect happens here; purchase starts one when it needs one.
        isServiceConnected = false;
    }

    // Called by loadProductDetails
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Log.d(LOG_TAG, "onSkuDetailsResponse("+billingResult.getResponseCode()+")");
        // Entries are added or replaced per SKU and never cleared, so earlier details remain if a
        // later response omits them.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                Log.d(LOG_TAG, "onSkuDetailsResponse: " + skuDetails.getSku() + " => " + skuDetails.getPrice());
                productDetails.put(skuDetails.getSku(), skuDetails);
            }
            notifyUpdate();
        }
    }
}
