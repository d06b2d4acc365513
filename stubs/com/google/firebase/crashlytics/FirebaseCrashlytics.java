// Stand-in for Firebase Crashlytics (its server is not reachable here): there are no crash reports
// to attach custom keys to, so each key is logged under the tag FirebaseCrashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", "setCustomKey " + key + "=" + value);
    }
}
