/*
 * Sends one error report for a failed SDK start-up to a remote HTTP endpoint. It refreshes cached
 * device values in DeviceInfo from the bridge's context and builds a JSON event that carries the
 * error code and the text gathered in ReportLog.logBuilder. It then posts that event with an
 * OkHttp client from HttpClientProvider and empties the shared buffer. run() blocks until the
 * request finishes, and JSON or network failures are only printed.
 */
package com.draletro.impl.loader;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.draletro.impl.util.DeviceInfo;
import com.draletro.impl.util.HttpClientProvider;
import com.draletro.impl.util.Logger;
import com.draletro.impl.util.ReportLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitReporter implements Runnable {

    public final PluginBridge plugin;
    public final int errorCode;

    public InitReporter(PluginBridge plugin, int errorCode) {
        this.plugin = plugin;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        int height;
        String resolution;

        Context context = this.plugin.context;
        // Static DeviceInfo fields are refreshed here, and the JSON below reads some of them back,
        // such as fallbackResolution.
        DeviceInfo.defaultAndroidId = DeviceInfo.getAndroidId(context);

        if (context != null) {
            height = context.getResources().getDisplayMetrics().heightPixels;
        }

        // With a null context the cached resolution is kept; otherwise it becomes "height*width",
        // so a 2400-pixel-tall, 1080-pixel-wide screen gives "2400*1080".
        if (context == null) {
            resolution = DeviceInfo.fallbackResolution;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int heightPixels = metrics.heightPixels;
            resolution = heightPixels + "*" + metrics.widthPixels;
        }

        DeviceInfo.fallbackResolution = resolution;
        DeviceInfo.fallbackNetworkType = DeviceInfo.getNetworkType(context);

        StringBuilder reportBuffer = ReportLog.logBuilder;
        JSONObject json = new JSONObject();

        try {
            json.put("event", 1900998);  // SDK加载失败
            // A call with error code 3 gives "lite sdk init error:ErrorCode:3, " followed by
            // everything accumulated in the shared buffer.
            json.put("desc", "lite sdk init error:ErrorCode:" + errorCode + ", " + reportBuffer.toString());
            String osVersion = Build.VERSION.RELEASE;
            json.put("event_param", "sdk init event. os_version: " + osVersion);

            String appId = ReportLog.appId;
            // flow_id, area_type and the target URL all depend on the same substring check on
            // appId; a null appId takes the default branch, giving "4031_litesdk0init" and
            // area_type 4031.
            boolean isPartnerApp = appId != null && appId.contains("migu");
            json.put("flow_id", isPartnerApp ? "1_litesdk0init" : "4031_litesdk0init");

            json.put("sdk_flow_id", "sdkflowid1");
            json.put("user_id", ReportLog.userId);
            json.put("game_id", 60);
            json.put("uuid", ReportLog.userId);
            json.put("ugid", 60);
            json.put("vmid", 3432);
            json.put("sdk_type", "Android");
            json.put("sdk_version", "6.63");
            json.put("os_version", osVersion);
            json.put("appid", ReportLog.appId);
            json.put("bizid", "lightplay_sdk_android");
            json.put("appcode", "0");
            json.put("timestamp", System.currentTimeMillis());
            Date date = new Date();
            // Formatted in the device's default locale with milliseconds and zone offset, next to
            // the epoch milliseconds in timestamp.
            json.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ZZZZ", Locale.getDefault()).format(date));
            json.put("area_type", ReportLog.appId != null && ReportLog.appId.contains("migu") ? 1 : 4031);
            json.put("client_self_address", "");
            json.put("area_access_address", "192.168.1.1");
            json.put("area_access_port", 0);
            json.put("join_method", 0);
            json.put("dev_id", DeviceInfo.getAndroidId(null));
            json.put("target_uuid", 0);
            json.put("net_support_ipv6", 2);
            json.put("prior_use_ipv6", 2);
            json.put("backend_use_ipv6", 1);
            json.put("engine_use_ipv6", 1);
            json.put("roomid", 0);
            json.put("user_ip", "127.0.0.1");
            json.put("mac", "02:00:00:00:00:00");
            json.put("model", Build.MODEL);
            json.put("resolution", DeviceInfo.fallbackResolution);
            json.put("ls_version", 0);
            json.put("brand", Build.BRAND);
            json.put("net_type", DeviceInfo.getNetworkType(null));
            json.put("streamType", 2);
            json.put("in_beta", 1);
            json.put("connectionType", 1);
            json.put("sdk_lite_version", "6.63");

        } catch (JSONException e) {
            // Fields put before the failure stay in the object, and the partly filled JSON is
            // still sent.
            e.printStackTrace();
        }

        String url;

        String appId = ReportLog.appId;
        boolean isPartner = appId != null && appId.contains("migu");
        if (isPartner) {
            url = "http://pl-report-zj.partner-games.example:18094/v1/client/report";
        } else {
            url = "http://pl-report.vendor-cloud.example:18094/v1/client/report";
        }

        String body = json.toString();
        Logger.logDebug("Report", "url:" + url + ", body:" + body);
        // The client is looked up per URL, so each of the two endpoints can get its own configured
        // client.
        OkHttpClient client = HttpClientProvider.getClientFor(url);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, body);

        Request request = new Request.Builder().url(url).post(requestBody).build();
        Response response = null;

        try {
            // execute() is synchronous and blocks this thread; on IOException response stays null
            // and nothing is left to close.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On success string() reads the whole body and closes it, and the content is discarded; an
        // unsuccessful response is closed directly to release its connection.
        if (response != null && response.isSuccessful()) {
            try {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    responseBody.string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            response.close();
        }

        // Cleared whatever the outcome, so the next report does not resend this text.
        StringBuilder logBuffer = ReportLog.logBuilder;
        logBuffer.delete(0, logBuffer.length());
    }
}
