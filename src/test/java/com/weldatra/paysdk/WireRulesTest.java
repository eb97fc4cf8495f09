/*
 * Pins the low-level rules the SDK's server requests depend on. Each request class is given a
 * Handler and reports by sending it one Message, whose what code and text depend on the branch
 * taken; answer captures that message and waits for it. The other tests fix how GameConfig derives
 * each API address from the base URL, and how SignUtils signs a body that ResponseDecoder turns
 * back into JSON.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.quavanor.zyjyg.muyou.GameHost;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.http.ResponseDecoder;
import com.weldatra.paysdk.request.CertificateRequest;
import com.weldatra.paysdk.request.DiscountRequest;
import com.weldatra.paysdk.request.PtbRecordListRequest;
import com.weldatra.paysdk.request.RegisterRequest;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** The wire rules the server requests rest on: result codes per branch, the URL building, signing and decoding. */
@RunWith(RobolectricTestRunner.class)
public class WireRulesTest {

    @Test
    public void requestsReportFailureBranchesWithTheirCodes() throws Exception {
        GameHost.start();
        // An empty user_id is refused, giving what 56 with the text 用户未登录.
        Message refused = answer(h -> new PtbRecordListRequest(h).post(GameConfig.getInstance().getDepositRecordUrl(), signed()));
        assertEquals(56, refused.what);
        assertEquals("用户未登录", refused.obj);

        int closedPort;
        // Binding port 0 and then closing the socket leaves a loopback port with no listener. The
        // request therefore fails to connect, giving what 153 with 网络异常.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Message offline = answer(h -> new DiscountRequest(h).post("http://127.0.0.1:" + closedPort + "/sdk.php/?s=user/rebate", signed()));
        assertEquals(153, offline.what);
        assertEquals("网络异常", offline.obj);

        String htmlPage = "http://127.0.0.1:" + GameHost.server().port() + "/not-the-api"; // answers an HTML page
        // A body that isn't JSON gives what 89 with 解析数据异常.
        Message malformed = answer(h -> new CertificateRequest(h).post(htmlPage, signed()));
        assertEquals(89, malformed.what);
        assertEquals("解析数据异常", malformed.obj);

        // An empty URL is caught before anything is sent, giving what 4.
        Message noUrl = answer(h -> new RegisterRequest(h, "a", "b").post("", signed()));
        assertEquals(4, noUrl.what);
        assertEquals("url未设或参数为空", noUrl.obj);
    }

    @Test
    public void apiPathKeepsOrSwitchesTheMarkerAndCutsTheRoot() {
        GameConfig config = GameConfig.getInstance();
        try {
            // With a trailing slash, API paths are appended after sdk.php/, as in User/user_login.
            // media.php takes sdk.php's place under the same root.
            config.setBaseUrl("http://h/a/sdk.php/");
            config.initApiPath();
            assertEquals("http://h/a/sdk.php/User/user_login", config.getLoginUrl());
            assertEquals("http://h/a/media.php?s=/Article/agreement.html", config.getAgreementUrl());

            // Without the slash, paths are glued straight on, as in sdk.phpuser/update_user_play.
            // The root for media.php, Public images and H5 pages is still cut just before sdk.php.
            config.setBaseUrl("http://h/b/sdk.php");
            config.initApiPath();
            assertEquals("http://h/b/sdk.phpuser/update_user_play", config.getUpdatePlayUrl());
            assertEquals("http://h/b/media.php?s=/Article/agreement.html", config.getAgreementUrl());
            assertEquals("http://h/b/Public/Sdk/logo.png", config.getLogoUrl());
            assertEquals("http://h/b/Public/H5/sdk_payin1.html?", config.getH5PayinUrl());

            // A base URL lacking the sdk.php marker makes initApiPath throw
            // StringIndexOutOfBoundsException.
            config.setBaseUrl("http://h/c/");
            assertThrows(StringIndexOutOfBoundsException.class, config::initApiPath);
        } finally {
            // GameConfig is shared through getInstance, so the finally block restores the server's
            // base URL and paths for later tests.
            config.setBaseUrl(GameHost.server().baseUrl());
            config.initApiPath();
        }
    }

    @Test
    public void signedBodyDecodesBackAndCarriesTheMd5OfSortedValuesAndKey() throws Exception {
        Map<String, Object> keys = MCApiFactory.getMCApi().getMap();
        // The sign key lives in the shared map, and the old value is restored in finally so other
        // tests keep theirs.
        Object oldKey = keys.put("paysdk_signkey", "k9");
        try {
            Map<String, String> params = new HashMap<>();
            params.put("b", "2");
            params.put("a", "1");
            // A null value comes back as the empty string.
            params.put("c", null);
            String body = SignUtils.sign(params);
            // The signed body is wrapped in a ResponseInfo so the decoder reads it the way it
            // reads a server answer.
            JSONObject json = new JSONObject(ResponseDecoder.decode(new ResponseInfo<>(body)));
            assertEquals("1", json.getString("a"));
            assertEquals("", json.getString("c"));
            // Worked value: values sorted by key give a=1, b=2 and c empty, followed by the key,
            // so 1 + 2 + "" + k9 is "12k9". Its MD5, as 32 lowercase hex digits, must equal
            // md5_sign.
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest("12k9".getBytes(StandardCharsets.UTF_8))));
            assertEquals(md5, json.getString("md5_sign"));
        } finally {
            keys.put("paysdk_signkey", oldKey);
        }
    }

    private static RequestParams signed() {
        // A signed body with an empty user_id, shared by the failure cases. StringEntity's checked
        // exception is rethrown unchecked.
        Map<String, String> fields = new HashMap<>();
        fields.put("user_id", "");
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(SignUtils.sign(fields)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    /** The one message a request hands its handler. */
    private static Message answer(Consumer<Handler> request) {
        // A one-element array, so the anonymous handler can store the message it receives.
        Message[] got = new Message[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        });
        GameHost.await(() -> got[0] != null);
        return got[0];
    }
}
