package com.norlerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * The start example: plays Android's part (GameApplication, then MainActivity through create,
 * start and resume), then the game's JS in the engine, one JSBridge call a line of the file named
 * by -Dlaunch.input: "<static method> <argument>" (-Dlaunch.dns: the resolver URL that webview
 * mode asks, the host name appended). Prints the app's log, and each script that
 * reaches the engine with its message decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private int printed;

    @Test
    public void launch() throws Exception {
        // Webview mode's DNS-over-HTTPS resolver: one on this machine, never the public one.
        WebviewManager.httpDnsUrl = System.getProperty("launch.dns", "http://127.0.0.1:8053/resolve?name=");
        AppHarness.online();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        String input = System.getProperty("launch.input");
        if (input != null) {
            for (String line : Files.readAllLines(Paths.get(input))) {
                if (line.isBlank()) continue;
                String[] call = line.trim().split(" ", 2);
                System.out.println("> JSBridge." + call[0] + "(" + (call.length > 1 ? call[1] : "") + ")");
                JSBridge.class.getMethod(call[0], String.class).invoke(null, call.length > 1 ? call[1] : "");
                settle();
            }
        }
    }

    /** Runs the main looper and waits for background replies, then prints what came. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            System.out.println(item.tag + ": " + item.msg);
            JSONObject message = "ConchJNI".equals(item.tag) ? Scripts.decode(item.msg) : null;
            if (message != null) {
                System.out.println("    message: " + message.toJSONString());
            }
        }
    }
}
