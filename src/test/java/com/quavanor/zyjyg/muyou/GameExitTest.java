/*
 * Presses back on a started ZuoYaoJi, takes the newest dialog from ShadowDialog, checks its
 * message and clicks one button. Afterwards it checks whether the activity is finishing, what
 * activity was started and which pids were killed. The negative button is tried first because the
 * positive button ends the activity.
 */
package com.quavanor.zyjyg.muyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Back key on the game -> exit dialog; confirm (-2) leaves for the home screen, cancel keeps the game. */
@RunWith(RobolectricTestRunner.class)
public class GameExitTest {

    @Test
    public void backKeyExitDialogConfirmLeavesCancelStays() {
        ZuoYaoJi game = GameHost.start().get();
        ShadowProcess.clearKilledProcesses();
        // Taking the next started activity drains anything queued during start-up, so later reads
        // see only what the dialog's buttons started.
        shadowOf(game).getNextStartedActivity();

        pressBackAndClick(game, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        // A null next activity shows that cancelling started nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Robolectric's Process.killProcess only records the pid, so the -2 path runs to its end here.
        pressBackAndClick(game, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        // The positive button must start the launcher's home screen, that is ACTION_MAIN with
        // CATEGORY_HOME.
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static void pressBackAndClick(ZuoYaoJi game, int button) {
        // Only ACTION_DOWN is dispatched, and that alone must bring up the dialog.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) GameHost.latestDialog();
        assertTrue(exit.isShowing());
        assertTrue(GameHost.screenText(exit.getWindow().getDecorView()).contains("确定要退出游戏吗？"));
        exit.getButton(button).performClick();
        // Idling runs any work the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
