/*
 * Runs the app update step of the launch from MainActivity against a local PlatformServer.
 * app.properties in the server folder sets the offered versionCode and flags, and app.apk holds 40
 * KB of seeded random bytes. The tests watch the ComfirmDialog or UpdateFromStore dialog, the
 * installer intent, the requests the server records and the files in apkDir. In apkDir, partial
 * downloads are .dat.part files whose name carries the full length, and the finished APK is named
 * by its md5. writePart seeds a partial file to test resuming, and wifi switches the active
 * network so the download starts without a click.
 */
package com.lordalia.ysdk.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.ysdk.SdkTestSupport;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.window.ComfirmDialog;
import com.lordalia.ysdk.window.UpdateFromStore;
import com.xy51.box.container.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.PlatformServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app update check at the start of YTSSDK.launch (job 4) and the APK download and install
 * (job 5), from the game's main screen against the platform server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlatformServer server;
    private File serverDir;
    private byte[] apk;
    private File apkDir;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        // FileProvider caches its roots per process; each Robolectric test has another files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static: setAccessible opens it and get takes null.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        serverDir = tmp.newFolder("server");
        server = new PlatformServer(serverDir, 0).start();
        ApiConstant.netWorkConfig = new ApiConstant.NetWorkConfig(server.baseUrl() + "," + server.baseUrl());
        // kept under one socket buffer: the length probes leave the body unread
        apk = new byte[40 * 1024];
        // A fixed seed gives the same bytes, hence the same md5 and file name, on every run.
        new Random(7).nextBytes(apk);
        Files.write(new File(serverDir, "app.apk").toPath(), apk);
        apkDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lordalia/apk");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateDownloadsOnWifiAndOpensInstaller() throws Exception {
        // Version 1001 is offered; noUpdateLaunchCompletes offers 1000 and sees no update dialog.
        appProperties("versionCode=1001");
        wifi();
        Activity main = launch();
        ComfirmDialog dialog = waitForDialog(ComfirmDialog.class);
        Intent install = waitForStarted(main);
        assertEquals("下载完成", text(dialog, "tv_update_title"));
        assertEquals("100%", text(dialog, "tv_progress"));
        assertEquals(100, ((ProgressBar) dialog.findViewById(ResourceUtil.getId(main, "pb_progress"))).getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The finished file is named by the md5 of its content and handed out through the app's
        // FileProvider under the apk path.
        assertEquals("content://com.xy51.swsh.fileprovider/apk/" + md5(apk) + ".apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(new File(apkDir, md5(apk) + ".apk").toPath()));
        // Once the installer opens, the launch is expected not to report completion.
        assertFalse(result(main).contains("启动完成"));
    }

    @Test
    public void noUpdateLaunchCompletes() throws Exception {
        appProperties("versionCode=1000");
        Activity main = launch();
        assertTrue(SdkTestSupport.waitForText(resultView(main), "启动完成"));
        // The update request is a GET carrying resType=1.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/update?") && r.contains("resType=1")));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ComfirmDialog || d instanceof UpdateFromStore);
        }
    }

    @Test
    public void forbiddenSendsToStoreThenLaunchGoesOn() throws Exception {
        appProperties("versionCode=1001\nisForbidden=1\njumpUrl=market://details?id=com.xy51.swsh");
        Activity main = launch();
        UpdateFromStore store = waitForDialog(UpdateFromStore.class);
        assertFalse(result(main).contains("启动完成"));

        // The button opens jumpUrl with an ACTION_VIEW intent and closes the dialog; the launch
        // then goes on without downloading any file.
        store.findViewById(ResourceUtil.getId(main, "btn_to_store")).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.xy51.swsh", view.getDataString());
        assertFalse(store.isShowing());
        assertTrue(SdkTestSupport.waitForText(resultView(main), "启动完成"));
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /files/")));
    }

    @Test
    public void partialDownloadResumesWithRangeAfterGoOnOnMobile() throws Exception {
        appProperties("versionCode=1001");
        // The part holds the first 12345 of the 40960 bytes, so the resume is expected to ask for
        // bytes=12345- to fetch the rest.
        int prefix = 12345;
        writePart(Arrays.copyOf(apk, prefix));
        Activity main = launch();
        ComfirmDialog dialog = waitForDialog(ComfirmDialog.class);
        // Robolectric's default active network is mobile: the download waits for the button
        assertEquals("您正在使用移动网络", text(dialog, "tv_speed"));
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /files/")));

        // On a mobile network, the download only starts with this click.
        dialog.findViewById(ResourceUtil.getId(main, "btn_go_on")).performClick();
        assertEquals(Intent.ACTION_VIEW, waitForStarted(main).getAction());
        assertTrue(server.requests().contains("GET /files/app.apk Range=bytes=" + prefix + "-"));
        assertArrayEquals(apk, Files.readAllBytes(new File(apkDir, md5(apk) + ".apk").toPath()));
    }

    @Test
    public void md5MismatchShowsErrorAndLaunchGoesOn() throws Exception {
        appProperties("versionCode=1001");
        // a spoilt partial file: resumed to full length, its md5 is not the server's
        writePart(new byte[1000]);
        wifi();
        Activity main = launch();
        assertTrue(SdkTestSupport.waitForText(resultView(main), "启动完成"));
        assertEquals("更新应用异常", ShadowToast.getTextOfLatestToast());
        // 1000 zero bytes replace the APK's first 1000, and the resume appends bytes 1000 to
        // 40959, so the file reaches full length while its md5 differs.
        assertTrue(server.requests().contains("GET /files/app.apk Range=bytes=1000-"));
        // The update dialog has closed, no md5-named file is left and no installer was started.
        Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ComfirmDialog).findFirst().get();
        assertFalse(update.isShowing());
        assertFalse(new File(apkDir, md5(apk) + ".apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serverIgnoringRangeSendsWholeFileWrittenFromTheStart() throws Exception {
        appProperties("versionCode=1001");
        writePart(Arrays.copyOf(apk, 12345));
        // With this marker the server is expected to answer the Range request with the whole file;
        // the result only equals the APK if the download writes from offset 0 instead of appending
        // after the 12345 bytes.
        Files.write(new File(serverDir, "files.norange").toPath(), new byte[0]);
        wifi();
        Activity main = launch();
        assertEquals(Intent.ACTION_VIEW, waitForStarted(main).getAction());
        assertArrayEquals(apk, Files.readAllBytes(new File(apkDir, md5(apk) + ".apk").toPath()));
    }

    @Test
    public void fileLengthDifferingFromItsNameShowsErrorAndLaunchGoesOn() throws Exception {
        appProperties("versionCode=1001");
        // without Content-Length the name records -1
        Files.write(new File(serverDir, "files.chunked").toPath(), new byte[0]);
        wifi();
        Activity main = launch();
        // A download whose length does not match launches nothing but still lets the launch
        // finish, after an error toast.
        assertTrue(SdkTestSupport.waitForText(resultView(main), "启动完成"));
        assertEquals("更新应用异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void partFileOfAnotherRunningProcessIsLeftToIt() throws Exception {
        appProperties("versionCode=1001");
        apkDir.mkdirs();
        // Named like writePart's files, but with the process name and pid of a process that this
        // test registers as running.
        File other = new File(apkDir, "tvGame_com.xy51.swsh:other_4242_" + apk.length + "_.dat.part");
        Files.write(other.toPath(), Arrays.copyOf(apk, 12345));
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        // Adds the process to the running list with pid 4242, matching the name of the part file.
        processes.add(new ActivityManager.RunningAppProcessInfo("com.xy51.swsh:other", 4242, null));
        shadowOf(am).setProcesses(processes);
        wifi();
        Activity main = launch();
        assertEquals(Intent.ACTION_VIEW, waitForStarted(main).getAction());
        // No request carried a Range header, so the download started from scratch instead of
        // resuming the other process's part.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("Range=")));
        // The other process's part keeps its 12345 bytes.
        assertEquals(12345, other.length());
    }

    // --- helpers ---

    private void appProperties(String text) throws Exception {
        // Sets what the server's update reply offers, as properties lines.
        Files.write(new File(serverDir, "app.properties").toPath(), text.getBytes("UTF-8"));
    }

    private void writePart(byte[] content) throws Exception {
        apkDir.mkdirs();
        // The name carries the full APK length, 40960, and x and 1 sit where the other-process
        // test puts a process name and pid.
        Files.write(new File(apkDir, "tvGame_x_1_" + apk.length + "_.dat.part").toPath(), content);
    }

    /**
     * Sets both the wifi-type entry and the active network, so either lookup sees a connected
     * wifi.
     */
    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * setup takes the activity through create, start and resume.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView resultView(Activity main) {
        return main.findViewById(ResourceUtil.getId(main, "tv_result"));
    }

    private static String result(Activity main) {
        return resultView(main).getText().toString();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id))).getText().toString();
    }

    /**
     * A one-slot array lets the lambda keep the intent, because getNextStartedActivity removes it
     * on the call that finds it.
     */
    private static Intent waitForStarted(Activity main) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        return started[0];
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) throws Exception {
        // The latest dialog must be of the requested type and still showing.
        assertTrue(waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Runs the main looper while the SDK's background threads work, up to 15 s. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 50 ms looper time, 15 s in all, each followed by 50 ms of real sleep for
        // background threads; unlike FusionStartTest's waitFor, it returns false and leaves the
        // assertion to callers.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff turns the byte into 0 to 255, so -1 prints as ff, and %02x pads 10 to
        // 0a.
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
