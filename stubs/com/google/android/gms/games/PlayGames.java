// Stand-in for Play Games Services v2 (a sign-in service, not served by any registry). There is no
// account on this machine: nobody is signed in until a test's own call signs a player in, or says
// who signs in when the sign-in prompt shows.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    static Player signedInPlayer;
    static Player playerAtPrompt;
    static boolean serverAccessDenied;
    static boolean networkDown;

    /** A test's call: this player is signed in on the device (null signs out). */
    public static void signInPlayer(Player player) {
        signedInPlayer = player;
    }

    /** A test's call: this player signs in at the sign-in prompt (null: nobody does). */
    public static void signInAtPrompt(Player player) {
        playerAtPrompt = player;
    }

    /** A test's call: the games service can't be reached (or can again). */
    public static void setNetworkDown(boolean down) {
        networkDown = down;
    }

    /** A test's call: the game's server may not get auth codes for the player (or may again). */
    public static void denyServerAccess(boolean denied) {
        serverAccessDenied = denied;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
