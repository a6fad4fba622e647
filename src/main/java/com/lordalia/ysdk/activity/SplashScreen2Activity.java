/*
 * Shows a splash screen, collects device data and decides whether the game starts natively or
 * hands off to a cloud activity. After the optional privacy dialog is accepted or skipped, the SDK
 * is initialized, storage figures are read, the splash image is shown and toLoadingGame starts a
 * 4-second timer. For fusion (sub_pack_stream) packages it also posts the device profile to the
 * server, whose reply sets startType and isForced. The timer and the reply each set a flag and may
 * call toMain, which launches only once through launchByStartType; subclasses supply
 * toMainActivity for the native path.
 */
package com.lordalia.ysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.business.SplashLoader;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.ApiContext;
import com.lordalia.ysdk.model.Start;
import com.lordalia.ysdk.model.StartResp;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.CloudUtil;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.window.YTSTipsDialog;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;
import com.xy51.box.plugin.activity.PluginActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 启动页
 */
public abstract class SplashScreen2Activity extends PluginActivity {
    /**
     * Countdown in milliseconds; when it ends a non-fusion start leaves at once, while a fusion
     * start also waits for the server reply.
     */
    private static final int DURATION = 4000;
    private String[] isReadChannel = {"migu_xiaoy"};
    /**
     * File and key that setRead writes on every create; readValue stays false, so this entry is
     * reset to false on each launch.
     */
    private String readSpFileName = "xy";
    String readName = "xy";
    boolean readValue = false;


    /**
     * 1 means the server's startType is obeyed; the response handler also forces it to 1 when the
     * start type differs from the last stored one.
     */
    private int isForced;
    /**
     * Together with hasServerResponse this forms the fusion handshake: whichever of the timer and
     * the reply comes second sees the other flag set and calls toMain.
     */
    private boolean isCountDownFinish;
    private String mAppId;
    private String mChannel;
    /**
     * Set on the first toMain call so later calls from the timer or the reply return without
     * launching again.
     */
    private boolean hasIntent;
    private boolean hasServerResponse;
    private ImageView iv_splash_view;
    /**
     * Free and total data-partition space in MB, filled by initSpace; both stay 0 if reading them
     * threw.
     */
    private long availableSpace;
    private long totalSpace;
    private int startType;
    private Start start;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_splash_screen"));

        mAppId = String.valueOf(ApiConstant.getAppid(this));
        mChannel = ChannelUtils.getXiaoYSDKChannel(this);

        // The client is installed before any request, so the later fusion request uses these
        // timeouts (15 s connect, 30 s read, 10 s write).
        initOkhttp3();
        setRead();

        initSplashImageView();
    }

    /**
     * 获取安卓主版本号
     */
    private int getAndroidVersion() {
        int androidVersion = 0;
        try {
            String release = DeviceState.getPhoneRelease();
            // Keeps the part before the first dot, so "10.0.1" gives 10 and "13" gives 13; a null
            // or non-numeric release lands in the catch and yields 0.
            int index = release.indexOf(".");
            if (index != -1) {
                release = release.substring(0, index);
            }
            androidVersion = Integer.valueOf(release);
        } catch (Exception e) {
            androidVersion = 0;
        }

        return androidVersion;
    }

    /**
     * 异常上报比例
     */
    private String getBreakDownRatet() {
        // Empty string when the key was never saved; that value is sent to the server unchanged.
        return PreferenceUitl.getInstance(this).getString("breakDownRatet", ""); //异常上报比例
    }

    /**
     * 游戏fps
     */
    private String getFps() {
        return PreferenceUitl.getInstance(this).getString("gameFps", ""); //游戏fps
    }

    private void getPowerByServer() {
        // 0 when the key has never been saved.
        int isDownload = PreferenceUitl.getInstance(this).getInt("isDownload", 0);

        final long startTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("gameId", String.valueOf(ApiConstant.getAppid(this)));
        params.put("channelId", ChannelUtils.getXiaoYSDKChannel(this));
        params.put("machineUuid", Global.getUUID(this));
        // 可用内存
        params.put("availableMemory", String.valueOf(DeviceState.getFreeMemoryLong(this) / 1024 / 1024));
        // 总内存
        params.put("memory", String.valueOf(DeviceState.getTotalMemoryByConfig() / 1024 / 1024));
        // 可用存储空间  单位：mb
        params.put("availableDiskSpace", String.valueOf(availableSpace));
        // 总的存储空间  单位：mb
        params.put("diskSpace", String.valueOf(totalSpace));
        params.put("machineTypeName", DeviceState.getPhoneModel());
        params.put("cpuType", DeviceState.getCpuString());
        params.put("gpuType", DeviceState.getMaxOpenGlVersion(this));
        params.put("androidVersion", String.valueOf(getAndroidVersion()));
        params.put("androidRelease", DeviceState.getPhoneRelease());
        params.put("sdkVersion", DeviceState.getPhoneSDK());
        params.put("fps", getFps());
        params.put("packType", CloudUtil.getCloudType());
        params.put("breakDownRate", getBreakDownRatet());//异常上报比例
        params.put("isDownload",String.valueOf(isDownload));
        params.put("packageVersion",String.valueOf(DeviceState.getVersionCode(this)));


        // startTime marks when parameter building began, so this logs how long gathering the
        // device data took.
        LOG.i("startInfo", "准备参数时长：" + (System.currentTimeMillis() - startTime) + " " + params.toString());

        // The request is asynchronous; the callbacks below run later and neither navigates
        // directly.
        OkHttpUtils.post().url(ApiConstant.netWorkConfig.getStartType()).headers(ApiContext.getHeaders(this)).params(params).build().execute(new StringCallback() {
            @Override public void onError(Call call, Exception e, int id) {
                // On failure the domain is reset before the retry dialog appears, so a retry
                // builds its request after the reset.
                LOG.i("wj", "GET_START_TYPE error:" + e.getMessage());
                // 如果访问接口，失败，重置域名
                ApiConstant.netWorkConfig.resetDomain();

                onErrorRetry();
            }

            @Override public void onResponse(String response, int id) {
                LOG.i("wj", "getPowerByServer:" + response);
                LOG.i("wj", "返回结果时长：" + (System.currentTimeMillis() - startTime));
                try {
                    StartResp startResp = GsonUtil.json2Bean(response, StartResp.class);
                    start = startResp.getData();
                    if (start != null) {
                        String startSessionId = start.getStartSessionId();
                        PreferenceUitl.getInstance(getApplication()).saveString("startSessionId", startSessionId);
                        startType = start.getStartType();
                        isForced = start.getForced();
                        // The previous start type is read before being overwritten so a change can
                        // be detected; e.g. stored 0 and server 1 set isForced to 1 and the change
                        // flag to true, even if the server sent forced 0.
                        int host_start_type = PreferenceUitl.getInstance(getApplication()).getInt("host_start_type", 0);
                        PreferenceUitl.getInstance(getApplication()).saveInt("host_start_type", startType);
                        // host_is_forced keeps the server's value, because it is saved before the
                        // change check can raise isForced.
                        PreferenceUitl.getInstance(getApplication()).saveInt("host_is_forced", isForced);
                        if (host_start_type != startType) {
                            isForced = 1;
                            PreferenceUitl.getInstance(getApplication()).saveBoolean("host_start_type_change", true);
                        } else {
                            PreferenceUitl.getInstance(getApplication()).saveBoolean("host_start_type_change", false);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure leaves startType and isForced as they were (0 on first run),
                    // yet onServerResponse still runs, so the launch decision uses those values.
                    LOG.i("wj", "onResponse e: StartResp 转换不了");
                }
                // Navigates only if the countdown has ended. Otherwise the timer callback does it.
                onServerResponse();
            }
        });

    }

    // 初始化存储空间信息
    private void initDeviceInfo() {
        // Any exception from StatFs is swallowed, leaving both space fields at 0 for the server
        // request.
        try {
            initSpace();
        } catch (Exception e) {
        }
    }

    // 初始化网络请求客户端
    private void initOkhttp3() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .build();
            OkHttpUtils.initClient(okHttpClient);
        } catch (Exception e) {
        }
    }

    private void initSpace() {
        // 存储
        String dataPath = Environment.getDataDirectory().getPath();
        StatFs fs = new StatFs(dataPath);
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        long totalBlocks = fs.getBlockCount();
        // Blocks times block size give bytes, reduced to MB with integer truncation; e.g.
        // 1,000,000 free blocks of 4096 bytes are 4,096,000,000 bytes, i.e. 3906 MB.
        availableSpace = availableBlocks * blockSize / 1024 / 1024;
        totalSpace = totalBlocks * blockSize / 1024 / 1024;
    }

    /**
     * 初始化启动图图片
     */
    private void initSplashImageView() {
        // Everything below runs only after the privacy step, either from the dialog's accept
        // button or at once when no dialog is needed.
        showXiaoyPricacy(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SdkHelper.init(getApplication());

                initDeviceInfo();

                iv_splash_view = (ImageView) findViewById(ResourceUtil.getId(SplashScreen2Activity.this, "iv_splash_view"));
                SplashLoader.getInstance(SplashScreen2Activity.this, getSpViewExtPath(SplashScreen2Activity.this))
                        .setImage(iv_splash_view, mAppId, mChannel);

                if (!CloudUtil.isCloud()) {//云启动不显示启动图
                    iv_splash_view.setVisibility(View.VISIBLE);
                }
                // iv_splash_view must be assigned before this call, because toLoadingGame posts
                // its timer on that view.
                toLoadingGame();
            }
        });
    }

    /**
     * 是否使用内部存储
     */
    public boolean useInteriorStorage() {
        // True when external storage is not mounted, or for the "tianhua" channel regardless of
        // storage.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || mChannel.equals("tianhua");
    }

    public String getSpViewExtPath(Context context) {
        // Channel and app id are joined with no separator, e.g. channel "abc" and app id 123 give
        // <filesDir>/abc123.
        return context.getFilesDir().getAbsolutePath() + File.separator + mChannel + mAppId;
    }

    /**
     * The empty body, without a super call, makes Back do nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Native-path launch supplied by the subclass; launchByStartType calls it, and toMain then
     * finishes this activity.
     */
    public abstract void toMainActivity();

    /**
     * 是否为混合流启动
     */
    private boolean isFusion() {
        return "sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType());
    }

    private boolean isLowPower() {
        // Copies isLowPowerCache into isLowPower and reads it back, so the result is the cached
        // value (false if never saved) and both keys end up equal.
        boolean isLowPower = PreferenceUitl.getInstance(this).getBoolean("isLowPowerCache", false);
        PreferenceUitl.getInstance(this).saveBoolean("isLowPower", isLowPower);
        isLowPower = PreferenceUitl.getInstance(this).getBoolean("isLowPower", false);
        LOG.i("wj", "isLowPower:" + isLowPower);
        return isLowPower;
    }


    /**
     * 按启动类型处理页面
     */
    private void launchByStartType() {
        // Non-fusion packages always take the native path, whatever the server returned.
        if (!"sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType())) {//原生安卓
            PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
            toMainActivity();
            return;
        }
        // With isForced 1, startType 1 goes to the cloud activity and any other value goes native;
        // otherwise this point is reached only for fusion, so the choice rests on isLowPower
        // alone, and low-power devices go to the cloud.
        if (1 == isForced) {
            //原生
            if (startType != 1) {
                PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
                toMainActivity();
                return;
            }
        } else { //非强制
            //fusion
            if (!"sub_pack_stream".equalsIgnoreCase(CloudUtil.getCloudType())
                    || !isLowPower()) {
                PreferenceUitl.getInstance(this).saveString("runType", "nativeApp");
                toMainActivity();
                return;
            }
        }
        // 去云机
        Intent intent = new Intent();
        // The cloud activity is started by class name with showSplash false; runType is saved as
        // "cloud" only on this path and as "nativeApp" on the others.
        intent.putExtra("showSplash", false);
        intent.setClassName(this, "com.lordalia.MainActivity");
        startActivity(intent);
        PreferenceUitl.getInstance(this).saveString("runType", "cloud");
    }

    private void setRead() {
        // commit writes synchronously, so the value is stored before the privacy step begins.
        SharedPreferences sharedPreferences = getSharedPreferences(readSpFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(readName, readValue);
        editor.commit();
    }

    private void setReadForYouzu() {
        if (Arrays.asList(isReadChannel).contains(mChannel)) {
            SharedPreferences sharedPreferences = getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isRead", true);
            editor.commit();
        }
    }

    private void setReadForHHW() {
        SharedPreferences sharedPreferences = getSharedPreferences("SuperSDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("privacyAgree", true);
        editor.commit();
    }

    private void onServerResponse() {
        // The reply is recorded first so that a timer firing later still sees it and navigates.
        hasServerResponse = true;
        if (isCountDownFinish) {
            toMain();
        }
    }

    private void toMain() {
        // Guard so the launch and finish happen once, even if the timer, the server reply and the
        // cloud path all reach here.
        if (hasIntent)
            return;
        hasIntent = true;
        launchByStartType();
        finish();
    }

    private void toLoadingGame() {
        // Cloud starts skip the timer and leave at once; if the package is also fusion, the
        // request below is still sent, but its reply cannot navigate because isCountDownFinish is
        // never set on this path.
        if (CloudUtil.isCloud()) {
            toMain();
        } else {
            iv_splash_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCountDownFinish = true;
                    // Non-fusion leaves on the timer alone. Fusion waits until the server has
                    // answered.
                    if (!isFusion() || hasServerResponse) {
                        toMain();
                    }
                }
            }, DURATION);
        }

        // 混合流请求
        try {
            // Sent after the timer is posted, so the request runs during the countdown; exceptions
            // while starting it are swallowed.
            if (isFusion()) {
                getPowerByServer();
            }
        } catch (Exception e) {
        }
    }

    private void onErrorRetry() {
        final YTSTipsDialog ytsTipsDialog = new YTSTipsDialog(this);
        ytsTipsDialog.setTitle("游戏启动失败，请点击重试或退出");
        ytsTipsDialog.setLeftBtn("点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends the full request again; its reply still goes through
                // onServerResponse, so a countdown that has already finished navigates at once.
                getPowerByServer();
                ytsTipsDialog.dismiss();
            }
        });
        ytsTipsDialog.setRightBtn("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ytsTipsDialog.dismiss();
                finish();
                // Ends the whole process, not only this activity.
                System.exit(0);
            }
        });
        ytsTipsDialog.show();
    }

    private void showXiaoyPricacy(View.OnClickListener listener) {
        // The dialog appears only when the channel's privacy asset text is non-empty and the user
        // has not agreed yet; otherwise the listener runs at once with a null view.
        if (!TextUtils.isEmpty(ChannelUtils.getPrivacyWithAsset(SplashScreen2Activity.this)) && !UserInformationDialog.informationAgree(this)) {
            UserInformationDialog userInformationDialog = new UserInformationDialog(this);
            userInformationDialog.setPositiveButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userInformationDialog.dismiss();
                    // Agreement is saved before continuing, so later launches skip the dialog.
                    UserInformationDialog.saveUserInformation(SplashScreen2Activity.this, true);
                    listener.onClick(v);
                }
            });
            userInformationDialog.show();
        } else {
            listener.onClick(null);
        }
    }

    /**
     * This and getLocalStartType only read preferences, returning false or an empty string when
     * the key was never saved.
     */
    public boolean isNoRemind() {
        return PreferenceUitl.getInstance(this).getBoolean("game_launch_fail_no_remind", false);
    }

    public String getLocalStartType() {
        return PreferenceUitl.getInstance(this).getString("local_start_type", "");
    }
}
