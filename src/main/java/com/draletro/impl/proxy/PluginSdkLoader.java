/*
 * Fetches, verifies and unpacks a plugin package so it can be loaded, reporting the outcome as an
 * integer error code. After `init` stores the caller's identity and a main-thread handler, `load`
 * runs `loadPlugin` on a worker thread and posts the result back, while `loadBlocking` runs it on
 * the caller's thread. `loadPlugin` either unzips a preset local file or asks a config endpoint
 * for the latest package descriptor. It reuses the extracted files when they still match,
 * downloads and unzips otherwise, and falls back to previously verified files on failure. Two
 * preference entries tie the steps together: the descriptor of the installed package and a Base64
 * map of per-file md5 values, which `verifyLocalLibs` rechecks.
 */
package com.draletro.impl.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.draletro.impl.loader.DexLoader;
import com.draletro.impl.util.FileHasher;
import com.draletro.impl.util.HttpClientProvider;
import com.draletro.impl.util.HttpStageListener;
import com.draletro.impl.util.LibPaths;
import com.draletro.impl.util.Logger;
import com.draletro.impl.util.ReportLog;
import com.draletro.play.sdk.SDKLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every state field is public and set by `init`; `loadPlugin` dereferences `context` immediately,
 * so `init` must run before `load` or `loadBlocking`.
 */
public final class PluginSdkLoader implements SDKLoader {
    /**
     * The name of the private preference file holding the package descriptor (`SDK_INFO`), the
     * persistent request nonce (`NONCE`) and the Base64 file-hash map (`LIB_INFO`).
     */
    private static final String SDK_PREF = "lp-sdk-prefs";
    private static final String SDK_INFO = "sdk_info";
    private static final String NONCE = "nonce";
    private static final String LIB_INFO = "lib_info";
    public Context context;
    public String uuid;
    public String accessKey;
    public String appId;
    public Handler handler;
    /**
     * Stored by `load` and handed to `LoadResultTask` through the handler.
     */
    public Callback callback;
    /**
     * Opened in `MODE_PRIVATE`, so only this app can read the stored hashes and descriptor.
     */
    public static SharedPreferences getSdkPrefs(Context context) {
        return context.getSharedPreferences(SDK_PREF, Context.MODE_PRIVATE);
    }

    @Override
    public final void init(Context context, Bundle bundle, DexLoader dexLoader) {
        this.context = context;
        this.uuid = bundle.getString("uuid", "");
        // Prefers `uuid` and uses `appUserId` only when `uuid` is missing or empty; both default
        // to "" so `uuid` is never null afterwards.
        if(TextUtils.isEmpty(this.uuid)){
            this.uuid = bundle.getString("appUserId", "");

        }

        this.accessKey = bundle.getString("accessKey", "");
        this.appId = bundle.getString("appId","");

        // Bound to the main looper so the load result posted from the worker thread in `load`
        // reaches the callback on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        Logger.logDebug("Report", "setUserProperties: accessKey=" + accessKey + ", appid=" + appId + ", uuid=" + uuid);
        ReportLog.appId = appId;
        // `ReportLog.userId` is only updated when the id parses as a long; for a non-numeric id
        // such as "abc", the previous value is left untouched.
        try {
            ReportLog.userId = Long.parseLong(uuid);
        } catch (Exception e) {
            // uuid is not always numeric
        }
    }

    @Override
    public final void load(Callback callback) {
        this.callback = callback;
        // A new unpooled thread is started per call, so calling `load` twice runs two downloads
        // concurrently against the same temporary file and preferences.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int errorCode = loadPlugin();

                // The error code crosses threads via the posted task; the worker thread never
                // touches the callback itself.
                handler.post(new LoadResultTask(PluginSdkLoader.this,errorCode));
            }
        });
        thread.start();
    }

    /**
     * Runs the whole network and unzip sequence on the calling thread, so it must not be called
     * from the main thread.
     */
    @Override
    public final int loadBlocking() {
        return loadPlugin();
    }

    /**
     * Returns `SUCCESS` or one of the `ERROR_` codes. Steps run in order: local or preset
     * short-cuts, config request, response parse, cache check, download with md5 check, unzip and
     * hash recording, and finally fallback to earlier verified files. Each stage runs only while
     * `errorCode` still has the value the stage expects.
     */
    public final int loadPlugin() {
        int errorCode = SUCCESS;
        // The short-cut paths return before any network use or preference writes, so `SDK_INFO`
        // and `LIB_INFO` are not refreshed from them.
        if (LibPaths.useLocalPluginApk) {
            Logger.logDebug("SDKLoaderImpl","useLocalPluginApk");
            String fileName = context.getFilesDir().getAbsolutePath() + "/lite-plugin/lightplay-sdk-plugin-release.apk";
            ArrayList unzipList = ZipUtils.unzipStream(fileName, LibPaths.getSdkDir(context));
            StringBuilder unzipText = new StringBuilder();
            int unzipCheckRet = checkUnzipResult(unzipList, unzipText);
            if (unzipCheckRet != SUCCESS) {
                return ERROR_UNZIP;
            }
            return errorCode;
        }
        // Unzips a preset package path instead of fetching one; no md5 of the package is checked
        // here, only the list of extracted files.
        if (LibPaths.usePluginByOssDex) {
            // 失败后，再使用zip接口。
            ArrayList unzipList = null;
            // Three attempts in total: `unzipTry` 0 and 1 use `unzipFile`, and 2 uses
            // `unzipStream`. After the third failure the method returns `ERROR_UNZIP`.
            int unzipTry = 0;
            do
            {
                if (unzipTry < 2)
                {
                    unzipList = ZipUtils.unzipFile(LibPaths.pluginDexPath, LibPaths.getSdkDir(context));
                }
                else
                {
                    unzipList =  ZipUtils.unzipStream(LibPaths.pluginDexPath, LibPaths.getSdkDir(context));
                }

                StringBuilder unzipText = new StringBuilder();
                int unzipCheckRet = checkUnzipResult(unzipList, unzipText);
                if (unzipCheckRet == SUCCESS)
                {
                    break;
                }
                else
                {
                    Logger.logDebug("SDKLoaderImpl", "Unzip fail unzipRet=" + unzipCheckRet);
                    // 上报日志
                    ReportLog.record("unzipCheckRet:" + unzipCheckRet
                            + ", unzipTry=" + unzipTry
                            + ", unzipText=" + unzipText);
                    // The failure report is sent before the retry decision, so every failed
                    // attempt is logged, including the last.
                    if (unzipTry < 2)
                    {
                        unzipTry++;
                        continue;
                    }
                    else
                    {
                        return ERROR_UNZIP;
                    }
                }
            } while (true);

            return errorCode;
        }
        // *************   调用服务端接口 *****************
        String domainCtrl = "";
        // `requestUrl` stays "" when a preset config is used, so the later debug log is skipped
        // for that path.
        String requestUrl = "";
        String pluginJsonResponse = null;
        int jsonTry = 0;
        // A non-empty preset JSON replaces the network request entirely, and `jsonTry` stays 0.
        if (!TextUtils.isEmpty(LibPaths.plugin_json)) {
            Logger.logDebug("SDKLoaderImpl", "sdkLoad use customPluginJson");
            pluginJsonResponse = LibPaths.plugin_json;
        } else {
            // 1: test, 2: beta, 3: sit, otherwise release
            int index = LibPaths.libIndex;
            if (index == 1) {
                domainCtrl = "https://api-cfg.provider.example:18116/v1/config/groove/34/litesdkloader-test";
            } else if (index == 2) {
                domainCtrl = "http://beta-08-api-cfg.provider.example:38098/v1/config/limit/34/litesdkloader";
            } else if (index == 3) {
                domainCtrl = "http://cg-sit-api-cfg.provider.example/v2/config/limit/34/litesdkloader";
            } else {
                domainCtrl = "https://api-cfg.provider.example:18116/v1/config/groove/34/litesdkloader";
            }

            // The query map is built from the uuid (only if non-empty), the access key, an
            // optional local version, the nonce and a fixed SDK version string.
            HashMap<String, String> parameters = new HashMap<String, String>();
            String nonce = "";
            // Set only when the recorded file hashes still verify and the stored package md5
            // equals the hash of the package file on disk, so the server is told a version only if
            // it is really installed intact.
            String localVersion = null;

            // check so file and sdk info.
            if (verifyLocalLibs()) {
                // check ok
                SharedPreferences sharedPrefs = getSdkPrefs(this.context);
                String sdkInfoString = sharedPrefs.getString(SDK_INFO, "");
                LoaderInfo localApkLoaderInfo = null;
                try {
                    if (!TextUtils.isEmpty(sdkInfoString)) {
                        JSONObject jsonObject = new JSONObject(sdkInfoString);
                        localApkLoaderInfo = new LoaderInfo(
                                jsonObject.optString("version"),
                                jsonObject.optString("url"),
                                jsonObject.optString("md5"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String localApkMd5 = FileHasher.hash(LibPaths.getSdkApkPath(context));
                // All three must hold: a stored descriptor exists, hashing returned a non-empty
                // value, and it equals the stored md5. Here the comparison is case-sensitive,
                // unlike the later check, which uses `equalsIgnoreCase`.
                boolean hitLocalLibsCache =
                        (localApkLoaderInfo != null)
                                && !TextUtils.isEmpty(localApkMd5)
                                && localApkMd5.equals(localApkLoaderInfo.hash);
                if (hitLocalLibsCache) {
                    sharedPrefs = getSdkPrefs(this.context);
                    sdkInfoString = sharedPrefs.getString(SDK_INFO, "");
                    localApkLoaderInfo = null;
                    try {
                        if (!TextUtils.isEmpty(sdkInfoString)) {
                            JSONObject jsonObject = new JSONObject(sdkInfoString);

                            localApkLoaderInfo = new LoaderInfo(
                                    jsonObject.optString("version"),
                                    jsonObject.optString("url"),
                                    jsonObject.optString("md5"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (localApkLoaderInfo != null && !TextUtils.isEmpty(localApkLoaderInfo.name)) {
                        localVersion = localApkLoaderInfo.name;
                    }
                }
            }

            // get the nonce
            SharedPreferences sharedPrefs = getSdkPrefs(this.context);
            // A nonce is created once and then reused for every later request from this install,
            // because it is written back to the same preference key.
            nonce = sharedPrefs.getString(NONCE, "");
            if (TextUtils.isEmpty(nonce)) {
                Random random = new Random();
                StringBuffer nonceBuffer = new StringBuffer();
                String baseNounce = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                // Twelve characters, each picked from the 62-character alphabet (for example index
                // 0 is 'a' and 61 is '9').
                for (int i = 0; i < 12; i++) {
                    int charIndex = random.nextInt(baseNounce.length());
                    char temp = baseNounce.charAt(charIndex);
                    nonceBuffer.append(temp);
                }
                nonce = nonceBuffer.toString();
                Editor localPreferencesEditor = sharedPrefs.edit();
                localPreferencesEditor.putString(NONCE, nonce);
                localPreferencesEditor.apply();
            }

            if (!TextUtils.isEmpty(this.uuid)) {
                parameters.put("vrviu_id", this.uuid);
            }
            parameters.put("access_key", this.accessKey);
            if (!TextUtils.isEmpty(localVersion)) {
                parameters.put("local_version", localVersion);
            }
            parameters.put("nonce", nonce);
            parameters.put("lite_sdk_version", "6.63");

            // Pairs are written as key=value and joined with "&" in HashMap iteration order, which
            // is unspecified. Values go in as-is, without percent-encoding.
            StringBuilder args = new StringBuilder();
            if (!parameters.isEmpty()) {
                Set<Entry<String, String>> parametersEntrySet = parameters.entrySet();

                for (Entry<String, String> entry : parametersEntrySet) {
                    if (!TextUtils.isEmpty(args.toString())) {
                        args.append("&");
                    }

                    args.append(entry.getKey());
                    args.append("=");
                    args.append(entry.getValue());
                }
            }

            requestUrl = domainCtrl + "?" + args;
            // 对于url请求失败进行重试。
            do {
                // The per-URL client is copied with a fresh `HttpStageListener` on every attempt,
                // so `stageText` in a failure report describes only that attempt.
                OkHttpClient client = HttpClientProvider.getClientFor(requestUrl);
                HttpStageListener stageListener = new HttpStageListener();
                client = client.newBuilder().eventListener(stageListener).build();

                Request request = new Request.Builder().url(requestUrl).get().build();
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    ReportLog.record("Http Request, label=PluginConfig, Exception=" + e.getMessage() + ", stageText=" + stageListener.stageText.toString());
                }
                // A failed or non-2xx response is closed here; a successful one is closed by
                // `string()`, which reads the body fully.
                try {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        pluginJsonResponse = response.body().string();
                    } else {
                        if (response != null) {
                            response.close();
                        }
                        pluginJsonResponse = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ReportLog.record("Http Read, label=PluginConfig, Exception=" + e.getMessage() + ", stageText=" + stageListener.stageText.toString());
                    pluginJsonResponse = null;
                }
                if (pluginJsonResponse != null) {
                    break;
                }
                // Two request attempts at most: `jsonTry` goes 0 to 1 after the first failure, and
                // the second failure breaks out. A final value of 1 means one retry was used.
                if (jsonTry < 1)
                {
                    jsonTry++;
                    continue;
                }
                else
                {
                    break;
                }
            }while(true);

            // `ERROR_REQUEST_JSON` blocks the parse, cache and download stages below, leaving only
            // the local fallback.
            if (pluginJsonResponse == null) {
                Logger.logDebug("SDKLoaderImpl", "sdkLoad JSON request failure..");
                errorCode = ERROR_REQUEST_JSON;
            }

            Logger.logDebug("SDKLoaderImpl", "sdkLoad JSON request URL=" + requestUrl + ", response=" + pluginJsonResponse);
        }


        // retCode 解析
        if (pluginJsonResponse != null) {
            try {
                JSONObject responseJson = new JSONObject(pluginJsonResponse);
                JSONObject retCodeJson = responseJson.optJSONObject("ret");
                int retCode = -1;
                if (retCodeJson != null) {
                    retCode = retCodeJson.optInt("code", retCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stays null unless the response parses, `ret.code` is 0 or 1006, and a `body` object is
        // present.
        LoaderInfo remoteLoaderInfo = null;
        if (errorCode == SUCCESS) {
            JSONObject bodyJson = null;
            try {
                JSONObject responseJson = new JSONObject(pluginJsonResponse);
                JSONObject retCodeJson = responseJson.optJSONObject("ret");
                int retCode = -1;
                if (retCodeJson != null) {
                    retCode = retCodeJson.optInt("code", retCode);
                    // Only these two codes are accepted as carrying a usable body; any other code,
                    // a missing `ret`, or malformed JSON leads to `ERROR_PARSE_JSON`.
                    if (retCode == 0 || retCode == 1006) {
                        bodyJson = responseJson.optJSONObject("body");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (bodyJson != null) {
                remoteLoaderInfo = new LoaderInfo(bodyJson.optString("version"), bodyJson.optString("url"), bodyJson.optString("md5"));
            }
            // A body without a `url` is treated as unusable even when `version` and `md5` are set,
            // since the download step needs the URL.
            if (remoteLoaderInfo == null || TextUtils.isEmpty(remoteLoaderInfo.url)) {
                Logger.logDebug("SDKLoaderImpl", "sdkLoad JSON request ApkPluginInfo is NULL");
                errorCode = ERROR_PARSE_JSON;
            }
        }

        // 先检查是否命中本地缓存，即最新的sdk压缩包和当前的的libs是否一致 。
        boolean hitLocalLibsCache = false;
        // Reached only with a non-null `remoteLoaderInfo` that has a URL. The stored descriptor
        // must equal it and match the package file's hash (case-insensitively) for the existing
        // files to be reused.
        if (errorCode == SUCCESS) {
            SharedPreferences sharedPrefs = getSdkPrefs(context);
            String sdkInfoString = sharedPrefs.getString(SDK_INFO, "");
            LoaderInfo localApkLoaderInfo = null;
            try {
                if (TextUtils.isEmpty(sdkInfoString)) {
                    hitLocalLibsCache = false;
                } else {
                    JSONObject jsonObject = new JSONObject(sdkInfoString);

                    localApkLoaderInfo = new LoaderInfo(jsonObject.optString("version"),
                            jsonObject.optString("url"),
                            jsonObject.optString("md5")
                    );

                    String localApkMd5 = FileHasher.hash(LibPaths.getSdkApkPath(context));

                    // `remoteLoaderInfo` is the argument to `equals`, so a stored descriptor with
                    // an empty `md5` cannot cause a null dereference on `hash`: `optString`
                    // returns "" rather than null.
                    hitLocalLibsCache = localApkLoaderInfo.equals(remoteLoaderInfo)
                            && localApkLoaderInfo.hash.equalsIgnoreCase(localApkMd5);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.logDebug("SDKLoaderImpl", hitLocalLibsCache ? "verifyPrefs ok." : "verifyPrefs fail.");

            // Even with a matching package, the extracted files are rehashed. A tampered or partly
            // deleted extraction turns into `ERROR_LIBS_SIGNATURE` and forces a fresh download.
            if (hitLocalLibsCache) {
                boolean verifyLibs = verifyLocalLibs();
                Logger.logDebug("SDKLoaderImpl", verifyLibs ? "verifyLibs ok." : "verifyLibs fail.");
                if (!verifyLibs) {
                    hitLocalLibsCache = false;
                    errorCode = ERROR_LIBS_SIGNATURE;
                }
            } else {
                // Here this error code means a stale or missing descriptor and acts as the signal
                // to download, not as a final failure.
                errorCode = ERROR_LOADER_INFO_SIGNATURE;
            }

        }

        // Declared outside the download block so the retry reports at the end can use them even
        // when no download happens.
        int downloadTry = 0;
        int unzipTry = 0;
        // 未命中本地缓存，开启下载流程。
        if (errorCode == ERROR_LOADER_INFO_SIGNATURE || errorCode == ERROR_LIBS_SIGNATURE) {
            // Entered only through the cache check, which is reached only with a non-null
            // `remoteLoaderInfo` carrying a URL, so `url` and `hash` below are always available.
            Logger.logDebug("SDKLoaderImpl", "Download start..");
            do {
                String dFileName = context.getFilesDir().getAbsolutePath() + "/lp-sdk/lp-plugin-apk.tmp";
                // The expected md5 comes from the server descriptor, not from the stored one, so a
                // successful check ties the downloaded bytes to the current config response.
                String url = remoteLoaderInfo.url;
                String expectedMd5 = remoteLoaderInfo.hash;

                File tmp = new File(dFileName);
                // Any old temporary file is deleted first so a shorter download cannot leave stale
                // trailing bytes from an earlier attempt.
                if (!tmp.getParentFile().exists()) {
                    tmp.getParentFile().mkdirs();
                }
                boolean downloadOk = true;
                if (tmp.exists()) {
                    tmp.delete();
                }
                OutputStream fos = null;
                try {
                    fos = new FileOutputStream(tmp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                String fileMd5 = null;
                InputStream is = null;

                OkHttpClient client = HttpClientProvider.getClientFor(url);
                Request request = new Request.Builder().url(url).build();

                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("MD5");
                    // Bytes are written to the temp file and fed to the digest in the same loop,
                    // so the md5 always describes exactly what was stored on disk.
                    Response response = client.newCall(request).execute();
                    // an unsuccessful response leaves the digest empty, so the md5 check below fails
                    if (response.isSuccessful()) {
                        is = response.body().byteStream();
                        byte[] buf = new byte[1024];
                        int read;

                        while ((read = is.read(buf)) != -1) {
                            fos.write(buf, 0, read);
                            digest.update(buf, 0, read);
                        }
                    } else {
                        response.close();
                    }
                    // `BigInteger.toString(16)` drops leading zero digits. For example, a digest
                    // whose first byte is 0x0f yields 31 hex chars, and one '0' is prepended to
                    // reach the usual 32.
                    BigInteger bigInt = new BigInteger(1, digest.digest());
                    fileMd5 = bigInt.toString(16);
                    if (fileMd5.length() < 32) {
                        fileMd5 = nZeros(32 - fileMd5.length()) + fileMd5;
                    }
                } catch (Exception e) {
                    Logger.logDebug("Downloader", "sdk download failure. exception: " + e.getMessage());
                    ReportLog.record("download_err=" + e.getMessage());
                    downloadOk = false;
                    // 计算os剩余空间
                    File path = Environment.getDataDirectory();
                    // On any download exception, the free space on the data partition is reported
                    // as available blocks times block size, for example 1000 blocks of 4096 bytes
                    // giving 4096000.
                    StatFs stat = new StatFs(path.getPath());
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    long availableInternalMemorySize = availableBlocks * blockSize;
                    ReportLog.record("availableInternalMemorySize=" + availableInternalMemorySize);
                } finally {
                    // Both streams are closed before the md5 decision, so the temporary file is
                    // fully flushed before any later rename.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ReportLog.record("download_closeStream_err=" + e.getMessage());
                    }
                }

                // An exception gives `ERROR_DOWNLOAD`. A missing expected or computed md5, or any
                // mismatch ignoring case, gives `ERROR_DOWNLOAD_MD5`. Only a full match gives
                // `SUCCESS`.
                if (!downloadOk) {
                    errorCode = ERROR_DOWNLOAD;
                } else if (TextUtils.isEmpty(expectedMd5) || TextUtils.isEmpty(fileMd5) || (!(expectedMd5.equals(fileMd5) || expectedMd5.equalsIgnoreCase(fileMd5)))) {
                    Logger.logDebug("Downloader", "dFile md5: " + fileMd5 + ", json Md5: " + expectedMd5 + "##");
                    errorCode = ERROR_DOWNLOAD_MD5;
                } else {
                    errorCode = SUCCESS;
                }

                // Three attempts at most: `downloadTry` goes 0, 1, 2. The loop ends with the last
                // attempt's error code, so an earlier `ERROR_DOWNLOAD` can be followed by a final
                // `ERROR_DOWNLOAD_MD5`.
                if (errorCode == SUCCESS) {
                    break;
                }
                else if(downloadTry < 2 )
                {
                    downloadTry++;
                    continue;
                }
                else
                {
                    break;
                }

            }while(true);

            // Only a verified download replaces the installed package; on failure the previous
            // package file stays in place for the fallback check.
            if (errorCode == SUCCESS) {
                // 下载完成,unzipFile
                File downloadFile = new File(LibPaths.getSdkApkPath(context));
                File tmpfile = new File(context.getFilesDir().getAbsolutePath() + "/lp-sdk/lp-plugin-apk.tmp");
                // 删除之前的下载的文件。
                downloadFile.delete();
                // The old package is deleted before the rename, so a crash between the two steps
                // leaves no package. The fallback then cannot match and returns the original
                // error.
                tmpfile.renameTo(downloadFile);

                Logger.logDebug("SDKLoaderImpl", "Download complete.");

                ArrayList unzipList = null;
                do
                {
                    // Same three-attempt scheme as the preset path. Here a final failure sets
                    // `unzipList` to null instead of returning, so the fallback below still gets a
                    // chance.
                    if (unzipTry < 2)
                    {
                        unzipList = ZipUtils.unzipFile(LibPaths.getSdkApkPath(context), LibPaths.getSdkDir(context));
                    }
                    else
                    {
                        unzipList =  ZipUtils.unzipStream(LibPaths.getSdkApkPath(context), LibPaths.getSdkDir(context));
                    }

                    StringBuilder unzipText = new StringBuilder();
                    int unzipCheckRet = checkUnzipResult(unzipList, unzipText);
                    if (unzipCheckRet == SUCCESS)
                    {
                        break;
                    }
                    else
                    {
                        Logger.logDebug("SDKLoaderImpl", "Unzip fail unzipRet=" + unzipCheckRet);
                        // 上报日志
                        ReportLog.record("unzipCheckRet:" + unzipCheckRet
                                + ", unzipTry=" + unzipTry
                                + ", unzipText=" + unzipText);
                        if (unzipTry < 2)
                        {
                            unzipTry++;
                            continue;
                        }
                        else
                        {
                            unzipList = null;
                            break;
                        }
                    }
                } while (true);

                // `SDK_INFO` is written before `LIB_INFO`, and both only after a successful unzip.
                // A failed unzip keeps the old descriptor, which no longer matches the new
                // package, so the fallback check fails.
                if (unzipList != null) {
                    Logger.logDebug("SDKLoaderImpl", "unZip complete.");
                    Editor localPreferencesEditor = getSdkPrefs(context).edit();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("version", remoteLoaderInfo.name);
                        jsonObject.put("url", remoteLoaderInfo.url);
                        jsonObject.put("md5", remoteLoaderInfo.hash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    localPreferencesEditor.putString(SDK_INFO, jsonObject.toString());
                    localPreferencesEditor.apply();

                    String packagePath = LibPaths.getSdkDir(context);
                    // Only extracted paths containing the dex path or the arch library directory
                    // are hashed. Other extracted files are not covered by `verifyLocalLibs`.
                    String dexPath = packagePath + "classes.dex";
                    String libPath = LibPaths.getArchLibPath(context);

                    Editor sharedEditor = getSdkPrefs(context).edit();

                    HashMap<String, String> localFileMap = new HashMap<String, String>();
                    for (Object item : unzipList) {
                        String filePath = (String) item;
                        // Entries are cast to String, so the unzip helpers must return a list of
                        // path strings.
                        if (filePath.contains(dexPath) || filePath.contains(libPath)) {
                            String fileMd5 = FileHasher.hash(filePath);
                            localFileMap.put(filePath, fileMd5);
                        }
                    }

                    JSONObject libInfoJson = new JSONObject();
                    Set<Entry<String, String>> localFileMapSet = localFileMap.entrySet();

                    for (Entry<String, String> entry : localFileMapSet) {
                        try {
                            libInfoJson.put(entry.getKey(), entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Stored as Base64 of the UTF-8 JSON map from path to md5. `verifyLocalLibs`
                    // reverses both layers and must use the same charset and flags.
                    String libInfoString = Base64.encodeToString(libInfoJson.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
                    sharedEditor.putString(LIB_INFO, libInfoString);
                    sharedEditor.apply();
                } else {
                    // The downloaded package stays renamed in place while `LIB_INFO` is unchanged,
                    // so the recorded file hashes from the previous extraction still decide the
                    // fallback.
                    errorCode = ERROR_UNZIP;
                }

            }

        }

        // The fallback accepts any earlier installation whose recorded file hashes still verify
        // and whose package matches the stored descriptor. It covers network failure, parse
        // failure and download or unzip failure alike.
        if (errorCode != SUCCESS && verifyLocalLibs()) {
            // 本地有有效的文件，使用最新的文件。
            LoaderInfo localApkLoaderInfo = null;
            SharedPreferences sharedPrefs = getSdkPrefs(context);
            String sdkInfoString = sharedPrefs.getString(SDK_INFO, "");
            try {
                if (!TextUtils.isEmpty(sdkInfoString)) {
                    JSONObject jsonObject = new JSONObject(sdkInfoString);

                    localApkLoaderInfo = new LoaderInfo(jsonObject.optString("version"),
                            jsonObject.optString("url"),
                            jsonObject.optString("md5")
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String localApkMd5 = FileHasher.hash(LibPaths.getSdkApkPath(context));
            // Uses the stored descriptor only, not the server's, so success here may load an older
            // plugin version than the one just advertised.
            hitLocalLibsCache = (localApkLoaderInfo != null)
                    && !TextUtils.isEmpty(localApkMd5)
                    && localApkMd5.equals(localApkLoaderInfo.hash);

            if (hitLocalLibsCache) {
                Logger.logDebug("SDKLoaderImpl", "Local lib verify ok, continue.");
                errorCode = SUCCESS;
            }
        }

        // Each count is reported as the number of retries, not attempts, and only when non-zero.
        if (jsonTry > 0)
        {
            ReportLog.record("retryTime_http=" + jsonTry);
        }

        if (downloadTry > 0)
        {
            ReportLog.record("retryTime_download=" + downloadTry);
        }

        if (unzipTry > 0)
        {
            ReportLog.record("retryTime_unzip=" + unzipTry);
        }

        // Only failures are logged at error level, with all three retry counts attached.
        if (errorCode != SUCCESS) {
            Logger.logError("SDKLoaderImpl", "ApkPlugin load failed .. errorCode:" + errorCode
                    + " retryTime_http:" + jsonTry
                    + " retryTime_download: " + downloadTry
                    + " retryTime_unzip:" + unzipTry );
        }

        return errorCode;
    }

    /**
     * Builds a string of `n` '0' characters; `n` of 0 or less yields "".
     */
    private String nZeros(int n) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < n; i++) {
            builder.append('0');
        }
        return builder.toString();
    }

    /**
     * Returns -1 for a null list, `ERROR_UNZIP_FILE_LIST_CHECK` when either required native
     * library path is absent, otherwise `SUCCESS`. Diagnostics are appended to `resultText` for
     * the failure report.
     */
    public final int checkUnzipResult(ArrayList resultList, StringBuilder resultText) {
        int ret = SUCCESS;
        if (resultList == null) {
            ret = -1;
            resultText.append("unzipFile==Null");
        } else if ((!resultList.contains(LibPaths.getArchLibPath(context) + "/" + "liblightplay-coree.so"))
                || (!resultList.contains(LibPaths.getArchLibPath(context) + "/" + "libxrtc_router.so"))) {
            // The check is exact string membership, so the unzip helpers must return paths built
            // the same way as the arch lib path plus "/" plus the file name.
            ret = ERROR_UNZIP_FILE_LIST_CHECK;
            resultText.append("All unzipFiles:");
            resultText.append(resultList);
        }
        return ret;
    }

    /**
     * True only if `LIB_INFO` decodes to a non-empty map and every listed file's current hash
     * equals its recorded md5, ignoring case. An empty, missing or malformed entry gives false.
     */
    public final boolean verifyLocalLibs() {

        SharedPreferences sharedPrefs = getSdkPrefs(context);

        String sdkFilesMd5Str = sharedPrefs.getString(LIB_INFO, "");
        HashMap<String, String> localFileMap = new HashMap<>();

        // A `JSONException` leaves whatever pairs were read so far in the map, and only those
        // pairs are checked.
        if (!TextUtils.isEmpty(sdkFilesMd5Str)) {
            JSONObject libInfoJson = null;
            try {
                String jsonString = new String(Base64.decode(sdkFilesMd5Str, Base64.DEFAULT), Charset.forName("UTF-8"));
                libInfoJson = new JSONObject(jsonString);
                Iterator<String> iter = libInfoJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = libInfoJson.optString(key);
                    localFileMap.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int localFileSize = localFileMap.size();

        boolean verifyLibsStatus = false;
        // With no recorded files there is nothing to verify, and this counts as failure, so a
        // fresh install always downloads.
        if (localFileSize > 0) {
            // md5比对，如果不同，跳转到用户下载。如果相同，优先使用本地文件。
            Set<Entry<String, String>> localFileMapSet = localFileMap.entrySet();
            for (Entry<String, String> entry : localFileMapSet) {
                String libPath = entry.getKey();
                String libMd5 = entry.getValue();
                String libFileMd5 = FileHasher.hash(libPath);

                Logger.logDebug("SDKLoaderImpl", "libPath: " + libPath + ","
                        + "libMd5: " + libMd5 + ","
                        + "libFileMd5: " + libFileMd5);

                // The first mismatch returns false immediately. A deleted file counts as a
                // mismatch whenever the hasher returns a value not equal to the stored md5.
                if (!(libMd5 != null && (libMd5.equalsIgnoreCase(libFileMd5)))) {

                    return verifyLibsStatus;
                }
            }
            verifyLibsStatus = true;
        }
        return verifyLibsStatus;

    }

    /**
     * Result codes of `loadPlugin` and `checkUnzipResult`. The 10x codes cover config and cache
     * stages, 105 and 106 unzipping, and 110 and 111 downloading. `checkUnzipResult` can also
     * return -1 for a missing list.
     */
    public static final int SUCCESS                      = 0;
    public static final int ERROR_REQUEST_JSON           = 101;
    public static final int ERROR_PARSE_JSON             = 102;
    public static final int ERROR_LOADER_INFO_SIGNATURE  = 103;
    public static final int ERROR_LIBS_SIGNATURE         = 104;

    public static final int ERROR_UNZIP                  = 105;
    public static final int ERROR_UNZIP_FILE_LIST_CHECK  = 106;

    public static final int ERROR_DOWNLOAD               = 110;
    public static final int ERROR_DOWNLOAD_MD5           = 111;
}
