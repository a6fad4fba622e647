/*
 * Runs a network speed estimate in steps: start() asks a config server for a download URL, cuts a
 * ping host from it, reports the area type and launches a ping run, while an optional timeout
 * cancels the downloader and pinger and reports an error for the current stage. Listener events
 * are wrapped in small Runnable tasks and posted to the callback executor, while network work runs
 * on the work executor. The singletons EstimateState, PingCoordinator and TimeoutScheduler hold
 * state shared with other classes, and the stopped flag lets the timeout and stop() cut off work
 * after the config request.
 */
package com.draletro.impl.speedtest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.estimate.NetworkEstimator;
import com.draletro.estimate.entity.SpeedUrlEntity_v2;
import com.draletro.estimate.network.NetworkEstimateListener;
import com.draletro.estimate.network.NetworkEstimateResult;
import com.draletro.impl.download.Downloader;
import com.draletro.impl.executor.ThreadPools;
import com.draletro.impl.ping.EstimateState;
import com.draletro.impl.ping.PingCoordinator;
import com.draletro.impl.ping.PingRunnable;
import com.draletro.impl.timeout.TimeoutScheduler;
import com.draletro.impl.timeout.TimeoutTask;
import com.draletro.impl.util.HttpClientProvider;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SpeedEstimator implements NetworkEstimator {
    public final Context context;
    /**
     * stop() and the timeout touch this only when it is non-null.
     */
    public Downloader downloader;
    public String gameId;
    /**
     * Read by each task when it runs on the callback executor, so changing it also affects tasks
     * already queued.
     */
    public NetworkEstimateListener listener;
    /**
     * Zero, the default, means start() schedules no timeout; setMaxEstimateMs only ever stores
     * positive values.
     */
    public long maxEstimateMs;
    /**
     * Set only by start(), from the host part of downloadUrl; a non-null value is what lets
     * start() go on to pinging.
     */
    public String pingHost;
    /**
     * A single instance, so stop() can pass the same object to removeListener.
     */
    public final ProgressListener downloadCallback = new ProgressListener(this);
    /**
     * One result object for the estimator's lifetime; onSuccess writes the speed into it and
     * ResultTask hands this same instance to the listener.
     */
    public final NetworkEstimateResult result = new NetworkEstimateResult();
    public String uuid;

    /**
     * Set by stop() and by the timeout, reset by start(); the config worker checks it after the
     * HTTP call returns and abandons the run if it is true.
     */
    public boolean stopped = false;

    public String downloadUrl = null;


    public SpeedEstimator(Context context) {
        this.context = context;
    }

    @Override
    public final void init(String license) {
    }

    @Override
    public final void init(String key, String uuid, String gameId) {
        this.uuid = uuid;
        this.gameId = gameId;
    }

    @Override
    public final void setMaxEstimateMs(long maxEstimateMs) {
        // Non-positive values are logged and ignored, keeping the previous limit, so a rejected
        // call after a valid one does not remove the timeout.
        if (maxEstimateMs <= 0) {
            Log.e("NetWorkEstimator", "EstimateMs is must > 0");
        } else {
            this.maxEstimateMs = maxEstimateMs;
        }
    }

    @Override
    public final void setNetworkEstimateListener(NetworkEstimateListener listener) {
        this.listener = listener;
    }
    /**
     * Turns downloader events into listener tasks posted on the callback executor; onStart and
     * onStop report nothing.
     */
    public final class ProgressListener implements Downloader.DownloadCallback {
        private final SpeedEstimator owner;

        public ProgressListener(SpeedEstimator owner) {
            this.owner = owner;
        }

        /**
         * Example: downloader progress 50 gives 19.999998 + 40 = 59.999998, which the int cast
         * truncates to 59.
         */
        @Override
        public final void onProgress(int progress) {
            // Download progress fills the range 20..100 of the overall progress (stage 2)
            ThreadPools.callbackExecutor().execute(new ProgressTask(owner, (int) (19.999998f + (progress * 0.8f)), 2));
        }

        /**
         * The speed is stored before the ResultTask is queued, so the listener finds it in the
         * result.
         */
        @Override
        public final void onSuccess(int speed) {
            Log.d("NetWorkEstimator", "Dwonload success: " + speed);
            owner.result.setSpeed(speed);
            ThreadPools.callbackExecutor().execute(new ResultTask(owner));
        }

        @Override
        public final void onRTSpeed(int currentSpeed) {
            Log.d("NetWorkEstimator", "RTSpeed: " + currentSpeed);
            ThreadPools.callbackExecutor().execute(new RTSpeedTask(owner, currentSpeed));
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onStop() {
        }
    }

    @Override
    public final void start() {
        // Cleared first so that an earlier stop() or timeout does not make this run's worker
        // abandon the config response.
        this.stopped = false;
        // A zero limit skips the timeout entirely.
        if (this.maxEstimateMs != 0) {
            TimeoutScheduler scheduler = TimeoutScheduler.getInstance();
            long timeoutMs = this.maxEstimateMs;
            TimeoutTask timeoutTask = new TimeoutTask() {
                @Override
                public final void onTimeout() {
                    // Flags the run stopped and cancels the downloader and the shared pinger, then
                    // reports one error chosen by EstimateState: state 1 gives code 100, states 2
                    // and 3 give 101, states 4 and 5 give 102, and any other state reports
                    // nothing.
                    SpeedEstimator owner = SpeedEstimator.this;
                    owner.stopped = true;
                    Downloader downloader = owner.downloader;
                    if (downloader != null) {
                        downloader.setStopped(true);
                    }
                    PingCoordinator pingCoordinator = PingCoordinator.getInstance();
                    if (pingCoordinator.pinger != null) {
                        pingCoordinator.pinger.cancelled = true;
                    }
                    // Report the error that belongs to the stage that was running when the timeout fired
                    int state = EstimateState.getInstance().state;
                    if (state != 1) {
                        if (state != 2) {
                            if (state != 3) {
                                if (state != 4 && state != 5) {
                                    return;
                                }
                                ThreadPools.callbackExecutor().execute(new ErrorTask(owner, 102, "文件无法访问"));
                                return;
                            }
                            ThreadPools.callbackExecutor().execute(new ErrorTask(owner, 101, "ping过程超时"));
                            return;
                        }
                        ThreadPools.callbackExecutor().execute(new ErrorTask(owner, 101, "ping过程超时"));
                        return;
                    }
                    ThreadPools.callbackExecutor().execute(new ErrorTask(owner, 100, "测速主机URL获取失败"));
                }
            };
            synchronized (scheduler) {
                scheduler.schedule(timeoutMs, timeoutTask);
            }
        }
        // State 1 marks the config-fetch stage, so a timeout firing during the HTTP request
        // reports code 100.
        EstimateState.getInstance().state = 1;
        ThreadPools.workExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                String host;
                HashMap params = new HashMap();
                params.put("game_id", SpeedEstimator.this.gameId);
                params.put("uuid", SpeedEstimator.this.uuid);
                // Double-checked locking creates the shared HttpClientProvider once, even if
                // several workers reach this point together.
                if (HttpClientProvider.shared == null) {
                    synchronized (HttpClientProvider.class) {
                        if (HttpClientProvider.shared == null) {
                            HttpClientProvider.shared = new HttpClientProvider();
                        }
                    }
                }
                OkHttpClient client = HttpClientProvider.shared.client;
                Request request = new Request.Builder()
                        .url("http://speed.example:18088/v1/speed/getspeedurl")
                        .get()
                        .build();
                Response response = null;
                try {
                    // An IOException leaves response null, which the checks below treat like an
                    // unsuccessful reply, so responseText stays null.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.e("TAG", "getRequestBodyUrl: http://speed.example:18088/v1/speed/getspeedurl,rsp:" + response);
                String responseText = null;
                // The body is read only on success; both branches close the response.
                if (response != null && response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            responseText = response.body().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    response.close();
                } else if (response != null) {
                    response.close();
                }
                Log.d("NetWorkEstimator", "responseText: " + responseText + ", url:http://speed.example:18088/v1/speed/getspeedurl");
                try {
                    // If the timeout or stop() fired while the request was in flight, the run ends
                    // here with no further callbacks from this worker.
                    if (SpeedEstimator.this.stopped) {
                        Log.e("NetWorkEstimator", "stop SpeedTest cause timeout " + SpeedEstimator.this.maxEstimateMs + " ms");
                        return;
                    }
                    // An empty or missing body skips parsing, and the pingHost check below decides
                    // what happens next.
                    if (!TextUtils.isEmpty(responseText)) {
                        SpeedUrlEntity_v2 netConfig = new Gson().fromJson(responseText, new TypeToken<SpeedUrlEntity_v2>() {
                        }.getType());
                        // Requires ret code 0 and a non-null body and dial point; any other reply
                        // is reported as code 100 with the server's message, and the timeout is
                        // cancelled.
                        if (netConfig.getRet().code == 0 && netConfig.getBody() != null && netConfig.getBody().getDial_point() != null) {
                            SpeedEstimator.this.downloadUrl = netConfig.getBody().getDial_point().getBw_download_url();
                            String url = SpeedEstimator.this.downloadUrl;
                            // Host part of the download URL, without scheme, port and path
                            String hostPart = url.substring(url.startsWith("http://") ? "http://".length() : url.startsWith("https://") ? "https://".length() : 0);
                            // Example: if the remainder after the scheme is a.b:8080/x, the colon
                            // sits at 3 and host is a.b; for a.b/x there is no colon, so the slash
                            // at 3 is used; with neither, or with a colon at index 0 and no slash,
                            // the whole remainder is the host.
                            int hostEnd = hostPart.indexOf(":");
                            int slashIndex = hostPart.indexOf("/");
                            if (hostEnd <= 0) {
                                hostEnd = slashIndex;
                            }
                            SpeedEstimator owner = SpeedEstimator.this;
                            if (hostEnd > 0) {
                                host = hostPart.substring(0, hostEnd);
                            } else {
                                host = hostPart;
                            }
                            owner.pingHost = host;
                            ThreadPools.callbackExecutor().execute(new AreaTypeTask(SpeedEstimator.this, String.valueOf(netConfig.getBody().getDial_point().getArea_type())));
                            Log.d("NetWorkEstimator", "download url: " + SpeedEstimator.this.downloadUrl + ", pingUrl: " + SpeedEstimator.this.pingHost);
                        } else {
                            ThreadPools.callbackExecutor().execute(new ErrorTask(SpeedEstimator.this, 100, netConfig.getRet().msg));
                            TimeoutScheduler.getInstance().cancel();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Parsing failures, such as malformed JSON from Gson or a null ret, land here
                    // and are only logged; the run then continues to the pingHost check.
                    Log.d("NetWorkEstimator", " get Net Config: Exception " + e.getMessage());
                }
                SpeedEstimator owner = SpeedEstimator.this;
                String pingHost = owner.pingHost;
                // With no ping host known, code 100 is reported and the timeout is cancelled
                // instead of pinging.
                if (pingHost != null) {
                    EstimateState.getInstance().state = 3;
                    PingCoordinator instance = PingCoordinator.getInstance();
                    PingCallback callback = new PingCallback(owner);
                    // The coordinator is a singleton, so its samples and average are reset before
                    // each new PingRunnable to keep an earlier run's values out.
                    instance.samples.clear();
                    instance.average = 0.0f;
                    ThreadPools.workExecutor().execute(new PingRunnable(instance, pingHost, callback));
                } else {
                    ThreadPools.callbackExecutor().execute(new ErrorTask(owner, 100, "测速主机URL获取失败"));
                    TimeoutScheduler.getInstance().cancel();
                }
                EstimateState.getInstance().state = 2;
            }
        });
    }

    /**
     * Cancels the downloader and detaches downloadCallback, marks the run stopped, flags the
     * shared pinger cancelled and cancels the pending timeout; unlike the timeout path, it posts
     * no error to the listener.
     */
    @Override
    public final void stop() {
        if (this.downloader != null) {
            this.downloader.cancel();
            this.downloader.removeListener(this.downloadCallback);
        }
        this.stopped = true;
        PingCoordinator pingCoordinator = PingCoordinator.getInstance();
        if (pingCoordinator.pinger != null) {
            pingCoordinator.pinger.cancelled = true;
        }
        TimeoutScheduler.getInstance().cancel();
    }

}
