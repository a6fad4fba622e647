/*
 * Downloads the plugin archive on a background thread using two requests. The first reads only the
 * total length. The second fetches the body, resuming from a partial file when one with the same
 * total length is present. Progress is kept in an UpdateState that getUpdateState exposes, and
 * each download replaces it with a new one. The shared instance refuses to start a download while
 * its isDownloading flag is set, and clears that flag before either callback runs. Once the part
 * file's length equals the announced length, the file replaces plugin.dat in the sdk folder.
 */
package com.lordalia.ysdk.core;

import android.content.Context;
import android.os.Process;

import com.lordalia.ysdk.utils.LOG;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 下载插件 plugin.dat
 * 临时文件名格式 plugin_sdk_进程id_文件总长度_.dat.part（UpdateHelper 按此格式清理），可续点；
 * 下载完成后替换 sdk/plugin.dat，由 SDKCore.extractSdk 解压
 */
public class UpdateDownloader {
    public static final String TAG = "UpdateDownloader";
    public static final String ROOT_DIR = "sdk";
    public static final String TEMP_PREFIX = "plugin";
    public static final String TEMP_SUFFIX = ".part";
    public static final String REAL_FILE_NAME = "plugin.dat";
    private static UpdateDownloader instance;
    private OkHttpClient mOkHttpClient;
    private UpdateState updateState = new UpdateState();
    private boolean isDownloading;

    private UpdateDownloader() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    public static UpdateDownloader getInstance() {
        if (instance == null) {
            instance = new UpdateDownloader();
        }
        return instance;
    }

    /**
     * 在新线程中下载，回调也在该线程
     */
    public void download(final String url, Context context, final File rootDir, final DownloadCallback callback) {
        // A call made while a download is running fails at once through onError, on the calling
        // thread rather than a worker.
        if (isDownloading) {
            callback.onError(new Exception("正在下载"));
            return;
        }
        isDownloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    file = downloadFile(url, new File(rootDir, ROOT_DIR));
                } catch (Exception e) {
                    isDownloading = false;
                    LOG.i(TAG, "下载失败:" + e.getMessage());
                    callback.onError(e);
                    return;
                }
                isDownloading = false;
                callback.onComplete(file);
            }
        }).start();
    }

    private File downloadFile(String url, File folder) throws IOException {
        folder.mkdirs();
        // Identity encoding is requested so that contentLength gives the byte count that will be
        // written to disk; the body is closed without being read.
        Response lengthResponse = mOkHttpClient.newCall(new Request.Builder().addHeader("Accept-Encoding", "identity").url(url).build()).execute();
        long fileLength = lengthResponse.body().contentLength();
        lengthResponse.body().close();
        // With pid 1234 and length 5000 the name is plugin_sdk_1234_5000_.dat.part, which splits
        // on _ into five parts with the length at index 3.
        File partFile = new File(folder, TEMP_PREFIX + "_sdk_" + Process.myPid() + "_" + fileLength + "_.dat" + TEMP_SUFFIX);
        // 续点：复用总长度相同的临时文件
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                String[] split = file.getName().split("_");
                // Any part file with the same prefix and total length is renamed to this process's
                // name so its bytes are reused, whichever process wrote it; the loop stops at the
                // first rename that succeeds.
                if (file.getName().endsWith(TEMP_SUFFIX) && split.length == 5 && split[0].equals(TEMP_PREFIX)
                        && split[3].equals(String.valueOf(fileLength)) && file.renameTo(partFile)) {
                    break;
                }
            }
        }
        updateState = new UpdateState();
        updateState.fileLength = fileLength;
        // currentLength starts at the resumed size, so progress counts bytes already on disk.
        updateState.currentLength = partFile.length();

        Request.Builder builder = new Request.Builder().url(url);
        // The Range header is sent only when there is data to resume from; it asks for the bytes
        // from the current length to the end.
        if (partFile.length() > 0) {
            builder.addHeader("Range", "bytes=" + partFile.length() + "-");
        }
        Response response = mOkHttpClient.newCall(builder.build()).execute();
        // 服务器不支持续点时从头写
        boolean append = response.code() == 206;
        // Any other status, such as 200, opens the part file without append, which truncates it,
        // and restarts progress at zero.
        if (!append) {
            updateState.currentLength = 0;
        }
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(partFile, append);
        try {
            byte[] buff = new byte[8192];
            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
                updateState.currentLength += read;
            }
        } finally {
            out.close();
            in.close();
        }
        // The part file is kept on a length mismatch, so a later call with the same total length
        // can resume from it.
        if (partFile.length() != fileLength) {
            throw new IOException("文件长度不一致:" + partFile.length() + "/" + fileLength);
        }
        File realFile = new File(folder, REAL_FILE_NAME);
        // An existing plugin.dat is deleted before the rename. If either step fails, an
        // IOException is thrown and the part file stays in place.
        if (realFile.exists() && !realFile.delete() || !partFile.renameTo(realFile)) {
            throw new IOException("替换" + REAL_FILE_NAME + "失败");
        }
        LOG.i(TAG, "下载完成-->" + realFile.getAbsolutePath());
        return realFile;
    }

    public UpdateState getUpdateState() {
        return updateState;
    }

    public static class UpdateState {
        public long fileLength;
        public long currentLength;

        public int buildProgressInt() {
            // The percentage is truncated toward zero: 2500 of 5000 gives 50 and 4999 of 5000
            // gives 99. A length of zero or less gives 0.
            return fileLength <= 0 ? 0 : (int) (currentLength * 100.0 / fileLength);
        }
    }

    public interface DownloadCallback {
        void onComplete(File file);

        void onError(Throwable t);
    }
}
