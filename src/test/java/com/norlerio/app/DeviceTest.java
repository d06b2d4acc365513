/*
 * Checks the static helpers one at a time against Robolectric's fake system services, without
 * starting MainActivity. Each test sets up the fake state it needs, such as telephony country
 * codes, Settings.Secure values, Wi-Fi info or SharedPreferences. It then compares the helper's
 * result with a value the test computes itself, for example an MD5 or CRC32 taken with the JDK.
 */
package com.norlerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaCodec;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.internal.ads.zzc$$ExternalSyntheticApiModelOutline0;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/** The helpers beside the managers: push service, Utils, CRC, storage, thread pool, media builders. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessagesAndTokensAreLogged() {
        // setupService creates the service and runs onCreate, as the system would before
        // delivering messages.
        GameFCMServices service = Robolectric.setupService(GameFCMServices.class);
        service.onMessageReceived(new RemoteMessage());
        service.onNewToken("tok-1");
        assertTrue(AppHarness.logged("GameFCMServices", "got FCM message"));
        assertTrue(AppHarness.logged("GameFCMServices", "Refreshed token: tok-1"));
    }

    @Test
    public void countryCodeFromSimThenNetworkThenLocale() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM or network country, the result falls back to the default locale's country,
        // US under Robolectric.
        assertEquals("US", Utils.getDeviceCountryCode(app));
        shadowOf(tm).setNetworkCountryIso("jp");
        // A network country beats the locale and comes back upper-cased.
        assertEquals("JP", Utils.getDeviceCountryCode(app));
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        ShadowSystemProperties.override("ro.cdma.home.operator.numeric", "46001");
        // On a CDMA phone the operator number from the system property wins over the network
        // country; the test expects CN for this one.
        assertEquals("CN", Utils.getDeviceCountryCode(app));
        shadowOf(tm).setSimCountryIso("fr");
        // A SIM country beats all of the above.
        assertEquals("FR", Utils.getDeviceCountryCode(app));
    }

    @Test
    public void deviceIdJoinsAndroidIdSerialAndPseudoId() throws Exception {
        assertEquals("", Utils.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // This particular ANDROID_ID yields the same empty result as having none.
        assertEquals("", Utils.getDeviceId(app));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        String fields = Build.MANUFACTURER + Build.BRAND + Build.MODEL + Build.DEVICE + Build.BOARD;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(fields.getBytes());
        // Expected form: ANDROID_ID, then -s-, then the MD5 of the joined build fields as 32 hex
        // digits; %032x over a positive BigInteger keeps leading zeros.
        assertEquals("abc123-s-" + String.format("%032x", new BigInteger(1, md5)), Utils.getDeviceId(app));
    }

    @Test
    public void settingsScreensAndLocalIp() throws Exception {
        Utils.toSelfSetting(app);
        // toSelfSetting opens this app's own settings page, addressed by a package: URI.
        assertEquals("package:" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.toSystemSetting(activity);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Utils.toNetworkSetting(activity);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.7.23"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("192.168.7.23", Utils.getLocalIp(app));
    }

    @Test
    public void layaPathCrcIsPaddedCrc32() {
        for (int i = 0; ; i++) {
            byte[] path = ("/res/" + i + ".png").getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(path);
            // Searches for a path whose CRC32 is below 0x10000000, so its hex form starts with 0;
            // for example 0x0abc1234 must come back as 0abc1234, which checks the padding to eight
            // digits.
            if (crc.getValue() < 0x10000000L) {
                assertEquals(String.format("%08x", crc.getValue()), Utils.getLayaPathCrc(path));
                return;
            }
        }
    }

    @Test
    public void layaCrc32RunsOnResetsAndTakesPolynomial() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        LayaCRC32 crc = new LayaCRC32();
        crc.calculateCRC32(check, 0, 4);
        // calculateCRC32 carries its running value across calls, so feeding four bytes and then
        // five gives the value of all nine. The result is the register before the final inversion,
        // hence the ~. 0xCBF43926 is the standard CRC-32 check value for 123456789.
        assertEquals(0xCBF43926, ~crc.calculateCRC32(check, 4, 5));
        crc.reset();
        // reset clears the running value, so the full string alone gives the same check.
        assertEquals(0xCBF43926, ~crc.calculateCRC32(check));

        LayaCRC32 castagnoli = new LayaCRC32();
        castagnoli.setPolynomial(0x82F63B78);
        // The same check with the reversed Castagnoli polynomial gives that CRC's check value.
        assertEquals(0xE3069283, ~castagnoli.calculateCRC32(check));
    }

    @Test
    public void localStorageKeepsStringsAndBooleansInData() {
        LocalStorage.setString(app, "name", "v");
        LocalStorage.setBoolean(app, "flag", true);
        assertEquals("v", LocalStorage.getString(app, "name", null));
        assertTrue(LocalStorage.getBoolean(app, "flag", false));
        // Values land in the SharedPreferences file named data.
        assertTrue(app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("flag", false));
        assertEquals("d", LocalStorage.getString(app, "missing", "d"));
    }

    @Test
    public void threadPoolRunsTasksAndCallables() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        ThreadPoolManager.getInstance().addTask(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue((Boolean) ThreadPoolManager.getInstance().addTaskCallback(() -> true).get(5, TimeUnit.SECONDS));
        // A null callable gives null rather than a Future.
        assertNull(ThreadPoolManager.getInstance().addTaskCallback(null));
    }

    @Test
    public void mediaBuildersMakePlatformTypes() {
        MediaCodec.CryptoInfo.Pattern pattern = zzc$$ExternalSyntheticApiModelOutline0.m(1, 9);
        assertEquals(9, pattern.getSkipBlocks());
        assertTrue(zzc$$ExternalSyntheticApiModelOutline0.m(1920, 1080, 30).covers(zzc$$ExternalSyntheticApiModelOutline0.m(1280, 720, 30)));
        assertEquals(1, zzc$$ExternalSyntheticApiModelOutline0.m(1).build().getTrackType());
        assertTrue(zzc$$ExternalSyntheticApiModelOutline0.m().build() != null);
        assertTrue(zzc$$ExternalSyntheticApiModelOutline0.m_3().setException(new Exception()).build() != null);
        assertTrue(zzc$$ExternalSyntheticApiModelOutline0.m_4().build() != null);
        assertEquals(2, zzc$$ExternalSyntheticApiModelOutline0.m_5().setState(2).build().getState());
    }
}
