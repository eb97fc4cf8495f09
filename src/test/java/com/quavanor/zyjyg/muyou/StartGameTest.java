/*
 * Starts the game activity through GameHost and calls the same Login() entry that Lua uses. It
 * then waits for the newest dialog to show, prints that dialog's visible text, and checks that its
 * layout holds the account input field.
 */
package com.quavanor.zyjyg.muyou;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the game from its launcher intent, then Lua's Login() shows the SDK login dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

    @Test
    public void startShowsLoginDialogOnLuaLogin() {
        GameHost.start();
        CommonSDK_Utils.Login();
        // Both checks are needed because latestDialog() can still be null, or not yet showing,
        // when Login() returns; reading the window any earlier would fail.
        GameHost.await(() -> GameHost.latestDialog() != null && GameHost.latestDialog().isShowing());
        Dialog login = GameHost.latestDialog();
        String screen = GameHost.screenText(login.getWindow().getDecorView());
        System.out.println("== Screen after Lua's Login() ==\n" + screen);
        // The id is resolved by name at run time, and getIdentifier returns 0 when no such id
        // exists.
        assertTrue(login.findViewById(login.getContext().getResources().getIdentifier(
                "edt_mc_platform_login_account", "id", login.getContext().getPackageName())) != null);
    }
}
