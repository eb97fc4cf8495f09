/*
 * Follows one logged-in account through the SDK calls that carry role data and account state. It
 * checks both the result each call reports and the record the server keeps for that user. Level
 * and name changes, role uploads, the rebate query, the coin record list, the user-info fetch and
 * logout run in that order, since logout ends the session the earlier calls need. Callback results
 * land in the got array by slot and handler answers in answer, and each is awaited before the
 * asserts.
 */
package com.weldatra.paysdk.core;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.http.RequestParams;
import com.quavanor.zyjyg.muyou.GameHost;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.bean.DiscountInfo;
import com.weldatra.paysdk.bean.PtbRecordList;
import com.weldatra.paysdk.process.DiscountProcess;
import com.weldatra.paysdk.request.PtbRecordListRequest;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.server.PlatformServer;

/** Role data, the SDK half: the role, rebate, coin-record, user-info and logout calls reach the server and answer back. */
@RunWith(RobolectricTestRunner.class)
public class SdkRoleCallsTest {

    @Test
    public void roleRebateRecordInfoAndLogoutCallsAnswerFromServer() throws Exception {
        GameHost.start();
        // A name built from nanoTime gives each run a fresh account on the server.
        String account = "rd" + System.nanoTime() % 1000000000L;
        GameHost.login(account, "pw123456");
        PlatformServer server = GameHost.server();
        UserManager users = UserManager.getInstance();
        // Slots: 0 is level, 1 is name, 2 and 4 are the two role uploads, and 3 and 5 are user
        // info before and after logout.
        String[] got = new String[6];

        // The two actions are started together and awaited together; a result of "1" means the
        // server accepted the change.
        new ChangePlayerLevelAction("2", "35", result -> got[0] = result).execute();
        new ChangeRoleNameAction("1", "青龙", result -> got[1] = result).execute();
        GameHost.await(() -> got[0] != null && got[1] != null);
        assertEquals("1", got[0]);
        assertEquals("1", got[1]);
        assertEquals("35", server.user(account).get("role_level"));
        assertEquals("青龙", server.user(account).get("role_name"));

        // An upload with the session's user id updates server name, role name and level in one
        // call.
        new RoleUploader("r9", users.dataStore.getUserId(), "一区", "白虎", "36", result -> got[2] = result).upload();
        GameHost.await(() -> got[2] != null);
        assertEquals("1", got[2]);
        assertEquals("一区", server.user(account).get("server_name"));
        assertEquals("白虎", server.user(account).get("role_name"));
        assertEquals("36", server.user(account).get("role_level"));
        new RoleUploader("r9", "99999", "二区", "玄武", "1", result -> got[4] = result).upload();
        GameHost.await(() -> got[4] != null);
        assertEquals("0", got[4]); // an unknown user is refused, not taken for the session's
        // The refused upload left the stored role name at 白虎.
        assertEquals("白虎", server.user(account).get("role_name"));

        Message[] answer = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied with Message.obtain, since the looper recycles the
                // original after dispatch.
                answer[0] = Message.obtain(msg);
            }
        };
        // The rebate of 10 at 100 is set only around this request, and finally resets it to none.
        server.setRebate(100, 10);
        try {
            new DiscountProcess().post(handler);
            GameHost.await(() -> answer[0] != null);
        } finally {
            server.setRebate(0, 0);
        }
        // what 152 carries a DiscountInfo in obj.
        assertEquals(152, answer[0].what);
        DiscountInfo rebate = (DiscountInfo) answer[0].obj;
        assertEquals(1, rebate.getIsDiscount());
        assertEquals(100, rebate.getFullMoney());
        assertEquals(10, rebate.getSendMoney());

        // One deposit of 50 with pay way "2", which the record list shows as 微信(扫码).
        server.deposit(account, 50, "2");
        Map<String, String> fields = new HashMap<>();
        // The record query sends the access token as user_id. With an empty user_id, WireRulesTest
        // gets what 56 instead.
        fields.put("user_id", users.getAccessToken());
        fields.put("game_id", GameInfo.getInstance().getGameId());
        RequestParams params = new RequestParams();
        params.setBodyEntity(new StringEntity(SignUtils.sign(fields)));
        answer[0] = null;
        new PtbRecordListRequest(handler).post(GameConfig.getInstance().getDepositRecordUrl(), params);
        GameHost.await(() -> answer[0] != null);
        // what 55 carries the PtbRecordList, and its total is the count as a string.
        assertEquals(55, answer[0].what);
        PtbRecordList records = (PtbRecordList) answer[0].obj;
        assertEquals("1", records.getTotal());
        assertEquals("50", records.getList().get(0).getPayAmount());
        assertEquals("微信(扫码)", records.getList().get(0).getPayWay());

        server.setCoins(account, 77);
        // Fetching user info copies the server balance into dataStore, so 77 reads back as "77".
        new UserInfoFetcher(RuntimeEnvironment.getApplication()).fetchUserInfo(ok -> got[3] = String.valueOf(ok));
        GameHost.await(() -> got[3] != null);
        assertEquals("true", got[3]);
        assertEquals("77", users.dataStore.getBalance());

        // Logout empties the token at once and shows a toast. The server learns of it later, hence
        // the wait for online to turn false.
        users.logout(RuntimeEnvironment.getApplication());
        assertEquals("", users.getAccessToken());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        GameHost.await(() -> "false".equals(String.valueOf(server.user(account).get("online"))));
        // A fetch after logout reports false.
        new UserInfoFetcher(RuntimeEnvironment.getApplication()).fetchUserInfo(ok -> got[5] = String.valueOf(ok));
        GameHost.await(() -> got[5] != null);
        assertEquals("false", got[5]); // the logout ended the session
    }
}
