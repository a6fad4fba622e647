/*
 * Launches the game's MainActivity against a local PlatformServer and checks, through files/sdk,
 * that the SDK unpacks the plugin, verifies its md5s, updates it from the server and loads it.
 * Each test prepares plugin files in the server folder or in sdkDir, then calls launch, which
 * waits until tv_result shows the expected text. After that, assertUnpacked compares
 * config.properties with the md5s of stv.dex and res. writePlugin builds variants of the app's
 * asset plugin.dat with unzip, zip and md5: another sdk_version, and a dex with or without the
 * Launcher class.
 */
package com.lordalia.ysdk.plugin;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.ysdk.SdkTestSupport;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ResourceUtil;
import com.lordalia.ysdk.utils.Security;
import com.lordalia.ysdk.window.DownloadPluginDialog;
import com.xy51.box.container.MainActivity;
import com.xy51.swsh.R;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import server.PlatformServer;

import static org.junit.Assert.*;

/**
 * Job 4 (second part) and job 6: SDKCore unpacks, verifies, updates and loads the plugin, and the
 * main screen's launch callback answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLaunchTest {
    /**
     * Entry path of the Launcher class inside the dex entry, which is itself a zip archive;
     * writePlugin removes it to build a plugin that cannot launch.
     */
    private static final String LAUNCHER = "com/lordalia/stvgamesdk/plugin/Launcher.class";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlatformServer server;
    private File serverDir;
    private File sdkDir;

    @Before
    public void setUp() throws Exception {
        // Called before every test, and called again between the two launches of the tamper test.
        SdkTestSupport.resetSdk();
        serverDir = tmp.newFolder("server");
        server = new PlatformServer(serverDir, 0).start();
        ApiConstant.netWorkConfig = new ApiConstant.NetWorkConfig(server.baseUrl() + "," + server.baseUrl());
        // The folder where the plugin ends up unpacked; assertUnpacked reads it, and some tests
        // place files there before launching.
        sdkDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdk");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchUnpacksVerifiesAndLoadsThePlugin() throws Exception {
        launch("启动完成");
        assertUnpacked("1");
        // At least one request carried resType=2, while the app update check in AppUpdateTest
        // carries resType=1.
        assertTrue(server.requests().toString(), server.requests().toString().contains("resType=2"));
    }

    @Test
    public void tamperedDexIsReplacedAndLaunches() throws Exception {
        launch("启动完成");
        // The dex's md5 no longer matches dex_md5 in config.properties, so assertUnpacked only
        // passes if the second launch replaced it.
        Files.write(new File(sdkDir, "stv.dex").toPath(), "tampered".getBytes("UTF-8"));
        SdkTestSupport.resetSdk();
        launch("启动完成");
        assertUnpacked("1");
    }

    @Test
    public void forcedPluginUpdateIsDownloadedWithProgressThenLaunched() throws Exception {
        // The server now offers version 2 of the plugin as a forced update.
        writePlugin(new File(serverDir, "plugin.dat"), "2", true);
        Files.write(new File(serverDir, "plugin.properties").toPath(), "isForce=1\n".getBytes("UTF-8"));
        launch("启动完成");
        assertUnpacked("2");
        // Matches the exact request line, with no Range, so the whole file was fetched.
        assertTrue(server.requests().toString(), server.requests().contains("GET /files/plugin.dat"));

        Dialog progress = null;
        // Keeps the last DownloadPluginDialog shown if there were several.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DownloadPluginDialog) progress = d;
        }
        assertNotNull("DownloadPluginDialog shown", progress);
        // Two seconds of looper time for the dialog to close itself after reaching 100.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ProgressBar bar = progress.findViewById(ResourceUtil.getId(progress.getContext(), "pb_progress"));
        assertEquals(100, bar.getProgress());
        assertFalse("closes itself after 100%", progress.isShowing());
    }

    @Test
    public void forcedPluginUpdateAlreadyDownloadedIsLaunchedWithoutDownloading() throws Exception {
        File plugin = new File(serverDir, "plugin.dat");
        writePlugin(plugin, "2", true);
        Files.write(new File(serverDir, "plugin.properties").toPath(), "isForce=1\n".getBytes("UTF-8"));
        sdkDir.mkdirs();
        // A copy of the server's file, already in sdkDir under a name that carries its length, is
        // expected to count as downloaded, so no progress dialog appears.
        Files.copy(plugin.toPath(), new File(sdkDir, "plugin_sdk_1_" + plugin.length() + "_.dat").toPath());
        launch("启动完成");
        assertUnpacked("2");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof DownloadPluginDialog);
        }
    }

    @Test
    public void pluginWithoutLauncherClassFailsTheLaunch() throws Exception {
        // an earlier update left a plugin.dat whose dex lacks the Launcher; nothing is unpacked yet
        sdkDir.mkdirs();
        // Version 1 with the Launcher removed, so the launch fails, yet assertUnpacked still finds
        // version 1 unpacked from this file.
        writePlugin(new File(sdkDir, "plugin.dat"), "1", false);
        launch("启动失败");
        assertUnpacked("1");
    }

    private void launch(String expected) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView result = main.findViewById(R.id.tv_result);
        // The assertion message shows the text actually reached if waiting fails.
        boolean shown = SdkTestSupport.waitForText(result, expected);
        assertTrue(result.getText().toString(), shown);
    }

    /** files/sdk holds the unpacked plugin of this sdk_version, its dex and res matching the md5s. */
    private void assertUnpacked(String sdkVersion) throws Exception {
        Properties cfg = new Properties();
        try (InputStream in = new FileInputStream(new File(sdkDir, "config.properties"))) {
            cfg.load(in);
        }
        // sdk_version is what tells the asset plugin from a writePlugin copy, so it proves which
        // one was unpacked.
        assertEquals(sdkVersion, cfg.getProperty("sdk_version"));
        assertEquals(cfg.getProperty("dex_md5"), Security.md5(new File(sdkDir, "stv.dex")));
        assertEquals(cfg.getProperty("res_md5"), Security.md5(new File(sdkDir, "res")));
    }

    /** The app's asset plugin.dat with another sdk_version, its dex with or without the Launcher. */
    private static void writePlugin(File out, String sdkVersion, boolean withLauncher) throws Exception {
        // dex and res are read here by name, and the dex entry is a nested zip of class files.
        Map<String, byte[]> entries = unzip(RuntimeEnvironment.getApplication().getAssets().open("plugin.dat"));
        Map<String, byte[]> dex = unzip(new ByteArrayInputStream(entries.get("dex")));
        if (!withLauncher) dex.remove(LAUNCHER);
        // Re-zipping the dex changes its bytes, so config.properties is rewritten with the md5s of
        // the new dex and of res, keeping the plugin consistent with its own config.
        entries.put("dex", zip(dex));
        entries.put("config.properties", ("sdk_version=" + sdkVersion + "\ndex_md5=" + md5(entries.get("dex"))
                + "\nres_md5=" + md5(entries.get("res")) + "\n").getBytes("UTF-8"));
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(zip(entries));
        }
    }

    private static Map<String, byte[]> unzip(InputStream in) throws Exception {
        // Insertion order writes the entries back in their original order in zip; a duplicate name
        // keeps only the last entry's bytes.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Copies the current entry 8 KB at a time until read returns -1 at its end.
                for (int n; (n = zin.read(buf)) != -1; ) bytes.write(buf, 0, n);
                entries.put(e.getName(), bytes.toByteArray());
            }
        }
        return entries;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, which is why toByteArray is only
        // taken after the try block.
        try (ZipOutputStream zout = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zout.putNextEntry(new ZipEntry(e.getKey()));
                zout.write(e.getValue());
                zout.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // For a byte argument, %02x prints the unsigned value, so -1 gives ff and 10 gives 0a: two
        // hex digits per byte.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
