/*
 * Drives the app's payment commands (initPay, pay, finishTransaction) against BillingClient's test
 * store and checks the paymentReady and payFinish messages the app sends back. buyGem is the
 * shared setup that leaves one paid, unconsumed gem_1 purchase. Catalog, country and paid-flow
 * state sit in BillingClient static fields, and some tests change them partway through with
 * resetStore.
 */
package com.norlerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class PayTest extends AppHarness {
    /**
     * Only gem_1 is ever added to the catalog, so gone_2 is the product the store never returns.
     */
    static final String INIT = "{\"cmd\":\"initPay\",\"identifiers\":[\"gem_1\",\"gone_2\"]}";
    static final String PAY = "{\"cmd\":\"pay\",\"product_id\":\"gem_1\"}";

    /** The store sells gem_1, the game readies payments and buys it; returns the order id. */
    static String buyGem() {
        BillingClient.addProduct("gem_1", "$0.99", "USD", 990000);
        send(INIT);
        // Without this flag the flow ends USER_CANCELED, so the flag is what makes the purchase
        // owned until it is consumed.
        BillingClient.setNextFlowPaid(true);
        send(PAY);
        return answer("payFinish").getString("purchase_orderid");
    }

    static void finish(String orderId) {
        send("{\"cmd\":\"finishTransaction\",\"transaction_id\":\"" + orderId + "\"}");
    }

    @Test
    public void initPayReportsKnownProductsAndCountry() {
        BillingClient.addProduct("gem_1", "€0.99", "EUR", 990000);
        BillingClient.setStoreCountry("DE");
        send(INIT);
        // gone_2 is absent because the store returned no details for it, and amt carries the
        // micros unchanged (990000 for €0.99).
        assertEquals(JSON.parseObject("{\"cmd\":\"paymentReady\",\"shopCountry\":\"DE\",\"skuDetails\":"
                + "[{\"id\":\"gem_1\",\"price\":\"€0.99\",\"cc\":\"EUR\",\"amt\":990000}]}"), answer("paymentReady"));
    }

    @Test
    public void initPayFallsBackToDeviceCountryAndReReportsOwnedPurchases() {
        String orderId = buyGem();
        send(INIT);
        List<JSONObject> ready = answers("paymentReady");
        // No store country was set, so the billing config call fails and the app reports "US".
        // Index 1 is the answer to the second initPay.
        assertEquals("US", ready.get(1).getString("shopCountry"));
        List<JSONObject> finished = answers("payFinish");
        // The second initPay reports the still-owned purchase again as a second payFinish with the
        // same order id.
        assertEquals(2, finished.size());
        assertEquals(orderId, finished.get(1).getString("purchase_orderid"));
    }

    @Test
    public void paidPurchaseSucceeds() {
        buyGem();
        JSONObject done = answer("payFinish");
        assertEquals("success", done.getString("status"));
        assertEquals("gem_1", done.getString("identifier"));
        // purchase_data is the Base64 of the purchase JSON, and its orderId must match the
        // reported order id.
        String json = new String(Base64.decode(done.getString("purchase_data"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertEquals(done.getString("purchase_orderid"), JSON.parseObject(json).getString("orderId"));
        assertTrue(!done.getString("purchase_signature").isEmpty());
    }

    @Test
    public void unpaidFlowCancelsAndLostProductFails() {
        BillingClient.addProduct("gem_1", "$0.99", "USD", 990000);
        send(INIT);
        send(PAY);
        assertEquals("cancel", answer("payFinish").getString("status"));

        // The emptied catalog makes the next flow end ITEM_UNAVAILABLE, which the app reports as
        // "fail" in the second payFinish.
        BillingClient.resetStore();
        send(PAY);
        assertEquals("fail", answers("payFinish").get(1).getString("status"));
    }

    @Test
    public void payDroppedForUnknownIdOrWhileUnconsumed() {
        BillingClient.addProduct("gem_1", "$0.99", "USD", 990000);
        send(INIT);
        send("{\"cmd\":\"pay\",\"product_id\":\"gone_2\"}");
        // An id that initPay did not find gives no payFinish at all.
        assertTrue(answers("payFinish").isEmpty());

        buyGem();
        BillingClient.setNextFlowPaid(true);
        // gem_1 is still unconsumed, so this paid flow is dropped and the count stays at 1.
        send(PAY);
        assertEquals(1, answers("payFinish").size());
    }

    @Test
    public void finishTransactionAllowsNextPay() {
        finish(buyGem());
        send(PAY);
        // Consuming cleared the block, and without the paid flag the new flow cancels.
        assertEquals("cancel", answers("payFinish").get(1).getString("status"));
    }

    @Test
    public void failedConsumeKeepsBlocking() {
        String orderId = buyGem();
        // resetStore drops the owned purchase, so consuming it gets ITEM_NOT_OWNED. The product is
        // re-added, so only the failed consume can still block pay.
        BillingClient.resetStore();
        BillingClient.addProduct("gem_1", "$0.99", "USD", 990000);
        finish(orderId);
        send(PAY);
        assertEquals(1, answers("payFinish").size());
    }
}
