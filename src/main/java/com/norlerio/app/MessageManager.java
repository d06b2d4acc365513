/*
 * Relays messages between Java and the JavaScript game: incoming JSON strings are parsed and
 * handed to every registered handler on the UI thread, and outgoing commands are encoded and run
 * as a JS call. Output goes to the web view manager when one exists, otherwise to the native
 * runtime through ConchJNI.
 */
package com.norlerio.app;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norlerio.base.IHandler;

import java.util.ArrayList;

import layaair.game.browser.ConchJNI;

public class MessageManager {
    /**
     * Points to the most recently constructed instance; MaxAdManager reaches it through this
     * field, so it must be built before any callJs.
     */
    static MessageManager instance;
    public MessageManager() {
        instance = this;
    }

    ArrayList<IHandler> handlers = new ArrayList<IHandler>();
    public void registerHandler(IHandler h)
    {
        handlers.add(h);
    }

    public void onReceiveMsg(String msg) {
        Log.d("MessageManager","java: onReceiveMsg " + msg);
        final JSONObject data = JSON.parseObject(msg);
        // Parsing happens on the caller's thread, while handlers run on the UI thread in
        // registration order.
        MainActivity.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(IHandler handler : handlers)
                {
                    handler.handle(data);
                }
            }
        });
    }

    public void callJs(String cmd, String data) {
        try {
            JSONObject message = new JSONObject();
            message.put("cmd", cmd);
            message.put("data", data);
            String param = CompressString.encode(message.toString());
            // The JS checks that nativeSdkMgr exists before calling it, so a message sent before
            // the page defines it is dropped without a script error.
            String js = String.format("nativeSdkMgr && nativeSdkMgr.onNativeMessage('%s');", param);
            if (MainActivity.mMainActivity.webviewMgr != null)
                MainActivity.mMainActivity.webviewMgr.runJS(js);
            else
                ConchJNI.RunJS(js);

        } catch (Exception ex) {
            Log.e("MessageManager", "callJs " + cmd + " fail", ex);
        }
    }

    public void callJs(String cmd, JSONObject json) {
        // Adds cmd into the caller's own object, and unlike the string overload, exceptions from
        // encoding or dispatch are not caught here.
        json.put("cmd",cmd);
        String param = CompressString.encode(json.toString());
        String js = String.format("nativeSdkMgr && nativeSdkMgr.onNativeMessage('%s');", param);
        if (MainActivity.mMainActivity.webviewMgr != null)
            MainActivity.mMainActivity.webviewMgr.runJS(js);
        else
            ConchJNI.RunJS(js);
    }

}
