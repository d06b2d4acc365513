// Stand-in for the Play Games Services v2 players client (a sign-in service, not served by any
// registry).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (PlayGames.signedInPlayer == null) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        if (PlayGames.networkDown) {
            return Tasks.forException(new IOException("network error"));
        }
        return Tasks.forResult(PlayGames.signedInPlayer);
    }
}
