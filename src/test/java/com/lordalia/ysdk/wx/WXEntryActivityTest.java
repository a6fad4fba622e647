/*
 * Tests the WeChat login answer path. A SendAuth response is sent through the WeChat SDK's message
 * channel as if from WeChat's package. Robolectric records the WXEntryActivity intent, and the
 * test builds that activity from it. The tests check the plugin message on the main screen, the
 * registered login listener, the toasts, and that the entry screen finishes. setUp resets the SDK
 * and registers a listener that records each call in codes; tearDown removes it.
 */
package com.lordalia.ysdk.wx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lordalia.ysdk.SdkTestSupport;
import com.lordalia.ysdk.WXBaseActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xy51.box.container.MainActivity;
import com.xy51.swsh.R;
import com.xy51.swsh.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Holds one entry per listener call, as completed:code. JUnit makes a new test instance for
     * each test method, so the list starts empty every time.
     */
    private final List<String> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        WXBaseActivity.setWXLoginLisntener(new WXBaseActivity.WXLoginLisntener() {
            @Override
            public void onWxLoginCompleted(boolean completed, String wxLoginCode) {
                codes.add(completed + ":" + wxLoginCode);
            }
        });
    }

    @After
    public void tearDown() {
        // The listener is set through a static method of WXBaseActivity, so it is cleared here to
        // keep it from outliving this test.
        WXBaseActivity.setWXLoginLisntener(null);
    }

    @Test
    public void loginAnswerReachesPluginAndListener() throws Exception {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView result = (TextView) game.findViewById(R.id.tv_result);
        assertTrue(SdkTestSupport.waitForText(result, "启动完成"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth_code_1";
        Activity wx = answer(resp);

        assertTrue(SdkTestSupport.waitForText(result, "插件消息 {\"wxLogin\":0,\"code\":\"auth_code_1\"}"));
        assertEquals("[true:auth_code_1]", codes.toString());
        // A successful answer shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void deniedAndCancelledToastAndReportFailure() throws Exception {
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Activity wx = answer(denied);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wx = answer(cancelled);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());

        // Both failures reach the listener as completed true with code -1, one entry per answer.
        // This test never starts the main screen, so only the listener, the toasts and finishing
        // are checked.
        assertEquals("[true:-1, true:-1]", codes.toString());
    }

    /**
     * Sends the answer as WeChat does: the resp bundle plus WeChat's token, through the SDK's own
     * message channel from WeChat's package (which adds package, sdk version and checksum), to
     * <application id>.wxapi.WXEntryActivity; then starts the screen with the intent sent.
     */
    private Activity answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        // Only the package name is overridden. startActivity and everything else still go to the
        // application, which is why the started intent is read from shadowOf(app).
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = bundle;
        // A false result fails the test here, before the intent lookup below would hit a null.
        assertTrue(MMessageActV2.send(weChat, args));
        // Robolectric does not start activities by itself. It records the intent, which is then
        // built into the activity below.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
        // Building from the sent intent gives WXEntryActivity the same extras the channel put in.
        return Robolectric.buildActivity(WXEntryActivity.class, sent).setup().get();
    }
}
