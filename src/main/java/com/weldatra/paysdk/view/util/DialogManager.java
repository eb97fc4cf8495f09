/*
 * Keeps one shared DialogManager per integer index in a static map, each holding the dialogs its
 * flow has shown and a 60-second countdown run on the main looper. startCountdown restarts the
 * ticking Runnable and publishes each second to the listeners; dismiss stops it and closes every
 * stacked dialog. Managers are created on first request and never removed from the map.
 */
package com.weldatra.paysdk.view.util;

import android.app.DialogFragment;
import android.os.Handler;
import android.os.Looper;

import com.weldatra.paysdk.listener.CountdownListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * One manager per flow (0 password reset, 1 register, 2 bind phone): the stack of its shown dialogs
 * and its SMS code countdown.
 */
public class DialogManager {
    private static final Map<Integer, DialogManager> managers = new HashMap<Integer, DialogManager>();

    private final Stack<DialogFragment> stack = new Stack<DialogFragment>();
    private final CountdownNotifier notifier = new CountdownNotifier();
    /**
     * Bound to the main looper, so ticks and listener updates run on the main thread whichever
     * thread starts the countdown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count drops before publishing, so after "60" the listeners see 59 down to 0, and
            // at 0 no further tick is posted.
            secondsLeft--;
            notifier.publish(String.valueOf(secondsLeft));
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static DialogManager getManager(int index) {
        DialogManager manager = managers.get(index);
        if (manager == null) {
            manager = new DialogManager();
            managers.put(index, manager);
        }
        return manager;
    }

    public Stack<DialogFragment> getStack() {
        return stack;
    }

    public CountdownNotifier getCountdownNotifier() {
        return notifier;
    }

    /** Tells the listeners "60" now, then one second less each second down to "0". */
    public void startCountdown() {
        // Removing pending ticks first makes a second start reset to 60 instead of running two
        // countdowns at once.
        handler.removeCallbacks(tick);
        secondsLeft = 60;
        notifier.publish(String.valueOf(secondsLeft));
        handler.postDelayed(tick, 1000);
    }

    /** Stops the countdown and closes the dialogs on the stack. */
    public void dismiss() {
        handler.removeCallbacks(tick);
        // The loop walks a copy, so a dialog that changes the stack while being dismissed cannot
        // break it.
        for (DialogFragment dialog : new ArrayList<DialogFragment>(stack)) {
            dialog.dismissAllowingStateLoss();
        }
        stack.clear();
    }

    /** The listeners of one manager's countdown. */
    public static class CountdownNotifier {
        private final List<CountdownListener> listeners = new ArrayList<CountdownListener>();

        public void addListener(CountdownListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(CountdownListener listener) {
            listeners.remove(listener);
        }

        void publish(String seconds) {
            // Also a copy, so a listener may remove itself during its update.
            for (CountdownListener listener : new ArrayList<CountdownListener>(listeners)) {
                listener.updateCountdown(seconds);
            }
        }
    }
}
