/*
 * Drives payment end to end. Lua's RechargeAllData or the SDK's pay(...) call opens the tagged pay
 * DialogFragment, the test picks a pay type through its views and confirms, and then it plays the
 * web page's part by calling the WebView's JavaScript bridge or its WebViewClient directly.
 * Results come back as Lua strings recorded by GameHost, as codes handed to the pay callback, or
 * as toasts. Other tests build the H5 pay, top-up, community, Jubao and JFT screens straight from
 * intents and compare the URLs their WebViews loaded, or the answer they report. Views are found
 * by resource name through viewId, and await polls because server answers arrive later.
 */
package com.weldatra.paysdk;

import static com.quavanor.zyjyg.muyou.GameHost.await;
import static com.quavanor.zyjyg.muyou.GameHost.viewId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.zyjyg.muyou.CommonSDK_Utils;
import com.quavanor.zyjyg.muyou.GameHost;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.paysdk.activity.MCH5AddPtbMoneyActivity;
import com.weldatra.paysdk.activity.MCH5PayActivity;
import com.weldatra.paysdk.activity.MCJBYPayActivity;
import com.weldatra.paysdk.activity.MCJFTPayActivity;
import com.weldatra.paysdk.activity.MCshequActivity;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.entity.JftPayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pay through PlatformH5PayDialog and the pay screens started by intent, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The pay dialog is added under this tag. dialog() returns null once it is dismissed, and the
     * tests use that as the sign a payment has ended.
     */
    private static final String PAY_TAG = "PlatformH5PayDialog--";

    /**
     * Logs in as well as starting the game, since the pay dialog needs a user; every test account
     * shares the same password.
     */
    private static Activity game(String account) {
        Activity game = GameHost.start().get();
        GameHost.login(account, "pw123456");
        return game;
    }

    private static View payView(Activity game) {
        // getView() stays null until the fragment's view is created, so the wait checks both the
        // fragment and its view.
        await(() -> dialog(game) != null && dialog(game).getView() != null);
        return dialog(game).getView();
    }

    private static Fragment dialog(Activity game) {
        return game.getFragmentManager().findFragmentByTag(PAY_TAG);
    }

    private static String text(View root, String id) {
        // A wrong id name makes findViewById return null, and the call on it then throws
        // NullPointerException.
        return ((TextView) root.findViewById(viewId(id))).getText().toString();
    }

    private static void click(View root, String id) {
        root.findViewById(viewId(id)).performClick();
    }

    private static WebView web(View root, String id) {
        return (WebView) root.findViewById(viewId(id));
    }

    /** Calls the page's JS bridge ("Android") as the pay page's script does. */
    private static void js(View pay, String name, Object... args) throws Exception {
        // Robolectric's shadow keeps the objects registered as JavaScript interfaces, so the
        // "Android" bridge can be reached without running any script.
        Object bridge = shadowOf(web(pay, "h5loginwebview")).getJavascriptInterface("Android");
        // Every public method with the given name is invoked, so if the name is overloaded the
        // arguments must fit each overload or invoke throws.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /**
     * String.valueOf turns a missing user_id into the text "null" rather than throwing.
     */
    private static String userId(String account) {
        return String.valueOf(GameHost.server().user(account).get("user_id"));
    }

    @Test
    public void luaRechargePaysWithCoinsOnlyWhenEnoughAndPageCancelReachesLua() throws Exception {
        Activity game = game("tpay_coin");
        // Three coins against a 6.0 price is too few, so choosing coin pay must be refused.
        GameHost.server().setCoins("tpay_coin", 3);
        // Counting earlier coin queries lets the later wait target exactly the two new ones.
        int asked = GameHost.server().posts("user/user_platform_coin").size();
        // The extend value holds a space and '&', which the confirmed page URL below must show
        // encoded as ord+77%26n%3D1.
        CommonSDK_Utils.RechargeAllData("ord 77&n=1", 6f, "Gems", "60 gems", "60", "g1", "", "", "", "", "", "");
        View pay = payView(game);
        assertEquals("Gems", text(pay, "tv_goods_name"));
        // The float 6f is shown as 6.0 between the yuan sign and 元.
        assertEquals("\u00a56.0元", text(pay, "tv_amount"));
        click(pay, "rl_pay_type");
        GameHost.awaitAnswered("user/user_platform_coin", asked + 2); // the dialog's own query and the row's
        // The balance is shown with one decimal, so 3 becomes 3.0.
        assertEquals("当前平台币：3.0", text(pay, "tv_ptbnum"));
        click(pay, "rl_ptb");
        assertEquals("当前平台币不足，大大～请前往个人中心充值！", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the choice panel open instead of switching the pay type.
        assertEquals(View.VISIBLE, pay.findViewById(viewId("ll_selectPay")).getVisibility());

        // The balance is raised after the refusal. Going back and reopening the pay type panel
        // asks the server again.
        GameHost.server().setCoins("tpay_coin", 10);
        click(pay, "iv_back");
        click(pay, "rl_pay_type");
        assertEquals("当前平台币：3.0", text(pay, "tv_ptbnum")); // the last known balance, before the new answer
        // The text changes only when the new answer arrives, so the test polls until it reads
        // 10.0.
        await(() -> text(pay, "tv_ptbnum").equals("当前平台币：10.0"));
        click(pay, "rl_ptb");
        assertEquals("平台币", text(pay, "current_pay"));
        click(pay, "btn_affirm");
        String url = shadowOf(web(pay, "h5loginwebview")).getLastLoadedUrl();
        // Coin pay sends payMoneyType=0. The price goes out as 6 rather than 6.0, and extend and
        // order_name are form-encoded.
        assertTrue(url, url.startsWith(GameConfig.getInstance().getH5SdkUrl()) && url.contains("&payMoneyType=0&")
                && url.contains("extend=ord+77%26n%3D1&order_name=Gems&") && url.contains("&price=6&")
                && url.contains("&user_id=" + userId("tpay_coin") + "&"));

        // A page result of -1 with "cancel" closes the dialog, shows the 支付取消 toast and sends Lua
        // a type 116 response with cancel = true.
        js(pay, "PayResult", -1, "cancel");
        await(() -> GameHost.luaSent("uiqueue.setresponsetoui({type=116,cancel = true})"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(game));
    }

    @Test
    public void alipayLinkUnpaidIsCancelAndBridgeCodesFollowThePayChoice() throws Exception {
        Activity game = GameHost.start().get();
        CommonSDK_Utils.RechargeAllData("ord-0", 6f, "Gems", "", "", "", "", "", "", "", "", "");
        // Before any login the recharge is refused with a toast, and no dialog is added.
        await(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(game));

        GameHost.login("tpay_ali", "pw123456");
        CommonSDK_Utils.RechargeAllData("ord-78", 6f, "Gems", "", "", "", "", "", "", "", "", "");
        View pay = payView(game);
        assertEquals("支付宝", text(pay, "current_pay")); // no WeChat installed
        click(pay, "btn_affirm");
        WebView web = web(pay, "h5loginwebview");
        // Alipay goes out as payMoneyType=2.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&payMoneyType=2&"));
        // The WebViewClient gets an Alipay cashier link that is never paid. This ends the same way
        // as a page cancel: a type 116 cancel to Lua and the dialog removed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://mclient.alipay.com/cashier?order=78"));
        await(() -> GameHost.luaSent("type=116,cancel = true") && dialog(game) == null);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

        // WeChat chosen: a page -1 counts only once the player asked for the order's result.
        List<String> codes = new ArrayList<>();
        // An order with only amount and product name is enough to open the dialog, and the same
        // order is reused for the three pay calls below.
        OrderInfo order = new OrderInfo();
        order.setAmount(6);
        order.setProductName("Gems");
        MCApiFactory.getMCApi().pay(game, order, codes::add);
        View wx = payView(game);
        click(wx, "rl_pay_type");
        // rl_balance switches the pay type to WeChat, which is sent as payMoneyType=1.
        click(wx, "rl_balance");
        assertEquals("微信", text(wx, "current_pay"));
        click(wx, "btn_affirm");
        assertTrue(shadowOf(web(wx, "h5loginwebview")).getLastLoadedUrl().contains("&payMoneyType=1&"));
        // Trace: first a -1, then order ids W78 and C78 are cached. The result button then loads
        // javascript:queryOrder with those ids, and only the -1 that follows it reaches the
        // callback.
        js(wx, "PayResult", -1, "");
        js(wx, "WXOrderCache", "W78", "C78");
        click(wx, "btn_wx_resultok");
        assertEquals("javascript:queryOrder('W78','C78')", shadowOf(web(wx, "h5loginwebview")).getLastLoadedUrl());
        assertTrue(codes.isEmpty());
        js(wx, "PayResult", -1, "");
        await(() -> dialog(game) == null);
        assertEquals(List.of("-1"), codes);

        // Alipay chosen: every page code is reported as it is; no WeChat app turns a WeChat link into -1.
        MCApiFactory.getMCApi().pay(game, order, codes::add);
        // A page code of 1 is passed on as "1" and shows the verification timeout toast.
        js(payView(game), "PayResult", 1, "");
        await(() -> dialog(game) == null);
        assertEquals("支付结果验证超时", ShadowToast.getTextOfLatestToast());
        MCApiFactory.getMCApi().pay(game, order, codes::add);
        WebView page = web(payView(game), "h5loginwebview");
        // The client returns true for the weixin link, so the WebView does not load it. With no
        // WeChat app, the callback gets -1 and the no-WeChat toast is shown.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepay=1"));
        await(() -> dialog(game) == null);
        // The callback received, in order, WeChat's late -1, Alipay's 1 and the WeChat link's -1.
        assertEquals(List.of("-1", "1", "-1"), codes);
        assertEquals("您未安装微信~ 请安装微信并支付，祝您生活愉快", ShadowToast.getTextOfLatestToast());
    }

    /** Records whether a screen or the pay dialog turned on remote debugging of its web pages. */
    @Implements(WebView.class)
    public static class DebugWebView extends ShadowWebView {
        /**
         * The flag is static, so it gathers calls from every WebView; the test sets it to false
         * before opening any page.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // OR-assignment means one call with true keeps the flag set, even if a later call
            // passes false.
            debugging |= enabled;
        }
    }

    @Test
    @Config(shadows = DebugWebView.class)
    public void payPagesLoadTheOrderAndTheCommunityPageTheServerGives() {
        Activity game = game("tpay_h5");
        String user = userId("tpay_h5");
        OrderInfo order = new OrderInfo();
        order.setAmount(12);
        order.setProductName("60 Gold");
        // A server name containing '&' must reach the page URL encoded as s1%26s2.
        order.setServerName("s1&s2");
        DebugWebView.debugging = false;
        MCApiFactory.getMCApi().pay(game, order, code -> { });
        payView(game);
        // no role name given: it goes as "null", as before, and the page still opens
        MCH5PayActivity h5 = Robolectric.buildActivity(MCH5PayActivity.class, new Intent(game, MCH5PayActivity.class)).setup().get();
        assertEquals("https://sdk11.paysdk.example/Public/H5/sdk_pt.html?account=tpay_h5&order_name=60+Gold&game_id=7"
                        + "&game_appid=YOUR_GAME_APPID&title=购买&user_id=" + user + "&price=12&server_name=s1%26s2&gameplayername=null&haveWeixin=0",
                shadowOf((WebView) h5.findViewById(viewId("h5webview"))).getLastLoadedUrl());
        // The top-up page fixes order_name to 平台币充值 and sends game_name and promote_account
        // percent-encoded.
        MCH5AddPtbMoneyActivity coins = Robolectric.buildActivity(MCH5AddPtbMoneyActivity.class,
                new Intent(game, MCH5AddPtbMoneyActivity.class)).setup().get();
        assertEquals("https://sdk11.paysdk.example/Public/H5/sdk_pay.html?account=tpay_h5&order_name=平台币充值&game_id=7"
                + "&game_appid=YOUR_GAME_APPID&game_name=%E6%80%AA%E5%BE%88%E5%BC%BA%E4%BD%A0%E5%85%88%E4%B8%8A&user_id=" + user
                + "&haveWeixin=0&promote_account=%E8%87%AA%E7%84%B6%E6%B3%A8%E5%86%8C",
                shadowOf((WebView) coins.findViewById(viewId("h5webview"))).getLastLoadedUrl());
        // A full back press, down then up, is dispatched, and the screen must then be finishing.
        coins.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        coins.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("Back leaves the top-up screen", coins.isFinishing());

        MCshequActivity shequ = Robolectric.buildActivity(MCshequActivity.class, new Intent(game, MCshequActivity.class)).setup().get();
        WebView page = shequ.findViewById(viewId("shequwebview"));
        // The community page loads its address only later, so the test waits until some URL has
        // been loaded.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:" + GameHost.server().port() + "/webwell/index.html?game_id=7&user_id=" + user,
                shadowOf(page).getLastLoadedUrl());
        // The shadow replaces setWebContentsDebuggingEnabled, so any call with true while these
        // screens were open would have set the flag.
        assertFalse("a release build keeps its pages closed to remote debugging", DebugWebView.debugging);
    }

    @Test
    public void jubaoAndJftScreensReportTheUnpaidAnswer() {
        Activity game = game("tpay_jby");
        List<String> codes = new ArrayList<>();
        OrderInfo order = new OrderInfo();
        order.setAmount(6);
        // This pay call registers the callback that the Jubao screen started next reports to.
        MCApiFactory.getMCApi().pay(game, order, codes::add);
        Intent intent = new Intent(game, MCJBYPayActivity.class).putExtra("goodsname", "Gems").putExtra("goodsprice", "6")
                .putExtra("extend", "ord-79");
        MCJBYPayActivity jby = Robolectric.buildActivity(MCJBYPayActivity.class, intent).setup().get();
        // The unpaid answer reaches the callback as -1, and the screen finishes itself.
        await(() -> !codes.isEmpty());
        assertEquals(List.of("-1"), codes);
        assertTrue(jby.isFinishing());
        // The first jubaobar_pay body must carry the goods name and extend from the intent extras.
        String posted = GameHost.server().posts("Pay/jubaobar_pay").get(0);
        assertTrue(posted, posted.contains("\"good_name\":\"Gems\"") && posted.contains("\"extend\":\"ord-79\""));

        // The whole JftPayInfo travels as the single "jft" extra, with every field set before the
        // screen starts.
        JftPayInfo info = new JftPayInfo();
        info.setNameText("Gems");
        info.setPriceText("6");
        info.setOrderId("JFT-1");
        info.setPayAmount("6");
        info.setGoodsName("Gems");
        info.setGoodsDesc("");
        info.setExtraData("");
        info.setSignKey("k");
        ActivityController<MCJFTPayActivity> jft = Robolectric.buildActivity(MCJFTPayActivity.class,
                new Intent(game, MCJFTPayActivity.class).putExtra("jft", info)).setup();
        ListView channels = jft.get().findViewById(viewId("junpay_listview"));
        // The channel list shows two pay channels.
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("Gems", text(jft.get().getWindow().getDecorView(), "junpay_TextView_name"));
        jft.get().findViewById(viewId("junpay_button_submit")).performClick();
        // Pausing and resuming acts as the return from the channel; with no paid answer the screen
        // toasts 支付失败 and finishes.
        jft.pause().resume(); // back from the pay channel
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(jft.get().isFinishing());
    }

    private static WebResourceRequest link(String url) {
        // A minimal main-frame GET request with a gesture and no headers, for the request-based
        // shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
