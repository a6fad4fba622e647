/*
 * Runnable posted when a download times out or cannot finish; when run it calls onTimeout, with no
 * arguments, on each registered listener.
 */
package com.draletro.impl.download;

public final class TimeoutNotifier implements Runnable {

    public final DownloaderImpl downloader;

    public TimeoutNotifier(DownloaderImpl downloaderImpl, String reason) {
        this.downloader = downloaderImpl;
    }

    @Override
    public final void run() {
        for (Downloader.DownloadCallback callback : downloader.listeners) {
            callback.onTimeout();
        }
    }
}
