/*
 * Drives the splash screen through its start-type request against a local PlatformServer on a
 * temporary folder, with the cloud type forced to sub_pack_stream by a system property. setUp
 * points both configured addresses at that server. Each test then calls answer before building the
 * splash, writing start.properties into the server's root so the reply carries the chosen start
 * type and forced flag. The tests run the main looper through waitFor until the splash starts a
 * screen or shows the tips dialog. They then check the started intent, the requests the server
 * recorded and the values left in PreferenceUitl.
 */
package com.lordalia.ysdk.fusion;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.PreferenceUitl;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.window.YTSTipsDialog;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;
import com.xy51.box.container.MainActivity;
import com.xy51.box.container.SplashActivity;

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

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fusion start (cloud type sub_pack_stream): the splash posts the device's facts to the
 * start-type endpoint and opens the cloud or the native main screen; on an error it offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class FusionStartTest {
    /**
     * Compared as a string with the class name of the started intent's component.
     */
    private static final String CLOUD_SCREEN = "com.lordalia.MainActivity";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlatformServer server;
    private PreferenceUitl prefs;

    @Before
    public void setUp() throws Exception {
        // A system property is process-wide, so tearDown clears it again for the other tests.
        System.setProperty("ysdk.cloudType", "sub_pack_stream");
        server = new PlatformServer(folder.getRoot(), 0).start();
        // Two comma-separated addresses, here both the same server; the error test puts a dead
        // first address in to make the switch to the second one happen.
        ApiConstant.netWorkConfig = new ApiConstant.NetWorkConfig(server.baseUrl() + "," + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        UserInformationDialog.saveUserInformation(app, true);
        prefs = PreferenceUitl.getInstance(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("ysdk.cloudType");
        server.stop();
    }

    @Test
    public void forcedCloudTypeOpensCloudScreenAndSavesStart() throws Exception {
        answer(1, 1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitForNextScreen(splash);

        assertEquals(CLOUD_SCREEN, next.getComponent().getClassName());
        // The default true makes a missing extra fail as well as a true one.
        assertFalse(next.getBooleanExtra("showSplash", true));
        assertTrue(splash.isFinishing());
        String post = server.requests().get(0);
        assertTrue(post, post.startsWith("POST /api/startType ") && post.contains("packType=sub_pack_stream")
                && post.contains("gameId=10001") && post.contains("packageVersion=1000"));
        // The empty default makes a missing session id fail.
        assertFalse(prefs.getString("startSessionId", "").isEmpty());
        assertEquals(1, prefs.getInt("host_start_type", 0));
        assertEquals(1, prefs.getInt("host_is_forced", 0));
        assertEquals("cloud", prefs.getString("runType", ""));
    }

    @Test
    public void notForcedSameTypeOpensNativeMainScreen() throws Exception {
        // The stored type equals the reply's type 1, so nothing changed and the non-forced reply
        // keeps the native screen.
        prefs.saveInt("host_start_type", 1);
        answer(1, 0);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), waitForNextScreen(splash).getComponent().getClassName());
        assertFalse(prefs.getBoolean("host_start_type_change", true));
        assertEquals("nativeApp", prefs.getString("runType", ""));
    }

    /** Not forced still goes to the cloud when the start type changed, or on a low-power device. */
    @Test
    public void notForcedGoesCloudOnTypeChangeOrLowPower() throws Exception {
        // Nothing is stored yet, so the reply's type 1 counts as a change and the splash goes to
        // the cloud screen although forced is 0.
        answer(1, 0);
        Activity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(CLOUD_SCREEN, waitForNextScreen(first).getComponent().getClassName());
        assertTrue(prefs.getBoolean("host_start_type_change", false));
        // The default -1 proves that a forced value of 0 was written, not just left out.
        assertEquals(0, prefs.getInt("host_is_forced", -1));

        // The first launch stored type 1, so this one sees no change; only the low-power flag
        // sends it to the cloud.
        prefs.saveBoolean("isLowPowerCache", true);
        Activity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(CLOUD_SCREEN, waitForNextScreen(second).getComponent().getClassName());
        assertFalse(prefs.getBoolean("host_start_type_change", true));
    }

    /** A reply without start info that comes before the countdown ends still moves on to the native screen. */
    @Test
    public void replyWithoutDataMovesOnWhenCountdownEnds() throws Exception {
        // An empty start.properties, so the reply has neither a start type nor a forced value.
        Files.write(new File(folder.getRoot(), "start.properties").toPath(), new byte[0]);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), waitForNextScreen(splash).getComponent().getClassName());
        // Exactly one request, so the empty reply is not retried.
        assertEquals(1, server.requests().size());
    }

    /**
     * The first address is down: the domain switches to the backup and the tips dialog offers a
     * retry; the splash stays past its countdown. A retry the backup refuses (404) shows it again;
     * once the backup answers, the retry moves on.
     */
    @Test
    public void errorShowsTipsDialogAndRetryMovesOn() throws Exception {
        // Starting and then stopping a server leaves a base URL where nothing listens, so every
        // request to the first address fails to connect.
        PlatformServer down = new PlatformServer(folder.newFolder(), 0).start();
        down.stop();
        ApiConstant.netWorkConfig = new ApiConstant.NetWorkConfig(down.baseUrl() + "," + server.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog tips = waitForTipsDialog();
        assertTrue(ApiConstant.netWorkConfig.isReset());
        assertEquals("游戏启动失败，请点击重试或退出", text(tips, "tv_tips_title"));
        assertEquals("退出游戏", text(tips, "btn_tips_right"));
        // Five seconds of looper time, past the splash countdown, must neither start a screen nor
        // finish the splash while the dialog is up.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        // No start.properties exists in this test yet. The attempt on the dead address is never
        // recorded by server, so the single request counted below is this retry on the backup.
        retry(tips);
        assertFalse(tips.isShowing());
        Dialog again = waitForTipsDialog();
        assertEquals(1, server.requests().size());

        // Forced type 2 is expected to lead to the native MainActivity, whereas forced type 1 led
        // to the cloud screen.
        answer(2, 1);
        retry(again);
        assertEquals(MainActivity.class.getName(), waitForNextScreen(splash).getComponent().getClassName());
        assertEquals(2, server.requests().size());
        assertTrue(splash.isFinishing());
    }

    /**
     * Writes two properties lines into the folder the server was started on; for example answer(1,
     * 0) gives startType=1 and forced=0.
     */
    private void answer(int startType, int forced) throws Exception {
        Files.write(new File(folder.getRoot(), "start.properties").toPath(),
                ("startType=" + startType + "\nforced=" + forced + "\n").getBytes());
    }

    /**
     * The label is checked before the click, so a layout with the buttons swapped fails here
     * instead of by timing out.
     */
    private void retry(Dialog tips) {
        Button retry = tips.findViewById(ResourceUtil.getId(tips.getContext(), "btn_tips_left"));
        assertEquals("点击重试", retry.getText().toString());
        retry.performClick();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id))).getText().toString();
    }

    /**
     * Peeking inside the loop leaves the intent queued; the final getNextStartedActivity returns
     * it and removes it.
     */
    private static Intent waitForNextScreen(Activity splash) throws InterruptedException {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Dialog waitForTipsDialog() throws InterruptedException {
        // The latest dialog may be of another kind or an earlier tips dialog already dismissed,
        // hence both checks.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YTSTipsDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper (and its clock) while the request works on okhttp's threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds; each advances the main looper's clock by 50 ms, 15 s in all, and
        // sleeps 20 ms of real time so okhttp's threads can deliver their replies.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Evaluated once more after the loop, so a condition met on the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
