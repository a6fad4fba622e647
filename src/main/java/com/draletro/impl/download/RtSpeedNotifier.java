/*
 * Runnable built by the 200 ms ticker with a real-time speed value; when run it calls onRTSpeed on
 * each listener, skipping null entries in the list.
 */
package com.draletro.impl.download;

public final class RtSpeedNotifier implements Runnable {
    public final DownloaderImpl owner;
    public final int speed;
    public RtSpeedNotifier(DownloaderImpl downloaderImpl,int speed) {
        this.owner = downloaderImpl;
        this.speed = speed;
    }
    @Override
    public final void run() {
        for (Downloader.DownloadCallback callback : owner.listeners) {
            if(callback != null) {
                callback.onRTSpeed(speed);
            }
        }
    }
}
