/*
 * Captures a context, a host string, a shared ConcurrentHashMap and a CountDownLatch together with
 * a DnsAsyncParser$1 owner, so the work can be queued on another thread.
 */
package com.privilin.hmcp.dns;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public final class DnsAsyncRunnable implements Runnable {
    private final Context context;
    private final String host;
    private final ConcurrentHashMap map;
    private final CountDownLatch latch;
    private final DnsAsyncParser$1 owner;

    public DnsAsyncRunnable(DnsAsyncParser$1 owner, Context context, String host, ConcurrentHashMap map, CountDownLatch latch) {
        this.owner = owner;
        this.context = context;
        this.host = host;
        this.map = map;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // All work happens in the static DnsAsyncParser$1._lambda$run$1; this class only holds its
        // arguments until the executor calls run.
        DnsAsyncParser$1._lambda$run$1(this.owner, this.context, this.host, this.map, this.latch);
    }
}
