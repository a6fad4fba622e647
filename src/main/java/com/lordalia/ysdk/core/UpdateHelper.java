/*
 * Checks a remote endpoint for a newer plugin file and gets it onto the device. A single Rx chain
 * does the work: checkNewVersion fetches and stores the update info, getRemoteFileLength reads the
 * file size, searchSuitableFile looks in files/sdk for an already complete copy of that size, and
 * nextAction either moves that copy into place or starts a download. Results reach the
 * UpdatePluginCallback on the main thread. The fields updateInfo, url and downloadSdkFile are
 * shared between the stages, and init must run first because it sets the context and properties
 * that checkNewVersion reads.
 */
package com.lordalia.ysdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.lordalia.ysdk.business.UMEvent;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.window.DownloadPluginDialog;
import com.lordalia.ysdk.window.ShowDialogRunnable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateHelper {
    /**
     * Codes 3 and 4 are only sent as messages to the handler, while codes 0 to 2 are only emitted
     * as download states by nextAction, so the two groups never meet in one switch.
     */
    private static final int DISMISS_DIALOG = 3;
    private static final int DOWNLOAD_COMPLETE = 1;
    private static final int DOWNLOAD_READY = 2;
    private static final int HAS_DOWNLOAD = 0;
    private static final int SHOW_DIALOG = 4;

    public static final String TAG = "UpdateHelper";
    private static UpdateHelper instance;
    /**
     * Bound to the main looper, so dialog show and dismiss requests sent from the worker thread
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG://关闭
                    dismissLoadingDialog();
                    break;
                case SHOW_DIALOG://显示
                    showLoadingDialog();
                    break;
            }
        }
    };
    private Context mContext;
    private UpdateInfo updateInfo;

    /**
     * Returns the URL-decoded update address. It returns null when no update info has been parsed
     * yet, when the address is empty, or when UTF-8 decoding throws.
     */
    private String getUpdateUrl() {
        String url = null;
        if (updateInfo != null) {
            if (!TextUtils.isEmpty(updateInfo.getUpdateUrl())) {
                try {
                    url = URLDecoder.decode(updateInfo.getUpdateUrl(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    LOG.i(TAG, "插件更新地址updateUrl: 转换格式不对");
                }
            }

        }
        return url;
    }

    /**
     * Returns "1" only when the parsed isForce value is exactly "1". It returns "0" when no update
     * info exists or for any other value.
     */
    public String checkIsForceUpdate() {
        String isForceUpdate = "0";

        if (updateInfo != null) {
            if (updateInfo.getIsForce().equals("1")) {
                isForceUpdate = "1";
                LOG.i(TAG, "插件检查更新isForce:1");
                return isForceUpdate;
            }
        }

        LOG.i(TAG, "插件检查更新isForce: null or 0");
        return isForceUpdate;
    }

    private OkHttpClient mOkHttpClient;
    private PropertiesInfo propertiesInfo;
    private ShowDialogRunnable loadingDialog;
    private String url;

    /**
     * Every request made through this client, both the version check and the length probe, gets
     * 30-second connect, read and write timeouts.
     */
    private UpdateHelper() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }


    /**
     * onIsNewest fires only when the chain completes, which happens when no update URL was
     * returned or a failed check gives up. onCompleteLastVersion receives the file that is ready
     * to use.
     */
    public interface UpdatePluginCallback {
        void onIsNewest();

        void onCompleteLastVersion(File file);

        void onIsForceUpdate(String isForceUpdate);

        void onError();
    }

    /**
     * Creates the shared instance lazily on the first call and returns the same one afterwards.
     */
    public static UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    private File downloadSdkFile;

    public void init(final Context context, PropertiesInfo propertiesInfo, final UpdatePluginCallback callback) {

        LOG.i(TAG, "开始初始化更新助手");
        this.propertiesInfo = propertiesInfo;
        this.mContext = context;
        // Sent through the handler so the loading dialog is created on the main thread, whatever
        // thread init is called from.
        handler.sendEmptyMessage(SHOW_DIALOG);
        getUpdateUrl(context)
                .flatMap(new Func1<String, Observable<Long>>() {//获取文件大小
                    @Override
                    public Observable<Long> call(String s) {
                        LOG.i(TAG, "插件更新地址updateUrl:" + s);
                        url = s;
                        // The dialog only covers the version check, so it is dismissed as soon as
                        // an update URL exists and before the length probe and download begin.
                        handler.sendEmptyMessage(DISMISS_DIALOG);
                        if (callback  != null) {
                            callback.onIsForceUpdate(checkIsForceUpdate());
                        }

                        return getRemoteFileLength(s);
                    }
                })
                .flatMap(new Func1<Long, Observable<File>>() {//计算文件是否已经下载
                    @Override
                    public Observable<File> call(Long fileLength) {
                        return searchSuitableFile(context, fileLength);
                    }

                })
                .flatMap(new Func1<File, Observable<Integer>>() {//文件下载
                    @Override
                    public Observable<Integer> call(File file) {
                        return nextAction(url, context.getApplicationContext(), file);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        LOG.i(TAG, "回调插件检查更新3");
                        dismissLoadingDialog();
                        LOG.i(TAG, "SDK为最新,无需升级");
                        if (callback != null) {
                            callback.onIsNewest();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        LOG.i("下载失败", "init");
                        if (callback != null) {
                            callback.onError();
                        }
                        // Analytics errors are caught here so that a failing event report cannot
                        // interrupt the error callback that has already run.
                        try {
                            if (SDKCore.mParameter!=null){
                                if(SDKCore.mParameter.getSdkInterface()!=null){
                                    UMEventKey.onEvent(SDKCore.mParameter.getSdkInterface(), "DOWNLOAD_PLUGIN_user_stop");
                                }
                            }
                        } catch (Throwable t) {
                            LOG.i("统计下载中断","插件统计异常");
                        }
                    }

                    @Override
                    public void onNext(Integer integer) {
                        LOG.i(TAG, integer + "");
                        // Both a reused local file (HAS_DOWNLOAD) and a finished download
                        // (DOWNLOAD_COMPLETE) deliver downloadSdkFile, which nextAction set before
                        // emitting either state.
                        if (integer == DOWNLOAD_COMPLETE || integer == HAS_DOWNLOAD) { //下载完成
                            dismissLoadingDialog();
                            if (callback != null) {
                                callback.onCompleteLastVersion(downloadSdkFile);
                            }
                        } else if (integer == DOWNLOAD_READY) {// 准备下载
                            LOG.i(TAG, "准备更新");
                            // For a forced update, a blocking download dialog is shown while the
                            // download runs. A non-forced update proceeds with no UI.
                            if(checkIsForceUpdate().equals("1")){
                                new DownloadPluginDialog(mContext).show();
                            }
                        }
                    }
                });
    }

    /**
     * Defers the blocking version check until subscription, so it runs on the scheduler chosen in
     * init.
     */
    private Observable<String> getUpdateUrl(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                checkNewVersion(context, subscriber);
            }
        });
    }

    /**
     * Emits HAS_DOWNLOAD when a complete local file was found, or DOWNLOAD_READY after starting a
     * download. DOWNLOAD_COMPLETE is emitted later when the download finishes. It never calls
     * onCompleted.
     */
    private Observable<Integer> nextAction(final String url, final Context context, final File file) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                int state;
                // A null file from searchSuitableFile means no matching complete copy exists, so
                // the code takes the download branch.
                if ((file != null) && (file.exists()) && (file.isFile())) {
                    state = HAS_DOWNLOAD;
                    // 已下载完整的文件替换 sdk/plugin.dat
                    downloadSdkFile = Global.sdkFile(context);
                    file.renameTo(downloadSdkFile);
                } else {
                    state = DOWNLOAD_READY;
                    // The event name gets the test variant whenever the configured update address
                    // does not contain ".com".
                    UMEvent.onEvent(mContext, ApiConstant.netWorkConfig.appUpdate().contains(".com") ? "DOWNLOAD_DAT_start" : "DOWNLOAD_DAT_test_start");
                    UpdateDownloader.getInstance().download(url, context, context.getFilesDir(), new UpdateDownloader.DownloadCallback() {
                        @Override
                        public void onComplete(File file) {
                            UMEvent.onEvent(mContext, ApiConstant.netWorkConfig.appUpdate().contains(".com") ? "DOWNLOAD_DAT_end" : "DOWNLOAD_DAT_test_end");
                            downloadSdkFile = file;
                            subscriber.onNext(DOWNLOAD_COMPLETE);

                        }

                        @Override
                        public void onError(Throwable t) {
                            UMEvent.onEvent(mContext, ApiConstant.netWorkConfig.appUpdate().contains(".com") ? "DOWNLOAD_DAT_fail" : "DOWNLOAD_DAT_test_fail");
                            subscriber.onError(t);
                            LOG.i("下载失败", "nextAction信息：" + t.getMessage());
                        }
                    });
                }
                // Emitted after either branch. In the download case this is DOWNLOAD_READY, sent
                // once download() has returned.
                subscriber.onNext(state);
            }
        });

    }

    /**
     * Builds a GET request carrying the ApiContext headers plus appId and resType=2 as query
     * parameters, and runs it synchronously. Exactly one of these happens: onNext with a URL,
     * onCompleted, onError, or a single recursive retry.
     */
    private void checkNewVersion(final Context context, Subscriber<? super String> subscriber) {
        Request.Builder builder = new Request.Builder();
        // Asks the server for an uncompressed response body.
        builder.addHeader("Accept-Encoding", "identity");
        ApiContext apiContext = new ApiContext.ApiContextBuilder(context).versionName("")
                .versionCode(propertiesInfo.getPluginCode())
                .channel(SDKCore.mChannel)
                .build();
        String updateUrl;
        LOG.i(TAG, "getUpdateUrl--> verInt=" + propertiesInfo.getPluginCode() + "&channel=" + SDKCore.mChannel);
        Map<String, String> headers = apiContext.getHeaders();
        LOG.i(TAG, "插件更新：" + headers.toString());
        if (headers.keySet().size() > 0) {
            Iterator<String> keys = headers.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addHeader(key, headers.get(key));
            }
        }

        Map<String, String> params = new HashMap<>();
        String pluginAppId = ApiConstant.getAppid(context) + "";
        params.put("appId", pluginAppId);
        params.put("resType", String.valueOf(2));

        LOG.i(TAG, "PluginAppId:" + params.get("appId"));

        updateUrl = getUrl(ApiConstant.netWorkConfig.appUpdate(), params);


        LOG.i(TAG, "getUpdateUrl-->" + updateUrl);
        Request request = builder.url(updateUrl).build();

        try {
            Response response = mOkHttpClient.newCall(request).execute();
            int code = response.code();
            if (code == 200) {
                String json = response.body().string();
                LOG.i(TAG, "result-->" + json);
                // The parsed result is stored in the field so that getUpdateUrl and
                // checkIsForceUpdate can read it later in the chain.
                updateInfo = GsonUtil.json2Bean(json, UpdateInfo.class);

                if(!TextUtils.isEmpty(getUpdateUrl())){
                    // Returns without onCompleted, so the chain stays open for the download stages
                    // instead of reporting "newest".
                    subscriber.onNext(getUpdateUrl());
                    return;
                }

                LOG.i(TAG, "回调插件检查更新1");
                subscriber.onCompleted();
                LOG.i(TAG, "回调插件检查更新2");


            } else {
                //返回码出错,未重置过则重置域名后重试
                LOG.i(TAG, "dat update error: code " + code);
                // The body is closed before any retry so the failed response's connection is
                // released.
                response.body().close();
                // If the domain has already been reset, a non-200 response ends the check as if no
                // update existed. Otherwise the domain is reset and the check is retried with the
                // same subscriber.
                if (ApiConstant.netWorkConfig.isReset()) {
                    subscriber.onCompleted();
                } else {
                    ApiConstant.netWorkConfig.resetDomain();
                    checkNewVersion(context, subscriber);
                    LOG.i(TAG, "dat update reset domain ");
                }
            }
        } catch (Exception e) {
            // Network and parsing failures go to onError, which reports the download-interrupted
            // event.
            subscriber.onError(e);
        }


    }

    private String getUrl(String url, Map<String, String> addParams) {
        try {
            Iterator<String> iterator = addParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!url.contains("?")) {
                    url += "?" + key + "=" + URLEncoder.encode(addParams.get(key), "UTF-8");
                } else {
                    url += "&" + key + "=" + URLEncoder.encode(addParams.get(key), "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Emits the given URL, or an error when it is null or empty.
     */
    private Observable<String> test(final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                outPutThreadName(Thread.currentThread().getName());
                if (url == null || url.equals("")) {
                    subscriber.onError(new Exception("更新地址为空"));
                } else {
                    subscriber.onNext(url);
                }
            }
        });
    }

    /**
     * A new runnable is created on each call, so loadingDialog always refers to the most recently
     * requested dialog.
     */
    private void showLoadingDialog() {
        loadingDialog = new ShowDialogRunnable(mContext);
        handler.post(loadingDialog);
    }

    private void dismissLoadingDialog() {
        // Removing the pending runnable first stops a dialog that was queued but has not run yet
        // from appearing after the dismissal.
        handler.removeCallbacks(loadingDialog);
        if (loadingDialog != null) {
            loadingDialog.dismissLoadingView();
        }
    }

    private void outPutThreadName(String tn) {
        LOG.i("outPutThreadName", tn);
    }

    /**
     * Emits a complete local file whose size equals the remote length, or null if none is found.
     * It also deletes partial downloads made for a different size.
     */
    private Observable<File> searchSuitableFile(final Context context, final long fileLength) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File file = null;
                File filesDir = context.getFilesDir();
                File newFile = new File(filesDir, "sdk");
                // The sdk directory is created if it is missing, so listFiles below returns an
                // array and not null.
                if ((!newFile.exists()) || (!newFile.isDirectory())) {
                    newFile.mkdirs();
                }
                File[] files = newFile.listFiles();
                File tempFile;
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        tempFile = files[i];
                        String name = tempFile.getName();
                        if (!name.contains(".part")) {
                            String[] strings = name.split("_");
                            // A candidate must split into exactly five underscore-separated parts,
                            // with "plugin" as the first. For example, "plugin_a_b_c_d" qualifies
                            // but "plugin_a_b" does not.
                            if (strings.length == 5) {
                                if (strings[0].equals("plugin")) {
                                    if (tempFile.length() == fileLength) {
                                        file = tempFile;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // 删除长度与远程文件不符的未完成下载
                    for (int i = 0; i < files.length; i++) {
                        tempFile = files[i];
                        if (tempFile != file) {
                            if (tempFile.getName().contains(".part")) {
                                // The fourth underscore-separated part of a partial file's name
                                // holds the size it was downloaded for. For example,
                                // "plugin_x_y_1024_z.part" is deleted when the remote length is
                                // 2048 and kept when it is 1024.
                                String urlLength = tempFile.getName().split("_")[3];
                                if (Long.parseLong(urlLength) != fileLength) {
                                    FileUtil.delete(tempFile);
                                }
                            }
                        }
                    }
                }

                subscriber.onNext(file);
            }
        });
    }

    /**
     * Issues a full GET but reads only the reported content length, then closes the body without
     * downloading the file.
     */
    private Observable<Long> getRemoteFileLength(final String url) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                outPutThreadName(Thread.currentThread().getName());
                Request.Builder builder = new Request.Builder();
                // Identity encoding keeps the reported length equal to the file's own byte count
                // rather than a compressed size.
                builder.addHeader("Accept-Encoding", "identity");
                Request request = builder.url(url).build();

                try {
                    Response response = mOkHttpClient.newCall(request).execute();
                    ResponseBody body = response.body();
                    // If the length is unknown this value is negative. searchSuitableFile then
                    // matches no file and deletes every partial download.
                    long contentLength = body.contentLength();
                    body.close();
                    subscriber.onNext(contentLength);

                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

}
