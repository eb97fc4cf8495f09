/*
 * Covers the floating ball that appears once a player logs in, and the personal centre list that
 * the ball opens. Each test starts the game through GameHost and logs in with an account name
 * built from nanoTime, so server-side user records differ from run to run. The helper choose taps
 * the ball, checks the list, clicks one entry and drains the main looper, so that the entry's
 * dialog, activity start or logout has run before the test asserts. The helper ball finds the ball
 * by its "我" text among the content view's children.
 */
package com.weldatra.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.zyjyg.muyou.CommonSDK_Utils;
import com.quavanor.zyjyg.muyou.GameHost;
import com.quavanor.zyjyg.muyou.ZuoYaoJi;
import com.weldatra.paysdk.activity.MCH5AddPtbMoneyActivity;
import com.weldatra.paysdk.activity.MCshequActivity;
import com.weldatra.paysdk.core.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The floating ball after login, and the personal centre it opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    @Test
    public void ballShownAfterLoginAndOnStartRemovedOnStop() {
        ActivityController<ZuoYaoJi> game = GameHost.start();
        assertNull(ball(game.get()));
        // The ball is absent before login, and logging in is what attaches it to the content view.
        GameHost.login("fb" + System.nanoTime() % 1000000000L, "pw123456");
        assertNotNull(ball(game.get()));
        // Pausing and stopping removes the ball, and restart plus resume adds it back, so the ball
        // follows the activity's visible lifetime while logged in.
        game.pause().stop();
        assertNull(ball(game.get()));
        game.restart().resume();
        assertNotNull(ball(game.get()));
    }

    @Test
    public void centreEntriesOpenTheirScreensAndLogoutTellsServerAndLua() {
        ActivityController<ZuoYaoJi> game = GameHost.start();
        ZuoYaoJi activity = game.get();
        String account = "pc" + System.nanoTime() % 1000000000L;
        GameHost.login(account, "pw123456");

        // Entries 0 and 1 open tagged DialogFragments, and entries 2 and 3 start activities.
        // getNextStartedActivity consumes the queued intent, so each assertion sees only the
        // activity that its own entry started.
        choose(activity, 0);
        assertShown(activity, "PlatformBindPhoneDialog");
        choose(activity, 1);
        assertShown(activity, "ToCertificateDialog2");
        choose(activity, 2);
        assertEquals(MCH5AddPtbMoneyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        choose(activity, 3);
        assertEquals(MCshequActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        choose(activity, 5); // close: code -4, the game stays logged in
        // Closing is checked through the log tag alone; the login flag and the ball must both
        // survive it.
        assertTrue(ShadowLog.getLogsForTag("cocos2d-x ghqnxs----").stream()
                .anyMatch(item -> item.msg.contains("个人中心退出")));
        assertTrue(CommonSDK_Utils.isLogin);
        assertNotNull(ball(activity));

        choose(activity, 4); // logout: code -5 -> CommonSDK_Utils.Logout
        // Logout clears the session in several places. Lua gets the type 999911 message, the login
        // flag drops, the ball is removed and the access token becomes the empty string.
        assertTrue(GameHost.luaSent("local uiqueue=require'uiqueue';uiqueue.setresponsetoui({type=999911});"));
        assertFalse(CommonSDK_Utils.isLogin);
        assertNull(ball(activity));
        assertEquals("", UserManager.getInstance().getAccessToken());
        // The server marks the user offline only after the call returns, so the test polls. The
        // post check then ties an update_user_play body with type "0" to this user's stored token.
        GameHost.await(() -> Boolean.FALSE.toString().equals(String.valueOf(GameHost.server().user(account).get("online"))));
        Map<String, Object> user = GameHost.server().user(account);
        assertTrue(GameHost.server().posts("user/update_user_play").stream()
                .anyMatch(body -> body.contains("\"type\":\"0\"") && body.contains(String.valueOf(user.get("token")))));
    }

    /** Taps the ball and picks the personal centre's entry. */
    private static void choose(ZuoYaoJi activity, int entry) {
        ball(activity).performClick();
        AlertDialog centre = (AlertDialog) GameHost.latestDialog();
        assertTrue(centre.isShowing());
        // Six entries are expected, at positions 0 to 5 as the tests use them: bind phone,
        // certificate, coin top-up, community, logout and close.
        assertEquals(6, centre.getListView().getAdapter().getCount());
        // A null view is enough here because the list's listener gets the position and the id, and
        // both are the entry index.
        centre.getListView().performItemClick(null, entry, entry);
        // Idling the main looper runs the work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(ZuoYaoJi activity, String tag) {
        // The tag doubles as the assertion message, so a failure names the screen that was
        // missing.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        assertTrue(tag, dialog.getDialog().isShowing());
    }

    private static View ball(ZuoYaoJi activity) {
        // Only direct children of android.R.id.content are scanned. A null result, with no
        // TextView reading exactly "我", is what the tests treat as no ball.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && "我".contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }
}
