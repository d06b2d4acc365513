/*
 * Gathers device facts for the app: a country code, the system locale, device identifiers, the
 * Wi-Fi IPv4 address and a CRC hex key, and opens settings screens. getDeviceCountryCode tries the
 * SIM, then the network (using getCDMACountryIso on CDMA phones), then getLocale; getDeviceId
 * joins getAndroidId, getSerial and pseudoId. The three settings helpers all launch through
 * startActivitySafely. Every method is static, and only the log tag is shared between them.
 */
package com.norlerio.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;
import java.util.Locale;

public class Utils {
    public static String TAG = "Utils";

    /**
     * Reads the CDMA home operator property through reflection on SystemProperties, takes its
     * first three digits as the country code and maps them, e.g. "310004" gives 310 and "US".
     * Returns null for a code that no case matches, and for any failure such as a missing, null or
     * too short property, because the exception is swallowed.
     */
    public static String getCDMACountryIso() {
        String country = null;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[]{String.class});
            // parameters
            Object[] params = new Object[]{"ro.cdma.home.operator.numeric"};
            String mcc_mnc = (String) method.invoke(SystemProperties, params);
            int mcc = Integer.parseInt(mcc_mnc.substring(0, 3));
            switch (mcc) {
                case 255:
                    country = "UA";
                    break;
                case 619:
                    country = "SL";
                    break;
                case 634:
                    country = "SD";
                    break;
                case 330:
                    country = "PR";
                    break;
                case 455:
                    country = "MO";
                    break;
                case 283:
                    country = "AM";
                    break;
                case 434:
                    country = "UZ";
                    break;
                case 262:
                    country = "DE";
                    break;
                case 204:
                    country = "NL";
                    break;
                case 247:
                    country = "LV";
                    break;
                case 414:
                    country = "MM";
                    break;
                case 232:
                    country = "AT";
                    break;
                case 310:
                case 311:
                case 312:
                case 316:
                    country = "US";
                    break;
                case 460:
                case 461:
                    country = "CN";
                    break;
                case 450:
                    country = "KR";
                    break;
            }
        } catch (Exception ex) {
        }
        return country;
    }

    /**
     * A source counts only if it yields exactly two characters, which are then upper-cased; a
     * non-CDMA phone with SIM "" and network "de" returns "DE". With no TelephonyManager it goes
     * straight to the locale, and "US" is the last resort.
     */
    public static String getDeviceCountryCode(Context context) {
        String countryCode = null;
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            // get from sim card
            countryCode = telManager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toUpperCase();
            }

            // get from network
            if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = getCDMACountryIso();
            } else {
                countryCode = telManager.getNetworkCountryIso();
            }
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toUpperCase();
            }
        }

        // get from system
        countryCode = getLocale().getCountry();
        if (countryCode != null && countryCode.length() == 2) {
            return countryCode.toUpperCase();
        }

        //  use us as default
        return "US";
    }

    /*
     * locale
     */
    public static Locale getLocale() {
        Locale locale;
        try {
            // Uses the first locale of the system configuration rather than the app's own, and any
            // failure there falls back to Locale.getDefault.
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        } catch (Exception e) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Opens this app's own details page in system settings; the NEW_TASK flag lets a context that
     * is not an Activity start it.
     */
    public static void toSelfSetting(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startActivitySafely(context, localIntent);
    }

    public static void toSystemSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivitySafely(context, intent);
    }

    public static void toNetworkSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivitySafely(context, intent);
    }

    /**
     * Below O the field Build.SERIAL is read; from O up to, but not including, P, Build.getSerial
     * is called by reflection, and any Throwable leaves "". From P onward the result is always "".
     * The value is logged at error level.
     */
    public static String getSerial() {
        String serial = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            serial = Build.SERIAL;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                Class cls = Class.forName("android.os.Build");
                Method m = cls.getMethod("getSerial");
                serial = (String) m.invoke(cls);
            } catch (Throwable e) {
            }
        }
        Log.e(TAG,"serial:" + serial);
        return serial;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // That fixed value, a null and the literal "null" all become "", so callers can test the
        // result with isEmpty.
        if ("9774d56d682e549c".equals(androidId)
                || androidId == null || "null".equals(androidId)) {
            androidId = "";
        }
        Log.e(TAG,"android_id:" + androidId);
        return androidId;
    }

    /**
     * Hashes the joined manufacturer, brand, model, device and board names with
     * MD5.getMessageDigest, so devices with identical build fields get identical ids.
     */
    public static String pseudoId() {
        String id = Build.MANUFACTURER + Build.BRAND + Build.MODEL + Build.DEVICE + Build.BOARD;
        id = MD5.getMessageDigest(id.getBytes());
        Log.e(TAG,"pseudo id:" + id);
        return id;
    }

    public static String getDeviceId(Context context) {
        // systemid
        String androidId = getAndroidId(context);

        // hardware serial
        String serial = getSerial();

        // pseudo id
        String pseudoId = pseudoId();

        String deviceId = "";
        // "" is returned only when both the Android ID and the serial are empty; otherwise an
        // empty part becomes "a" or "s", so an empty Android ID with serial "X1" gives "a-X1-"
        // followed by the pseudo id.
        if (androidId.isEmpty() && serial.isEmpty()) {
            deviceId = "";
            Log.e(TAG,"android & serial all empty");
        } else {
            androidId = androidId.isEmpty()? "a": androidId;
            serial = serial.isEmpty()? "s": serial;
            deviceId = androidId + "-" + serial + "-" + pseudoId;
        }
        Log.e(TAG,"device_id:" + deviceId);
        return deviceId;
    }

    /**
     * 计算file CRC
     */
    public static String getLayaPathCrc(byte[] pData) {
        LayaCRC32 crc32 = new LayaCRC32();
        int ret = crc32.calculateCRC32(pData);
        // The CRC result is bit-inverted before hex conversion; Integer.toHexString drops leading
        // zeros, so the next lines left-pad to eight digits, e.g. "abc" becomes "00000abc".
        String hexString = Integer.toHexString(~ret);

        StringBuilder keyBuilder = new StringBuilder();

        int diff = 8 - hexString.length();
        if (diff > 0) {
            keyBuilder.append("00000000".substring(0, diff));
        }
        keyBuilder.append(hexString);
        return keyBuilder.toString();
    }

    public static String getLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d"
                , (ipAddress & 0xff)
                , (ipAddress >> 8 & 0xff)
                , (ipAddress >> 16 & 0xff)
                , (ipAddress >> 24 & 0xff));
    }

    public static void startActivitySafely(Context context, Intent intent)
    {
        // Writes a fixed debug line through the imported Logger before every launch, including
        // when the intent is null and nothing is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }
}
