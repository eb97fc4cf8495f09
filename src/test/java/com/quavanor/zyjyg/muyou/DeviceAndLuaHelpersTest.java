/*
 * Checks the MobileUtils and AndroidUtils static helpers against values set through Robolectric
 * shadows: ANDROID_ID, SIM state, phone type, the clipboard and the active network. The second
 * test reads side effects rather than return values. It checks the MiPushClient log tag, the
 * isfirstOpenApp flag that jihuo keeps in Cocos2dxPrefsFile, the activity RestartGame starts, and
 * the pids recorded as killed. Each test starts the game through GameHost first, which also sets
 * the context returned by ZuoYaoJi.getContext().
 */
package com.quavanor.zyjyg.muyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.FileReader;

/** Device values as Lua reads them, Lua helpers (push, activation flag, restart / exit). */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndLuaHelpersTest {

    @Test
    public void deviceInfoGivesTheDevicesValues() throws Exception {
        ZuoYaoJi game = GameHost.start().get();
        Context context = ZuoYaoJi.getContext();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // getOpenUDID gives back ANDROID_ID exactly as stored.
        assertEquals("a1b2c3", MobileUtils.getOpenUDID());

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] sims = new String[3];
        // The states are applied in turn: READY gives "ready", ABSENT gives "noSIM", and
        // PERM_DISABLED gives "default".
        int[] simStates = {TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_PERM_DISABLED};
        for (int i = 0; i < 3; i++) {
            shadowOf(tm).setSimState(simStates[i]);
            sims[i] = MobileUtils.SimState();
        }
        assertEquals("ready,noSIM,default", String.join(",", sims));
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("CDMA", MobileUtils.PhoneType());

        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The expected value is the second whitespace-separated token of the first line of the
            // host's /proc/meminfo, so this check needs a host that has that file.
            assertEquals(meminfo.readLine().split("\\s+")[1], MobileUtils.getTotalMemory());
        }
        // The writable path is expected to be the activity's cache directory.
        assertEquals(game.getCacheDir().getPath(), MobileUtils.getWritablePath());
        MobileUtils.setStringToPasteBoard("invite-42");
        assertEquals("invite-42", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Build.VERSION.RELEASE, MobileUtils.getSystemVersion());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi network gives 1, an active mobile network gives 2, and no active network
        // gives 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, AndroidUtils.NetworkSt());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, AndroidUtils.NetworkSt());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, AndroidUtils.NetworkSt());
    }

    @Test
    public void luaHelpersReachPushActivationAndProcess() {
        ZuoYaoJi game = GameHost.start().get();
        AndroidUtils.MiPush_setAlias("player-9");
        AndroidUtils.MiPush_subscribe("server-3");
        StringBuilder push = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiPushClient")) {
            push.append(item.msg).append(';');
        }
        assertEquals("setAlias player-9;subscribe server-3;", push.toString());

        // The preferences are cleared so the first jihuo finds no flag and logs the activation.
        // The second call must then find the flag false and log nothing, which is why exactly one
        // line is expected.
        game.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().clear().commit();
        game.jihuo();
        game.jihuo();
        assertFalse(game.getSharedPreferences("Cocos2dxPrefsFile", 0).getBoolean("isfirstOpenApp", true));
        int activations = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ZuoYaoJi.TAG)) {
            // Only messages ending in the activation suffix are counted; other lines under the tag
            // are ignored.
            activations += item.msg.endsWith("devuser------激活") ? 1 : 0;
        }
        assertEquals(1, activations);

        // Robolectric's Process.killProcess only records the pid, so both kills are safe to run here.
        ShadowProcess.clearKilledProcesses();
        AndroidUtils.RestartGame();
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(ZuoYaoJi.class.getName(), restart.getComponent().getClassName());
        // RestartGame must start ZuoYaoJi with FLAG_ACTIVITY_CLEAR_TOP and also kill its own pid.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The record is cleared between the two calls, so the next wasKilled can only come from
        // SystemExit.
        ShadowProcess.clearKilledProcesses();
        AndroidUtils.SystemExit();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
