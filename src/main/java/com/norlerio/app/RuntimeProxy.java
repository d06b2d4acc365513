package com.norlerio.app;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * The activity's side of the engine's runtime proxy; the engine calls nothing on it here.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }
}
