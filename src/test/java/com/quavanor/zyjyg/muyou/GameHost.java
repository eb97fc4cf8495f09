/*
 * Test harness shared by the game tests. server() starts one PlatformServer lazily. start() points
 * ZuoYaoJi.context, the GameSendDataPT stats URL and GameConfig at that server, resets the login
 * state, and builds the activity from the launcher intent. login() registers an account and then
 * drives the login dialog. await and awaitAnswered pump the main looper while polling, because
 * HTTP answers are delivered there. lua() and screenText() read back what the game sent through
 * the Cocos2dxHelper log tag and what a view shows.
 */
package com.quavanor.zyjyg.muyou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.GameConfig;
import com.weldatra.paysdk.core.UserManager;
import com.weldatra.paysdk.request.RegisterRequest;
import com.weldatra.paysdk.storage.UserPrefs;
import com.weldatra.paysdk.utils.SignUtils;

import org.apache.http.entity.StringEntity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.server.PlatformServer;

/** Starts the game as the launcher does, on the platform/stats server stand-in, and reads what it shows and tells Lua. */
public final class GameHost {
    /**
     * The field is static and never stopped here, so every test in the same JVM shares one server
     * and all its recorded posts.
     */
    private static PlatformServer server;

    private GameHost() {
    }

    /** The one server stand-in of this test run, on a free loopback port. */
    public static PlatformServer server() {
        if (server == null) {
            // Port 0 lets the system choose a free port.
            server = PlatformServer.start(0);
        }
        return server;
    }

    /** ZuoYaoJi from its launcher intent, pointed at the stand-in through the code's public settings. */
    public static ActivityController<ZuoYaoJi> start() {
        ZuoYaoJi.context = RuntimeEnvironment.getApplication();
        // The stats URL is set before setup(), so reports sent while the activity is being created
        // already go to the server.
        GameSendDataPT.STARTNETBASIC = server().statsUrl();
        // isLogin starts false so that login's await on isLogin, and the tests' checks of it,
        // reflect only the current test.
        CommonSDK_Utils.isLogin = false;
        UserManager.getInstance().clearUserData(RuntimeEnvironment.getApplication());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<ZuoYaoJi> controller = Robolectric.buildActivity(ZuoYaoJi.class, launch).setup();
        // This is set after setup(), so the server's base URL overwrites whatever activity
        // creation put in GameConfig before any test request is made.
        GameConfig.getInstance().setBaseUrl(server.baseUrl());
        GameConfig.getInstance().initApiPath();
        // UserPrefs keeps its preferences across tests: remembered accounts would show the auto-login dialog.
        UserPrefs.preferences.edit().clear().commit();
        return controller;
    }

    /**
     * After start(): registers a new account as the login dialog's register does (RegisterRequest, signed), then logs
     * in through the login dialog that Lua's Login() shows; returns once the game's login observer has run.
     */
    public static void login(String account, String password) {
        Map<String, String> fields = new HashMap<>();
        fields.put("account", account);
        fields.put("password", password);
        RequestParams params = new RequestParams();
        try {
            // The request body is the signed form of account and password; a missing UTF-8 charset
            // would surface as an IllegalStateException.
            params.setBodyEntity(new StringEntity(SignUtils.sign(fields)));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new RegisterRequest(null, account, password).post(GameConfig.getInstance().getRegisterUrl(), params);
        // Login only starts once the server holds the account, so the dialog login is not sent for
        // an account the server does not know yet.
        await(() -> server().user(account) != null);
        CommonSDK_Utils.Login();
        // Login() shows its dialog through the main looper, so its appearance is polled instead of
        // being checked at once.
        await(() -> latestDialog() != null && latestDialog().isShowing());
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(viewId("edt_mc_platform_login_account"))).setText(account);
        ((EditText) dialog.findViewById(viewId("edt_mc_platform_login_password"))).setText(password);
        dialog.findViewById(viewId("btn_mc_platform_login")).performClick();
        await(() -> CommonSDK_Utils.isLogin);
    }

    /** The id of a view by its resource name. */
    public static int viewId(String name) {
        // getIdentifier returns 0 for an unknown name, and findViewById then finds no view.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on it), or fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // Each round runs the main looper, checks the condition, then sleeps 20 ms so the HTTP
        // worker threads can move on; the deadline is wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /**
     * Waits until the server stand-in has had `count` posts to the path and no HttpUtils request is running, so every
     * answer to them is on the main looper (answers may come back out of order), then runs them.
     */
    public static void awaitAnswered(String path, int count) {
        // The count alone is not enough. Only once no worker is active are all the answers queued
        // on the looper, and the final idle() then runs them.
        await(() -> server().posts(path).size() >= count && httpWorkers().getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ThreadPoolExecutor httpWorkers() {
        try {
            // HttpUtils' private static EXECUTOR is read by reflection; if that field is missing
            // the lookup fails with IllegalStateException.
            Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Lua texts Java has sent to the engine, in order. */
    public static List<String> lua() {
        List<String> texts = new ArrayList<>();
        // ShadowLog keeps entries in arrival order, so the list follows the order in which the
        // texts were sent under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxHelper")) {
            texts.add(item.msg);
        }
        return texts;
    }

    /**
     * Matches a substring in any text sent so far, including texts from earlier calls in the same
     * test.
     */
    public static boolean luaSent(String part) {
        for (String text : lua()) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static Dialog latestDialog() {
        // The most recently created dialog may be null, or already dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of every text view (labels, fields, buttons) under the view, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A field with empty text reports its hint instead, so empty inputs still show up in
            // the output.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
