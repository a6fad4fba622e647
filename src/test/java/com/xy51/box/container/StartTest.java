package com.xy51.box.container;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.lordalia.ysdk.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void privacyThenSplashThenMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        ((Button) privacy.findViewById(ResourceUtil.getId(splash, "btn_agree"))).performClick();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
