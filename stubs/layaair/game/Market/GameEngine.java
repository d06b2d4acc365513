// Stand-in for the LayaAir engine plug-in (a game engine, not served by any registry). It keeps the
// options it is given, makes the engine (LayaConch5) on init and shows a plain view where the game
// would draw; it loads and runs no game.
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.conch.LayaConch5;

public class GameEngine implements IPlugin {
    static final String TAG = "GameEngine";
    private static GameEngine instance;

    public Object mLayaGameEngine;
    public final Map<String, String> options = new HashMap<>();
    private final Context context;
    private View view;

    public GameEngine(Context context) {
        this.context = context;
        instance = this;
    }

    public static GameEngine getInstance() {
        return instance;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        // No game runs here to call back through the proxy.
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int version) {
        mLayaGameEngine = new LayaConch5(context);
        view = new View(context);
        view.setBackgroundColor(Color.rgb(32, 48, 64));
        Log.i(TAG, "init " + version + " gameUrl=" + options.get("gameUrl"));
    }

    @Override
    public Object game_plugin_get_view() {
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        Log.i(TAG, "pause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.i(TAG, "resume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.i(TAG, "destroy");
    }
}
