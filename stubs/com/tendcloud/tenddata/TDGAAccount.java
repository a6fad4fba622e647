package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Stand-in for TalkingData's game account (not served here): records the account in the log, no network.
 */
public class TDGAAccount {

    public static void setAccount(String accountId) {
        Log.i("TDGAAccount", "setAccount " + accountId);
    }
}
