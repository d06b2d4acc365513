/*
 * Tests JSBridge.loadVerCfg, which fetches a version config over HTTP and hands it to the game as
 * a window.loadAppByVerCfg script. The tests cover escaping of the body, one retry about three
 * seconds after a failure, a switch to the webview game after a second failure, and a dialog when
 * there is no network. Each test queues responses on its own MockWebServer, and verCfgRan looks
 * for the script among those logged for the engine.
 */
package com.norlerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.norlerio.symm2.gp.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

public class VerCfgTest extends AppHarness {
    final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        // The server is shut down after every test so that its port and queue do not carry over.
        server.shutdown();
    }

    static boolean verCfgRan() {
        return Scripts.engine().stream().anyMatch(s -> s.startsWith("window.loadAppByVerCfg("));
    }

    @Test
    public void configReachesGameEscaped() throws Exception {
        server.enqueue(new MockResponse().setBody("{\n\t\"url\":\"a\\\\b\",\"tip\":\"it's\u2028\"}\r\n"));
        JSBridge.loadVerCfg(server.url("/ver.json").toString());
        await(VerCfgTest::verCfgRan);
        assertTrue(Scripts.engine().contains(
                "window.loadAppByVerCfg('{\\\"url\\\":\\\"a\\\\\\\\b\\\",\\\"tip\\\":\\\"it\\'s\\u2028\\\"}');"));
    }

    @Test
    public void failureRetriesAfterThreeSeconds() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{}"));
        JSBridge.loadVerCfg(server.url("/ver.json").toString());
        // The 500 logs GetVerCfgErrorNew. At 2.9 seconds no retry has been sent, and by 3.1
        // seconds it has.
        await(() -> logged("FirebaseAnalytics", "GetVerCfgErrorNew"));
        idleFor(Duration.ofMillis(2900));
        assertEquals(1, server.getRequestCount());
        idleFor(Duration.ofMillis(200));
        await(VerCfgTest::verCfgRan);
        assertTrue(logged("FirebaseAnalytics", "GetVerCfgRtyOk"));
    }

    @Test
    public void brokenBodyRetries() throws Exception {
        // A body cut off mid-response counts as a failure. Each poll below idles a second, so the
        // retry delay passes.
        server.enqueue(new MockResponse().setBody("{\"ver\":\"1.2\"}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody("{}"));
        JSBridge.loadVerCfg(server.url("/ver.json").toString());
        await(() -> {
            idleFor(Duration.ofSeconds(1));
            return verCfgRan();
        });
    }

    @Test
    public void secondFailureSwitchesToWebview() throws Exception {
        WebviewManager.httpDnsUrl = server.url("/resolve?name=").toString();
        // Every queued response is a 404, and DNS lookups are pointed at the same server, so they
        // fail too. After the second failure the app switches to the webview game and never runs
        // the config script.
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setResponseCode(404));
        JSBridge.loadVerCfg(server.url("/ver.json").toString());
        await(() -> logged("FirebaseAnalytics", "GetVerCfgErrorNew"));
        idleFor(Duration.ofSeconds(3));
        await(() -> logged("FirebaseAnalytics", "use_webview_new"));
        assertFalse(verCfgRan());
    }

    @Test
    public void noNetworkOffersRetryAndSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sends no request. It logs an event and shows a dialog
        // that cannot be cancelled.
        shadowOf(cm).setDefaultNetworkActive(false);
        JSBridge.loadVerCfg(server.url("/ver.json").toString());
        idle();
        assertTrue(logged("FirebaseAnalytics", "load_ver_cfg_no_network"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.load_failed), shadowOf(dialog).getMessage().toString());
        assertEquals("Network settings", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // "Network settings" opens the system settings and shows a fresh dialog in place of the
        // old one.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());

        shadowOf(cm).setDefaultNetworkActive(true);
        server.enqueue(new MockResponse().setBody("{}"));
        assertEquals("Retry", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Once the network is back, "Retry" fetches the queued config and runs it.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(VerCfgTest::verCfgRan);
    }
}
