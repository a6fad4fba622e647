/*
 * Downloads one URL into cacheDir/video_source and reports to listeners through notifier Runnables
 * run on the callback executor. start() clears the flags, ensures a HandlerThread-backed handler
 * whose messageCallback posts the real-time speed every 200 ms, and submits one job to the
 * download executor; the downloading flag stops a second job from running alongside it. The job
 * probes the total length with a GET, then fetches from the on-disk length with a Range request,
 * writing 1 KB buffers and feeding speedMeter. cancel() and setTimeout() set volatile flags that
 * the read loop checks per buffer.
 */
package com.draletro.impl.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.draletro.impl.speedtest.SpeedTester.ProgressListener;
import com.draletro.impl.estimate.EstimateState;
import com.draletro.impl.timer.TimeoutScheduler;
import com.draletro.impl.thread.ThreadPools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 下载器实现
public final class DownloaderImpl implements Downloader {
    // 核心依赖
    public final String url;                // 下载地址
    public final String cacheDir;           // 缓存目录
    public final String sourceName;         // 视频源名称
    public final String filePath;           // 最终文件路径
    /**
     * Read by every notifier Runnable on the callback executor; copy-on-write lets those loops
     * iterate a snapshot while addListener or removeListener change the list.
     */
    public final CopyOnWriteArrayList<Downloader.DownloadCallback> listeners = new CopyOnWriteArrayList<>();

    // 状态字段
    public final AtomicBoolean downloading = new AtomicBoolean(false);  // 下载状态
    /**
     * Starts at -1; the job raises it to at least 0 before the first progress callback, and the
     * read loop notifies only when its computed percentage differs from this value.
     */
    public int progress = -1;                       // 当前进度
    public final Object lock = new Object();  //下载锁
    // 速度计算相关
    public final SpeedMeter speedMeter = new SpeedMeter();
    // 下载会话统计（单次下载）
    public long startTime;                  // 下载开始时间
    /**
     * Bytes written during the current request only, not counting bytes already on disk; it feeds
     * both the progress formula and the final bytes-per-millisecond speed.
     */
    public int sessionBytes;
    // 标志状态
    public volatile boolean timedOut = false;       // 超时标记
    public volatile boolean canceled = false;      // 取消标记

    // 定时回调的Handler（运行在独立的HandlerThread上）
    public Handler handler;

    /**
     * The file name is fixed, so instances sharing a cacheDir write the same path, e.g. cacheDir
     * "/data/cache" gives "/data/cache/video_source".
     */
    public DownloaderImpl(String url, String cacheDir) {
        this.sourceName = "video_source";
        this.url = url;
        this.cacheDir =  cacheDir;
        this.filePath =  cacheDir  + "/" + sourceName;
    }

    //=========================================回调=========================================
    /**
     * 添加进度监听器
     * @param listener 监听器实例
     */
    @Override
    public void addListener(ProgressListener listener) {
        // The contains check keeps a listener that is already registered from being added again,
        // so it gets one call per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除进度监听器
     * @param listener 监听器实例
     */
    @Override
    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * 设置超时标记，下载循环据此停止下载
     * @param timeout 是否是超时停止下载
     */
    @Override
    public void setTimeout(boolean timeout) {
        // start() clears this flag, so setting it stops a run only when called after start(); the
        // job checks it once before any network work and again as each buffer arrives.
        this.timedOut = timeout;
    }

    /**
     * 取消下载
     */
    @Override
    public void cancel() {
        // The read loop sees this flag only after its next buffer arrives; it then posts the
        // completion callback, and its finally block deletes the partial file.
        canceled = true;
        // Removing pending what=1 messages and quitting the looper stops the 200 ms speed ticker;
        // nulling the field makes the next start() build a fresh HandlerThread, and every ending
        // path below repeats these steps.
        if (handler != null) {
            handler.removeMessages(1);
            handler.getLooper().quit();
            handler = null;
        }
        startTime = 0;
        sessionBytes = 0;
        progress = 0;
    }


    //=========================================回调=========================================

    //核心方法 异步处理
    /**
     * 开始单源下载，下载期间每200毫秒回调一次实时速度
     */
    @Override
    public void start() {
        // 重置标志状态
        timedOut = false;
        canceled = false;
        // 初始化定时Handler
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("dl-" + sourceName);
            handlerThread.start();
            // messageCallback is a field initializer, so it is already set before any call to
            // start(); the message sent next fires the first tick at once, and each tick schedules
            // the following one.
            this.handler = new Handler(handlerThread.getLooper(), messageCallback);
        }
        // 触发定时回调机制
        this.handler.sendEmptyMessage(1);
        // 执行下载任务
        ThreadPools.downloadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A job that finds the flag already set by a running download does nothing at all.
                if (downloading.compareAndSet(false, true)) {
                    // ========1. 初始化目录结构========
                    File dir = new File(cacheDir);
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                    File oldFile = new File(filePath);
                    if(oldFile.exists()){
                        oldFile.delete();
                    }
                    // Turns the initial -1 into 0 so the first progress reported by this run is
                    // never negative.
                    progress = Math.max(0, progress);
                    ThreadPools.callbackExecutor().execute(new ProgressNotifier(DownloaderImpl.this,progress));

                    // ========2. 判断timeout状态========
                    if(timedOut){
                        // 在指定时间没下载完，回调onTimeout，停止下载
                        ThreadPools.callbackExecutor().execute(new TimeoutNotifier(DownloaderImpl.this,"timeout"));
                        if (handler != null) {
                            handler.removeMessages(1);
                            handler.getLooper().quit();
                            handler = null;
                        }
                        startTime = 0;
                        sessionBytes = 0;
                        progress = 0;
                    }else{
                        //========4. 获取当前已下载文件的大小========
                        EstimateState.getInstance().state = 5;
                        // Step 1 deleted filePath, so this normally stays 0 and the Range request
                        // below starts at byte 0; it is nonzero only if the file reappears between
                        // the two steps.
                        long downloadLength = 0;
                        File f = new File(filePath);
                        if(f.exists()) {
                            FileChannel channel = null;
                            long fileLength = 0;
                            long fileLengthStart = System.currentTimeMillis();
                            try {
                                File file = new File(filePath);
                                // Gives -1 when the path is not a regular file and -2 when opening
                                // or sizing throws; either value becomes downloadLength and is
                                // compared with contentLength below.
                                if(!file.exists() || !file.isFile()){
                                    fileLength = -1;
                                } else {
                                    channel = new FileInputStream(file).getChannel();
                                    fileLength = channel.size();
                                }
                            } catch (IOException e) {
                                fileLength = -2;
                            } finally {
                                if(channel != null){
                                    try {
                                        channel.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            downloadLength =  fileLength;
                            long fileLengthEnd = System.currentTimeMillis();
                            Log.d("FileUtil", "getFileLength take times: " + (fileLengthEnd - fileLengthStart));
                        }
                        Log.d("DownloaderImpl", sourceName+" has downloadLength: " + downloadLength);

                        // ========5. 获取指定地址视频的总长度========
                        long contentLength = -1;
                        long requestStart = System.currentTimeMillis();
                        // The pool keeps no idle connections and a 1 ms keep-alive, so the length
                        // probe and the later range request do not share a connection; each call
                        // gives up after 6 seconds without connecting or reading.
                        OkHttpClient httpClient = new OkHttpClient.Builder()
                                .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                                .readTimeout(6000, TimeUnit.MILLISECONDS)
                                .connectTimeout(6000, TimeUnit.MILLISECONDS).build();
                        // A full GET is sent only to learn the body length; the body is closed
                        // unread, so nothing from this response is saved.
                        Request httpRequest = new Request.Builder().get().url(url).build();
                        Response response = null;
                        try {
                            response = httpClient.newCall(httpRequest).execute();
                            // A non-2xx status counts as an unknown length of -1 and, like any
                            // IOException from execute(), ends in the timeout callback below.
                            if (response == null || !response.isSuccessful()) {
                                if (response != null) response.close();
                                contentLength = -1;
                            } else {
                                long responseTime = System.currentTimeMillis();
                                Log.d("DownloaderImpl", "getContentLength response take times: " + (responseTime - requestStart));
                                // OkHttp reports -1 when the server sends no length, so such a
                                // response also takes the contentLength < 0 path.
                                contentLength = response.body().contentLength();
                                response.body().close();
                                long lengthTime = System.currentTimeMillis();
                                Log.d("DownloaderImpl", "getContentLength take times: " + (lengthTime - requestStart));
                            }
                        } catch (IOException e) {
                            contentLength = -1;
                            e.printStackTrace();
                        }

                        // Reached for failed, erroring or length-less responses; listeners get
                        // onTimeout and the ticker stops although no data was read.
                        if (contentLength < 0) {
                            // 获取总长度失败，回调onTimeout，停止下载
                            ThreadPools.callbackExecutor().execute(new TimeoutNotifier(DownloaderImpl.this,"http response file length is 0"));
                            if (handler != null) {
                                handler.removeMessages(1);
                                handler.getLooper().quit();
                                handler = null;
                            }
                            startTime = 0;
                            sessionBytes = 0;
                            progress = 0;
                        }
                        else if (contentLength != downloadLength) {
                            //========6. 分段下载视频源（从已经下载的末尾进行下载）========
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                                    .readTimeout(6000, TimeUnit.MILLISECONDS)
                                    .connectTimeout(6000, TimeUnit.MILLISECONDS).build();
                            // Asks for bytes from downloadLength to the end, e.g. downloadLength 0
                            // gives "bytes=0-"; HTTP header names are case-insensitive, so "RANGE"
                            // acts as "Range".
                            Request request = new Request.Builder()
                                    .addHeader("RANGE", "bytes=" + downloadLength + "-")
                                    .url(url).build();
                            Response rangeResponse = null;
                            InputStream is = null;
                            RandomAccessFile raf = null;
                            try {
                                rangeResponse = client.newCall(request).execute();
                                if (rangeResponse != null) {
                                    is = rangeResponse.body().byteStream();
                                    raf = new RandomAccessFile(f, "rw");
                                    // Writing starts at the old end of the file, so bytes before
                                    // downloadLength are kept and the new ones follow them.
                                    raf.seek(downloadLength);
                                    byte[] buffer = new byte[1024];
                                    // 下载会话统计（单次下载）
                                    int readed  = 0;
                                    sessionBytes = 0;
                                    // Set just before the first read, so the speeds below measure
                                    // this request's transfer, not the length probe.
                                    startTime = System.currentTimeMillis();
                                    while ((readed = is.read(buffer)) != -1) {
                                        // Checked after a buffer is read but before it is written,
                                        // so the buffer in hand when a timeout is seen is dropped.
                                        if(timedOut) {
                                            // 超时未下载完，回调当前速度，停止下载
                                            Log.e("DownloaderImpl", "stop download , cause timeout ");
                                            long stopTime = System.currentTimeMillis();
                                            long diffTime = stopTime - startTime;
                                            if (diffTime != 0) {
                                                // 耗时不为零时按实际速率回调onSpeed
                                                int downloadSpeed = (int) (sessionBytes / diffTime);
                                                ThreadPools.callbackExecutor().execute(new SpeedNotifier(DownloaderImpl.this,downloadSpeed));

                                                if (handler != null) {
                                                    handler.removeMessages(1);
                                                    handler.getLooper().quit();
                                                    handler = null;
                                                }
                                                startTime= 0;
                                            } else {
                                                // 耗时为零时回调速度0
                                                ThreadPools.callbackExecutor().execute(new SpeedNotifier(DownloaderImpl.this,0));

                                                if (handler != null) {
                                                    handler.removeMessages(1);
                                                    handler.getLooper().quit();
                                                    handler = null;
                                                }
                                                startTime = 0;
                                            }
                                            sessionBytes = 0;
                                            progress = 0;
                                            // Breaking leaves readed at the last positive count,
                                            // so the result check after the loop is skipped and
                                            // only the finally block runs.
                                            break;
                                        }

                                        EstimateState.getInstance().state = 6;
                                        // 写入文件
                                        sessionBytes += readed;
                                        raf.write(buffer, 0, readed);
                                        // 更新速度计算
                                        long now = System.currentTimeMillis();
                                        synchronized (lock) {}
                                        // Each written buffer becomes a timestamped sample; the
                                        // ticker on the handler thread reads currentSpeed and
                                        // lastSampleTime from this meter.
                                        speedMeter.addSample(now, readed);
                                        // 判断取消状态
                                        if (canceled) {
                                            // A cancel is reported as completion, not as timeout;
                                            // canceled is still true in the finally block, which
                                            // deletes the partial file.
                                            ThreadPools.callbackExecutor().execute(new CompleteNotifier(DownloaderImpl.this));
                                            downloading.set(false);
                                            break;
                                        }
                                        // 7. 计算进度并回调
                                        int currentProgress = (int) ((sessionBytes + downloadLength) * 100 / contentLength);
                                        // Notifying only on change sends one callback per
                                        // percentage step rather than one per 1 KB buffer.
                                        if (currentProgress != progress) {
                                            progress = currentProgress;
                                            Log.d("DownloaderImpl", sourceName + "download progress: " + currentProgress);
                                            ThreadPools.callbackExecutor().execute(new ProgressNotifier(DownloaderImpl.this,currentProgress));
                                        }
                                    }
                                    // 只有读到流末尾才判断下载结果，超时或取消跳出时直接关闭
                                    if (readed == -1) {
                                        // A stream that ends short of or past the expected length
                                        // is reported as a timeout whose reason carries both
                                        // counts; only an exact match is success.
                                        if((sessionBytes + downloadLength) != contentLength){
                                            Log.d("DownloaderImpl", sourceName + "download length: " + sessionBytes + ", contentLength: " + contentLength);
                                            String reason = "download length: " + sessionBytes + ", contentLength: " + contentLength;
                                            ThreadPools.callbackExecutor().execute(new TimeoutNotifier(DownloaderImpl.this,reason));
                                            if (handler != null) {
                                                handler.removeMessages(1);
                                                handler.getLooper().quit();
                                                handler = null;
                                            }
                                            startTime = 0;
                                            sessionBytes = 0;
                                            progress = 0;
                                            downloading.set(false);
                                        }else{
                                            Log.d("DownloaderImpl", sourceName + "download success");
                                            // No onProgress(100) is posted here; listeners saw 100
                                            // from the loop when the last buffer brought the total
                                            // to contentLength, and the fields are then reset for
                                            // the next run.
                                            progress = 100;
                                            long stopTime = System.currentTimeMillis();
                                            long diffTime = stopTime - startTime;
                                            // Same bytes-per-millisecond figure as the timeout
                                            // path, with 0 when the transfer took under 1 ms.
                                            int downloadSpeed = diffTime != 0 ? (int) (sessionBytes / diffTime) : 0;
                                            ThreadPools.callbackExecutor().execute(new SpeedNotifier(DownloaderImpl.this,downloadSpeed));

                                            if (handler != null) {
                                                handler.removeMessages(1);
                                                handler.getLooper().quit();
                                                handler = null;
                                            }
                                            startTime= 0;
                                            sessionBytes = 0;
                                            progress = 0;
                                            downloading.set(false);
                                            EstimateState.getInstance().state = 7;

                                            // 未超时则移除计时器
                                            if(!timedOut){
                                                // The TimeoutScheduler timer is removed only after a
                                                // complete transfer that did not time out; the other
                                                // paths leave it in place.
                                                Log.d("DownloaderImpl","downloadInBackground: removeTimer");
                                                TimeoutScheduler.getInstance().removeTimer();
                                            }
                                        }
                                        // Closes the range body only after a full read; the
                                        // finally block closes the byte stream on every path that
                                        // opened it.
                                        rangeResponse.body().close();
                                    }
                                }
                            } catch (IOException e) {
                                // An IOException from the range request, a read or a write is only
                                // logged: no listener callback is posted and the ticker is not
                                // stopped on this path.
                                Log.e("DownloaderImpl", sourceName + "IOException: " + e.getMessage());
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (is != null) is.close();
                                    if (raf != null) raf.close();
                                    // The file is deleted only on cancel; a timeout or short read
                                    // leaves the partial file, which the next start() removes in
                                    // step 1.
                                    if (canceled) {
                                        f.delete(); // 取消后删除部分缓存
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                downloading.set(false);
                            }
                        }
                        else {
                            Log.d("DownloaderImpl", sourceName + "download == contentLength, it has downloaded over!!!");
                            progress = 100;
                            ThreadPools.callbackExecutor().execute(new SpeedNotifier(DownloaderImpl.this,0));
                            if (handler != null) {
                                handler.removeMessages(1);
                                handler.getLooper().quit();
                                handler = null;
                            }
                            startTime= 0;
                            sessionBytes = 0;
                            progress = 0;
                        }
                        // Cleared after every branch of the job body so a later start() can take
                        // the flag again.
                        downloading.set(false);
                    }
                }
            }
        });
    }

    //=========================================计算=========================================
    /**
     * 实时速率定时回调
     */
    public final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what=1 is handled: it posts speedMeter.currentSpeed and schedules itself 200 ms
            // later, until an ending path or cancel() removes pending messages, nulls the handler
            // and quits the looper.
            if(msg.what == 1){
                // 读取实时速度
                long now = System.currentTimeMillis();
                // If samples stopped more than 2 s ago the speed is forced to 0, e.g. last sample
                // at 10,000 ms and now 12,500 ms; a lastSampleTime of 0 means no sample yet and is
                // left alone.
                if(speedMeter.lastSampleTime > 0 && now - speedMeter.lastSampleTime > 2000){
                    // 距上次收到数据超过2s则实时速度清零
                    speedMeter.currentSpeed = 0;
                }
                ThreadPools.callbackExecutor().execute(new RtSpeedNotifier(DownloaderImpl.this,speedMeter.currentSpeed));
                // Once an ending path has nulled the handler, this check ends the chain of delayed
                // messages.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(1, 200);
                }
            }
            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
    };

}
