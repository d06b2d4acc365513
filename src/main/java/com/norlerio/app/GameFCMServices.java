package com.norlerio.app;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GameFCMServices extends FirebaseMessagingService {
    private static final String TAG = "GameFCMServices";
    /**
     *
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The payload is not read; only the receipt is logged.
        Log.e(TAG, "got FCM message");
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // The token can be rotated many times per install, so this may run repeatedly with
        // different values.
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageBody, String title) {
    }
}
