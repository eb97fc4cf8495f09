/*
 * Callback a watcher implements to hear that a WeChat pay has ended; payFinish carries no outcome.
 */
package app.webchat.payments.agree.event;

public interface WXPayResultListener {
    void payFinish();
}
