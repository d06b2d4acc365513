package com.norlerio.app;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Map;

public class AnalyticsHelper {
    private static final AnalyticsHelper instance = new AnalyticsHelper();

    public static AnalyticsHelper Instance() {
        return instance;
    }

    /**
     * Hands the event to Firebase Analytics. Whole numbers go in as longs, other numbers as
     * doubles, and everything else as its string form; params may be null.
     */
    public void logEvent(String eventName, JSONObject params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double || value instanceof BigDecimal) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else {
                    bundle.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        FirebaseAnalytics.getInstance(MainActivity.mMainActivity.getApplicationContext()).logEvent(eventName, bundle);
    }
}
