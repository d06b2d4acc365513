// Stand-in for the LayaAir native engine's plug-in interface (a game engine, not served by any
// registry). Only the calls MainActivity makes.
package layaair.game.IMarket;

public interface IPlugin {
    void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy);

    void game_plugin_set_option(String key, String value);

    void game_plugin_init(int version);

    Object game_plugin_get_view();

    void game_plugin_onPause();

    void game_plugin_onResume();

    void game_plugin_onDestory();
}
