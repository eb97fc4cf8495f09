/*
 * Holds one lazily created, process-wide list of WXPayResultListener watchers. notifyWatchers
 * calls payFinish on each of them in the order they were added. The list allows duplicates, and a
 * duplicate is notified once per entry.
 */
package app.webchat.payments.agree.utils;

import android.util.Log;

import app.webchat.payments.agree.event.WXPayResultListener;
import app.webchat.payments.agree.event.WXPayResulter;

import java.util.ArrayList;
import java.util.List;

public class WXPayResultManager implements WXPayResulter {

	private List<WXPayResultListener> list = new ArrayList<WXPayResultListener>();
	private static WXPayResultManager wxPayResultManager;
    /**
     * Creation is not synchronized, so the single instance is only guaranteed when getInstance is
     * called from one thread.
     */
    public static WXPayResultManager getInstance() {
        if (wxPayResultManager == null) {
        	wxPayResultManager = new WXPayResultManager();
        }
        return wxPayResultManager;
    }

    /**
     * 添加观察者
     */
    @Override
    public void addWatcher(WXPayResultListener wxPayResultListener) {
    	Log.i(TAG, "addWatcher");
    	list.add(wxPayResultListener);
    }

    /**
     * 通知所有观察者支付结束
     */
    @Override
    public void notifyWatchers() {
    	Log.i(TAG, "notifyWatchers");
        // This loop uses the list's iterator. A listener that calls removeWatcher or addWatcher
        // from inside payFinish changes the ArrayList during iteration and triggers a
        // ConcurrentModificationException.
        for (WXPayResultListener appObserver : list) {
        	appObserver.payFinish();
        }

    }

    /**
     * 移除观察者
     */
    @Override
    public void removeWatcher(WXPayResultListener wxPayResultListener) {
    	Log.i(TAG, "removeWatcher");
    	// Removes only the first matching entry, so a listener added twice is still notified once.
    	list.remove(wxPayResultListener);
    }

    private WXPayResultManager(){}
    
    private static final String TAG = "WXPayResultManager";
}
