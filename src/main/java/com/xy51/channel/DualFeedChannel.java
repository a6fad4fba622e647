/*
 * Lazily creates one shared instance under a class lock; creating it only logs, so the first
 * getInstance call writes the init line.
 */
package com.xy51.channel;

import com.lordalia.ysdk.utils.LOG;

/**
 * 双通道渠道，sdk init 时创建
 */
public class DualFeedChannel {
    private static DualFeedChannel instance;

    private DualFeedChannel() {
        LOG.i("DualFeedChannel", "init");
    }

    public static synchronized DualFeedChannel getInstance() {
        if (instance == null) {
            instance = new DualFeedChannel();
        }
        return instance;
    }
}
