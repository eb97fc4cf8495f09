/*
 * Single-method observer; MCApi calls it from dialog clicks on the main thread.
 */
package com.weldatra.open;

/** Receives the exit dialog's or personal centre's result. */
public interface IGPExitObsv {
    void onExitFinish(GPExitResult exitResult);
}
