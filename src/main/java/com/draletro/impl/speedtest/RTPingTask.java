/*
 * Forwards a ping value and its sample count to the listener's onRTPing when run. The listener is
 * looked up on the owner at execution time, and a null listener skips the call.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class RTPingTask implements Runnable {
    public final int ping;
    public final int sampleCount;
    public final SpeedEstimator owner;

    public RTPingTask(SpeedEstimator owner, int ping, int sampleCount) {
        this.owner = owner;
        this.ping = ping;
        this.sampleCount = sampleCount;
    }

    @Override
    public final void run() {
        NetworkEstimateListener listener = this.owner.listener;
        if (listener != null) {
            listener.onRTPing(this.ping, this.sampleCount);
        }
    }
}
