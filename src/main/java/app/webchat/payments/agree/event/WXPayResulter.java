/*
 * Subject side of that watcher pattern: listeners are added, told together by notifyWatchers, and
 * removed again.
 */
package app.webchat.payments.agree.event;

/** Watchers told when a WeChat pay ends (WXPayResultManager). */
public interface WXPayResulter {
    void addWatcher(WXPayResultListener listener);

    void notifyWatchers();

    void removeWatcher(WXPayResultListener listener);
}
