// Stand-in for the LayaAir engine core (a game engine, not served by any registry): only the cache
// folder that MainActivity hands to the webview mode.
package layaair.game.conch;

import android.content.Context;

public class LayaConch5 {
    private final Context context;

    public LayaConch5(Context context) {
        this.context = context;
    }

    public String getAppCacheDir() {
        return context.getCacheDir().getAbsolutePath();
    }
}
