/*
 * Checks device look-ups under Robolectric when the device lacks what they normally use: unmounted
 * external storage, no Wi-Fi network info, and Wi-Fi switched off. Each test sets the shadow state
 * first, then calls the utility and checks the fallback it returns.
 */
package com.lordalia.ysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Constructor;

/** Device and storage look-ups on a device that lacks what the happy path assumes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void sdPathWithStorageUnmountedIsEmpty() {
        // Must run before the call, since getSDPath is expected to read the state at call time and
        // answer with an empty string instead of a path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", FileUtil.getSDPath());
    }

    @Test
    public void networkStateWithoutWifiInfoReportsTheMobileNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the Wi-Fi entry leaves only the mobile network, so getNetworkState has to
        // classify it by its mobile subtype rather than fail.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // the active network is EDGE
        assertEquals(NetworkUtils.NetworkState.TWO_G, NetworkUtils.getNetworkState(app));
    }

    @Test
    public void ipWithWifiOffLeavesWifiOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // The constructor is reached by reflection with setAccessible. The last assert checks that
        // reading the IP does not turn Wi-Fi back on.
        Constructor<DeviceState> c = DeviceState.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        assertEquals("0.0.0.0", c.newInstance(app).getIP());
        assertFalse(wifi.isWifiEnabled());
    }
}
