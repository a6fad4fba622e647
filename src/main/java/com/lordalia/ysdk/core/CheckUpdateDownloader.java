/*
 * Downloads an update APK over HTTP with resume support, sharing partial files between processes
 * of the app through names in rootDir/apk of the form tvGame_processName_pid_totalLength_.dat,
 * plus ".part" while unfinished. download chains three Observables on a new thread:
 * getRemoteFileLength stores the server length, buildTargetFile picks or creates the file to
 * write, and downloadFile fetches the missing bytes and strips ".part". The subscriber then checks
 * the length in the name against the file size, checks the MD5 when one is given, and renames the
 * result to an .apk. The single instance keeps the busy flag and an UpdateState whose counters
 * callers poll through getUpdateState.
 */
package com.lordalia.ysdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lordalia.ysdk.exception.UpdateException;
import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 下载文件
 * 多进程下载 文件名格式 tvGame_进程名_进程id_文件总长度_.dat
 */
public class CheckUpdateDownloader {
    public static final String TAG = "CheckUpdateDownloader";
    public static final String ROOT_DIR = "apk";
    public static final String TEMP_PREFIX = "tvGame";
    public static final String TEMP_SUFFIX = ".part";
    public static final String REAL_FILE_NAME = "";
    public static final String REAL_FILE_SUFFIX = ".apk";
    /**
     * Created lazily on the first getInstance call and reused for every later download.
     */
    private static CheckUpdateDownloader instance;
    private OkHttpClient mOkHttpClient;
    private File mRootDir;
    private UpdateInfo mUpdateInfo;
    /**
     * Written by the download thread while it runs and read by callers through getUpdateState, so
     * progress can be polled during a download.
     */
    private CheckUpdateDownloader.UpdateState updateState;
    /**
     * Set when download starts; each terminal branch of the subscriber clears it, and while it is
     * set a second download call only shows a toast.
     */
    private boolean isDownloading;
    private Callback callback;

    /**
     * The read, write and connect timeouts are each 30 seconds for every request this downloader
     * sends.
     */
    private CheckUpdateDownloader() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        updateState = new CheckUpdateDownloader.UpdateState();
    }

    public static CheckUpdateDownloader getInstance() {
        if (instance == null) {
            instance = new CheckUpdateDownloader();
        }
        return instance;
    }

    /**
     * Emits one target File to write into, or null when the ".part" name for this process already
     * exists without having been picked; downloadFile reports null as an error.
     */
    private Observable<File> buildTargetFile(final Context context, final File rootDir, final long fileLength) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                File targetFolder = new File(rootDir, ROOT_DIR);
                if (!targetFolder.exists() || !targetFolder.isDirectory()) {
                    targetFolder.mkdirs();
                }
                File[] files = targetFolder.listFiles();
                //要复用的文件
                File file2CopyInfo = null;
                // The loop keeps the last match, and files stamped with this process's own pid
                // still match, so a retry in the same process resumes its own file.
                if (files != null && files.length > 0) {
                    //使用最后一个匹配的文件
                    for (File file : files) {
                        if (pickFile2ContinueDownload(file, runningProcesses, fileLength)) {
                            file2CopyInfo = file;
                        }
                    }
                }
                //按照格式生成文件 tvGame_进程名_进程id_文件总长度_.dat
                String curProcessName = getProcessName(Process.myPid(), context);
                // For example, process "com.demo" with pid 1234 and a length of 5000 gives
                // "tvGame_com.demo_1234_5000_.dat".
                String curFileName = TEMP_PREFIX + "_" + curProcessName + "_" + Process.myPid() + "_" + fileLength + "_.dat";
                File curFile = null;
                if (file2CopyInfo != null) {
                    //复用文件
                    if (file2CopyInfo.getName().contains(TEMP_SUFFIX)) {//下载临时文件
                        curFile = new File(targetFolder, curFileName + TEMP_SUFFIX);
                        // Renaming stamps the file with this process's pid, so other processes
                        // scanning the folder skip it while this process is running.
                        file2CopyInfo.renameTo(curFile);
                    } else {//下载完成的文件
                        curFile = new File(targetFolder, curFileName);
                        file2CopyInfo.renameTo(curFile);
                    }
                } else {//新建文件
                    try {
                        File newFile = new File(targetFolder, curFileName + TEMP_SUFFIX);
                        if (!newFile.exists()) {
                            curFile = new File(targetFolder, curFileName + TEMP_SUFFIX);
                            curFile.createNewFile();
                        }

                    } catch (IOException e) {
                        subscriber.onError(e);
                        e.printStackTrace();
                    }
                }
                if (curFile != null) {
                    LOG.i(TAG, "downloadFile:" + curFile.getAbsolutePath());
                }
                subscriber.onNext(curFile);
            }
        });
    }

    private Observable<File> downloadFile(final String url, final File targetFile) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                if (targetFile == null) {
                    LOG.i(TAG, "正在下载");
                    subscriber.onError(new Exception("正在下载"));
                    return;
                }
                // Both counters start from the bytes already on disk: rangeLength keeps the resume
                // offset, while currentLength grows as chunks are written.
                updateState.currentLength = targetFile.length();
                updateState.rangeLength = targetFile.length();
                FileOutputStream fos = null;
                InputStream inputStream = null;
                try {
                    byte[] fileReader = new byte[8192];
                    Request.Builder builder = new Request.Builder();
                    //续点
                    if (targetFile.length() > 0) {
                        // With 2048 bytes on disk this sends "bytes=2048-". The empty
                        // Accept-Encoding asks for an uncompressed body, so its bytes line up with
                        // the offset in the file.
                        builder.addHeader("Range", "bytes=" + targetFile.length() + "-");
                        builder.addHeader("Accept-Encoding", "");
                    }
                    Request request = builder.url(url).build();
                    Response response = mOkHttpClient.newCall(request).execute();
                    if (response == null) {
                        return;
                    }
                    inputStream = response.body().byteStream();
                    // 416: 文件已下载完整，无需续写
                    if (!response.isSuccessful() && response.code() != 416) {
                        subscriber.onError(new UpdateException(1));
                        return;
                    }
                    // 服务器不支持续点时返回整个文件(200)，从头写
                    boolean append = response.code() != 200;
                    if (!append) {
                        updateState.currentLength = 0;
                    }
                    fos = new FileOutputStream(targetFile.getAbsoluteFile(), append);
                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        // Updated after each 8 KB chunk, which is what makes buildProgressInt
                        // advance during the loop.
                        updateState.currentLength = updateState.currentLength + read;
                        fos.write(fileReader, 0, read);
                    }
                    fos.close();
                    inputStream.close();
                    String fileOriginalName = targetFile.getName();
                    // Turns "…_5000_.dat.part" into "…_5000_.dat"; a name without ".part" is left
                    // unchanged.
                    String realFileName = fileOriginalName.replace(TEMP_SUFFIX, "");
                    File realFile = new File(targetFile.getParentFile(), realFileName);
                    if (targetFile.renameTo(realFile)) {
                        subscriber.onNext(realFile);
                    } else {
                        subscriber.onError(new Exception("下载失败"));
                    }
                } catch (IOException e) {
                    subscriber.onError(new UpdateException(1));
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 获得文件名称是否匹配
     */
    private boolean pickFile2ContinueDownload(File file, List<ActivityManager.RunningAppProcessInfo> runningProcesses, long fileLength) {
        if (file.exists() && file.isFile()) {//文件存在且为文件格式
            String fileOriginalName = file.getName();
            LOG.i(TAG, "校验文件名-->" + fileOriginalName);
            // A matching name such as "tvGame_com.demo_1234_5000_.dat.part" splits into exactly
            // five parts. A process name that itself contains "_" gives more parts, so the file is
            // never reused.
            String[] splitRes = fileOriginalName.split("_");
            if (splitRes.length == 5 && splitRes[0].equals(TEMP_PREFIX)) {//满足格式
                //查看文件总长度
                String fLength = splitRes[3];
                LOG.i(TAG, "文件长度-->" + fLength + "--服务器文件长度-->" + fileLength);
                // Index 3 is the total length taken from the name; a file made for a different
                // server length is never reused.
                if (Long.valueOf(fLength) != fileLength) {
                    LOG.i(TAG, "文件长度不一致");
                    return false;
                }
                //其他运行中的进程正在下载该文件
                for (ActivityManager.RunningAppProcessInfo procInfo : runningProcesses) {
                    // A file whose pid belongs to another live process is being written there and
                    // is skipped; a pid with no running process means the file was left behind and
                    // may be taken over.
                    if (procInfo.pid != Process.myPid() && String.valueOf(procInfo.pid).equals(splitRes[2])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获得文件长度
     */
    private Observable<Long> getRemoteFileLength(final String url) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                Request.Builder headerBuilder = new Request.Builder();
                // Asking for the identity encoding keeps Content-Length equal to the real byte
                // count; the body is closed without being read, so only the headers are used.
                headerBuilder.addHeader("Accept-Encoding", "identity");
                Request request = headerBuilder.url(url).build();
                try {
                    Response response = mOkHttpClient.newCall(request).execute();
                    // OkHttp returns -1 when the server sends no length, and that value then goes
                    // into the file name and the final length check.
                    long fileSize = response.body().contentLength();
                    response.body().close();
                    // Kept as the denominator for buildProgressInt.
                    updateState.fileLength = fileSize;
                    subscriber.onNext(fileSize);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns 32 lowercase hex characters, or null
     * on any failure, which download treats as a mismatch.
     */
    private String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 gives "ff",
                // and 0x0a gives "a", which is padded to "0a" below.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the pid is not among the running processes; string concatenation then
     * writes "null" into the file name.
     */
    private String getProcessName(int pid, Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningProcesses) {
            try {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * The callback runs on the new thread chosen below, since no observeOn is applied, so callers
     * must switch threads themselves before touching UI.
     */
    public void download(final UpdateInfo updateInfo, final Context context, final File rootDir, final Callback callback) {
        if (isDownloading) {
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = updateInfo.getUpdateUrl();
        this.mUpdateInfo = updateInfo;
        this.isDownloading = true;
        this.callback = callback;
        this.mRootDir = rootDir;
        //找到可续点的文件
        getRemoteFileLength(url).flatMap(new Func1<Long, Observable<File>>() {
            @Override
            public Observable<File> call(Long fileLength) {
                return buildTargetFile(context, rootDir, fileLength);
            }
        }).flatMap(new Func1<File, Observable<File>>() {
            @Override
            public Observable<File> call(File targetFile) {
                return downloadFile(url, targetFile);
            }
        }).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<File>() {
            @Override
            public void onCompleted() {
                isDownloading = false;
            }

            @Override
            public void onError(Throwable e) {
                isDownloading = false;
                if (e != null) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(File realFile) {
                String fileOriginalName = realFile.getName();
                LOG.i(TAG, "校验文件名-->" + fileOriginalName);
                // Index 3 is the total length from the name, which downloadFile kept when it
                // stripped ".part".
                String finalLength = fileOriginalName.split("_")[3];
                LOG.i(TAG, "记录文件长度-->" + finalLength + "--真实文件长度-->" + realFile.length());
                // A size differing from the recorded length means the bytes on disk do not match
                // the server file, so the file is deleted rather than left to be resumed.
                if (Long.valueOf(finalLength) != realFile.length()) {
                    FileUtil.delete(realFile);
                    LOG.i(TAG, "文件长度不一致,文件被复写过");
                    updateState.updateFail = true;
                    isDownloading = false;
                    if (callback != null) {
                        callback.onError(new Exception("文件长度不一致"));
                    }
                    return;
                }
                String expectedMd5 = updateInfo.getMd5();
                // The MD5 check runs only when the update info supplies a digest, and the
                // comparison ignores case.
                if (!TextUtils.isEmpty(expectedMd5)) {
                    String actualMd5 = getFileMd5(realFile);
                    if (actualMd5 == null || !actualMd5.equalsIgnoreCase(expectedMd5)) {
                        FileUtil.delete(realFile);
                        LOG.i(TAG, "文件MD5不一致-->" + actualMd5);
                        updateState.updateFail = true;
                        isDownloading = false;
                        if (callback != null) {
                            callback.onError(new Exception("MD5校验失败"));
                        }
                        return;
                    }
                }
                // With a digest the APK is named after it; otherwise the current time in
                // milliseconds serves as the name.
                String defaultPatchName = TextUtils.isEmpty(expectedMd5) ? String.valueOf(System.currentTimeMillis()) : expectedMd5;
                // The APK lands in the same rootDir/apk folder as the temp files but loses the
                // tvGame prefix, so later scans no longer pick it for resuming.
                File defaultPatchFile = new File(mRootDir, "/" + ROOT_DIR + "/" + defaultPatchName + ".apk");
                boolean renameTo = realFile.renameTo(defaultPatchFile);
                LOG.i(TAG, "renameTo-->" + renameTo);
                // apkFile is set before the rename result is checked, so it holds the target path
                // in both outcomes.
                updateState.apkFile = defaultPatchFile;
                LOG.i(TAG, "xiaoy下载完成文件-->" + defaultPatchFile.getName() + "--位置-->" + defaultPatchFile.getAbsolutePath());
                isDownloading = false;
                if (renameTo) {
                    if (callback != null) {
                        callback.onComplete(defaultPatchFile);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new Exception("最终校验没有完成"));
                    }
                }
            }
        });
    }

    public CheckUpdateDownloader.UpdateState getUpdateState() {
        return this.updateState;
    }

    /**
     * Replaces the object rather than clearing it: a reference obtained earlier from
     * getUpdateState keeps the old values, while a running download writes through the field to
     * the new one.
     */
    public void resetState() {
        updateState = new UpdateState();
    }

    public static class UpdateState {
        public int progress;
        public long fileLength;
        public long currentLength;
        public long rangeLength;
        //标识
        public boolean updateFail = false;
        //xiaoy下载完成的apk
        public File apkFile;

        /**
         * For example 2500 of 5000 bytes gives 50. With fileLength 0 the double division gives NaN
         * or Infinity, which casts to 0 or Integer.MAX_VALUE.
         */
        public int buildProgressInt() {
            return (int) (currentLength * 100.0 / fileLength);
        }
    }

    /**
     * onComplete receives the renamed .apk; onError receives every failure, including length and
     * MD5 mismatches and a failed final rename.
     */
    public interface Callback {
        void onComplete(File realFile);

        void onError(Throwable throwable);
    }
}
