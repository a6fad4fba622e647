/*
 * Posts a progress value and stage number to the owner's listener when executed; SpeedEstimator's
 * download callback creates these with stage 2. If the listener is null at run time, nothing
 * happens.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class ProgressTask implements Runnable {
    public final int progress;
    public final int stage;
    public final SpeedEstimator owner;

    public ProgressTask(SpeedEstimator owner, int progress, int stage) {
        this.owner = owner;
        this.progress = progress;
        this.stage = stage;
    }

    @Override
    public final void run() {
        NetworkEstimateListener listener = this.owner.listener;
        if (listener != null) {
            listener.onProgress(this.progress, this.stage);
        }
    }
}
