/*
 * Static entry points for the engine's JS: sendData passes the JSON to MessageManager on the
 * caller's thread, while loadVerCfg posts to the UI thread; mMainActivity must be set first.
 */
package com.norlerio.app;

import android.util.Log;

/**
 * The class whose static methods the engine's JS calls.
 */
public class JSBridge {
    public static MainActivity mMainActivity;

    public static void sendData(String json) {
        Log.d("JSBridge", "java: sendData = " + json);
        mMainActivity.msgMgr.onReceiveMsg(json);
    }

    public static void loadVerCfg(final String url) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.loadVerCfg(url);
            }
        });
    }
}
