// Stand-in for the Play Install Referrer client (a Play Store service, not served by any registry).
// The store has recorded no referrer until a test's own call records one; without one the service
// is unavailable. The result comes on the main looper.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private static ReferrerDetails recorded;
    private boolean connected;

    /** A test's call: the store recorded this referrer for the install (null: none). */
    public static void recordReferrer(ReferrerDetails details) {
        recorded = details;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        connected = recorded != null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(
                connected ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE));
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        return recorded;
    }

    public void endConnection() {
        connected = false;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }
}
