// Stand-in for the Play Games Services v2 sign-in client (a sign-in service, not served by any
// registry). Results are real Tasks of play-services-tasks; listeners run on the main looper.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    /** Shows the sign-in prompt when nobody is signed in; the outcome comes once it closes. */
    public Task<AuthenticationResult> signIn() {
        TaskCompletionSource<AuthenticationResult> outcome = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PlayGames.signedInPlayer == null) {
                PlayGames.signedInPlayer = PlayGames.playerAtPrompt;
            }
            outcome.setResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
        });
        return outcome.getTask();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
    }

    /** A fresh one-time auth code for the signed-in player, for each request. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.signedInPlayer == null || PlayGames.serverAccessDenied) {
            return Tasks.forException(new IllegalStateException("server side access not granted"));
        }
        return Tasks.forResult("4/" + UUID.randomUUID());
    }
}
