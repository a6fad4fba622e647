/*
 * Delivers an area-type string to the owner's listener when run. The listener is read at run time,
 * so if it is null then the value is silently dropped.
 */
package com.draletro.impl.speedtest;

import com.draletro.estimate.network.NetworkEstimateListener;

public final class AreaTypeTask implements Runnable {
    public final String areaType;
    public final SpeedEstimator owner;

    public AreaTypeTask(SpeedEstimator owner, String areaType) {
        this.owner = owner;
        this.areaType = areaType;
    }

    @Override
    public final void run() {
        NetworkEstimateListener listener = this.owner.listener;
        if (listener != null) {
            listener.onAreaType(this.areaType);
        }
    }
}
