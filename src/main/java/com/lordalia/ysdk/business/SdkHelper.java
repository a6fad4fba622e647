/*
 * Static entry points between the game and the SDK. Lifecycle methods forward to SDKCore's plugin
 * interface when one is set, and catch any Throwable so that a plugin failure is only logged;
 * onResume, onPause and onKillProcess also notify MobclickAgent. Game actions are wrapped in a
 * BaseEvent with a fixed event name, serialised by GsonUtil and passed to SDKCore.sendEvent. init
 * starts the analytics and crash reporters. nativeAndroidMessage needs a native library, which
 * loadNativeImpl can load from a file path.
 */
package com.lordalia.ysdk.business;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.BaseEvent;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.model.PayInfos;
import com.lordalia.ysdk.model.ThirdLogin;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.TVOptionUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class SdkHelper {

    public static final String TAG = "SdkHelper";

    /**
     * Works only once a native library exporting this method is loaded; until then calls throw
     * UnsatisfiedLinkError.
     */
    public static native void nativeAndroidMessage(String message);

    public static void onResume(Context context) {
        // Called outside the try block, so only plugin failures are swallowed here.
        MobclickAgent.onResume(context);
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onResume(context);
            }
        } catch (Throwable e) {
            LOG.i(TAG, "onResume error");
        }
    }

    public static void startScanner(String... uid) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                // The varargs reach the plugin as one array; calling with no arguments passes an
                // empty array.
                SDKCore.getPluginInterface().startScanner(uid);
            }
        } catch (Throwable e) {
            LOG.i("wj", "开启二维码异常");
        }
    }

    public static void onStart(Context context) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onStart(context);
            }
        } catch (Throwable e) {
            LOG.i(TAG, "onStart error");
        }
    }

    public static void onStop(Context context) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onStop(context);
            }
        } catch (Throwable e) {
            LOG.i(TAG, "onStop error");
        }
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onPause(context);
            }
        } catch (Throwable e) {
            LOG.i(TAG, "onPause error");
        }
    }

    public static void onDestroy(Context context) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onDestroy(context);
            }
        } catch (Throwable e) {
            LOG.i(TAG, "onDestroy error");
        }
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onKillProcess(context);
            }
        } catch (Throwable e) {
            LOG.i(TAG, "onKillProcess error");
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            LOG.i(TAG, "onActivityResult error");
        }
    }

    /**
     * 登录触发
     */
    public static void doLogin() {
        BaseEvent<String> baseEventString = new BaseEvent<String>();
        // Carries only the event name; no data is attached.
        baseEventString.setEventName("userLogin");
        String loginJson = GsonUtil.bean2Json(baseEventString);
        SDKCore.sendEvent(loginJson);
    }

    /**
     * 登出触发
     */
    public static void logout() {
        BaseEvent<String> baseEventString = new BaseEvent<String>();
        baseEventString.setEventName("userLogout");
        String logoutJson = GsonUtil.bean2Json(baseEventString);
        SDKCore.sendEvent(logoutJson);
    }

    /**
     * 发送取登微信登陆的信息
     *
     * @param baseResp
     */
    public static void requsetWxLoginInfo(Context context, BaseResp baseResp) {
        try {
            if (SDKCore.getPluginInterface() != null) {
                SDKCore.getPluginInterface().requsetWxLoginInfo(context, baseResp);
            }
        } catch (Throwable e) {
            LOG.i("Library requsetWxLoginInfo", "异常：" + e.getMessage());
        }
    }

    /**
     * 加载native库
     */

    public static void loadNativeImpl(String filePath) {
        try {
            // System.load needs an absolute file path. A failure is logged and swallowed, so later
            // native calls are the ones that fail.
            System.load(filePath);
            LOG.i("GameConfigManager", "load so success");
        } catch (Throwable e) {
            LOG.i("GameConfigManager", "load so failed");
            e.printStackTrace();
        }
    }

    /**
     * 通告当前的游戏场景
     *
     * @param _currentScene 当前游戏所在场景名称
     */
    public static void onSceneChange(String _currentScene) {
        BaseEvent<String> baseEvent = new BaseEvent<String>();
        baseEvent.setEventName("OnSceneChangeEvent");
        // The data is the raw string, so the touch JSON from JsInvokePlugin.getTouchPoint is
        // nested as a string value, not as an object.
        baseEvent.setData(_currentScene);
        String jsonEvent = GsonUtil.bean2Json(baseEvent);
        SDKCore.sendEvent(jsonEvent);
    }


    /**
     * 发送角色注册信息
     *
     * @param context
     * @param createRole GameAccount
     */
    public static void setRoleCreateInfo(Context context, GameAccount createRole) {
        Log.d(TAG, "发送数据" + createRole.toString());
        Intent intent = new Intent();
        String createJson = GsonUtil.bean2Json(createRole);
        // A JSON copy is kept in preferences under the same key that the broadcast extra uses,
        // while the broadcast carries the object itself.
        PreferenceUitl.getInstance(context).saveString("createResult", createJson);
        intent.putExtra("createResult", createRole);
        intent.setAction("com.lordalia.ysdk.GameAccount");
        context.sendBroadcast(intent);
        Log.d(TAG, "发送数据完成");
    }

    /**
     * 设置游戏角色等数据
     */
    public static void setGameAccount(GameAccount gameAccount) {
        // A null account is dropped without sending any event.
        if (gameAccount == null) {
            return;
        }
        BaseEvent<GameAccount> baseEvent = new BaseEvent<GameAccount>();
        baseEvent.setEventName("GameAccountEvent");
        baseEvent.setData(gameAccount);
        String accountJson = GsonUtil.bean2Json(baseEvent);
        LOG.i(TAG, "gameAccount:" + accountJson);
        SDKCore.sendEvent(accountJson);
    }

    public static void xiaoyPay(String _out_trade_no, String _goodsId, String _total_fee, String callbackurl,
                                String _body) {
        // Sends an empty attach value.
        xiaoyPay(_out_trade_no, _goodsId, _total_fee, callbackurl, _body, "");
    }

    /**
     * 支付
     *
     * @param _out_trade_no 订单号
     * @param _goodsId      商品id
     * @param _total_fee    支付金额
     * @param callbackurl   支付结果通知地址
     * @param _body         商品描述
     * @param attach        附加数据
     */

    public static void xiaoyPay(String _out_trade_no, String _goodsId, String _total_fee, String callbackurl,
                                String _body, String attach) {
        BaseEvent<PayInfos> baseEvent = new BaseEvent<PayInfos>();
        PayInfos payInfos = new PayInfos();
        baseEvent.setEventName("StvPayEvent");

        payInfos.setOrderId(_out_trade_no);
        // Phone or TV is taken from TVOptionUtil.isTvOpt at call time, not from the "tvOrPhone"
        // preference that JsInvokePlugin stores.
        payInfos.setTvOrPhone(TVOptionUtil.isTvOpt ? "TV" : "Phone");
        // "6.00" gives 6.0; a non-numeric fee throws NumberFormatException and a null one
        // NullPointerException, so no event is sent.
        payInfos.setTotalFee(Double.valueOf(_total_fee));
        // _body fills both the detail and the body fields.
        payInfos.setDetail(_body);
        payInfos.setBody(_body);
        payInfos.setNotifyUrl(callbackurl);
        payInfos.setCpName("示例游戏");
        payInfos.setAttach(attach);
        payInfos.setGoodsId(_goodsId);

        baseEvent.setData(payInfos);
        String payJson = GsonUtil.bean2Json(baseEvent);
        SDKCore.sendEvent(payJson);
    }

    public static void exit() {
        // Uses 0 as the exit code.
        exit(0);
    }

    public static void exit(int code) {
        BaseEvent<Integer> baseEvent = new BaseEvent<Integer>();
        baseEvent.setData(code);
        baseEvent.setEventName("LogoutEventExit");
        String exitJson = GsonUtil.bean2Json(baseEvent);
        SDKCore.sendEvent(exitJson);

    }

    public static void userLogoutBySdk() {
        BaseEvent<String> baseEvent = new BaseEvent<String>();
        baseEvent.setEventName("UserLogoutBySdkEvent");
        SDKCore.sendEvent(GsonUtil.bean2Json(baseEvent));
    }

    /**
     * 三方登录后发送
     *
     * @param _encode_pkg_name
     * @param encode_data
     */
    public static void doThirdLogin(String _encode_pkg_name, String encode_data) {
        BaseEvent<ThirdLogin> baseEvent = new BaseEvent<ThirdLogin>();
        ThirdLogin thirdLogin = new ThirdLogin();
        // The encoded package name travels in the account field and the encoded data in the
        // access-token field.
        thirdLogin.setAccount(_encode_pkg_name);
        thirdLogin.setAccessToken(encode_data);
        baseEvent.setData(thirdLogin);
        baseEvent.setEventName("ThirdLoginEvent");
        String thirdLoginJson = GsonUtil.bean2Json(baseEvent);
        LOG.i("doThirdLogin:", thirdLoginJson);
        SDKCore.sendEvent(thirdLoginJson);
    }

    public static void init(Context context) {
        // Each reporter reads its own app id from ApiConstant and the channel from ChannelUtils.
        initUMen(context);
        initBugly(context);
        initTalkingData(context);
    }

    private static void initBugly(Context context) {
        String bugly = ApiConstant.getBuglyAppid(context);
        LOG.i(TAG, "Bugly:" + bugly);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
        strategy.setAppChannel(ChannelUtils.getXiaoYSDKChannel(context.getApplicationContext()));
        // The third argument turns on the crash reporter's debug mode.
        CrashReport.initCrashReport(context.getApplicationContext(), bugly, true, strategy);
    }

    private static void initUMen(Context context) {
        String uMenAppid = ApiConstant.getUmevenAppid(context);
        LOG.i(TAG, "UMen:" + uMenAppid);
        String statisticsChannelXy = ChannelUtils.getXiaoYSDKChannel(context.getApplicationContext());
        // Logging follows the "openLog" preference and is off when it is unset.
        UMConfigure.setLogEnabled(PreferenceUitl.getInstance(context).getBoolean("openLog", false));
        UMConfigure.preInit(context, uMenAppid, statisticsChannelXy);

        // The privacy grant is submitted as accepted only once, and the "UMeng_INIT" flag records
        // this. preInit comes before it and init after.
        if (!PreferenceUitl.getInstance(context).getBoolean("UMeng_INIT", false)) {
            LOG.i(TAG, "UMen 隐私授权");
            UMConfigure.submitPolicyGrantResult(context, true);
            PreferenceUitl.getInstance(context).saveBoolean("UMeng_INIT", true);
        }
        // The device type is phone or box, as DeviceState decides, and an empty push secret is
        // passed.
        UMConfigure.init(context, uMenAppid, statisticsChannelXy,
                DeviceState.isPhoneDevice(context) ? UMConfigure.DEVICE_TYPE_PHONE : UMConfigure.DEVICE_TYPE_BOX, "");
    }

    private static void initTalkingData(Context context) {
        String tdAppid = ApiConstant.getTalkingDataAppid(context);
        String statisticsChannelXy = ChannelUtils.getXiaoYSDKChannel(context.getApplicationContext());
        // For this one app id the channel is replaced by the fixed name; any other id keeps the
        // SDK channel.
        if (184894 == ApiConstant.getAppid(context)) {
            statisticsChannelXy = "xiaoy";
        }
        TalkingDataGA.init(context.getApplicationContext(), tdAppid, statisticsChannelXy);
        LOG.i(TAG, "TalkingData:" + tdAppid);
    }

}
