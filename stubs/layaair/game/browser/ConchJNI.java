// Stand-in for the LayaAir engine's JS bridge (a game engine, not served by any registry). There is
// no JS engine here: each script the app would run in the game is logged under the tag ConchJNI.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
