/*
 * Tests the webview fallback game. showWebviewGame resolves the game's hosts through a
 * DNS-over-HTTPS endpoint, loads the CDN index page, and WebviewManager serves CDN requests by
 * fetching them from the resolved address and caching the files. The dns server answers in the
 * resolver's JSON form, and the cdn server speaks HTTPS on 443 with a certificate made here that
 * the JVM's default HTTPS factory is set to trust. get() calls the webview client's
 * shouldInterceptRequest directly, so each test controls which URL the client sees. The tests
 * check the messages passed both ways, the cache files, and the retry dialog after failed lookups.
 */
package com.norlerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.norlerio.symm2.gp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class WebviewTest extends AppHarness {
    static final String CDN = "https://cdn.game.example/qqyy/apk/";
    final MockWebServer dns = new MockWebServer();
    final MockWebServer cdn = new MockWebServer();
    SSLSocketFactory defaultFactory;
    String dnsAnswer = "{\"Status\":0,\"Answer\":[{\"type\":5,\"data\":\"edge.example.\"},{\"type\":1,\"data\":\"127.0.0.1\"}]}";
    /**
     * While this is null, the api domain gets the same answer as every other host.
     */
    String apiDnsAnswer;

    /** The DNS-over-HTTPS resolver and the CDN, both on this machine; the CDN on 443, as its URLs say. */
    @Before
    public void startServers() throws Exception {
        dns.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean api = apiDnsAnswer != null && request.getPath().endsWith(WebviewManager.apiDomain);
                return new MockResponse().setBody(api ? apiDnsAnswer : dnsAnswer);
            }
        });
        WebviewManager.httpDnsUrl = dns.url("/resolve?name=").toString();
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("cdn.game.example").build();
        // false serves TLS directly rather than behind a CONNECT proxy.
        cdn.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        cdn.start(443);
        // The default HTTPS factory is JVM-wide, so it is saved here and restored in stopServers.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
    }

    @After
    public void stopServers() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        dns.shutdown();
        cdn.shutdown();
    }

    WebView startWebview() throws Exception {
        activity.showWebviewGame();
        // The webview appears only after the lookups finish, so the test polls for it.
        await(() -> activity.findViewById(R.id.webview) != null);
        return activity.findViewById(R.id.webview);
    }

    static WebResourceResponse get(WebView webView, String url) {
        // Builds a GET request for the URL with no headers and not for the main frame, which is
        // the form the client gets for a page resource.
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    static String body(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void webviewLoadsGameAndCarriesMessages() throws Exception {
        WebView webView = startWebview();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(CDN + "index.html?gph5=1", shadow.getLastLoadedUrl());
        // Two lookups are made, one per host the game needs. failedLookupsOfferRetry shows the api
        // domain is one of them.
        assertEquals(2, dns.getRequestCount());
        assertSame(activity.webviewMgr, shadow.getJavascriptInterface("AndroidFunction"));

        activity.webviewMgr.sendData("{\"cmd\":\"login\"}");
        idle();
        // sendData reaches the page through evaluateJavascript as an onNativeMessage call, which
        // Scripts.decode reads.
        assertEquals("login", Scripts.decode(shadow.getLastEvaluatedJavascript()).getString("cmd"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("backButtonPressed", Scripts.decode(shadow.getLastEvaluatedJavascript()).getString("cmd"));
    }

    @Test
    public void cdnFilesFetchedThroughResolvedIpAndCached() throws Exception {
        WebView webView = startWebview();
        cdn.enqueue(new MockResponse().setBody("png-bytes").addHeader("Content-Type", "image/png"));
        assertEquals("png-bytes", body(get(webView, CDN + "res/a.png")));
        RecordedRequest fetched = cdn.takeRequest();
        // The request went to the resolved address but kept the CDN host name in Host.
        assertEquals("cdn.game.example", fetched.getHeader("Host"));
        assertEquals("/qqyy/apk/res/a.png", fetched.getPath());
        // The cache file is named by the CRC of the path after /qqyy/apk, here "/res/a.png".
        String cached = activity.getCacheDir() + "/webview/" + Utils.getLayaPathCrc("/res/a.png".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(cached).exists());

        WebResourceResponse again = get(webView, CDN + "res/a.png");
        assertEquals("image/png", again.getMimeType());
        assertEquals("png-bytes", body(again));
        // The second read comes from the cache, with its stored mime type, so the CDN still counts
        // one request.
        assertEquals(1, cdn.getRequestCount());
    }

    @Test
    public void fileWithQueryIsServedButNotCached() throws Exception {
        WebView webView = startWebview();
        cdn.enqueue(new MockResponse().setBody("v2"));
        WebResourceResponse response = get(webView, CDN + "res/b.png?v=2");
        assertEquals(200, response.getStatusCode());
        assertEquals("v2", body(response));
        // A URL with a query is fetched and returned with status 200, but no file exists under the
        // CRC of its path with the query.
        String crc = Utils.getLayaPathCrc("/res/b.png?v=2".getBytes(StandardCharsets.UTF_8));
        assertTrue(!new File(activity.getCacheDir() + "/webview/" + crc).exists());
    }

    @Test
    public void failedLookupsOfferRetry() throws Exception {
        // Status 2 with no answers makes every lookup fail. The manager is dropped and a
        // load_failed dialog offers a retry.
        dnsAnswer = "{\"Status\":2}";
        activity.showWebviewGame();
        await(() -> activity.webviewMgr == null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.load_failed), shadowOf(retry).getMessage().toString());
        assertNull(activity.findViewById(R.id.webview));

        // The game needs every host: one answered without an address is enough.
        dnsAnswer = "{\"Status\":0,\"Answer\":[{\"type\":1,\"data\":\"127.0.0.1\"}]}";
        // Status 0 with no Answer list is the answer given only to the api domain.
        apiDnsAnswer = "{\"Status\":0}";
        activity.showWebviewGame();
        // The test waits for a dialog that is not the first one, which proves the second attempt
        // failed as well.
        await(() -> activity.webviewMgr == null && ShadowAlertDialog.getLatestAlertDialog() != retry);
        assertNull(activity.findViewById(R.id.webview));
    }
}
