// Stand-in for the Google Play Billing client and the store behind it (a billing service, not
// served by any registry). The store starts empty: its catalog, country and paid flows come only
// from a test's own calls. A purchase flow ends USER_CANCELED with no purchase unless a test said
// the next flow is paid. Results come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static String storeCountry;
    private static boolean nextFlowPaid;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** A test's call: the store sells this one-time product. */
    public static void addProduct(String productId, String formattedPrice, String currencyCode, long priceAmountMicros) {
        catalog.put(productId, new ProductDetails(productId,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, currencyCode, priceAmountMicros)));
    }

    /** A test's call: the country of the user's store account. */
    public static void setStoreCountry(String countryCode) {
        storeCountry = countryCode;
    }

    /** A test's call: the next purchase flow is paid. */
    public static void setNextFlowPaid(boolean paid) {
        nextFlowPaid = paid;
    }

    /** A test's call: the store forgets its catalog, country and purchases. */
    public static void resetStore() {
        catalog.clear();
        owned.clear();
        storeCountry = null;
        nextFlowPaid = false;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the real builder keeps it so the client can reach the Play
        // Store service.
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always succeeds here, with no service connection at all. The real client connects
        // to the Play Store service and can report setup errors or a later disconnect.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener configListener) {
        final String country = storeCountry;
        main.post(() -> {
            if (country == null) {
                configListener.onBillingConfigResponse(new BillingResult(BillingResponseCode.ERROR), null);
            } else {
                configListener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK), new BillingConfig(country));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalog.get(product.productId);
            if (details != null && ProductType.INAPP.equals(product.productType)) {
                found.add(details);
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!catalog.containsKey(productId)) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), null));
        } else if (!nextFlowPaid) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            nextFlowPaid = false;
            Purchase purchase = new Purchase(productId);
            owned.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> found = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(owned) : new ArrayList<>();
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        main.post(() -> {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(purchase);
                    consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
                    return;
                }
            }
            consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}
