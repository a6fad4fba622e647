/*
 * Starts MainActivity under Robolectric after resetting the SDK's static state, then presses
 * buttons or calls the SDK directly and checks the appended lines, the plugin's log, the
 * preference file and sent broadcasts. Answers arrive on the main looper, so checks either wait
 * for text or idle the looper first.
 */
package com.lordalia.ysdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lordalia.ysdk.SdkTestSupport;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.TVOptionUtil;
import com.xy51.box.container.MainActivity;
import com.xy51.swsh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's SDK calls from the main screen, answered by the plugin stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private TextView result;

    /**
     * Resets first so every test sees a fresh launch; setup() takes the activity through create,
     * start and resume, which starts the SDK launch.
     */
    @Before
    public void launch() throws Exception {
        SdkTestSupport.resetSdk();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        result = main.findViewById(R.id.tv_result);
    }

    /**
     * Clicks the button and fails, with the whole result text as message, when the expected
     * fragment does not appear within the wait.
     */
    private void press(int button, String expected) throws Exception {
        main.findViewById(button).performClick();
        assertTrue(result.getText().toString(), SdkTestSupport.waitForText(result, expected));
    }

    /**
     * Messages the plugin logged under its tag, in order, from Robolectric's captured log.
     */
    private static List<String> pluginLog() {
        return ShadowLog.getLogsForTag("StandInPlugin").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsSentBeforeTheLaunchCompletesWaitAndAreAnswered() throws Exception {
        // Pressed without waiting for 启动完成, so the login is sent during launch; the index check
        // shows it was answered only after launch completed.
        press(R.id.btn_login, "登录成功 guest_");
        assertTrue(result.getText().toString().indexOf("启动完成") < result.getText().toString().indexOf("登录成功"));
    }

    @Test
    public void loginBundleHoldsEachValueUnderItsKey() throws Exception {
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));
        Bundle[] answer = new Bundle[1];
        YTSSDK.getInstance().login(new YTSSDK.ResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                answer[0] = bundle;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // Lets the main-thread answer run; answer[0] stays null if it has not arrived.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String uuid = Global.getUUID(main);
        // Values derive from the device UUID: the user name is guest_ plus its first 8 characters,
        // uuidInt is its String hashCode, and the token has 36 characters, the length of a
        // standard UUID string.
        assertEquals("guest_" + uuid.substring(0, 8), answer[0].getString("userName"));
        assertEquals(36, answer[0].getString("accessToken").length());
        assertEquals(uuid.hashCode(), answer[0].getInt("uuidInt"));
        assertEquals(0, answer[0].getInt("vMacNum"));
    }

    @Test
    public void payIsAnsweredUnpaidAndExitAndLogoutReachTheirCallbacks() throws Exception {
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));
        // Pay is answered as unpaid with code -1 and the order id in the line; exit and logout
        // follow, logout through the launch callback with code 0.
        press(R.id.btn_pay, "支付失败（未支付） code=-1 order_");
        press(R.id.btn_exit, "退出成功");
        press(R.id.btn_logout, "注销成功 code=0");
    }

    @Test
    public void payWithAnAmountThatIsNoNumberThrowsBeforeSending() throws Exception {
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));
        Map<String, String> order = new HashMap<>();
        order.put("orderId", "o1");
        order.put("money", "six");
        // The amount is checked on the calling thread, so pay throws before any callback is
        // needed, and the plugin log shows no pay event afterwards.
        try {
            YTSSDK.getInstance().pay(order, null);
            fail("pay accepted a non-numeric amount");
        } catch (NumberFormatException expected) {
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(pluginLog().stream().anyMatch(m -> m.contains("StvPayEvent")));
    }

    @Test
    public void roleCreateIsSavedAndBroadcastAndAccountAndSceneReachThePlugin() throws Exception {
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));
        main.findViewById(R.id.btn_role_create).performClick();
        Context app = RuntimeEnvironment.getApplication();
        // Role creation is stored as JSON under createResult in the SDK preference file and sent
        // as a GameAccount broadcast; the last broadcast sent is the one checked.
        assertTrue(app.getSharedPreferences("ysdk_preference", 0).getString("createResult", "").contains("\"roleId\":\"1001\""));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.lordalia.ysdk.GameAccount", broadcast.getAction());
        assertTrue(broadcast.getSerializableExtra("createResult") instanceof GameAccount);

        main.findViewById(R.id.btn_game_account).performClick();
        // The scene change comes back as a plugin message with the scene JSON; waiting for it also
        // lets the earlier account event reach the plugin log.
        press(R.id.btn_scene_change, "插件消息 {\"scene\":\"main_city\"}");
        assertTrue(pluginLog().stream().anyMatch(m -> m.contains("GameAccountEvent") && m.contains("1001")));
    }

    @Test
    public void lifecycleAndActivityResultsReachThePluginAndDestroyReleasesIt() throws Exception {
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));
        assertEquals(MainActivity.class.getName(), YTSSDK.getInstance().getCPMainActivity().getComponent().getClassName());
        // Drives pause, resume, an activity result and finally destroy, each of which the plugin
        // logs; destroy also makes the launcher log releaseSDK.
        controller.pause().resume();
        shadowOf(main).callOnActivityResult(3, -1, new Intent());
        controller.pause().stop().destroy();
        List<String> log = pluginLog();
        int pause = log.indexOf("onPause");
        assertTrue(log.toString(), pause >= 0 && log.indexOf("onResume") >= 0 && log.contains("onStop") && log.contains("onDestroy"));
        assertTrue(log.toString(), log.stream().anyMatch(m -> m.startsWith("onActivityResult")));
        assertTrue(ShadowLog.getLogsForTag("PluginLauncher").stream().anyMatch(l -> l.msg.equals("releaseSDK")));
    }

    @Test
    public void keysSwitchToTvAndFingerTouchesToPhoneThroughThePluginInterceptors() throws Exception {
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));
        // A key press turns TV mode on; the hand-built single-finger ACTION_DOWN then turns it
        // off, and the plugin log must show true before false.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(TVOptionUtil.isTvOpt);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[]{finger}, new MotionEvent.PointerCoords[]{at}, 0, 0, 1, 1, 0, 0, 0, 0);
        main.dispatchTouchEvent(touch);
        assertFalse(TVOptionUtil.isTvOpt);
        // Idles the main looper before the log is read, so work posted there has run.
        ShadowLooper.idleMainLooper();
        List<String> log = pluginLog();
        assertTrue(log.toString(), log.contains("dispatchKeyEvent " + KeyEvent.KEYCODE_DPAD_CENTER) && log.contains("dispatchTouchEvent ACTION_DOWN"));
        assertTrue(log.toString(), log.indexOf("setIsTvOpt true") < log.indexOf("setIsTvOpt false"));
    }
}
