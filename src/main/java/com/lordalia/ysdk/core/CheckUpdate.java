package com.lordalia.ysdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.exception.UpdateException;
import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.CloudUtil;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.lordalia.ysdk.window.ComfirmDialog;
import com.lordalia.ysdk.window.ShowDialogRunnable;
import com.lordalia.ysdk.window.UpdateFromStore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 整包更新检测：检查是否有新版本，下载apk或跳转到三方应用商店升级
 */
public class CheckUpdate {
    public static final String TAG = "CheckUpdate";
    /**
     * Starts at -1 and is set to STATUS_IS_NEWEST only by callOnComplete, when the server gives no
     * update URL.
     */
    private int status = -1;
    private static final int STATUS_EXIST = 1;
    // 保存apk的根目录
    private static final String SD_ROOT = "lordalia";
    // 跳转商店更新
    private static final int STATUS_SOTRE = 2;
    // 三方应用商店
    private static final String THIRD_APP_STORE = "thirdAppStore";
    /**
     * Eagerly built singleton; the constructor is private, so getInstance is the only way to reach
     * it.
     */
    private static CheckUpdate instance = new CheckUpdate();
    private Context mContext;
    private ComfirmDialog comfirmDialog;
    private UpdateFromStore updateFromStore;
    private String downloadApkFile;
    private String mAppid;
    // 判断更新状态
    private static final int STATUS_IS_NEWEST = 0;
    private String mChannel;
    private String mVersionCode;
    private OkHttpClient mOkHttpClient;
    private CheckUpdateCallback mCallback;
    private UpdateInfo updateInfo;
    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so the class
     * must first be touched on a thread that has a Looper.
     */
    private Handler handler = new Handler();
    private ShowDialogRunnable loadingDialog;
    /**
     * Set to true only when a check completes with no update; init then returns at once until
     * setChecked(false) is called.
     */
    private boolean isChecked;

    /**
     * One client serves every request made here, with 30-second read, write and connect timeouts.
     */
    private CheckUpdate() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Completes without emitting anything, so init's subscriber takes its onCompleted path and
     * marks the check as done.
     */
    private void callOnComplete(Subscriber<? super String> subscriber) {
        status = STATUS_IS_NEWEST; // 最新
        subscriber.onCompleted();
    }

    /**
     * 检查完之后关闭loading
     */
    private void dismissLoadingDialog() {
        // Removing the pending runnable stops the loading view from appearing when the check ends
        // within the 2-second delay set in showLoadingDialog.
        handler.removeCallbacks(loadingDialog);
        if (loadingDialog != null) {
            loadingDialog.dismissLoadingView();
        }
    }

    /**
     * 开始更新
     */
    private void doUpdate() {
        // 异步拿到要下载的码流总长度，以此长度来校验本地文件是否存在
        getRemoteFileLength(updateInfo.getUpdateUrl())
                // 根据目标码流长度，搜索一个合适的文件出来，没有则返回null
                .flatMap(new Func1<Long, Observable<File>>() {
                    @Override
                    public Observable<File> call(Long fileLength) {
                        // The remote length is the only key for reusing a local apk; a null result
                        // means nothing on disk matched.
                        return searchSuitableFile(fileLength);
                    }
                })
                // 有文件直接使用，没有文件则重新下载
                .flatMap(new Func1<File, Observable<File>>() {
                    @Override
                    public Observable<File> call(File file) {
                        return toDownload(file);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                        LOG.i("下载apk完成", "onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getRemoteFileLength wraps every failure in UpdateException(1), which
                        // switches the dialog to its network-error state; any UpdateException is
                        // also logged as a user-stopped download.
                        if (e instanceof UpdateException) {
                            UpdateException updateException = (UpdateException) e;
                            LOG.i("UpdateException", "--------");
                            if (updateException.getErrorCode() == 1) {
                                comfirmDialog.setStatus(ComfirmDialog.NET_ERROR);
                            }
                            // 友盟统计下载中断
                            try {
                                // The cast throws when the context is not an SDKInterface; the
                                // Throwable catch absorbs that so only the analytics event is
                                // lost.
                                SDKInterface sdk = (SDKInterface) mContext;
                                if (sdk != null) {
                                    UMEventKey.onEvent(sdk, "DOWNLOAD_PLUGIN_user_stop");
                                }
                            } catch (Throwable throwable) {
                                LOG.i("统计下载中断", "app统计异常");
                            }
                        } else {
                            LOG.i(TAG, "更新异常：" + e.getMessage());

                            // Errors other than UpdateException close the dialog and end the check
                            // through the callback, so the caller is not left waiting.
                            e.printStackTrace();
                            dismissDialog();
                            if (mCallback != null) {
                                mCallback.checkComplete();
                                Toast.makeText(mContext, "更新应用异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onNext(File file) {
                        // Permissions on the file are changed only when no external storage
                        // exists, meaning the apk lives in app-internal storage.
                        if (!FileUtil.isExternalStorageExist()) {
                            FileUtil.chmodFile(mContext, file);
                        }
                        comfirmDialog.setCompleteFile(file);
                        comfirmDialog.setStatus(ComfirmDialog.DOWNLOAD_COMPLETE);
                    }
                });
    }

    public static CheckUpdate getInstance() {
        return instance;
    }

    /**
     * 获取远程文件大小
     */
    private Observable<Long> getRemoteFileLength(final String url) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                Request.Builder builder = new Request.Builder();
                // Identity encoding keeps contentLength equal to the raw byte count instead of a
                // compressed size; if the server sends no length, -1 comes back and can never
                // equal a real file's length.
                builder.addHeader("Accept-Encoding", "identity");
                Request request = builder
                        .url(url).build();
                try {
                    Response response = mOkHttpClient.newCall(request).execute();
                    long length = response.body().contentLength();
                    response.body().close();
                    subscriber.onNext(length);
                } catch (Exception e) {
                    // Any failure here, including an unreadable body, is reported with error code
                    // 1.
                    subscriber.onError(new UpdateException(1));
                }
            }
        });
    }

    /**
     * Yields "<filesDir>/lordalia"; cached and downloaded apks live below this directory.
     */
    private String getRootDir() {
        String path = mContext.getFilesDir().getAbsolutePath();
        LOG.i(TAG, "下载apk的根目录->" + path);
        return path + "/" + SD_ROOT;
    }

    /**
     * 获取升级url
     */
    private Observable<String> getUpdateUrl(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // 没有网络
                if (!NetworkUtils.hasNetwork(context)) {
                    // Without a network the check fails at once and no request is made.
                    subscriber.onError(new Exception("请检查您的网络连接"));
                } else {
                    LOG.i(TAG, "getUpdateUrl...call");
                    Request.Builder builder = new Request.Builder();
                    builder.addHeader("Accept-Encoding", "identity");
                    // Headers come from ApiContext built with the stored channel and version code
                    // and an empty version name; each one is copied onto the request.
                    ApiContext apiContext = new ApiContext.ApiContextBuilder(context)
                            .channel(mChannel)
                            .versionName("")
                            .versionCode(mVersionCode)
                            .build();
                    Map<String, String> requestHeads = apiContext.getHeaders();
                    if (requestHeads.keySet().size() > 0) {
                        for (String key : requestHeads.keySet()) {
                            String value = requestHeads.get(key);
                            builder.addHeader(key, value);
                        }
                    }
                    LOG.i(TAG, requestHeads.toString());
                    // Query values: the app id, resource type 1, and the cloud type, with null
                    // turned into "" so URLEncoder does not receive null.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appId", mAppid);
                    params.put("resType", String.valueOf(1));
                    String cloudType = CloudUtil.getCloudType();
                    if (cloudType == null) {
                        cloudType = "";
                    }
                    params.put("packType", cloudType);
                    String url = getUrl(ApiConstant.netWorkConfig.appUpdate(), params);

                    Request request = builder
                            .url(url).build();
                    try {
                        Response response = mOkHttpClient.newCall(request).execute();
                        String json = response.body().string();
                        LOG.i(TAG, "getUpdateUrl...json:" + json);
                        updateInfo = GsonUtil.json2Bean(json, UpdateInfo.class);
                        // A missing body or empty update URL means the app is current, so the
                        // stream completes with no emission.
                        if (updateInfo == null || TextUtils.isEmpty(updateInfo.getUpdateUrl())) {
                            callOnComplete(subscriber);
                        } else {
                            String isForbidden = TextUtils.isEmpty(updateInfo.getIsForbidden()) ? "" : updateInfo.getIsForbidden();
                            // An isForbidden value of "1" sends the THIRD_APP_STORE marker instead
                            // of a URL; null or empty counts as allowed.
                            if (isForbidden.equals("1")) { // 不允许游戏进行内部更新，直接去应用市场
                                subscriber.onNext(THIRD_APP_STORE);
                            } else {
                                // The URL is decoded from UTF-8 percent-encoding; init's onNext
                                // only treats results starting with "http" as downloadable.
                                subscriber.onNext(URLDecoder.decode(updateInfo.getUpdateUrl(), "UTF-8"));
                            }
                        }
                    } catch (Exception e) {
                        subscriber.onError(e);
                        LOG.i(TAG, "getUpdateUrl...Exception:" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * 获取完整url
     */
    private String getUrl(String url, Map<String, String> params) {
        // Adds each parameter with "?" if the URL has none yet, otherwise "&"; for example "x"
        // with appId=5 and resType=1 becomes "x?appId=5&resType=1". HashMap order decides
        // parameter order, only values are URL-encoded, and on an encoding error the partly built
        // URL is returned.
        String tempUrl = url;
        try {
            for (String key : params.keySet()) {
                if (!tempUrl.contains("?")) {
                    tempUrl += ("?" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
                } else {
                    tempUrl += ("&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
                }
            }
            return tempUrl;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tempUrl;
    }

    /**
     * Returns 0 if the package lookup fails; only versionCode is read from the result.
     */
    private static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 搜索一个大小、文件名字都合适的文件
     */
    private Observable<File> searchSuitableFile(final long fileLength) {
        // Looks for "<root>/apk/<md5>.apk" and emits that file, or null, without calling
        // onCompleted.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File apkDir = new File(getRootDir(), "apk");
                File file = new File(apkDir, updateInfo.getMd5() + ".apk");
                // 文件位于apk目录内、存在、是一个文件、大小一致
                if (!isInsideDir(apkDir, file) || !file.exists() || !file.isFile() || fileLength != (file.length())) {
                    file = null;
                } else {
                    CheckUpdateDownloader downloader = CheckUpdateDownloader.getInstance();
                    // 给个进度
                    downloader.getUpdateState().fileLength = fileLength;
                    downloader.getUpdateState().currentLength = fileLength;
                }
                subscriber.onNext(file);
            }
        });
    }

    private void showLoadingDialog() {
        // The loading view only appears if the check is still running after 2000 ms.
        handler.postDelayed(loadingDialog, 2000);
    }

    /**
     * Canonical paths resolve ".." and links before comparing; the trailing separator stops
     * "/root/apk2/a.apk" from matching dir "/root/apk". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A new dialog is built on each call and stored in comfirmDialog, which doUpdate's subscriber
     * updates; cancel and settings do nothing here, and only goOn starts the download.
     */
    private void showUpdateDialog() {
        comfirmDialog = new ComfirmDialog(mContext, new ComfirmDialog.ComfirmCallback() {
            @Override
            public void cancle() {
            }

            @Override
            public void setting(int which) {
            }

            @Override
            public void goOn() {
                doUpdate();
            }
        });
        comfirmDialog.show();
    }

    /**
     * 搜索到合适的文件就不下载了，否则就下载到根目录中去
     */
    private Observable<File> toDownload(final File file) {
        // A reused file is emitted without onCompleted, while the download path emits the apk and
        // then completes; downloader errors pass straight to doUpdate's onError.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                if (file != null) { // 已经存在文件
                    subscriber.onNext(file);
                } else { // 不存在文件才进行下载
                    CheckUpdateDownloader downloader = CheckUpdateDownloader.getInstance();
                    downloader.download(updateInfo, mContext, new File(getRootDir()), new CheckUpdateDownloader.Callback() {
                        @Override
                        public void onComplete(File apkFile) {
                            subscriber.onNext(apkFile);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }
                    });
                }
            }
        });
    }

    public void dismissDialog() {
        if (comfirmDialog != null && comfirmDialog.isShowing()) {
            comfirmDialog.dismiss();
        }
    }

    /**
     * 初始化相关数据
     */
    public void init(Context context, CheckUpdateCallback callback) {
        // Uses the app id from ApiConstant, converted to a string, for the full init.
        init(context, String.valueOf(ApiConstant.getAppid(context)), callback);
    }

    public void init(final Context context, String appid, final CheckUpdateCallback callback) {
        // Cloud and stream apps never check for updates; the callback still fires so callers can
        // go on.
        if (CloudUtil.isCloud() || CloudUtil.isStreamApp()) {
            if (callback != null) {
                callback.checkComplete();
            }
            return;
        }
        if (isChecked) {
            if (callback != null) {
                callback.checkComplete();
            }
            return;
        }
        LOG.i(TAG, "checkupdate...init...");
        // These fields must be set before the request, because getUpdateUrl, doUpdate and the
        // dialogs all read them later.
        mChannel = ChannelUtils.getXiaoYSDKChannel(context);
        mAppid = appid;
        mVersionCode = String.valueOf(getVersionCode(context));
        mCallback = callback;
        mContext = context;
        loadingDialog = new ShowDialogRunnable(context);
        showLoadingDialog();
        getUpdateUrl(context).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // 检查成功隐藏加载对话框
                        dismissLoadingDialog();
                        if (callback != null) {
                            callback.checkComplete();
                        }
                        isChecked = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // isChecked stays false on error, so a later init call retries the check.
                        dismissLoadingDialog();
                        LOG.i("整包更新检测异常", "异常信息：" + e.getMessage());
                        if (callback != null) {
                            callback.checkComplete();
                        }

                    }

                    @Override
                    public void onNext(String string) {
                        // When a download URL is found, the callback is not called here; it fires
                        // later only if doUpdate fails with a non-UpdateException error.
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(string)) {
                            if (string.startsWith("http")) {
                                showUpdateDialog();
                            } else if (string.equals(THIRD_APP_STORE)) {
                                LOG.i(TAG, "需要跳转到三方市场里面去升级->" + updateInfo.getJumpUrl());
                                // For store updates the callback fires only when the user confirms
                                // the store dialog.
                                updateFromStore = new UpdateFromStore(context, new UpdateFromStore.UpdateFormStoreCallback() {
                                    @Override
                                    public void ok() {
                                        if (callback != null) {
                                            callback.checkComplete();
                                        }
                                    }
                                });
                                updateFromStore.setUpdateInfo(updateInfo);
                                updateFromStore.show();
                            }
                        }
                    }
                });
    }

    /**
     * Lets the caller mark the check as done, or clear that flag so the next init checks again.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Called once the update check no longer blocks the caller: no update, an error, cloud or
     * stream skip, or store confirm.
     */
    public interface CheckUpdateCallback {
        void checkComplete();
    }
}
