/*
 * Relays one real-time speed reading from the download callback to the owner's listener when run,
 * doing nothing if no listener is set at that moment.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class RTSpeedTask implements Runnable {
    public final int speed;
    public final SpeedEstimator owner;

    public RTSpeedTask(SpeedEstimator owner, int speed) {
        this.owner = owner;
        this.speed = speed;
    }

    @Override
    public final void run() {
        NetworkEstimateListener listener = this.owner.listener;
        if (listener != null) {
            listener.onRTSpeed(this.speed);
        }
    }
}
