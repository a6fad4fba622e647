/*
 * Runnable that captures a progress percentage when created and, when run on the callback
 * executor, passes that same value to onProgress of each current listener.
 */
package com.draletro.impl.download;

public final class ProgressNotifier implements Runnable {
    public final DownloaderImpl owner;
    public final int progress;
    public ProgressNotifier(DownloaderImpl downloaderImpl,int progress) {
        this.owner = downloaderImpl;
        this.progress = progress;
    }

    @Override
    public final void run() {
        for (Downloader.DownloadCallback callback : owner.listeners) {
            callback.onProgress(progress);
        }
    }
}
