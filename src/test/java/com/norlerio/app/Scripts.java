package com.norlerio.app;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** Reads what reached the engine: the scripts logged by ConchJNI.RunJS, messages decoded. */
final class Scripts {
    private static final Pattern MESSAGE = Pattern.compile("onNativeMessage\\('([A-Za-z0-9+/=]*)'\\)");

    /** The message inside a script, as JSON; null for a script that carries none. */
    static JSONObject decode(String script) {
        Matcher m = MESSAGE.matcher(script);
        if (!m.find()) {
            return null;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(m.group(1), Base64.NO_WRAP)))) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> engine() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Every message of this cmd that reached the engine, in order. */
    static List<JSONObject> messages(String cmd) {
        List<JSONObject> found = new ArrayList<>();
        for (String script : engine()) {
            JSONObject message = decode(script);
            if (message != null && cmd.equals(message.getString("cmd"))) {
                found.add(message);
            }
        }
        return found;
    }
}
