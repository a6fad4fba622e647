package com.xy51.swsh.wxapi;

import com.lordalia.ysdk.WXBaseActivity;

/**
 * 微信登录回调页：微信按 <应用 id>.wxapi.WXEntryActivity 找到它，处理都在 WXBaseActivity
 */
public class WXEntryActivity extends WXBaseActivity {
}
