/*
 * Runnable posted on the callback executor that, when run, calls onComplete on each listener
 * registered with the given downloader.
 */
package com.draletro.impl.download;

public final class CompleteNotifier implements Runnable {
    public final DownloaderImpl downloader;
    public CompleteNotifier(DownloaderImpl downloaderImpl) {
        this.downloader = downloaderImpl;
    }
    @Override
    public final void run() {
        for (Downloader.DownloadCallback callback : downloader.listeners) {
            callback.onComplete();
        }
    }
}
