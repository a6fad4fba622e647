/*
 * Carries an error code and message to the owner's listener's onError when executed. The listener
 * is looked up when the task runs, not when it is created, so clearing it in between drops the
 * error.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ErrorTask implements Runnable {
    public final int errorCode;
    public final String errorMsg;
    public final SpeedEstimator owner;

    public ErrorTask(SpeedEstimator owner, int errorCode, String errorMsg) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public final void run() {
        NetworkEstimateListener listener = this.owner.listener;
        if (listener != null) {
            listener.onError(this.errorCode, this.errorMsg);
        }
    }
}
