/*
 * Connects Google Play Billing to the game's script side: handle() dispatches commands, and
 * results go back through MessageManager.instance.callJs as "paymentReady" or "payFinish". initPay
 * must run first, because it creates billingClient. Once the connection succeeds, getShopCountry
 * runs, and then queryInventory, which fills productDetailsList and sends paymentReady, and
 * checkPurchases. purchase() starts the buy flow, and the listener built in initPay reports each
 * result. Reported purchases stay in curPurchases until a "finishTransaction" command consumes
 * them by order id, and new purchases are refused while any remain.
 */
package com.norlerio.app;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.norlerio.base.IHandler;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class IAPManager implements IHandler {
    String TAG = "IAPManager";

    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    Activity act;
    /**
     * Product ids from initPay; each call appends, so the list grows with every initPay.
     */
    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    /**
     * Replaced whole by each successful queryInventory response; purchase() looks products up
     * here.
     */
    List<ProductDetails> productDetailsList = new ArrayList<>();
    /**
     * Purchases reported to the script side but not yet consumed; purchase() refuses while this is
     * non-empty, and consume() removes an entry once consumption succeeds.
     */
    List<Purchase> curPurchases = new ArrayList<>();

    /**
     * Country from the billing config; it stays null if that request fails, and paymentReady then
     * falls back to the device country.
     */
    String shopCountry;

    public IAPManager(Activity act) {
        this.act = act;
    }

    /**
     * Reports a purchase as payFinish with status "success", the original JSON as Base64, the
     * signature, the order id and only the first product id. The purchase is also kept in
     * curPurchases, so a later finishTransaction can find it by order id.
     */
    public void purchaseSuccess(Purchase purchase) {
        String orderData = "";
        try {
            // NO_WRAP keeps the string free of line breaks. If encoding throws, purchase_data is
            // sent as "" and the purchase is still reported.
            byte[] encode = Base64.encode(purchase.getOriginalJson().getBytes("UTF-8"), Base64.NO_WRAP);
            orderData = new String(encode);
        }
        catch (Exception e) {

        }
        curPurchases.add(purchase);
        JSONObject newJson = new JSONObject();
        newJson.put("status", "success");
        newJson.put("purchase_data", orderData);
        newJson.put("purchase_signature", purchase.getSignature());
        newJson.put("purchase_orderid", purchase.getOrderId());
        newJson.put("identifier", purchase.getProducts().get(0));
        Log.e(TAG, "purchase success:"+newJson.toJSONString());
        MessageManager.instance.callJs("payFinish",newJson);
    }

    public void paymentReady() {
        // One entry per product in productDetailsList. amt is in micros, so a price of 0.99
        // arrives as 990000, while price holds the store's formatted text.
        JSONArray skuDetails = new JSONArray();
        for (int i = 0; i < productDetailsList.size(); i++) {
            ProductDetails details = productDetailsList.get(i);
            JSONObject itemData = new JSONObject();
            itemData.put("id", details.getProductId());
            itemData.put("price", details.getOneTimePurchaseOfferDetails().getFormattedPrice());
            itemData.put("cc", details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            itemData.put("amt", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            skuDetails.add(itemData);
            Log.d(TAG, "paymentReady:" + itemData.toString());
        }
        JSONObject newJson = new JSONObject();

        if (shopCountry != null) {
            newJson.put("shopCountry", shopCountry);
        }
        else {
            newJson.put("shopCountry", Utils.getDeviceCountryCode(act));
        }
        newJson.put("skuDetails", skuDetails);
        MessageManager.instance.callJs("paymentReady",newJson);
    }

    /**
     * Consumes the stored purchase with this order id; an unknown id does nothing. Only an OK
     * response removes it from curPurchases, which lets purchase() run again. On any other code it
     * stays stored, and nothing is sent to the script side.
     */
    public void consume(String orderId) {
        Purchase purchase = getPurchaseByOrderId(orderId);
        if (purchase == null) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener listener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG,
                                    "order consume successfully,  orderId:" + orderId + ", sku:" + purchase.getSkus().get(0));
                            delPurchaseByOrderId(orderId);
                        }
                    }
                };
        Log.e(TAG, "now consume orderId:" + orderId + ", sku:" + purchase.getSkus().get(0));
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Expects param.identifiers as an array of in-app product ids. It builds the client with the
     * purchase listener and starts the connection. The product and purchase queries follow
     * asynchronously from onBillingSetupFinished.
     */
    public void initPay(JSONObject param) {
        JSONArray skus = param.getJSONArray("identifiers");

        for (int i = 0; i < skus.size(); i++) {
            String sku = skus.getString(i);
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            productList.add(product);
        }
        Log.e(TAG, "initPay:"+productList.toString());
        purchasesUpdatedListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                        // OK with a non-null list reports each purchase. OK with a null list fails
                        // this test and is reported as "fail", like every code except
                        // USER_CANCELED.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            for (Purchase purchase : purchases) {
                                purchaseSuccess(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            purchaseFailed("cancel");
                        } else {
                            // Handle any other error codes.
                            purchaseFailed("fail");
                        }
                    }
                };
        billingClient = BillingClient.newBuilder(act)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous, and nothing is queried until setup reports OK. A
        // disconnect is only logged.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; fetch the shop country, then products and purchases.
                    Log.e(TAG, "billing setup finished");
                    getShopCountry();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "billing service disconnected");
            }
        });
    }

    public void getShopCountry() {
        GetBillingConfigParams billingConfigParams = GetBillingConfigParams.newBuilder().build();
        // queryInventory and checkPurchases run whatever the config result is, so a failed config
        // request only leaves shopCountry null.
        billingClient.getBillingConfigAsync(billingConfigParams,
                new BillingConfigResponseListener() {
                    @Override
                    public void onBillingConfigResponse(@NonNull BillingResult billingResult,
                            BillingConfig billingConfig) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (billingConfig != null){
                                shopCountry = billingConfig.getCountryCode();
                            }
                        }
                        queryInventory();
                        checkPurchases();
                    }
        });
    }

    /**
     * Each owned in-app purchase that has not been consumed comes back through purchaseSuccess.
     * After a restart the script side therefore gets payFinish again and can finish it, and
     * curPurchases is refilled.
     */
    public void checkPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        Log.e(TAG, "queryPurchases ok " + purchase.getProducts());
                        purchaseSuccess(purchase);
                    }
                }
            }
        });
    }

    /**
     * Linear search by product id. It returns null when the id was not among the queried details,
     * including before queryInventory has answered.
     */
    private ProductDetails getProductDetails(String productCode) {
        for (int i = 0;i < productDetailsList.size(); i++) {
            ProductDetails details = productDetailsList.get(i);
            if (details.getProductId().equals(productCode)) {
                return details;
            }
        }
        return null;
    }

    /**
     * Expects param.product_id. It logs and returns if a purchase is still unconsumed or the
     * product is unknown. Otherwise it opens the Play purchase screen, and the outcome reaches the
     * script side later through purchasesUpdatedListener.
     */
    public void purchase(JSONObject param) {
        if (!curPurchases.isEmpty()) {
            Log.e(TAG, "call buy but curPurchase != null");
            return;
        }
        String productCode = param.getString("product_id");
        ProductDetails details = getProductDetails(productCode);
        if (details == null) {
            Log.e(TAG, "purchase but skudetail not found:"+productCode);
            return;
        }
        ImmutableList productDetailsParamsList =
                ImmutableList.from(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build()
                );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(act, billingFlowParams);
        billingResult.getResponseCode();
    }

    public void queryInventory() {
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(productList);

        billingClient.queryProductDetailsAsync(builder.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> list) {
                Log.e(TAG, "billing sku detail response "+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {
                    // The returned list replaces any earlier details, and paymentReady then
                    // announces every product in it.
                    productDetailsList = list;
                    paymentReady();
                }
            }
        });
    }


    /**
     * status is the only field: "cancel" for a user cancel and "fail" for any other error.
     */
    public void purchaseFailed(String failInfo) {
        JSONObject data = new JSONObject();
        data.put("status", failInfo);
        Log.e(TAG, "purchase failed");
        MessageManager.instance.callJs("payFinish", data);
    }

    /**
     * Matches by order id; the first match wins, and null means nothing is stored under that id.
     */
    private Purchase getPurchaseByOrderId(String orderId) {
        for (Purchase purchase : curPurchases) {
            if (orderId.equals(purchase.getOrderId())) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Removes only the first purchase with this order id; the break stops the loop right after the
     * list has shifted.
     */
    private void delPurchaseByOrderId(String orderId) {
        for (int i = 0; i < curPurchases.size(); i++) {
            if (orderId.equals(curPurchases.get(i).getOrderId())) {
                curPurchases.remove(i);
                break;
            }
        }
    }

    /**
     * Dispatches on param.cmd: "pay", "initPay" and "finishTransaction", which takes
     * transaction_id as the order id to consume. Any other command is ignored, and a JSONException
     * from reading the parameters is swallowed.
     */
    @Override
    public void handle(JSONObject param) {
        try {
            String cmd = param.getString("cmd");
            switch (cmd) {
                case "pay":
                    purchase(param);
                    break;
                case "initPay":
                    initPay(param);
                    break;
                case "finishTransaction":
                    String orderId = param.getString("transaction_id");
                    consume(orderId);
                    break;
            }
        } catch (JSONException e) {
        }
    }
}
