/*
 * Tests how JsInvokePlugin passes game calls on to the SDK plugin and stores web view data. The
 * first test starts the real main screen and waits for the plugin messages it shows in tv_result.
 * The others lay out a plain view to check the stored offset and reported size, and check the
 * script built for a page event.
 */
package com.lordalia.ysdk.wx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordalia.ysdk.SdkTestSupport;
import com.lordalia.ysdk.business.JsInvokePlugin;
import com.xy51.box.container.MainActivity;
import com.xy51.swsh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JsInvokePluginTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each one starts from a reset SDK rather than one left launched
        // by another test.
        SdkTestSupport.resetSdk();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The tests read and write the same preference file the plugin
     * keeps the webview offset in.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void exitAndTouchReachPluginAsSceneChanges() throws Exception {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView result = (TextView) game.findViewById(R.id.tv_result);
        // waitForText polls until the SDK launch shows its completion text. The plugin calls below
        // need that launched plugin.
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));

        JsInvokePlugin.getInstances().exitGame();
        assertTrue(SdkTestSupport.waitForText(result, "插件消息 {\"scene\":\"rqexitui\"}"));

        // the page's point plus the stored webview offset
        prefs("webview_xy").edit().putInt("webview_x", 100).putInt("webview_y", 40).commit();
        // Worked example: page point (12.5, 30.0) plus stored offset (100, 40) gives (112.5,
        // 70.0). org.json prints the whole double 70.0 as 70, hence the expected text.
        JsInvokePlugin.getInstances().touchByJsMessage("touchX=12.5,touchY=30.0,action=1");
        assertTrue(SdkTestSupport.waitForText(result,
                "插件消息 {\"scene\":\"{\\\"jsonType\\\":\\\"touchEvent\\\",\\\"action\\\":1,\\\"x\\\":112.5,\\\"y\\\":70}\"}"));
    }

    @Test
    public void layoutStoresSizeAndLocationThatGetWebViewSizeReports() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View webView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 200);
        lp.leftMargin = 25;
        lp.topMargin = 15;
        root.addView(webView, lp);
        activity.setContentView(root);
        JsInvokePlugin.setWebViewData(activity, webView);
        // The stored position and size only appear after the main looper runs the pending layout
        // work, so this idle must come before the reads.
        ShadowLooper.idleMainLooper();

        int[] onScreen = new int[2];
        root.getLocationOnScreen(onScreen);
        // The expected offset is the root's screen position plus the margins. For example, a root
        // at (0, 0) gives webview_x 25 and webview_y 15.
        assertEquals(onScreen[0] + 25, prefs("webview_xy").getInt("webview_x", -1));
        assertEquals(onScreen[1] + 15, prefs("webview_xy").getInt("webview_y", -1));
        // With x=true the stored width and height are reported; with x=false only the refusal text
        // comes back.
        assertEquals("type=0,width=300,height=200", JsInvokePlugin.getWebViewSize("x=true"));
        assertEquals("can not send message", JsInvokePlugin.getWebViewSize("x=false"));
    }

    @Test
    public void sendEventMessageBuildsScriptAndStoresTvOption() {
        // The JSON fields become the comma-separated text type=1,action=a,code=3 inside the
        // sendMessageToJs call, and the false isTVOpt is stored for isTvOption.
        assertEquals("javascript:sendMessageToJs('type=1,action=a,code=3')",
                JsInvokePlugin.sendEventMessage("{\"action\":\"a\",\"code\":\"3\",\"isTVOpt\":false}"));
        assertFalse(JsInvokePlugin.isTvOption());
        // unparsable or incomplete: an empty message, the stored option unchanged
        assertEquals("javascript:sendMessageToJs('')", JsInvokePlugin.sendEventMessage("{\"action\":\"a\",\"isTVOpt\":true}"));
        // Still false: the true carried by the rejected message was not stored.
        assertFalse(JsInvokePlugin.isTvOption());
    }
}
