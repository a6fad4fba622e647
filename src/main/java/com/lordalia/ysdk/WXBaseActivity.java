/*
 * Receives the result of a WeChat login authorization and passes it to a static listener. When the
 * activity is created, and on each new intent, the WeChat API object is built with the app id,
 * reads the intent and calls back into onResp. onResp first forwards the raw response to the SDK
 * helper when the plugin interface is set. It then maps the error code to a toast and a listener
 * call, passing the auth code on success or "-1" otherwise, and finishes the activity. The
 * listener is static, so a caller sets it before the login and every instance shares it.
 */
package com.lordalia.ysdk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.utils.LOG;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy51.box.plugin.activity.PluginActivity;

public class WXBaseActivity extends PluginActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    /**
     * Static so the caller can register it before this activity exists; it stays set until
     * replaced, and each callback below is skipped while it is null.
     */
    private static WXLoginLisntener mWxLoginLsn;

    private BaseResp resp = null;

    public static void setWXLoginLisntener(WXLoginLisntener lsn) {
        mWxLoginLsn = lsn;
    }

    public interface WXLoginLisntener {
        public void onWxLoginCompleted(boolean completed, String wxLoginCode);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api has to exist before handleIntent, and onNewIntent relies on it having been set
        // here.
        api = WXAPIFactory.createWXAPI(this, ApiConstant.getWeiChatAppId(this), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one that first
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }


    @Override
    public void onResp(BaseResp resp) {
        if (SDKCore.pluginInterface != null) {
            SdkHelper.requsetWxLoginInfo(WXBaseActivity.this, resp);
            LOG.i("SDKCore.requsetWxLoginInfo", "requsetWxLoginInfo22");
        }
        // The completed flag is true in all four branches, so only the code string tells success
        // from failure, with "-1" meaning no code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 授权失败
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, "-1");
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 授权成功
                LOG.i("SDKCore.requsetWxLoginInfo", "requsetWxLoginInfo11");
                // Only on ERR_OK is the response read as a SendAuth.Resp to take its authorization
                // code.
                String code = ((SendAuth.Resp) resp).code;
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 取消授权
                Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, "-1");
                }
                break;
            default:
                Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                if (mWxLoginLsn != null) {
                    mWxLoginLsn.onWxLoginCompleted(true, "-1");
                }
        }
        // Closes the activity after every outcome, including the default branch.
        finish();
    }


    @Override
    public void onReq(BaseReq req) {
    }
}
