/*
 * Checks the app's start under Robolectric. The Application has passed its attach and create calls
 * to the game listener and set the SDK's update URL. SplashActivity shows the privacy dialog,
 * waits for agreement, then after 4 s of looper time opens MainActivity and finishes. The last
 * test stores the agreement first and expects no dialog.
 */
package com.xy51.box.container;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.window.privacy.UserInformationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the Application hands its lifecycle on, the launcher shows the privacy dialog and the
 * splash, then opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationHandsItsLifecycleToTheGameListenerAndInitsTheSdk() {
        // Robolectric creates the Application before each test, so these log lines already exist.
        // Their order shows attach came before create.
        List<String> game = ShadowLog.getLogsForTag("GameApplication").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals("[onProxyAttachBaseContext com.xy51.swsh, onProxyCreate]", game.toString());
        // The SDK's network config points at the local server on port 18765, the same port
        // AppLauncher serves on.
        assertEquals("http://127.0.0.1:18765/api/update", ApiConstant.netWorkConfig.appUpdate());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.msg.equals("前台")));
    }

    @Test
    public void privacyDialogFirstThenSplashThenMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof UserInformationDialog && privacy.isShowing());
        // Five seconds, more than the splash delay, pass with nothing started while the dialog is
        // unanswered.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull("nothing moves on before the agreement", shadowOf(splash).getNextStartedActivity());

        privacy.findViewById(ResourceUtil.getId(splash, "btn_agree")).performClick();
        assertFalse(privacy.isShowing());
        // The click stored the agreement; agreedOnceNoDialogAgain stores it directly instead.
        assertTrue(UserInformationDialog.informationAgree(splash));
        // The 4 s count starts at the click. 3.9 s starts nothing, and the next 0.1 s reaches 4.0
        // s and starts MainActivity.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull("the splash stays 4 s", shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreedOnceNoDialogAgain() {
        // Stored before the splash is built, the agreement skips the dialog, so the 4 s delay runs
        // from creation.
        UserInformationDialog.saveUserInformation(RuntimeEnvironment.getApplication(), true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
