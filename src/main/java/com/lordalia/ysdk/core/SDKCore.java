/*
 * Starts a plugin SDK that ships inside the app as a zip asset. main stores the launch parameter.
 * It then either launches a plugin that is already reachable or runs update. update is an Rx
 * chain: it reads the saved config, checks the extracted dex and res against their MD5 values, and
 * picks or extracts a dex file. It then builds a DexClassLoader and puts an InjectClassLoader in
 * place of the host's class loader. launchSDK reflects into the plugin's Launcher class, keeps the
 * returned PluginInterface and notifies the LaunchListener. All state is static and shared.
 * injectClassLoader must be set before invokeSDK or launchSDK act. hasComplete holds back queued
 * events and the TV-option flag until a launch succeeds; they are then posted to the main-thread
 * handler.
 */
package com.lordalia.ysdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.bridge.PluginInterface;
import com.lordalia.ysdk.business.UMEvent;
import com.lordalia.ysdk.exception.SDKException;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.HostObservable;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.Security;
import com.lordalia.ysdk.utils.Smith;
import com.lordalia.ysdk.utils.TVOptionUtil;
import com.lordalia.ysdk.utils.ZipUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings("unused")
public class SDKCore {

    private static final String TAG = "PluginLauncher";
    /**
     * Set with mChannel and mParameter only by initValue, which runs on every main call, including
     * repeated ones.
     */
    public static int mAppId;
    public static String mChannel;
    public static LaunchParameter mParameter;
    /**
     * Assigned only in launchSDK, from a non-null result of Launcher.launch, so it stays null
     * until a launch succeeds; callers check it before use.
     */
    public static PluginInterface pluginInterface;
    /**
     * Passed to the plugin as element 0 of the others array in main; sendEvent pushes event data
     * into this same instance.
     */
    private static HostObservable eventObservable = new HostObservable();
    /**
     * Wraps the host loader together with the dex loader; set by resetManagerClassLoader or
     * resetSystemClassLoader. While it is null, invokeSDK returns null and launchSDK does nothing.
     */
    private static InjectClassLoader injectClassLoader;
    /**
     * Bound to the main looper, so queued events and TV-option runnables run on the UI thread
     * whichever thread posts them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
    };
    /**
     * Holds sendEvent work until launch has completed; managerQueue empties it.
     */
    private static LinkedList<Runnable> queues = new LinkedList<>();
    /**
     * Last PropertiesInfo built by verifySDKMd5 for a present config.
     */
    private static PropertiesInfo info;
    private static LaunchListener mLaunchListener;
    private static boolean isBackground = true;
    /**
     * Static, so the load sequence in main runs at most once per process; later calls only refresh
     * the parameter and listener.
     */
    private static boolean hasInitCore = false;
    /**
     * Becomes true only in launchSDK, after a non-null plugin interface and a non-null listener;
     * from then on, events and TV options go straight to the handler.
     */
    private static boolean hasComplete;
    /**
     * Holds only the most recent pre-launch TV-option request; runTVOpt posts it once and clears
     * it.
     */
    public static TVOptRunnable tvOptRunnable;


    /**
     * 第三方支付成功回调
     */
    public static void thirdPayComplete(String order_sn, String price, boolean desc) {
        // Does nothing before a launch has succeeded; any Throwable from the plugin is logged so
        // it never reaches the host's payment code.
        try {
            if (null != pluginInterface) {
                pluginInterface.thirdPayComplete(order_sn, price, desc);
            }
        } catch (Throwable t) {

            LOG.i("wj", "三方支付成功回调异常：" + t.getMessage());
        }
    }

    /**
     * 初始化变量
     */
    private static void initValue(LaunchParameter parameter) {
        mChannel = parameter.getChannel();
        mAppId = parameter.getAppId();
        mParameter = parameter;
    }

    /**
     * 释放SDK
     */
    public static void releaseSDK() {
        // Dismisses the update dialog first, then calls the plugin's static releaseSDK through
        // reflection, which is a no-op if no loader exists yet.
        CheckUpdate.getInstance().dismissDialog();
        invokeSDK("releaseSDK");
    }

    /**
     * 返回当前版本
     */
    public static String getVersion() {
        // null comes back when no plugin loader exists or the reflective lookup failed, as well as
        // when the plugin itself returns null.
        Object result = invokeSDK("getVersion");
        if (result == null) {
            return null;
        } else {
            return (String) result;
        }
    }

    /**
     * 注销
     */
    public static void logout() {
        // Only resets the update-check flag on CheckUpdate, so the next check runs again; the
        // plugin is not called.
        CheckUpdate.getInstance().setChecked(false);
    }

    /**
     * 反射调用SDK方法
     */
    private static Object invokeSDK(String methodName) {
        if (injectClassLoader != null) {
            try {
                // invoke(null) with no arguments requires a public static no-argument method on
                // the plugin's Launcher class; the class is resolved through injectClassLoader, so
                // it must live in the loaded dex.
                Object result = injectClassLoader.loadClass("com.lordalia.stvgamesdk.plugin.Launcher").getMethod(methodName).invoke(null);
                LOG.i(TAG, methodName);
                return result;
            } catch (ClassNotFoundException e) {
                LOG.i(TAG, "没有找到类：");
            } catch (NoSuchMethodException e) {
                LOG.i(TAG, "没有找到方法：" + methodName);
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps an exception thrown inside the plugin method;
                // like the other failures, it ends with a null return.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * 入口
     */
    public static void main(LaunchParameter parameter, LaunchListener mLaunchListener) {
        // The listener and parameter are stored before the hasInitCore check, so a repeated call
        // replaces them even though no reload happens.
        SDKCore.mLaunchListener = mLaunchListener;
        initValue(parameter);
        UMEvent.setTalkingDataAccount(parameter.getActivity());
        // 对应统计事件：YSDK_init
        UMEvent.onEvent(parameter.getActivity(),"YSDK_init");
        // 自定义参数
        Object[] others = new Object[]{
                eventObservable,
                parameter.getSdkInterface()
        };
        parameter.setOthers(others);

        if (hasInitCore) {
            LOG.i(TAG, "重复调用初始化");
        } else {
            hasInitCore = true;
            // 检查是否加载过SDK
            boolean sdkLoaded = isSDKLoaded(parameter.getActivity());
            LOG.i(TAG, "是否加载过->sdkLoaded" + sdkLoaded);
            if (!sdkLoaded) {
                update();
            } else {
                launchSDK(parameter, mLaunchListener);
                LOG.i(TAG, "加载过直接启动插件");
            }
        }
    }

    /**
     * 发送内部事件
     * sendEvent方法是插件里面处理事件方法
     * 必须要在onComplete之后执行，因为插件内部eventObservable没有初始化
     *
     * @param eventJson 事件数据
     */
    public static void sendEvent(final String eventJson) {
        // Every event is queued, even after completion; a null or empty JSON string is dropped
        // only when the runnable runs, not here.
        queues.add(new Runnable() {
            @Override
            public void run() {
                try {
                    if (eventJson == null || eventJson.equals("")) return;
                    getEventObservable().setChangeByData(eventJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Before launch, events just wait in the queue; launchSDK drains them once the plugin has
        // set up its side of the observable.
        if (hasComplete) {
            managerQueue();
        }
    }

    /**
     * 获取插件接口
     */
    public static PluginInterface getPluginInterface() {
        return pluginInterface;
    }

    /**
     * 获取类加载器
     */
    public static InjectClassLoader getSystemClassLoader() {
        return injectClassLoader;
    }

    /**
     * 获取事件被观察者
     */
    public static HostObservable getEventObservable() {
        return eventObservable;
    }

    public static void setIsTvOpt(boolean isTv){

        // After launch, the value is posted at once. Before launch, each call overwrites the
        // pending runnable. For example, setIsTvOpt(true) then setIsTvOpt(false) before launch
        // means the plugin receives only false.
        if(hasComplete){
            handler.post(new TVOptRunnable(isTv));
        }
        else{
            tvOptRunnable = new TVOptRunnable(isTv);
        }
    }

    /**
     * Carries one TV-mode flag to the plugin on the main thread; a plugin failure is logged rather
     * than thrown.
     */
    public static class TVOptRunnable implements Runnable{

        boolean isTvOpt;

        public TVOptRunnable(boolean isTvOpt){
            this.isTvOpt = isTvOpt;
        }

        @Override
        public void run() {
            /*
            调用插件的setIsTvOpt方法，向其传递isTvOpt
             */
            try {
                if(pluginInterface != null){
                    pluginInterface.setIsTvOpt(isTvOpt);
                }
            } catch (Throwable throwable) {
                LOG.i("wj", "调用插件方法异常");
            }
        }
    }

    /**
     * 事件分发
     */
    public static boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event switches the shared mode to TV before delegating. Without an interceptor
        // it returns false, so the host's normal dispatch handles the key.
        TVOptionUtil.setIsTv();
        if (mParameter != null && mParameter.getDispatchKeyEventInterceptor() != null) {
            return mParameter.getDispatchKeyEventInterceptor().dispatchKeyEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Only a finger at the action's pointer index switches the mode to phone; stylus or mouse
     * input leaves the mode unchanged. It returns false when no interceptor is set.
     */
    public static boolean dispatchTouchEvent(MotionEvent event) {
        //设置是手机操作
        if(event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_FINGER){
            TVOptionUtil.setIsPhone();
        }
        if (mParameter != null && mParameter.getDispatchTouchEventInterceptor() != null) {
            return mParameter.getDispatchTouchEventInterceptor().dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Reads the plugin.dat asset as a zip stream and looks for an entry whose name contains
     * config.properties. It returns true when that entry's sdk_version is a larger integer than
     * sdkVersion. Example: packaged 12 against local 10 gives true, while 10 against 10 keeps
     * scanning and ends false.
     */
    private static boolean needUnzipPlugin(Context context, String sdkVersion) {
        try {
            InputStream inputStream = context.getResources().getAssets().open("plugin.dat");
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    // 文件夹
                } else {
                    String name = zipEntry.getName();
                    if (name.contains("config.properties")) {
                        LOG.i(TAG, "name:" + name);
                        Properties properties = new Properties();
                        String new_sdk_version = null;
                        try {
                            // ZipInputStream signals end of stream at the entry boundary, so load
                            // reads only this entry's properties.
                            properties.load(zipInputStream);
                            new_sdk_version = properties.getProperty("sdk_version");
                            LOG.i(TAG, "new_sdk_version:" + new_sdk_version);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(new_sdk_version)) {
                            // new 大于 local
                            if (Integer.valueOf(new_sdk_version) > Integer.valueOf(sdkVersion)) {
                                zipInputStream.close();
                                return true;
                            }
                        }
                    }
                }
            }
            //noinspection ConstantConditions
            zipInputStream.close();
        } catch (Exception e) {
            LOG.i(TAG, "检查是否需要重新解压缩插件错误");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decides the install mode by whether a particular host class can be loaded through this
     * class's own loader; any exception means false.
     */
    private static boolean isBox() {
        boolean flag;
        try {
            Class pluginClass = SDKCore.class.getClassLoader().loadClass("com.xy51.box.host.SPlugin");
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    //当启动盒子时设置classloader
    private static void resetManagerClassLoader(ClassLoader dexClassLoader, Context context, File verifyFile) throws IllegalAccessException, NoSuchFieldException {
        // In this mode, the context's mClassloader field, spelled with a lower-case l, is read and
        // then replaced by an InjectClassLoader wrapping its previous value and the dex loader.
        Smith smith = new Smith(context, "mClassloader");
        injectClassLoader = new InjectClassLoader((ClassLoader) smith.get(), dexClassLoader);
        smith.set(injectClassLoader);
    }

    // 当加载过一次dex后重新设置classloader
    private static void resetSystemClassLoader(Context context, ClassLoader dexClassLoader) throws IllegalAccessException, NoSuchFieldException {
        ClassLoader hostClassLoader = null;
        // The loader is located through the context's mBase and then its mClassLoader; if that is
        // null or unreadable, the mPackageInfo's mClassLoader is used instead.
        Context mBaseContext = (Context) new Smith(context, "mBase").get();
        Smith smith = new Smith(mBaseContext, "mClassLoader");
        boolean baseHasClassLoader = false;
        try {
            hostClassLoader = (ClassLoader) smith.get();
            if (hostClassLoader != null) {
                baseHasClassLoader = true;
            }
        } catch (Exception e) {
            LOG.i(TAG, "mBaseAppRuntimeClassLoader" + e.getMessage());
        }
        Object mPackageInfo = new Smith(mBaseContext, "mPackageInfo").get();
        Smith packageSmith = new Smith(mPackageInfo, "mClassLoader");
        if (hostClassLoader == null) {
            hostClassLoader = (ClassLoader) packageSmith.get();
        }

        injectClassLoader = new InjectClassLoader(hostClassLoader, dexClassLoader);

        // The package info's loader is always replaced, but mBase's field is replaced only if it
        // already held a loader, so a null field stays null.
        packageSmith.set(injectClassLoader);

        //重置 mBase 中的 mClassLoader
        if (baseHasClassLoader) {
            smith.set(injectClassLoader);
        }
    }

    /**
     * 加载SDK
     */
    private static Observable<String> loadSDK(final Context context, final File dexFile) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A null dex file emits null and completes; update's onNext treats null as "do not
                // launch".
                if (dexFile == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } else {
                    // loadDex can return null, and that null is passed to the class-loader reset
                    // as the dex loader.
                    final ClassLoader dexClassLoader = loadDex(context, dexFile);
                    try {
                        boolean isBox = isBox();
                        LOG.i(TAG, "isBox:" + isBox);
                        if (isBox) {
                            resetManagerClassLoader(dexClassLoader, context, dexFile);
                        } else {
                            resetSystemClassLoader(context, dexClassLoader);
                        }

                        // Any non-null string here makes update's subscriber call launchSDK.
                        subscriber.onNext("加载SDK完成");
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    } catch (IllegalAccessException e) {
                        subscriber.onError(e);
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private static boolean isSDKLoaded(Context context) {
        try {
            Context mBaseContext = (Context) new Smith(context, "mBase").get();
            Object mPackageInfo = new Smith(mBaseContext, "mPackageInfo").get();
            ClassLoader classLoader = (ClassLoader) new Smith(mPackageInfo, "mClassLoader").get();
            Class<?> aClass = classLoader.loadClass("com.lordalia.stvgamesdk.plugin.Launcher");
            if (aClass != null && injectClassLoader != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @SuppressLint("NewApi")
    private static ClassLoader loadDex(Context context, File dexFile) {
        try {
            File fileRelease;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //noinspection NewApi
                fileRelease = context.getCodeCacheDir();
            } else {
                fileRelease = context.getDir("external_dex", Context.MODE_PRIVATE);
            }
            return new DexClassLoader(dexFile.getAbsolutePath(),
                    fileRelease.getAbsolutePath(),
                    Global.armFile(context).getAbsolutePath(),
                    context.getClass().getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callback for the outcome of main. It is reached through launchSDK on success, and through
     * luanchError on failure.
     */
    public static interface LaunchListener {
        // 启动成功
        public void onComplete();

        // 启动失败
        public void onFail();
    }

    private static void launchSDK(LaunchParameter parameter, LaunchListener listener) {
        // With no plugin loader, this returns silently; neither onComplete nor onFail is called.
        if (injectClassLoader == null) {
        } else {
            try {
                LOG.i(TAG, "start");
                Method launcher = injectClassLoader.loadClass("com.lordalia.stvgamesdk.plugin.Launcher").getMethod("launch", LaunchParameter.class);
                // The parameter carries injectClassLoader into the plugin's launch, so the plugin
                // can resolve classes through it.
                parameter.setClassLoader(injectClassLoader);
                Object launcherInterface = launcher.invoke(null, parameter);
                if (launcherInterface != null) {
                    pluginInterface = (PluginInterface) launcherInterface;
                    // The steps after a successful launch depend on a listener: without one,
                    // hasComplete stays false and queued events and TV options stay pending.
                    if (listener != null) {
                        listener.onComplete();
                        // 对应统计事件：YSDK_initSuccess
                        UMEvent.onEvent(mParameter.getActivity(),"YSDK_initSuccess");
                        // hasComplete is set before runTVOpt and managerQueue, so calls made from
                        // here on post directly instead of queueing.
                        hasComplete = true;
                        runTVOpt();
                        managerQueue();
                    }
                } else {
                    // A null return from launch, and every reflection failure caught below, both
                    // end in luanchError.
                    luanchError();
                }
                LOG.i(TAG, "end");
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            luanchError();
        }
    }

    private static void runTVOpt() {
        if(tvOptRunnable != null){
            handler.post(tvOptRunnable);
            tvOptRunnable = null;
        }
    }

    /**
     * Recursively removes each queued runnable and posts it with the same 200 ms delay. Runnables
     * posted with equal delays run in insertion order, so events arrive in order about 200 ms
     * later rather than 200 ms apart. Recursion depth equals the queue length.
     */
    private static void managerQueue() {
        if (queues.size() > 0) {
            Runnable removeFirst = null;
            try {
                removeFirst = queues.removeFirst();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
            if (removeFirst != null) {
                handler.postDelayed(removeFirst, 200);
            }
            managerQueue();
        }
    }

    private static void luanchError() {
        // No callback and no failure event are sent when no listener was stored.
        if (mLaunchListener != null) {
            LOG.i(TAG, "使用默认游戏中的登录方式");
            mLaunchListener.onFail();
            //对应统计事件：YSDK_initFail
            UMEvent.onEvent(mParameter.getActivity(),"YSDK_initFail");
        }
    }

    private static void update() {

        final Activity activity = mParameter.getActivity();
        // The pipeline runs config check, then MD5 verification, then dex selection, then loading.
        // The first three stages are subscribed on a new thread, and results are observed on the
        // main thread, where launchSDK runs.
        checkCfg(Global.cfgFile(activity))
                .flatMap(new Func1<Properties, Observable<PropertiesInfo>>() {
                    @Override
                    public Observable<PropertiesInfo> call(Properties properties) {
                        return verifySDKMd5(properties, activity.getApplicationContext());
                    }
                })
                .flatMap(new Func1<PropertiesInfo, Observable<File>>() {
                    @Override
                    public Observable<File> call(PropertiesInfo propertiesInfo) {
                        return getDexFile(propertiesInfo, activity);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .flatMap(new Func1<File, Observable<String>>() {
                    @Override
                    public Observable<String> call(File file) {
                        return loadSDK(activity, file);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        LOG.i(TAG, "onComplete 这个onComplete 只在释放完原始sdk时候调用");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error emitted by a stage, such as SDKException 1003 from extraction
                        // or a reflection failure in loadSDK, reports launch failure.
                        LOG.i(TAG, "还没启动之前的启动失败->" + e.getMessage());
                        luanchError();
                    }

                    @Override
                    public void onNext(String s) {
                        LOG.i(TAG, s);
                        // null comes from loadSDK receiving no file, or from extractSdk emitting
                        // null before it restarts update.
                        if (s != null) {
                            launchSDK(SDKCore.mParameter, SDKCore.mLaunchListener);
                        }
                    }
                });
    }

    private static Observable<Properties> checkCfg(final File cfgFile) {
        return Observable.create(new Observable.OnSubscribe<Properties>() {
            @Override
            public void call(Subscriber<? super Properties> subscriber) {
                // Emits the Properties only when the file exists, holds all three keys, and the
                // packaged plugin is not newer; every other path falls through to onNext(null)
                // below.
                if (cfgFile == null || !cfgFile.exists()) {
                    LOG.i(TAG, "cfgFile == null || !cfgFile.isFile()-->" + (cfgFile == null || !cfgFile.isFile()));
                } else {
                    Properties cfg = new Properties();
                    try {
                        FileInputStream in = new FileInputStream(cfgFile);
                        // If loading fails, cfg stays empty, so the key check fails and null is
                        // emitted.
                        cfg.load(in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!cfg.containsKey("sdk_version") || !cfg.containsKey("dex_md5") || !cfg.containsKey("res_md5")) {
                        LOG.i(TAG, "!cfg.containsKey(\"sdk_version\") || !cfg.containsKey(\"dex_md5\") || !cfg.containsKey(\"res_md5\")-->" + (!cfg.containsKey("sdk_version") || !cfg.containsKey("dex_md5") || !cfg.containsKey("res_md5")));
                    } else {
                        String pluginCode = cfg.getProperty("sdk_version");
                        long currentTime = System.currentTimeMillis();
                        // The packaged version is compared with this config's sdk_version. A newer
                        // packaged plugin deletes the stored archive, so extractSdk copies the
                        // asset afresh.
                        boolean needUnzipPlugin = needUnzipPlugin(mParameter.getActivity(), pluginCode);
                        LOG.i(TAG, "检查时间：" + (System.currentTimeMillis() - currentTime) + " need:" + needUnzipPlugin);
                        if (needUnzipPlugin) {
                            File sdkFile = Global.sdkFile(mParameter.getActivity());
                            if (sdkFile.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                sdkFile.delete();
                            }
                        } else {
                            // cfg合法 继续校验dex 和 res 是否合法
                            subscriber.onNext(cfg);
                            return;
                        }
                    }
                }
                subscriber.onNext(null);
            }
        });
    }

    private static Observable<PropertiesInfo> verifySDKMd5(final Properties cfg, final Context appContext) {
        return Observable.create(new Observable.OnSubscribe<PropertiesInfo>() {
            @Override
            public void call(Subscriber<? super PropertiesInfo> subscriber) {
                PropertiesInfo propertiesInfo;
                // A null config, meaning no usable local config, yields a PropertiesInfo marked
                // illegal, which sends getDexFile straight to extraction.
                if (null == cfg) {
                    propertiesInfo = new PropertiesInfo(false);
                } else {
                    String dex_md5 = cfg.getProperty("dex_md5");
                    String res_md5 = cfg.getProperty("res_md5");
                    String sdk_version = cfg.getProperty("sdk_version");
                    File dexFile = Global.dexFile(appContext);
                    File resFile = Global.resFile(appContext);
                    String dexResult = Security.md5(dexFile);
                    String resResult = Security.md5(resFile);
                    boolean result;
                    // The result is legal only when both hashes are non-empty and both equal the
                    // recorded dex_md5 and res_md5 values.
                    if (TextUtils.isEmpty(dexResult) || TextUtils.isEmpty(resResult))
                        result = false;
                    else
                        result = dexResult.equals(dex_md5) && resResult.equals(res_md5);

                    LOG.i("verifySDKMd5", "result->" + result);
                    info = new PropertiesInfo(result);
                    info.setPluginCode(sdk_version);
                    propertiesInfo = info;
                }
                subscriber.onNext(propertiesInfo);
            }
        });
    }

    private static Observable<File> getDexFile(final PropertiesInfo propertiesInfo, final Context context) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                // For a legal SDK, UpdateHelper decides the outcome. Newest or error reuses the
                // extracted dex, and a force-update value of "0" does the same.
                // onCompleteLastVersion re-extracts, emitting through the subscriber only when
                // checkIsForceUpdate is "1".
                if (propertiesInfo.isSDKLegal()) {
                    UpdateHelper.getInstance().init(context, propertiesInfo, new UpdateHelper.UpdatePluginCallback() {
                        @Override
                        public void onIsNewest() {
                            subscriber.onNext(Global.dexFile(context));
                        }

                        @Override
                        public void onIsForceUpdate(String value) {
                            if (value.equals("0")) {
                                subscriber.onNext(Global.dexFile(context));
                            }
                        }

                        @Override
                        public void onError() {
                            subscriber.onNext(Global.dexFile(context));
                        }

                        @Override
                        public void onCompleteLastVersion(File file) {
                            // A null subscriber makes extractSdk do its file work without emitting
                            // anything.
                            extractSdk(context, UpdateHelper.getInstance().checkIsForceUpdate().equals("1") ? subscriber : null);
                        }
                    });
                } else {
                    LOG.i(TAG, "sdk不合法");
                    extractSdk(context, subscriber);
                }
            }
        });
    }

    private static void extractSdk(Context context, Subscriber<? super File> subscriber) {
        // needCheckVersion stays true when the archive was just copied from the asset, so the new
        // config must be checked again; needDelete turns false at the first deletion failure.
        boolean needCheckVersion = true;
        boolean needDelete = true;
        File sdkFile = Global.sdkFile(context);
        if (sdkFile.exists() && sdkFile.isFile()) {
            LOG.i(TAG, "SDK存在,当前dex、res和配置文件不合法,说明SDK已经升级");
            LOG.i(TAG, "sdkFile info->length:" + sdkFile.length() + " md5:" + Security.md5(sdkFile));
            // An empty archive file is discarded and replaced by the asset copy. A non-empty one
            // is kept as a previously stored archive and its dex is used directly, so
            // needCheckVersion is false.
            if (sdkFile.length() == 0) {
                // 文件为空
                //noinspection ResultOfMethodCallIgnored
                sdkFile.delete();
                LOG.i(TAG, "SDK不存在,释放自身SDK");
                if (!releaseOriginalSDK(sdkFile, context)) {
                    // 未知异常
                    if (subscriber != null) subscriber.onError(new SDKException(1003, "释放原始SDK异常"));
                    needCheckVersion = false;
                }
            } else {
                needCheckVersion = false;
            }
        } else {
            // A directory at the archive path is removed first, so the asset can be copied there
            // as a file.
            if (sdkFile.isDirectory()) {
                FileUtil.delete(sdkFile);
            }
            LOG.i(TAG, "SDK不存在,释放自身SDK");
            if (!releaseOriginalSDK(sdkFile, context)) {
                // 未知异常
                if (subscriber != null) subscriber.onError(new SDKException(1003, "释放原始SDK异常"));
                needCheckVersion = false;
            }
        }
        File dex = Global.dexFile(context);
        // dex存在时先删除，删除失败则报错
        if (dex.exists() || dex.isFile()) {
            boolean deleted = FileUtil.delete(dex);
            if (!deleted) {
                if (subscriber != null) subscriber.onError(new SDKException(1003, "删除dex文件出错"));
                needDelete = false;
            }
        }
        if (needDelete) {
            releaseSDKItem(dex, sdkFile, "dex");
            File res = Global.resFile(context);
            if (res.exists() || res.isFile()) {
                boolean deleted = FileUtil.delete(res);
                if (!deleted) {
                    if (subscriber != null) subscriber.onError(new SDKException(1003, "删除res文件出错"));
                    needDelete = false;
                }
            }
            if (needDelete) {
                releaseSDKItem(res, sdkFile, "res");
                File cfg = Global.cfgFile(context);
                if (cfg.exists() || cfg.isFile()) {
                    boolean deleted = FileUtil.delete(cfg);
                    if (!deleted) {
                        if (subscriber != null) subscriber.onError(new SDKException(1003, "删除配置文件出错"));
                        needDelete = false;
                    }
                }
                if (needDelete) {
                    releaseSDKItem(cfg, sdkFile, "config.properties");
                    File libs = Global.libsFile(context);
                    if (libs.exists() || libs.isDirectory()) {
                        boolean deleted = FileUtil.delete(libs);
                        if (!deleted) {
                            if (subscriber != null) subscriber.onError(new SDKException(1003, "删除libs文件出错"));
                            needDelete = false;
                        }
                    }
                    if (needDelete) {
                        // Libraries are unpacked last; ZipUtils.zipToFile gets the archive, the
                        // libs name and the sdk root path, and its result is only logged.
                        boolean libsResult = ZipUtils.zipToFile(sdkFile, "libs", Global.sdkRootFile(context).getAbsolutePath());
                        LOG.i(TAG, "libs zipResult：" + libsResult);
                        if (subscriber == null) {
                            return;
                        }
                        // Example: on first install there is no archive, so the asset is copied,
                        // extracted, null is emitted and update runs again. That second pass finds
                        // a valid config with matching hashes.
                        if (needCheckVersion) {
                            subscriber.onNext(null);
                            LOG.i(TAG, "释放完成原始sdk，检查版本是否为最新");
                            update();
                        } else {
                            subscriber.onNext(dex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies one named zip entry from the archive to saveFile, creating parent directories. Every
     * failure, a missing entry included, is only printed, so the target can end up absent or
     * incomplete. All three resources are closed in finally.
     */
    private static void releaseSDKItem(File saveFile, File sdkFile, String name) {
        OutputStream out = null;
        InputStream inputStream = null;
        ZipFile zipFile = null;
        try {
            File fileRelease = saveFile.getParentFile();
            if (!fileRelease.exists()) {
                fileRelease.mkdirs();
            }
            zipFile = new ZipFile(sdkFile);
            inputStream = zipFile.getInputStream(zipFile.getEntry(name));
            out = new FileOutputStream(saveFile);
            byte[] buff = new byte[1024];
            int read;
            while ((read = inputStream.read(buff)) != -1) {
                out.write(buff, 0, read);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * 释放原始SDK
     */
    private static boolean releaseOriginalSDK(File saveFile, Context context) {
        InputStream in = null;
        OutputStream out = null;
        boolean result = false;
        try {
            in = context.getAssets().open("plugin.dat");
            File fileRelease = saveFile.getParentFile();
            if (!fileRelease.exists()) {
                fileRelease.mkdirs();
            }
            out = new FileOutputStream(saveFile);
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }


}
