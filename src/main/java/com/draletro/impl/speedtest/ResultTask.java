/*
 * Hands the owner's single result object to onResult when run; it passes the live instance, not a
 * copy taken at creation.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ResultTask implements Runnable {
    public final SpeedEstimator owner;

    public ResultTask(SpeedEstimator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        NetworkEstimateListener listener = this.owner.listener;
        if (listener != null) {
            listener.onResult(this.owner.result);
        }
    }
}
