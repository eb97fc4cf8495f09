/*
 * Starts the game through GameHost and drives the SDK dialogs by view resource name. Each test
 * then checks two things: what reached Lua, through GameHost.luaSent, and what the PlatformServer
 * recorded. Every test makes fresh accounts and phones with unique() and uniquePhone(), and counts
 * server posts before and after an action, so it never relies on an empty server. Dialogs are
 * found by fragment tag after idling the main looper, and the latest toast after a click is read
 * as that dialog's refusal. The login field is set by showLogin() or changeAccount(), and one of
 * them must run before helpers such as findWay() that click inside it.
 */
package com.quavanor.zyjyg.muyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.DialogFragment;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.core.ui.AccountHistoryPopup;
import com.weldatra.paysdk.dialog.PlatformBindPhoneDialog;
import com.weldatra.paysdk.dialog.PlatformFindAccountByPhone;
import com.weldatra.paysdk.dialog.PlatformFindPasswordByInfo;
import com.weldatra.paysdk.dialog.PlatformFindPasswordByPhone;
import com.weldatra.paysdk.entity.AccountInfo;
import com.weldatra.paysdk.entity.AccountInfo2;
import com.weldatra.paysdk.listener.CountdownListener;
import com.weldatra.paysdk.process.UsernameResetRequest;
import com.weldatra.paysdk.storage.AccountDbHelper;
import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.utils.SignUtils;
import com.weldatra.paysdk.view.AccountListView;
import com.weldatra.paysdk.view.util.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.PlatformServer;

/**
 * Login, register, recovery, remembered accounts, the real-name check and the helpers they use (Lua's Login() /
 * toIDCard() on the game, the SDK dialogs driven through their views), then the phone, id-card and password rules the dialogs check and the SMS code countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Bumped on every unique() and uniquePhone() call, so two names made in the same nanosecond
     * still differ; being static, it keeps counting across test instances.
     */
    private static int serial;
    /**
     * Its records are read to check what the SDK posted and to fetch SMS codes, tokens and user
     * ids.
     */
    private final PlatformServer server = GameHost.server();
    /**
     * Set by each test from GameHost.start(); fragment() and ball() read from it, so it must be
     * set before they run.
     */
    private ZuoYaoJi game;
    /**
     * Decor view of the login dialog; showLogin() and changeAccount() set it, and findWay() and
     * later typing reuse it.
     */
    private View login;

    @Test
    public void loginFromDialogTellsLuaAndShowsBallWrongPasswordDoesNot() throws Exception {
        game = GameHost.start().get();
        String account = unique("g5");
        post("User/user_register", "account", account, "password", "pass_g5a");
        showLogin();
        // A wrong password first: only the server's refusal toast may appear, with no LoginCB and
        // no floating ball.
        type(login, "edt_mc_platform_login_account", account);
        type(login, "edt_mc_platform_login_password", "wrong_pw");
        click(login, "btn_mc_platform_login");
        GameHost.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GameHost.luaSent("LoginCB"));
        assertNull(ball());
        type(login, "edt_mc_platform_login_password", "pass_g5a");
        click(login, "btn_mc_platform_login");
        GameHost.await(() -> GameHost.luaSent("LoginCB"));
        Map<String, Object> user = server.user(account);
        // The token and user id in the LoginCB call are compared against the server's own record
        // of the account.
        assertTrue(GameHost.luaSent("LoginCB(\"2\",\"" + user.get("token") + "\",\"" + user.get("user_id") + "\""));
        assertTrue(GameHost.luaSent("SaveIDCard(\"0\")"));
        assertFalse(GameHost.latestDialog().isShowing());
        // ball() looks for a TextView reading 我 among the content view's children, which only
        // appears once login succeeded.
        assertNotNull(ball());
    }

    @Test
    public void phoneAndQuickRegisterLogInThenBindPhone() {
        game = GameHost.start().get();
        String phone = uniquePhone();
        View register = showRegister(showLogin());
        // tv_register_choice switches the register dialog to its phone form; the SMS code is read
        // from the server's record rather than from a real message.
        click(register, "tv_register_choice");
        type(register, "edt_mc_platform_register_account", phone);
        click(register, "anfan_btn_getcode");
        GameHost.await(() -> server.lastSmsCode(phone) != null);
        type(register, "edt_mc_platform_register_msg", server.lastSmsCode(phone));
        click(register, "btn_mc_platform_quickregister");
        GameHost.await(() -> server.user(phone) != null && GameHost.luaSent("\"" + server.user(phone).get("user_id") + "\""));
        // The log lines 注册1 and 注册2 tell the phone register apart from the quick register that
        // follows.
        assertEquals("1", server.user(phone).get("register_type"));
        assertTrue(logged("注册1"));

        // The phone login left a remembered account, so Login() now opens the auto-login dialog,
        // and changeAccount() goes through its change link.
        View quick = showRegister(changeAccount());
        // The quick form fills in a generated account name asynchronously; it has to be waited for
        // before it can be read.
        GameHost.await(() -> text(quick, "txt_mc_platform_quickregister_account").length() > 0);
        String account = text(quick, "txt_mc_platform_quickregister_account");
        click(quick, "btn_mc_platform_quickregister");
        GameHost.await(() -> server.user(account) != null && GameHost.luaSent("\"" + server.user(account).get("user_id") + "\""));
        assertTrue(GameHost.luaSent("LoginCB(\"2\""));
        assertTrue(logged("注册2"));
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "photoalbum").listFiles();
        assertTrue("quick register saves the account picture", pictures != null && pictures.length > 0);

        String phone2 = uniquePhone();
        // Item 0 of the ball's menu opens the bind-phone dialog for the quick account now logged
        // in.
        ball().performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        View bind = fragment("PlatformBindPhoneDialog").getView();
        type(bind, "edt_mc_platform_register_account", phone2);
        click(bind, "anfan_btn_getcode");
        GameHost.await(() -> server.lastSmsCode(phone2) != null);
        type(bind, "edt_mc_platform_register_msg", server.lastSmsCode(phone2));
        click(bind, "btn_conform");
        // The phone lands on the quick account's server record first; only afterwards is the
        // dialog expected to close.
        GameHost.await(() -> phone2.equals(server.user(account).get("phone")));
        GameHost.await(() -> fragment("PlatformBindPhoneDialog") == null);
    }

    @Test
    public void recoveryFindsAccountAndResetsPasswordByPhoneAndByRealName() throws Exception {
        game = GameHost.start().get();
        String phone = uniquePhone();
        registerPhone(phone, "pass_g7a");
        // Real-name info is set directly at the server, so the info-based reset later has a name
        // and id to match.
        post("User/idcard_change", "user_id", phone, "real_name", "李四", "idcard", "110101199003071234");
        showLogin();
        click(login, "tv_mc_platform_forget");
        View chooser = fragment("PlatformFindTypeDialog").getView();
        // Entering a branch turns the back link into 返回; at the first level it reads 登录 instead.
        click(chooser, "ll_find_account");
        assertEquals("返回", text(chooser, "tv_back"));
        click(chooser, "tv_back"); // back to the first level, where the link leads to login
        assertEquals("登录", text(chooser, "tv_back"));
        // Way 1 finds an account by phone; since the account was registered by phone, the account
        // shown equals the phone.
        View find = findWay(1);
        type(find, "et_phonenum", phone);
        click(find, "btn_resetpass");
        GameHost.await(() -> phone.equals(text(find, "show_userAccout")));
        // tv_back_type returns to the chooser, which findWay() reuses instead of reopening it from
        // login.
        click(find, "tv_back_type");

        // Way 2, the one without a bound phone, only shows customer-service text.
        View kefu = findWay(2);
        GameHost.await(() -> text(kefu, "kefu_text").contains("客服QQ"));
        click(kefu, "tv_back_type");

        // Way 4 resets by real-name info: the first click verifies the info and shows ll_find_pwd,
        // and the same button then submits the new password.
        View info = findWay(4);
        type(info, "et_username", phone);
        type(info, "et_realname", "李四");
        type(info, "edt_idcard", "110101199003071234");
        click(info, "btn_resetpass");
        GameHost.await(() -> info.findViewById(GameHost.viewId("ll_find_pwd")).getVisibility() == View.VISIBLE);
        type(info, "edt_newpass", "info_pass1");
        click(info, "btn_resetpass");
        GameHost.await(() -> "密码修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("info_pass1", server.user(phone).get("password"));

        // Way 3 resets by phone; requesting a code starts the 60s countdown while the dialog stays
        // open.
        View byPhone = findWay(3);
        type(byPhone, "et_username", phone);
        click(byPhone, "btn_resetpass");
        GameHost.await(() -> byPhone.findViewById(GameHost.viewId("ll_find_pwd_phone")).getVisibility() == View.VISIBLE);
        click(byPhone, "btn_getcode");
        GameHost.await(() -> "60s".equals(text(byPhone, "btn_getcode")));
        assertTrue(fragment("PlatformFindPasswordByPhone").getDialog().isShowing());
        type(byPhone, "et_code", server.lastSmsCode(phone));
        type(byPhone, "edt_newpass", "phone_pass1");
        click(byPhone, "btn_resetpass");
        GameHost.await(() -> "phone_pass1".equals(server.user(phone).get("password")));

        // login still holds the login dialog from the earlier showLogin(), so the new password can
        // be used there directly.
        type(login, "edt_mc_platform_login_account", phone);
        type(login, "edt_mc_platform_login_password", "phone_pass1");
        click(login, "btn_mc_platform_login");
        GameHost.await(() -> GameHost.luaSent("LoginCB(\"1\",\"" + server.user(phone).get("token") + "\""));
    }

    @Test
    public void rememberedAccountsAutoLoginChangeChooseAndDelete() throws Exception {
        game = GameHost.start().get();
        String a = unique("g8a");
        String b = unique("g8b");
        post("User/user_register", "account", a, "password", "pass_g8a");
        post("User/user_register", "account", b, "password", "pass_g8b");
        // what earlier logins of a and b left on the device
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, a, "pass_g8a");
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, b, "pass_g8b");
        UserPrefs.saveOrUpdate(UserPrefs.latestUserNameKey, a, "");
        UserPrefs.saveOrUpdate(UserPrefs.latestPwdKey, "pass_g8a", "");
        UserPrefs.saveOrUpdate(UserPrefs.autoLoginKey, "1", "");

        CommonSDK_Utils.Login();
        assertTrue(GameHost.screenText(fragment("PlatformLogin").getView()).contains(a));
        // Idling two seconds lets the auto-login run on its own, and a gets logged in without a
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GameHost.await(() -> GameHost.luaSent("\"" + server.user(a).get("user_id") + "\""));
        int logins = server.posts("User/user_login").size();

        changeAccount();
        // These extra seconds would let another auto-login fire; the count check below shows that
        // change account stopped it, and only the chosen login was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(login, "tv_mc_platform_select_account");
        ListView choices = (ListView) fragment("PlatformSelectAccountDialog").getView()
                .findViewById(GameHost.viewId("dialog_mch_platform_selectacc_listview"));
        assertEquals(2, choices.getAdapter().getCount());
        // The stored order is not assumed; the row holding b is picked, whichever it is.
        int pick = b.equals(((AccountInfo2) choices.getAdapter().getItem(0)).getAccount()) ? 0 : 1;
        choices.performItemClick(choices.getAdapter().getView(pick, null, choices), pick, pick);
        GameHost.await(() -> GameHost.luaSent("\"" + server.user(b).get("user_id") + "\""));
        assertEquals("change account stopped the auto-login", logins + 1, server.posts("User/user_login").size());

        changeAccount();
        ListView remembered = (ListView) login.findViewById(GameHost.viewId("lv_mc_platform_login_accounts"));
        // The row holding a is forgotten, leaving b as the only remembered account in both prefs
        // and list.
        forget(remembered, a.equals(((AccountInfo2) remembered.getAdapter().getItem(0)).getAccount()) ? 0 : 1);
        List<AccountInfo2> left = UserPrefs.getAccountList();
        assertEquals(1, left.size());
        assertEquals(b, left.get(0).getAccount());
        assertEquals(1, remembered.getAdapter().getCount());
        forget(remembered, 0);
        // Once the last account is deleted, the stored list is null rather than empty.
        assertNull(UserPrefs.getAccountList());
        assertEquals(0, remembered.getAdapter().getCount());
        UserPrefs.saveOrUpdate(UserPrefs.accountListKey, b, "pass_g8b");
        ((AccountListView) remembered).setAccounts(UserPrefs.getAccountList(), 0);
        assertEquals("a refresh lists the stored accounts once", 1, remembered.getAdapter().getCount());

        // AccountHistoryPopup: the login history from the database, newest first; pick fills, delete removes
        click(login, "iv_mc_platform_login_history");
        // The history popup reads the database newest first: b logged in last, so b is row 0 and a
        // is row 1.
        ListView history = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(b, history.getAdapter().getItem(0));
        assertEquals(a, history.getAdapter().getItem(1));
        // Deleting row 0 removes b from the database and leaves a, with its stored password, in
        // place.
        history.getAdapter().getView(0, null, history).findViewById(GameHost.viewId("ib_delete")).performClick();
        AccountDbHelper db = new AccountDbHelper(game);
        db.open();
        assertNull(db.queryByAccount(b));
        assertEquals("pass_g8a", db.queryByAccount(a).password);
        db.close();
        // After the delete, row 0 is a, and picking it fills both the account and password fields.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        assertEquals(a, text(login, "edt_mc_platform_login_account"));
        assertEquals("pass_g8a", text(login, "edt_mc_platform_login_password"));
        AccountHistoryPopup again = new AccountHistoryPopup();
        again.activity = game;
        again.accountInput = (EditText) login.findViewById(GameHost.viewId("edt_mc_platform_login_account"));
        // Showing history twice from a fresh popup must not list an account twice.
        again.showHistory();
        again.showHistory();
        history = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("opened again, the history lists each account once", 1, history.getAdapter().getCount());
    }

    @Test
    public void realNameCheckFromLuaTellsLuaIdCardSuccess() {
        game = GameHost.start().get();
        String account = unique("g9");
        GameHost.login(account, "pass_g9a");
        CommonSDK_Utils.toIDCard();
        View cert = fragment("ToCertificateDialog2").getView();
        type(cert, "mch_et_toCertificate_name", "王五");
        // An 18-character id ending in X passes the dialog and the server.
        type(cert, "mch_et_toCertificate_card", "11010119900307123X");
        click(cert, "mch_attestation_button");
        GameHost.await(() -> GameHost.luaSent("idCardSuccess(\"1\")"));
        assertEquals("11010119900307123X", server.user(account).get("idcard"));
        assertEquals("王五", server.user(account).get("real_name"));
        assertNull(fragment("ToCertificateDialog2"));
        // Neither the id number nor the name may appear in any log message.
        assertFalse("id card and name stay out of the log", logged("11010119900307123X") || logged("王五"));
    }

    // ---- the rules the dialogs check before posting, and their refusals ----

    @Test
    public void phoneRulesRefuseBeforePosting() {
        game = GameHost.start().get();
        // Post counts taken here let the refusals below prove that nothing reached the server.
        int codes = server.posts("User/send_sms").size();
        int binds = server.posts("User/user_update_data").size();
        int finds = server.posts("User/forget_account").size();
        new PlatformBindPhoneDialog(game).show(game.getFragmentManager(), "PlatformBindPhoneDialog");
        View bind = fragment("PlatformBindPhoneDialog").getView();
        type(bind, "edt_mc_platform_register_msg", "123456");
        // The cases are empty, leading 2, 10 digits, 12 digits and a letter. Both buttons refuse
        // each with the same tip, and the code button stays enabled.
        for (String phone : new String[] {"", "23800001111", "1380000111", "138000011112", "1380000111a"}) {
            String tip = phone.isEmpty() ? "请先输入手机号码" : "请输入正确的手机号码";
            type(bind, "edt_mc_platform_register_account", phone);
            assertEquals(phone, tip, refusal(bind, "anfan_btn_getcode"));
            assertTrue(bind.findViewById(GameHost.viewId("anfan_btn_getcode")).isEnabled());
            assertEquals(phone, tip, refusal(bind, "btn_conform"));
        }
        // Spaces around a valid number are accepted, so the next refusal comes from the blank
        // code.
        type(bind, "edt_mc_platform_register_account", " 13800001111 ");
        type(bind, "edt_mc_platform_register_msg", " ");
        assertEquals("请输入验证码", refusal(bind, "btn_conform"));

        // The find dialog has its own wording, 请输入正确的手机号, without 码.
        new PlatformFindAccountByPhone.Builder().show(game, game.getFragmentManager());
        View find = fragment("PlatformFindAccountByPhone").getView();
        type(find, "et_phonenum", "1380000111");
        assertEquals("请输入正确的手机号", refusal(find, "btn_resetpass"));
        assertEquals(codes, server.posts("User/send_sms").size());
        assertEquals(binds, server.posts("User/user_update_data").size());
        assertEquals(finds, server.posts("User/forget_account").size());

        // the register dialog leaves the phone to the server: its refusal is shown and the code button comes back
        View register = showRegister(showLogin());
        click(register, "tv_register_choice");
        type(register, "edt_mc_platform_register_account", "23800001111");
        click(register, "anfan_btn_getcode");
        // The refusal here comes from the server, after the click, so it is awaited rather than
        // read at once.
        awaitToast("手机号码格式错误");
        assertTrue(register.findViewById(GameHost.viewId("anfan_btn_getcode")).isEnabled());
        assertEquals("获取验证码", text(register, "anfan_btn_getcode"));
    }

    @Test
    public void idCardRulesRefuseBeforePostingAndServerRefusalIsShown() throws Exception {
        game = GameHost.start().get();
        String account = unique("idr");
        GameHost.login(account, "pass_idr1");
        int checks = server.posts("User/idcard_change").size();
        CommonSDK_Utils.toIDCard();
        View cert = fragment("ToCertificateDialog2").getView();
        // Each row holds a name, an id and the expected tip. The cases are empty name, empty id,
        // 17 digits, month 13, day 32, leading 0, a trailing Y, and a 15-digit number with month
        // 13.
        String[][] refused = {{"", "110101199003071234", "请输入姓名"}, {"张三", "", "请输入身份证号"},
                {"张三", "11010119900307123", "请输入正确的身份证号"}, {"张三", "110101199013071234", "请输入正确的身份证号"},
                {"张三", "110101199003321234", "请输入正确的身份证号"}, {"张三", "010101199003071234", "请输入正确的身份证号"},
                {"张三", "11010119900307123Y", "请输入正确的身份证号"}, {"张三", "110101901307123", "请输入正确的身份证号"}};
        for (String[] c : refused) {
            type(cert, "mch_et_toCertificate_name", c[0]);
            type(cert, "mch_et_toCertificate_card", c[1]);
            // The id value is the assertion message, so a failure names its case.
            assertEquals(c[1], c[2], refusal(cert, "mch_attestation_button"));
        }
        assertEquals(checks, server.posts("User/idcard_change").size());
        // a 15-digit number passes the dialog; the server wants 18 digits and its refusal is shown, Lua not told
        type(cert, "mch_et_toCertificate_card", "110101900307123");
        click(cert, "mch_attestation_button");
        // The server's refusal shows inline in ll_certificate_wrong, and the dialog stays open.
        GameHost.await(() -> cert.findViewById(GameHost.viewId("ll_certificate_wrong")).getVisibility() == View.VISIBLE);
        assertEquals("身份证号码格式错误", text(cert, "text_certificate_wrong"));
        assertFalse(GameHost.luaSent("idCardSuccess"));
        assertTrue(fragment("ToCertificateDialog2").getDialog().isShowing());

        // reset by real-name info: the same id rule, then the account's stored real name must match
        int lookups = server.posts("User/user_info").size();
        new PlatformFindPasswordByInfo.Builder().show(game, game.getFragmentManager());
        // The info-based reset builder's fragment is found under the tag
        // PlatformFindPasswordByPhone.
        View info = fragment("PlatformFindPasswordByPhone").getView();
        type(info, "et_username", account);
        type(info, "et_realname", "张三");
        // A 17-digit id is refused before any user_info lookup is posted.
        type(info, "edt_idcard", "11010119900307123");
        assertEquals("请输入正确的身份证号", refusal(info, "btn_resetpass"));
        assertEquals(lookups, server.posts("User/user_info").size());
        type(info, "edt_idcard", "110101199003071234");
        click(info, "btn_resetpass");
        // The account has no real-name info yet, so the lookup answers with this toast.
        awaitToast("您的帐号没有实名认证信息");
        // The stored id ends in 1250, so the 1234 typed earlier must now fail to match.
        post("User/idcard_change", "user_id", account, "real_name", "张三", "idcard", "110101199003071250");
        click(info, "btn_resetpass");
        awaitToast("实名认证信息不匹配");
        assertEquals("实名认证信息不匹配", text(info, "tv_errormsg"));
        type(info, "edt_idcard", "110101199003071250");
        click(info, "btn_resetpass");
        GameHost.await(() -> info.findViewById(GameHost.viewId("ll_find_pwd")).getVisibility() == View.VISIBLE);
        int resets = server.posts("User/forget_password").size();
        // A 5-character password is refused before any forget_password post.
        type(info, "edt_newpass", "abc12");
        assertEquals("请输入6-15位数字或英文字母", refusal(info, "btn_resetpass"));
        assertEquals(resets, server.posts("User/forget_password").size());

        // a look-up by name alone (as the reset by phone sends it) does not hand out the account's real-name info
        List<Object> answers = new ArrayList<>();
        UsernameResetRequest lookup = new UsernameResetRequest();
        lookup.setUsername(account);
        // The Handler's callback collects each message's obj, and the first one is the looked-up
        // AccountInfo.
        lookup.post(new Handler(Looper.getMainLooper(), m -> answers.add(m.obj)));
        GameHost.await(() -> !answers.isEmpty());
        AccountInfo found = (AccountInfo) answers.get(0);
        assertEquals(account, found.getAccount());
        // The concatenation is "" only when both fields are empty strings; a null field would give
        // "null".
        assertEquals("", found.getIdCard() + found.getRealName());
    }

    @Test
    public void dialogsComeBackWhenTheSystemRecreatesTheGame() {
        ActivityController<ZuoYaoJi> controller = GameHost.start();
        game = controller.get();
        GameHost.login(unique("rec"), "pass_rec1");
        // A recharge call that opens the H5 pay dialog, which must also survive recreation.
        CommonSDK_Utils.RechargeAllData("ord-9", 6f, "Gems", "", "", "", "", "", "", "", "", "");
        new PlatformFindAccountByPhone.Builder().show(game, game.getFragmentManager());
        new PlatformFindPasswordByPhone.Builder().show(game, game.getFragmentManager());
        new PlatformFindPasswordByInfo.Builder().show(game, game.getFragmentManager());
        idle();
        // recreate() tears the activity down and rebuilds it; the dialogs must come back from the
        // saved fragment state.
        game = controller.recreate().get();
        idle();
        List<String> shown = new ArrayList<>();
        for (Fragment restored : game.getFragmentManager().getFragments()) {
            // The cast assumes every restored fragment is a DialogFragment; containsAll allows
            // others to be showing too.
            if (((DialogFragment) restored).getDialog().isShowing()) {
                shown.add(restored.getClass().getSimpleName());
            }
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("PlatformH5PayDialog", "PlatformFindAccountByPhone",
                "PlatformFindPasswordByPhone", "PlatformFindPasswordByInfo")));
    }

    @Test
    public void passwordRulesRefuseBeforePostingAndWrongCodeKeepsPassword() throws Exception {
        game = GameHost.start().get();
        int logins = server.posts("User/user_login").size();
        showLogin();
        // Empty account is refused first; a password of only spaces then counts as empty.
        assertEquals("请输入账号", refusal(login, "btn_mc_platform_login"));
        type(login, "edt_mc_platform_login_account", "someone");
        type(login, "edt_mc_platform_login_password", "   ");
        assertEquals("请输入密码", refusal(login, "btn_mc_platform_login"));
        assertEquals(logins, server.posts("User/user_login").size());

        String phone = uniquePhone();
        registerPhone(phone, "pass_pw1");
        String plain = unique("pw");
        post("User/user_register", "account", plain, "password", "pass_pw2");
        View reset = findWay(3);
        type(reset, "et_username", plain + "_none");
        click(reset, "btn_resetpass");
        awaitToast("账号不存在");
        type(reset, "et_username", plain);
        click(reset, "btn_resetpass");
        // A plain account without a bound phone is refused, and the phone section stays hidden.
        awaitToast("您的帐号暂无绑定的手机号");
        assertEquals(View.GONE, reset.findViewById(GameHost.viewId("ll_find_pwd_phone")).getVisibility());
        type(reset, "et_username", phone);
        click(reset, "btn_resetpass");
        GameHost.await(() -> reset.findViewById(GameHost.viewId("ll_find_pwd_phone")).getVisibility() == View.VISIBLE);
        // The phone is masked after its fourth digit: 13900001234 shows as 1390****234, keeping
        // indexes 0-3 and 8-10.
        assertEquals(phone.substring(0, 4) + "****" + phone.substring(8), text(reset, "et_phone"));

        int resets = server.posts("User/forget_password").size();
        assertEquals("请输入验证码", refusal(reset, "btn_resetpass"));
        type(reset, "et_code", "000000");
        assertEquals("请输入密码", refusal(reset, "btn_resetpass"));
        // The cases are 5 characters, a hyphen, 16 characters and Chinese characters; each is
        // refused with the same tip.
        for (String password : new String[] {"abc12", "abc-123", "abcdefgh12345678", "密码abc123"}) {
            type(reset, "edt_newpass", password);
            assertEquals(password, "请输入6-15位数字或英文字母", refusal(reset, "btn_resetpass"));
        }
        assertEquals(resets, server.posts("User/forget_password").size());
        // abc_123 passes the dialog's check, so the post goes out, the server refuses the code
        // 000000, and pass_pw1 stays stored.
        type(reset, "edt_newpass", "abc_123");
        click(reset, "btn_resetpass");
        awaitToast("验证码错误");
        assertTrue(fragment("PlatformFindPasswordByPhone").getDialog().isShowing());
        assertEquals("pass_pw1", server.user(phone).get("password"));
    }

    @Test
    public void codeCountdownTicksOnceASecondDownToZero() {
        game = GameHost.start().get();
        new PlatformBindPhoneDialog(game).show(game.getFragmentManager(), "PlatformBindPhoneDialog");
        View bind = fragment("PlatformBindPhoneDialog").getView();
        View code = bind.findViewById(GameHost.viewId("anfan_btn_getcode"));
        List<String> ticks = new ArrayList<>();
        CountdownListener listener = ticks::add;
        // The listener is removed in finally, so ticks stop reaching this list even if an
        // assertion fails.
        DialogManager manager = DialogManager.getManager(2);
        manager.getCountdownNotifier().addListener(listener);
        try {
            // Starting the countdown shows 60s at once and disables the code button.
            manager.startCountdown();
            idle();
            assertEquals("60s", text(bind, "anfan_btn_getcode"));
            assertFalse(code.isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("59s", text(bind, "anfan_btn_getcode"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            // 61 ticks run from 60 down to 0, so index i holds 60 - i: index 59 is "1" and index
            // 60 is "0".
            assertEquals(61, ticks.size());
            assertEquals("1", ticks.get(59));
            assertEquals("0", ticks.get(60));
            assertEquals("获取验证码", text(bind, "anfan_btn_getcode"));
            assertTrue(code.isEnabled());
            // No tick arrives after 0, and the button is back to 获取验证码.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(61, ticks.size());
            // A restart followed at once by dismiss delivers only its first tick, so the count
            // rises by one.
            manager.startCountdown();
            manager.dismiss();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(62, ticks.size());
        } finally {
            manager.getCountdownNotifier().removeListener(listener);
        }
    }

    /** A remembered-account row's delete icon, confirmed. */
    private static void forget(ListView remembered, int row) {
        // The row's close icon asks for confirmation; the positive button confirms, and idling
        // lets the list refresh.
        remembered.getAdapter().getView(row, null, remembered).findViewById(GameHost.viewId("iv_close_item")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- driving the dialogs ----

    private View showLogin() {
        // Lua's Login() with nothing remembered opens the login dialog directly, and its decor
        // view becomes login.
        CommonSDK_Utils.Login();
        idle();
        Dialog dialog = GameHost.latestDialog();
        assertTrue(dialog.isShowing());
        return login = dialog.getWindow().getDecorView();
    }

    /** Lua's Login() with a remembered account: the auto-login dialog's "change account" gives the login dialog. */
    private View changeAccount() {
        CommonSDK_Utils.Login();
        click(fragment("PlatformLogin").getView(), "autologin_changecount");
        Dialog dialog = GameHost.latestDialog();
        assertTrue(dialog.isShowing());
        return login = dialog.getWindow().getDecorView();
    }

    private View showRegister(View from) {
        // The register link opens the one-key register dialog, whose view both register forms
        // share.
        click(from, "tv_mc_platform_register");
        return fragment("PlatformOneKeyRegisterDialog").getView();
    }

    /** From the login dialog's "forget" (or a recovery dialog's back), the recovery way 1-4 of the chooser. */
    private View findWay(int way) {
        // A chooser still shown after a back link is reused; otherwise it is opened from login's
        // forget link.
        DialogFragment chooser = fragment("PlatformFindTypeDialog");
        if (chooser == null) {
            click(login, "tv_mc_platform_forget");
            chooser = fragment("PlatformFindTypeDialog");
        }
        // Ways 1 and 2 find an account and ways 3 and 4 reset a password; odd ways go by phone.
        // Way 4, for example, clicks ll_find_pwd then ll_select_unbindphone and returns
        // PlatformFindPasswordByPhone.
        click(chooser.getView(), way <= 2 ? "ll_find_account" : "ll_find_pwd");
        click(chooser.getView(), way % 2 == 1 ? "ll_select_phone" : "ll_select_unbindphone");
        return fragment(way <= 2 ? "PlatformFindAccountByPhone" : "PlatformFindPasswordByPhone").getView();
    }

    private DialogFragment fragment(String tag) {
        // Idling first lets pending fragment transactions commit; the result is null when no
        // fragment has the tag.
        idle();
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
    }

    private View ball() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Only direct children of the content view are searched.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && "我".contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    private static void type(View root, String name, String text) {
        ((EditText) root.findViewById(GameHost.viewId(name))).setText(text);
    }

    private static void click(View root, String name) {
        // Idling after the click runs the UI work it posted before anything is checked.
        root.findViewById(GameHost.viewId(name)).performClick();
        idle();
    }

    private static String text(View root, String name) {
        return ((TextView) root.findViewById(GameHost.viewId(name))).getText().toString();
    }

    /** The toast a click shows at once (null for none). */
    private static String refusal(View root, String name) {
        // Resetting first keeps an earlier toast from being read as this click's refusal.
        ShadowToast.reset();
        click(root, name);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void awaitToast(String text) {
        GameHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String part) {
        // A message matches when it contains the text anywhere.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String unique(String prefix) {
        // The nanoTime remainder below 10^8 is written in base 36, then the serial is added. A
        // remainder of 1295 with serial 3 and prefix g5 gives g5_zz3.
        return prefix + "_" + Long.toString(System.nanoTime() % 100000000L, 36) + serial++;
    }

    private static String uniquePhone() {
        // 139 followed by 8 zero-padded digits taken from microseconds plus the serial, modulo
        // 10^8; a value of 42 gives 13900000042.
        return String.format("139%08d", (System.nanoTime() / 1000 + serial++) % 100000000L);
    }

    /** A phone account registered at the server beforehand: SMS code, then phone register. */
    private void registerPhone(String phone, String password) throws Exception {
        // A code of type 1 must be sent first, because the register post carries the code the
        // server recorded.
        post("User/send_sms", "phone", phone, "type", "1");
        post("User/user_phone_register", "phone", phone, "code", server.lastSmsCode(phone), "password", password);
    }

    /** A signed post straight to the server stand-in, as the SDK's requests sign them. */
    private void post(String path, String... pairs) throws Exception {
        Map<String, String> fields = new HashMap<>();
        // Arguments alternate name and value; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        // game_id 7 is always added after the pairs and overwrites any game_id passed in.
        fields.put("game_id", "7");
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(SignUtils.sign(fields).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the body completes the request, and HttpURLConnection throws on an error status,
        // which fails the test.
        connection.getInputStream().readAllBytes();
    }
}
