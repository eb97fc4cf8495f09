/*
 * Checks the SDK set-up done at start and the stats reports, as PlatformServer records them. The
 * first test builds the activity itself and reads GameInfo, MCApi and GameConfig, then waits for a
 * new collect_init post. The other tests send login, enter-game and error reports with values made
 * unique by System.nanoTime(), because the shared server keeps every post of the run. They find
 * their post by a fragment bounded by "&". assertSigned rebuilds the expected body from
 * GameSendDataPT's static device fields plus an MD5 signature.
 */
package com.quavanor.zyjyg.muyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The start report and SDK set-up, the login / enter-game / error reports, as the stats stand-in receives them. */
@RunWith(RobolectricTestRunner.class)
public class GameReportTest {

    @Test
    public void startSetsUpSdkAndPostsSignedStartReport() throws Exception {
        ZuoYaoJi.context = RuntimeEnvironment.getApplication();
        GameSendDataPT.STARTNETBASIC = GameHost.server().statsUrl();
        // The count is taken before the build, so the await below waits for this start's post
        // rather than one from an earlier test.
        int before = GameHost.server().posts("collect_init").size();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(ZuoYaoJi.class, launch).setup();

        GameInfo info = GameInfo.getInstance();
        assertEquals("0|自然注册|7|怪很强你先上|YOUR_GAME_APPID", info.getPromoteId() + "|" + info.getPromoteAccount() + "|"
                + info.getGameId() + "|" + info.getGameName() + "|" + info.getGameAppId());
        assertEquals("YOUR_ACCESS_KEY", MCApiFactory.getMCApi().getMap().get("paysdk_signkey"));
        assertTrue(GameConfig.getInstance().getLoginUrl(), GameConfig.getInstance().getLoginUrl().startsWith("http://sdk.example/sdk.php/?s="));
        assertTrue(CommonSDK_Utils.isInited);
        assertNotNull(MCApiFactory.getMCApi().getRegisterPhoneCallBack());
        MCApiFactory.getMCApi().certifacateBack("999", "visitor upgraded"); // the game's IDCardCallBack logs out
        // The logout is observed only through the Lua text containing type=999911.
        assertTrue(GameHost.luaSent("type=999911"));

        GameHost.await(() -> GameHost.server().posts("collect_init").size() > before);
        List<String> posts = GameHost.server().posts("collect_init");
        // An empty map means the init report is expected to carry the device fields only.
        assertSigned(posts.get(posts.size() - 1), new TreeMap<>());
    }

    @Test
    public void loginEnterGameAndErrorReportsReachStats() throws Exception {
        GameHost.start();
        String uid = "u" + System.nanoTime();
        GameSendDataPT.SendLogin(uid);
        // The fragment has "&" on both sides, so the uid must be a whole field; in key order uid
        // is followed by wifiname, so it is never last.
        String login = awaitPost("collect_login_register", "&uid=" + uid + "&");
        GameSendDataPT.SendEnterGame("s7", "r" + uid);
        String enter = awaitPost("collect_enter_game", "&rid=r" + uid + "&");
        GameSendDataPT.GameErrorData("lua", "boom" + uid);
        String error = awaitPost("collect_error_msg", "&msg=boom" + uid + "&");

        // The TreeMap keeps keys sorted and is reused, so the enter-game body is expected to still
        // carry uid, and the error body uid, rid and server as well.
        Map<String, String> fields = new TreeMap<>();
        fields.put("uid", uid);
        assertSigned(login, fields);
        fields.put("rid", "r" + uid);
        fields.put("server", "s7");
        assertSigned(enter, fields);
        fields.put("msg", "boom" + uid);
        fields.put("type", "lua");
        assertSigned(error, fields);
    }

    @Test
    public void errorTextWithFormCharactersStaysOneField() throws Exception {
        GameHost.start();
        String type = "t" + System.nanoTime();
        GameSendDataPT.GameErrorData(type, "nil value & index=3 failed");
        Map<String, String> fields = new TreeMap<>();
        for (String pair : awaitPost("collect_error_msg", "&type=" + type + "&").split("&")) {
            // The limit of 2 splits each pair at its first "=" only, so any "=" inside a value
            // stays in it. The message comes back whole only if its "&" and "=" were form-encoded
            // when sent.
            fields.put(pair.split("=", 2)[0], URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
        }
        assertEquals("nil value & index=3 failed", fields.get("msg"));
    }

    private static String awaitPost(String path, String part) {
        // A one-element array lets the lambda hand the matching body back to this method.
        String[] found = new String[1];
        GameHost.await(() -> {
            for (String body : GameHost.server().posts(path)) {
                if (body.contains(part)) {
                    found[0] = body;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The body is the device fields plus the given ones in key order, then sign = MD5 of that string. */
    private static void assertSigned(String body, Map<String, String> fields) throws Exception {
        // The static fields are read after the post was sent, so they must still hold the values
        // it carried, timestamp included.
        fields.put("androidid", GameSendDataPT.androidid);
        fields.put("channel", "muyoutg_baidu25");
        fields.put("cpu", GameSendDataPT.deviceCPU);
        fields.put("device_id", GameSendDataPT.udid);
        fields.put("device_model", GameSendDataPT.deviceModel);
        fields.put("ip", GameSendDataPT.ipaddress);
        fields.put("memory", GameSendDataPT.deviceMemory);
        fields.put("mobile", GameSendDataPT.accountNumber);
        fields.put("platform", "android");
        fields.put("sys_version", GameSendDataPT.androidVersion);
        fields.put("timestamp", GameSendDataPT.timestamp);
        fields.put("wifiname", GameSendDataPT.wifiname);
        StringBuilder param = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Values are appended unencoded, so this matches the body only while no value contains
            // characters that form encoding changes.
            param.append(param.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(param.toString().getBytes("UTF-8"));
        // BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 lowercase hex
        // digits; for example, a digest starting with byte 0x0a prints as "0a…" and keeps its
        // leading zero.
        assertEquals(param + "&sign=" + String.format("%032x", new BigInteger(1, digest)), body);
    }
}
