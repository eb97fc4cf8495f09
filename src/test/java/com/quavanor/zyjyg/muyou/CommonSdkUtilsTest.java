/*
 * Drives the static entry points of CommonSDK_Utils the way Lua would, and checks what they log
 * and send back. The first test creates role r1 and feeds it a run of level and VIP submits. It
 * then reads the crossings from the "cocos2d-x ghqnxs----" log tag and the role fields that the
 * last submit stored. The second test starts login, takes the SDK Handler from HandlerHolder and
 * posts result codes to it, then reads the Lua texts that GameHost collects. Both tests call
 * GameHost.start() first because the role and login state live in static fields that every test
 * shares.
 */
package com.quavanor.zyjyg.muyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldatra.paysdk.core.HandlerHolder;
import com.weldatra.paysdk.entity.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Role data, the game half (role level / VIP crossings) and the login result codes CommonSDK_Utils turns into Lua calls. */
@RunWith(RobolectricTestRunner.class)
public class CommonSdkUtilsTest {

    @Test
    public void roleLevelAndVipCrossingsAreLoggedOnce() {
        GameHost.start();
        // Logout and CreateRole run before any submit, so the first-submit rule applies to r1 as a
        // newly created role.
        CommonSDK_Utils.Logout();
        CommonSDK_Utils.CreateRole("{\"roleId\":\"r1\"}");
        submit("1", "0");  // the new role's first submit sets no baseline
        submit("3", "0");  // baseline
        submit("6", "2");  // crossings land on their bounds
        submit("12", "3");
        submit("13", "3");
        submit("10", "1");  // going down logs nothing and keeps the higher baseline
        submit("12", "2");
        // The 13/3 baseline survives the lower submits, so going from VIP 3 to 7 logs one line per
        // step, "vip level up 4" through "vip level up 7". Level 20 adds no level line, as the
        // expected list shows.
        submit("20", "7");
        submit("21", "10");
        List<String> crossings = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x ghqnxs----")) {
            if (item.msg.contains("level up")) {
                // The prefix "dev------ " is 10 characters, so only the text after it is kept and
                // whatever the log line carries before it is ignored.
                crossings.add(item.msg.substring(item.msg.indexOf("dev------ ") + 10));
            }
        }
        assertEquals("[level up 6, vip level up 2, level up 12, vip level up 3, vip level up 4, vip level up 5, "
                + "vip level up 6, vip level up 7, vip level up 8, vip level up 9, vip level up 10]", crossings.toString());
        // These fields hold the last submit's raw values: level 21 (not the baseline), server 7
        // from submit's int argument, and VIP 10.
        assertEquals("r1|21|7|10", CommonSDK_Utils.roleIds + "|" + CommonSDK_Utils.roleLvs + "|" + CommonSDK_Utils.serverIds
                + "|" + CommonSDK_Utils.vips);
    }

    private static void submit(String level, String vip) {
        // Only level and VIP change between calls; the role id, name and server arguments are
        // fixed.
        CommonSDK_Utils.UserInformationAllData("r1", "Hero", level, 7, "S7", vip, "100", "", "", "");
    }

    @Test
    public void loginResultCodesBecomeLoginCbForLua() {
        GameHost.start();
        CommonSDK_Utils.Login();
        // Idling runs whatever Login posted to the main looper, so the SDK handler is registered
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Handler sdk = HandlerHolder.getInstance().getHandler();
        assertNotNull(sdk);
        String release = Build.VERSION.RELEASE;

        deliver(sdk, 1, account("2", "tok1", "10077"));
        assertTrue(CommonSDK_Utils.isLogin);
        // Result code 1 with an account gives LoginCB these arguments: the register type "2"
        // unchanged, the token, the user id, the Android release, and an empty last argument.
        assertEquals("local uc=require'adpat_code.sdk.AndroidSDK_common';uc:LoginCB(\"2\",\"tok1\",\"10077\",\"" + release
                + "\",\"\");", lastLoginCb());
        assertTrue(GameHost.luaSent("muyou:SaveIDCard(\"-1\")"));
        assertEquals("10077", CommonSDK_Utils.accountno);

        // Register type "-1" reaches Lua as "999" in the first LoginCB argument.
        deliver(sdk, 1, account("-1", "tok2", "10078"));  // a visitor
        assertTrue(lastLoginCb().contains("LoginCB(\"999\",\"tok2\",\"10078\""));

        // isLogin is reset and the Lua count saved, so the -1 delivery can be shown to leave
        // isLogin false and to send nothing.
        CommonSDK_Utils.isLogin = false;
        int sent = GameHost.lua().size();
        deliver(sdk, -1, null);
        assertFalse(CommonSDK_Utils.isLogin);
        assertEquals(sent, GameHost.lua().size());

        // -2 (third-party login failed, with the error text) falls through into the login branch as its comment
        // says: isLogin ends true, but no account means no LoginCB for Lua.
        deliver(sdk, -2, "QQ login failed");
        assertTrue(CommonSDK_Utils.isLogin);
        assertEquals(sent, GameHost.lua().size());
    }

    private static AccountInfo account(String registerType, String token, String userId) {
        AccountInfo info = new AccountInfo();
        info.setRegisterType(registerType);
        info.setToken(token);
        info.setUserId(userId);
        return info;
    }

    private static void deliver(Handler handler, int what, Object obj) {
        // Message.obtain sets the handler as the target, sendToTarget queues the message on the
        // main looper, and idle() runs it before the asserts.
        Message.obtain(handler, what, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastLoginCb() {
        String last = null;
        for (String text : GameHost.lua()) {
            // The last matching text wins, so the result is null when no LoginCB was sent.
            last = text.contains(":LoginCB(") ? text : last;
        }
        return last;
    }
}
