// Stand-in for a Google Play Billing purchase (a billing service, not served by any registry): made
// by the stand-in store for a paid flow, with a unique order id and token.
package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String orderId = "GPA." + UUID.randomUUID();
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String productId;
    private final String originalJson;

    Purchase(String productId) {
        this.productId = productId;
        originalJson = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /** No store key signs here: the signature is the SHA-256 of the original JSON, Base64. */
    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(getProducts());
    }
}
