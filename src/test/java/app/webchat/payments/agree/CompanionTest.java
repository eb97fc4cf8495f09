/*
 * Robolectric tests that drive the game through the companion app bridge: a login button starts
 * TransparencyActivity, which starts the companion's ThirdLoginActivity, whose answer comes back
 * to the bridge and ends in the server's oauth login and Lua's LoginCB. Packages are installed
 * into the shadow PackageManager, and started intents are taken one at a time from the application
 * shadow in the order they were started. GameHost supplies the running game, the recorded server
 * posts and the await, latestDialog and viewId helpers used throughout.
 */
package app.webchat.payments.agree;

import static com.quavanor.zyjyg.muyou.GameHost.await;
import static com.quavanor.zyjyg.muyou.GameHost.latestDialog;
import static com.quavanor.zyjyg.muyou.GameHost.viewId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import app.webchat.payments.agree.wxapi.WXEntryActivity;

import com.quavanor.zyjyg.muyou.CommonSDK_Utils;
import com.quavanor.zyjyg.muyou.GameHost;
import com.quavanor.zyjyg.muyou.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.weldatra.paysdk.activity.TransparencyActivity;
import com.weldatra.paysdk.core.ControlInstallUtils;
import com.weldatra.paysdk.core.wxpay.WxPayHelper;
import com.weldatra.paysdk.bean.WxPayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** QQ / WeChat login through the companion app and WeChat pay, with the companion and WeChat as installed packages. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {
    private static final String GAME = "com.quavanor.zyjyg.muyou";
    /**
     * The pay entry class WeChat announces in its meta-data; the pay test checks that the pay
     * intent goes to exactly this class.
     */
    private static final String PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";

    private static void install(PackageInfo info) {
        // Adds the package to Robolectric's shadow PackageManager, so later lookups and
        // resolveActivity see it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void installCompanion(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "app.webchat.payments.agree";
        // Only the name and version code are set, the one value the companion version tests vary.
        info.versionCode = versionCode;
        install(info);
    }

    /** WeChat as the WeChat SDK checks it: its signing certificate and the pay entry it names in its meta-data. */
    private static void installWeChat() throws Exception {
        // The signature the WeChat SDK compares against is read from WXApiImplComm by reflection,
        // so the installed package passes the SDK's check without the value being copied here.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        install(info);
    }

    private static Intent next() {
        // Removes and returns the next started intent, or null when none is left, so
        // assertNull(next()) checks that nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Login dialog (Lua's Login()) -> QQ / WeChat button -> TransparencyActivity -> the companion intent it starts. */
    private static ActivityController<TransparencyActivity> thirdLoginButton(String button) {
        CommonSDK_Utils.Login();
        // The dialog is awaited before its button is clicked, since Login does not show it within
        // the call.
        await(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(viewId(button)).performClick();
        Intent intent = next();
        assertEquals(TransparencyActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the bridge through create, start and resume, where it starts the companion;
        // the await then peeks for that intent without consuming it.
        ActivityController<TransparencyActivity> bridge = Robolectric.buildActivity(TransparencyActivity.class, intent).setup();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return bridge;
    }

    private static ActivityController<ThirdLoginActivity> companion(Intent intent) {
        // The intent must carry the companion action and the game's package, and must resolve to
        // ThirdLoginActivity, proving the manifest routes it there.
        assertEquals("app.webchat.payments.agree.trirdcontrolnew", intent.getAction());
        assertEquals(GAME, intent.getStringExtra("gamepack"));
        assertEquals(ThirdLoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ThirdLoginActivity.class, intent).setup();
    }

    /** The companion's answer reaches the waiting bridge (singleTask); the server's oauth login ends in Lua's LoginCB. */
    private static void answer(ActivityController<TransparencyActivity> bridge, String restype, String type, String openid,
                               String registerType) {
        Intent back = next();
        assertEquals(GAME + ".controlresback", back.getAction());
        assertEquals(restype, back.getStringExtra("restype"));
        // The answer goes to the same bridge object through newIntent rather than to a newly built
        // activity.
        bridge.newIntent(back);
        // LoginCB's first argument is the register type, 3 in the QQ test and 4 in the WeChat one;
        // once it is sent, the oauth login reply has been handled.
        await(() -> GameHost.luaSent("uc:LoginCB(\"" + registerType + "\","));
        List<String> posts = GameHost.server().posts("User/oauth_login");
        // Only the latest oauth_login post is checked; its recorded body must name the login type
        // and openid.
        String posted = posts.get(posts.size() - 1);
        assertTrue(posted, posted.contains("\"type\":\"" + type + "\"") && posted.contains("\"openid\":\"" + openid + "\""));
        assertTrue(CommonSDK_Utils.isLogin);
        assertTrue(bridge.get().isFinishing());
    }

    @Test
    public void qqButtonLogsInThroughTheCompanionAndTheServer() {
        GameHost.start();
        // Version 5 lies inside the accepted 4 to 1000, so the companion counts as ready.
        installCompanion(5);
        ActivityController<TransparencyActivity> bridge = thirdLoginButton("btn_mc_platform_qq");
        Intent intent = next();
        assertEquals("qqlogin", intent.getStringExtra("logintype"));
        String appId = intent.getStringExtra("qqappid");
        assertTrue(appId, appId.matches("1[0-9]{8}"));
        ActivityController<ThirdLoginActivity> third = companion(intent);
        shadowOf(third.get()).callOnActivityResult(11101, Activity.RESULT_OK,
                new Intent().putExtra("qq_result", "{\"openid\":\"QQ-OPEN-1\",\"access_token\":\"QQ-TOKEN\"}"));
        assertTrue(third.get().isFinishing());
        answer(bridge, "qqlogin", "qq", "QQ-OPEN-1", "3");

        // QQ logout: the stand-in has no QQ session, so there is nothing to end and nothing goes back to the game.
        companion(new Intent(intent).putExtra("logintype", "qqloginoff"));
        assertNull(next());
    }

    @Test
    public void weChatButtonAsksWeChatAndItsCodeLogsIn() throws Exception {
        GameHost.start();
        // 1000 is the top of the accepted range, and WeChat is installed so the companion can hand
        // the auth request on to it.
        installCompanion(1000);
        installWeChat();
        ActivityController<TransparencyActivity> bridge = thirdLoginButton("btn_mc_platform_wx");
        Intent intent = next();
        assertEquals("wxlogin", intent.getStringExtra("logintype"));
        assertTrue(intent.getStringExtra("wxappid").matches("wx[0-9a-f]{16}"));
        // The companion finishes right after passing the request on, so the next intent is the one
        // for WeChat.
        assertTrue(companion(intent).get().isFinishing());
        Intent toWeChat = next();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat answers the package that asked: the game's manifest hands that entry on to the companion's.
        ActivityInfo answered = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent().setClassName(GAME, GAME + ".wxapi.WXEntryActivity"), 0).activityInfo;
        // It must be exported because WeChat starts it from another app.
        assertTrue(answered.exported);
        assertEquals(WXEntryActivity.class.getName(), answered.targetActivity);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled auth sends nothing back, which the null from next() confirms.
        entry.onResp(cancel);
        assertNull(next());
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "WX-CODE-1";
        entry.onResp(ok);
        assertTrue(entry.isFinishing());
        // The code is peeked, not consumed, so answer can still take this same intent as the
        // companion's reply.
        assertEquals("WX-CODE-1", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("wxcode"));
        // The WeChat code is posted as the openid of the oauth login, as OauthLoginRequest.login
        // documents.
        answer(bridge, "wxlogin", "wx", "WX-CODE-1", "4");
    }

    @Test
    public void withoutCompanionTheTipInstallsThePlaceholderApk() throws Exception {
        Activity game = GameHost.start().get();
        // Counted beforehand so the test can show the tip path asks the server for nothing.
        int asked = GameHost.server().posts("User/oauth_param").size();
        // With no companion installed, starting the bridge directly shows the install tip and
        // finishes the bridge.
        TransparencyActivity bridge = Robolectric.buildActivity(TransparencyActivity.class,
                new Intent(game, TransparencyActivity.class).putExtra("logintype", "qq")).setup().get();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals("为了提供更好游戏体验，请先安装星河账号中心", shadowOf(tip).getMessage().toString());
        assertTrue(bridge.isFinishing());
        assertEquals(asked, GameHost.server().posts("User/oauth_param").size());

        // the copy the installer gets stays in the app's private files, out of other apps' reach
        File apk = new File(game.getFilesDir(), "mchcontrol.apk");
        // Deleted first so the length check at the end proves the click wrote a fresh copy.
        apk.delete();
        assertEquals("去安装", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = next();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is offered through the game's FileProvider authority with read permission
        // granted, not as a file path.
        assertEquals(GAME + ".fileprovider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The copy must be as long as the asset it comes from.
        assertEquals(game.getAssets().open("mchcontrol.apk").readAllBytes().length, apk.length());
    }

    @Test
    public void companionVersionsOutside4To1000AreReplaced() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 3 and 1001 lie just outside 4 to 1000, so ensureReady is false and the tip's confirm
        // button asks to uninstall the companion.
        for (int version : new int[]{3, 1001}) {
            installCompanion(version);
            assertFalse(ControlInstallUtils.ensureReady(activity));
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets any work queued by the click run before the uninstall
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent uninstall = next();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("package:app.webchat.payments.agree", uninstall.getDataString());
        }
        // Both ends of the range pass, so the bounds are inclusive.
        for (int version : new int[]{4, 1000}) {
            installCompanion(version);
            assertTrue(ControlInstallUtils.ensureReady(activity));
        }
    }

    /**
     * A WxPayHelper that records itself when payFinish runs, so the test can see which helpers
     * were told the payment ended.
     */
    private static WxPayHelper watched(List<WxPayHelper> finished) {
        return new WxPayHelper() {
            @Override
            public void payFinish() {
                finished.add(this);
            }
        };
    }

    @Test
    public void weChatPayGoesToWeChatOrSwiftPassAndItsResultGoesBackToTheGameAndTheWatchers() throws Exception {
        Activity game = GameHost.start().get();
        List<WxPayHelper> finished = new ArrayList<>();
        WxPayParams params = new WxPayParams();
        params.setWxPayType(0);
        params.setWxAppId("wx0123456789abcdef");
        params.setGoodsType("coin");
        params.setPartnerId("P-1");
        params.setPrepayId("PREPAY-1");
        params.setTimeStamp("1700000000");
        params.setNonceStr("N-1");
        params.setSign("SIGN-1");
        params.setWxPackage("Sign=WXPay");
        new WxPayHelper().pay(params, game, GAME);
        // Before WeChat is installed, pay only shows a toast.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());

        installWeChat();
        WxPayHelper wx = watched(finished);
        wx.pay(params, game, GAME);
        Intent toWeChat = next();
        // With WeChat installed, type 0 sends the pay request straight to the entry named in
        // WeChat's meta-data.
        assertEquals(PAY_ENTRY, toWeChat.getComponent().getClassName());
        assertEquals("PREPAY-1", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("SIGN-1", toWeChat.getStringExtra("_wxapi_payreq_sign"));

        // Type 1 with a token id takes the other path: no intent is started here, only the
        // PayPlugin log line.
        params.setWxPayType(1);
        params.setTokenId("TOKEN-1");
        params.setGoodsType("gems");
        WxPayHelper swift = watched(finished);
        swift.pay(params, game, GAME);
        assertNull(next());
        assertEquals("not paid: no WeChat to pay in", ShadowLog.getLogsForTag("PayPlugin").get(0).msg);

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled result still finishes the entry, tells every watched helper and sends the
        // result back to the game.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertTrue(finished.contains(wx) && finished.contains(swift));
        Intent back = next();
        assertEquals(GAME + ".controlresback", back.getAction());
        assertEquals("wxpay", back.getStringExtra("restype"));
        // ERR_USER_CANCEL arrives as the string "-2".
        assertEquals("-2", back.getStringExtra("wxerrcode"));
        // The goods type is the one from the latest pay call, gems, not coin.
        assertEquals("gems", back.getStringExtra("goodstype"));
        // A new bridge given this result finishes at once.
        assertTrue(Robolectric.buildActivity(TransparencyActivity.class, back).setup().get().isFinishing());
    }
}
