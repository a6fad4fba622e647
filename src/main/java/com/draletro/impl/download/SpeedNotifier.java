/*
 * Runnable carrying the final bytes-per-millisecond speed posted when a download run ends; when
 * run it calls onSpeed on each listener.
 */
package com.draletro.impl.download;

public final class SpeedNotifier implements Runnable {
    public final DownloaderImpl owner;
    public final int speed;
    public SpeedNotifier(DownloaderImpl downloaderImpl,int speed) {
        this.owner = downloaderImpl;
        this.speed = speed;
    }

    @Override
    public final void run() {
        for (Downloader.DownloadCallback callback : owner.listeners) {
            callback.onSpeed(speed);
        }
    }
}
