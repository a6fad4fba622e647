/*
 * Carries the launch settings handed to SDKCore.main: the activity, app id, channel, app name, TV
 * flag, callback interface, class loader, two input-event interceptors and a spare array. The
 * constructors chain down to the six-argument one, and the shorter ones derive any missing values
 * from the activity. No constructor sets sdkInterface, classLoader or either interceptor, so these
 * stay null until their setters run, in the way YTSSDKImpl calls setSdkInterface before starting
 * the core.
 */
package com.lordalia.ysdk.bridge;

import android.app.Activity;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.TVOptionUtil;

public class LaunchParameter{
    /**
     * activity
     */
    private Activity activity;
    /**
     * xysdk的channel
     */
    private String channel;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 使用参数设置的id
     */
    private int appId;
    /**
     * 是否是电视
     */
    private boolean tvOrPhone;
    /**
     * 初始化xysdk的回调接口
     */
    private SDKInterface sdkInterface;
    /**
     * 加载插件使用的ClassLoader
     */
    private ClassLoader classLoader;
    /**
     * dispatchKeyEvent事件拦截器
     */
    private DispatchKeyEventInterceptor dispatchKeyEventInterceptor;
    /**
     * dispatchTouchEvent事件拦截器
     */
    private DispatchTouchEventInterceptor dispatchTouchEventInterceptor;
    /**
     * 备用参数位置，可以定义那些暂时未定义的参数
     */
    private Object[] others;

    public LaunchParameter(Activity activity) {
        // The app id comes from ApiConstant.getAppid for this activity, and the remaining defaults
        // are filled in by the two-argument constructor.
        this(activity, ApiConstant.getAppid(activity));
    }

    public LaunchParameter(Activity activity, int appId) {
        // Defaults: channel from ChannelUtils.getXiaoYSDKChannel, an empty appName, tvOrPhone from
        // TVOptionUtil.isTv, and a null others array.
        this(activity, appId, ChannelUtils.getXiaoYSDKChannel(activity), "" , TVOptionUtil.isTv(activity) , null);
    }

    public LaunchParameter(Activity activity, int appId, String channel, String appName, boolean tvOrPhone) {
        // Same as the six-argument form, with others left null.
        this(activity, appId, channel, appName, tvOrPhone, null);
    }

    public LaunchParameter(Activity activity, int appId, String channel, String appName, boolean tvOrPhone, Object[] others) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.appName = appName;
        this.tvOrPhone = tvOrPhone;
        // Only the array reference is stored, so changes the caller later makes to its elements
        // are visible here.
        this.others = others;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public boolean isTvOrPhone() {
        return tvOrPhone;
    }

    public void setTvOrPhone(boolean tvOrPhone) {
        this.tvOrPhone = tvOrPhone;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public SDKInterface getSdkInterface() {
        return sdkInterface;
    }

    public void setSdkInterface(SDKInterface sdkInterface) {
        this.sdkInterface = sdkInterface;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public DispatchKeyEventInterceptor getDispatchKeyEventInterceptor() {
        return dispatchKeyEventInterceptor;
    }

    public void setDispatchKeyEventInterceptor(DispatchKeyEventInterceptor dispatchKeyEventInterceptor) {
        this.dispatchKeyEventInterceptor = dispatchKeyEventInterceptor;
    }

    /**
     * Returns the stored array itself, which is null when built through any constructor except the
     * six-argument one with a non-null value.
     */
    public Object[] getOthers() {
        return others;
    }

    public void setOthers(Object[] others) {
        this.others = others;
    }

    public DispatchTouchEventInterceptor getDispatchTouchEventInterceptor() {
        return dispatchTouchEventInterceptor;
    }

    public void setDispatchTouchEventInterceptor(DispatchTouchEventInterceptor dispatchTouchEventInterceptor) {
        this.dispatchTouchEventInterceptor = dispatchTouchEventInterceptor;
    }

}
