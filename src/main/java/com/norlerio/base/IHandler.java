package com.norlerio.base;

import com.alibaba.fastjson.JSONObject;

/**
 * A receiver of the JSON messages that the game's JS sends; MessageManager hands every message to
 * each registered handler, which acts on the commands it knows.
 */
public interface IHandler {
    void handle(JSONObject data);
}
