/*
 * Implements the public SDK API as a lazily created singleton: the game's calls (login, pay, exit,
 * logout, scene, role data) go straight to SdkHelper, and the game's callbacks are kept in fields.
 * init must run first with the Application, because it stores the contexts, registers the
 * lifecycle forwarding, and reads the platform and domain type. launch records the main activity,
 * runs the update check, and when that completes builds a LaunchParameter carrying an inner
 * XYSDKCallback before starting SDKCore. That inner callback turns SDK events into Bundles and
 * hands them to whichever callback field is set at that moment.
 */
package com.lordalia.ysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.business.SDKCallback;
import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.CheckUpdate;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.xy51.channel.DualFeedChannel;

import java.util.Map;

/**
 * 描    述： sdk 对外提供 API实现
 */

public class YTSSDKImpl extends YTSSDK {

    public static final String PLATFORM_BOX = "1";
    public static final String PLATFORM_TV = "2";

    /**
     * Set by launch, and lifecycle events are forwarded to SdkHelper only for this exact instance,
     * so nothing is forwarded before launch runs.
     */
    private Activity mMainActivity; //游戏的主Activity
    /**
     * Built by either setCPMainActivity overload and returned by getCPMainActivity; it stays null
     * until one of them runs.
     */
    private Intent mIntent;//callMainActivity的intent
    /**
     * Each of these callback fields holds only the latest value, so a second login or pay call
     * replaces the earlier callback and results go to the newest one.
     */
    private ResultCallback mLoginCallback; //登录回调
    private ResultCallback mOnExitListener; //退出回调
    private PayCallback mPayCallback; //支付回调
    private LaunchCallback mLaunchCallback;//启动及注销回调
    private OnPluginMessageCallback mOnPluginMessageCallback; //游戏透传消息回调

    /**
     * Starts as PLATFORM_TV, and init replaces it with the value ChannelUtils reads from the
     * application's assets.
     */
    protected String platform = PLATFORM_TV;
    private static final String TAG = "YTSSDK";
    private Application mApplication;
    private Context mApplicationContext;

    /**
     * Read from preferences only once; after hasInitDomainType becomes true, later preference
     * changes are not picked up by this instance.
     */
    private int domainType = 0;//域名类型
    private boolean hasInitDomainType = false;


    private static YTSSDKImpl instance;

    private YTSSDKImpl() {

    }

    /**
     * The second null check inside the synchronized block means two threads racing on the first
     * call still construct only one instance; callers must cast the YTSSDK result to reach
     * getPlatform or getDomainType.
     */
    public static YTSSDK getInstance() {
        if (instance == null) {
            synchronized (YTSSDKImpl.class) {
                if (instance == null) {
                    instance = new YTSSDKImpl();
                }
            }
        }
        return instance;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The game forwards its own onActivityResult here so that activities started by the SDK
        // receive their results.
        SdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Application application) {
        mApplicationContext = application.getApplicationContext();
        // mApplication must be set before activityLifecycleCallback runs, since that method skips
        // registration when the field is still null.
        mApplication = application;
        // Called only for its side effect; the returned instance is discarded.
        DualFeedChannel.getInstance();
        activityLifecycleCallback();
        platform = ChannelUtils.getPlatformWithAsset(mApplication);
        initDomain(mApplication);
        ApiConstant.init(mApplication);
    }


    @Override
    public void launch(Activity activity, LaunchCallback launchCallback) {
        // Must be set before the main activity's lifecycle events arrive, otherwise
        // isGameMainActivity rejects them.
        mMainActivity = activity;
        mLaunchCallback = launchCallback;
        // SDKCore starts only inside checkComplete, so launchCallback hears nothing until the
        // update check reports completion.
        CheckUpdate.getInstance().init(activity, new CheckUpdate.CheckUpdateCallback() {
            @Override
            public void checkComplete() {
                // The one-argument constructor derives the app id, channel and TV flag from the
                // activity, and the XYSDKCallback routes SDK events back into this object's
                // callback fields.
                LaunchParameter parameter = new LaunchParameter(activity);
                parameter.setSdkInterface(new XYSDKCallback(activity));
                SDKCore.main(parameter, new SDKCore.LaunchListener() {
                    @Override
                    public void onComplete() {
                        // Success reports true and failure reports false; a null launchCallback is
                        // allowed and simply ignored.
                        if (launchCallback != null) launchCallback.onComplete(true);
                    }

                    @Override
                    public void onFail() {
                        if (launchCallback != null) launchCallback.onComplete(false);
                    }
                });
            }
        });
    }

    @Override
    public void login(ResultCallback callback) {
        mLoginCallback = callback;
        SdkHelper.doLogin();
    }

    @Override
    public void onSceneChange(String scene) {
        SdkHelper.onSceneChange(scene);
    }

    @Override
    public void pay(Map<String, String> params, PayCallback callback) {
        mPayCallback = callback;
        // Keys are looked up exactly as written, so a map holding orderId "A1" and money "6" but
        // no "attach" passes null as the last argument.
        SdkHelper.xiaoyPay(
                params.get("orderId"),
                params.get("goodsId"),
                params.get("money"),
                params.get("notifyUrl"),
                params.get("payDesc"),
                params.get("attach")
        );
    }

    @Override
    public Intent getCPMainActivity() {
        return mIntent;
    }

    @Override
    public void exit() {
        // exit and logout share SdkHelper.exit and differ only in the argument: 0 here, 1 for
        // logout.
        SdkHelper.exit(0);
    }

    @Override
    public void logout() {
        SdkHelper.exit(1);
    }

    @Override
    public void setOnExitListener(ResultCallback callback) {
        mOnExitListener = callback;
    }

    @Override
    public void setOnPluginMessageCallback(OnPluginMessageCallback callback) {
        mOnPluginMessageCallback = callback;
    }

    @Override
    public void roleCreate(GameAccount gameAccount) {
        SdkHelper.setRoleCreateInfo(mApplicationContext, gameAccount);
    }

    @Override
    public void setGameAccount(GameAccount gameAccount) {
        SdkHelper.setGameAccount(gameAccount);
    }


    @Override
    public void setCPMainActivity(String className) {
        Intent intent = new Intent();
        // The class name must be fully qualified, and it resolves inside this application's own
        // package; FLAG_ACTIVITY_NEW_TASK allows the intent to be started from the application
        // context rather than from an Activity.
        intent.setClassName(mApplicationContext.getPackageName(), className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    @Override
    public void setCPMainActivity(Class<?> mainActivity) {
        Intent intent = new Intent(mApplicationContext, mainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent = intent;
    }

    public int getDomainType() {
        return domainType;
    }

    public int initDomain(Context context) {
        if (hasInitDomainType) return domainType;
        // The current value, 0 on the first call, serves as the default, so a missing "domainType"
        // preference leaves the type at 0.
        domainType = PreferenceUitl.getInstance(context).getInt("domainType", domainType);
        hasInitDomainType = true;
        return domainType;
    }

    /**
     * Being an inner class, it reads the outer callback fields at event time, so listeners set
     * after launch still receive events.
     */
    private class XYSDKCallback extends SDKCallback {
        public XYSDKCallback(Context context) {
            super(context);
        }

        @Override
        public void onExit() {
            LOG.i(TAG, "onExit");
            if (mOnExitListener != null) {
                // The exit listener receives an empty Bundle, with no data attached.
                Bundle bundle = new Bundle();
                mOnExitListener.onSuccess(bundle);
            }
        }

        @Override
        public void logoutSuccess() {
            LOG.i(TAG, "logoutSuccess impl:" + mLaunchCallback);
            if (mLaunchCallback != null) {
                Bundle bundle = new Bundle();
                // A successful logout carries code 0, while logoutFailed reports -1 together with
                // a message.
                bundle.putInt("code", 0);
                mLaunchCallback.onLogoutSuccess(bundle);
            }
        }

        @Override
        public void logoutFailed() {
            if (mLaunchCallback != null) {
                mLaunchCallback.onLogoutFailure(-1,"注销失败");
            }
        }

        @Override
        public void loginCompleted(int type, String token, String userName,int uuidInt, int vMacNum) {
            if (mLoginCallback != null) {
                Bundle bundle = new Bundle();
                // For example, a login of type 1 with token "t" arrives as loginType=1 and
                // accessToken="t", alongside userName, vMacNum and uuidInt.
                bundle.putInt("loginType", type);
                bundle.putString("userName", userName);
                bundle.putString("accessToken", token);
                bundle.putInt("vMacNum", vMacNum);
                bundle.putInt("uuidInt", uuidInt);
                mLoginCallback.onSuccess(bundle);
            }
        }

        @Override
        public void loginFailed(int errorCode, String token) {
            if (mLoginCallback != null) {
                // The second argument delivered to onFailure is the token string received from the
                // SDK.
                mLoginCallback.onFailure(errorCode, token);
            }
        }

        @Override
        public void payCallBack(int type, int result, String orderId) {
            // 只处理类型为 0 和 2 的支付结果
            if (type != 0 && type != 2) return;
            if (mPayCallback != null) {
                // A result of 0 is a success that carries orderId as "orderCode"; any other result
                // is passed to onFailure as the error code.
                if (result == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderCode", orderId);
                    mPayCallback.onSuccess(bundle);
                } else {
                    mPayCallback.onFailure(result, orderId);
                }
            }
        }

        @Override
        public void onPluginMessage(String message) {
            // The superclass handler runs first and the message is logged next; with no callback
            // set, the message goes no further than the log.
            super.onPluginMessage(message);
            LOG.e("SDK", "sjy---"+message);
            if (mOnPluginMessageCallback != null) {
                mOnPluginMessageCallback.onPluginMessage(message);
            }
        }
    }

    /**
     * 获得游戏中Activity的生命周期来处理sdk的生命周期
     */
    private void activityLifecycleCallback() {
        if (mApplication != null) {
            // Each init call reaches this registration, and all six callbacks report only when the
            // activity is the recorded main activity.
            mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                //当Activity创建的时候
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                //当Activity启动的时候
                @Override
                public void onActivityStarted(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onStart(activity);
                    }
                }

                //当Activity获取用户焦点的时候
                @Override
                public void onActivityResumed(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onResume(activity);
                    }
                }

                //当Activity暂停的时候
                @Override
                public void onActivityPaused(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onPause(activity);
                    }
                }

                //当Activity停止的时候
                @Override
                public void onActivityStopped(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onStop(activity);
                    }
                }

                //当Activity保存状态的时候
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                //当Activity销毁的时候
                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (isGameMainActivity(activity)) {
                        SdkHelper.onDestroy(activity);
                        // When the main activity is destroyed, SDKCore is released right after
                        // SdkHelper handles onDestroy.
                        SDKCore.releaseSDK();
                    }
                }
            });
        }
    }

    /**
     * 判断 activity 是否是游戏的主Activity
     */
    private boolean isGameMainActivity(Activity activity) {
        // This is an identity check, so a recreated main activity does not match until launch is
        // called again with the new instance.
        return mMainActivity != null && mMainActivity == activity;
    }
}
