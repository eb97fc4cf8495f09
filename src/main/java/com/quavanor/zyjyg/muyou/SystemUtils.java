/*
 * Static lookups of device facts for the reports. All but the Build fields, getIP, getTimestamp
 * and md5 go through ZuoYaoJi.context, read anew on every call, so they start giving real values
 * once that context is assigned. The two telephony lookups share telephony() and catch
 * SecurityException, since their values need a runtime permission.
 */
package com.quavanor.zyjyg.muyou;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Device values for the reports. Each answers "" (or 0) where there is no context yet or Android refuses the value.
 */
public class SystemUtils {

    public static String getAndroidID() {
        // Read on each call rather than cached, so a context assigned later is picked up without
        // restarting.
        Context context = ZuoYaoJi.context;
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may hand back null for ANDROID_ID; callers always receive a String.
        return id == null ? "" : id;
    }

    public static String getPhoneModel() {
        // Build fields are fixed for the process and need no context.
        return Build.MODEL;
    }

    public static String getDeviceCPU() {
        return Build.HARDWARE;
    }

    public static String getNativePhoneNumber() {
        TelephonyManager tm = telephony();
        try {
            // Without the phone-state permission getLine1Number throws SecurityException, caught
            // below; a SIM with no stored number gives null, which is also mapped to the empty
            // answer.
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** First non-loopback IPv4 address of the device. */
    public static String getIP() {
        try {
            // getNetworkInterfaces may return null, making Collections.list throw; the catch below
            // turns that into the empty answer. Interfaces come in the system's order, so with
            // wifi and mobile both up the first listed one wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Four raw bytes mean IPv4; 16-byte IPv6 addresses are skipped, so a device
                    // with only IPv6 addresses gets the empty answer.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Available memory in KB, like MobileUtils.getTotalMemory. */
    public static String getAvailMemory() {
        Context context = ZuoYaoJi.context;
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes and integer division gives whole KB, e.g. 3221225472 bytes become
        // 3145728.
        return String.valueOf(mi.availMem / 1024);
    }

    /** Seconds since the epoch. */
    public static String getTimestamp() {
        // Integer division drops the milliseconds, e.g. 12345678 ms gives 12345.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getWifiName() {
        Context context = ZuoYaoJi.context;
        if (context == null) {
            return "";
        }
        // WifiManager is taken from the application context, which lives as long as the process,
        // not from an activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android reports UNKNOWN_SSID when not on wifi or when location access is missing; both
        // are treated like a null SSID.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // A named network's SSID comes wrapped in double quotes, and every quote is removed, e.g.
        // "home" becomes home.
        return ssid.replace("\"", "");
    }

    public static String getDeviceID() {
        TelephonyManager tm = telephony();
        try {
            // getDeviceId needs the phone-state permission and throws SecurityException without
            // it; the catch maps that to the empty answer.
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as ff; %02x pads 10 to
                // 0a, giving 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null text fails at getBytes with NullPointerException and leaves here wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /** 0 no network, 1 wifi, 2 mobile or other. */
    public static int getNetworkSt() {
        Context context = ZuoYaoJi.context;
        if (context == null) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only the active, connected network counts, and any non-wifi type, ethernet included,
        // gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * Null when there is no context; both telephony callers test for that before asking.
     */
    private static TelephonyManager telephony() {
        Context context = ZuoYaoJi.context;
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
