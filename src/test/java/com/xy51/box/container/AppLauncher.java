/*
 * Runs the app end to end under Robolectric against a local PlatformServer. It resolves the
 * launcher activity, then follows up to four screens, each for up to 400 steps of 50 ms of
 * main-looper time. Along the way it answers dialog buttons and starts any activity of the app's
 * own package that a screen starts. On the main screen, once the launch text shows, it clicks the
 * SDK buttons in order and stops. The seen list is shared by print and press: it holds both the
 * screens already printed and the dialog buttons already pressed, so each is printed or pressed
 * once per run.
 */
package com.xy51.box.container;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.ysdk.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, with the platform server stand-in on the port the manifest
 * names: the launcher activity, the privacy dialog (agreed), the splash, then the screen it
 * opens; on the game's main screen it waits for the SDK launch and presses each button. It prints
 * every screen and dialog as it changes. Not matched by surefire's default includes:
 *   mvn -q test -Dtest=AppLauncher [-Dserver.folder=DIR] [-Dysdk.cloudType=sub_pack_stream]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Mixes printed screen texts with "pressed <id>" markers in one list for the whole run. A
     * button id pressed on one dialog is therefore never pressed on a later dialog.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void launch() throws Exception {
        String folder = System.getProperty("server.folder");
        // Without -Dserver.folder, a fresh empty temporary folder is served.
        File dir = folder != null ? new File(folder) : Files.createTempDirectory("platform").toFile();
        // 18765 is also the port in the app's update URL that StartTest checks, so the two must
        // change together.
        PlatformServer server = new PlatformServer(dir, 18765).start();
        System.out.println("== platform server on " + server.baseUrl() + " serving " + dir);
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // Limiting the intent to this package resolves only the app's own launcher activity.
            // ris.get(0) throws IndexOutOfBoundsException if none is declared.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> ris = app.getPackageManager().queryIntentActivities(main, 0);
            Activity activity = start(ris.get(0).activityInfo.name, new Intent());
            // At most four screens are followed. follow returns null when a screen runs out its
            // steps, or when the main screen has had its buttons pressed.
            for (int screens = 0; activity != null && screens < 4; screens++) {
                activity = follow(activity);
            }
        } finally {
            // Stopping in finally keeps a failed step from leaving the port bound for the next
            // run.
            server.stop();
        }
    }

    private Activity start(String cls, Intent intent) throws Exception {
        System.out.println("== starting " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        // setClassName fills in the component so the built activity gets an intent naming itself.
        // The extras of a followed intent are kept.
        return Robolectric.buildActivity(c, intent.setClassName(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Runs the screen for up to 20 s of its clock, as a user answers it, printing what changes;
     * returns the next screen it opens, if any.
     */
    private Activity follow(Activity a) throws Exception {
        boolean pressedButtons = false;
        // 400 steps of 50 ms of looper time make up the 20 s. The 20 ms real sleep gives other
        // threads time to run between steps.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            print(a);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each known button is tried on the showing dialog. press skips buttons that are
            // absent, hidden or already pressed.
            if (dialog != null && dialog.isShowing()) {
                press(dialog, "btn_agree");
                press(dialog, "btn_to_store");
                // Only a press of btn_go_on ends the step early. After btn_agree or btn_to_store,
                // the same step still looks for a started activity.
                if (press(dialog, "btn_go_on")) continue;
            }
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                System.out.println("== " + a.getClass().getSimpleName() + " started " + next);
                // An intent for another package, or with no component, is only printed. The
                // current screen is kept and the loop goes on.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName())) {
                    return start(next.getComponent().getClassName(), next);
                }
            }
            // Only MainActivity gets its buttons pressed, and only once, after tv_result shows the
            // launch text.
            if (a instanceof MainActivity && !pressedButtons && text(a).contains("启动完成")) {
                pressedButtons = true;
                for (String button : new String[]{"btn_login", "btn_pay", "btn_role_create", "btn_game_account",
                        "btn_scene_change", "btn_logout", "btn_exit"}) {
                    System.out.println("== press " + button);
                    a.findViewById(ResourceUtil.getId(a, button)).performClick();
                    // One second of looper time per click lets each button's posted work and any
                    // answer show before the next click.
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    print(a);
                }
                // The run ends after the buttons; any screen they open is not followed.
                return null;
            }
        }
        return null;
    }

    private boolean press(Dialog dialog, String id) {
        View button = dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
        // A button that is not found or not shown is skipped. The marker in seen makes each id a
        // one-time press for the whole run.
        if (button == null || !button.isShown() || seen.contains("pressed " + id)) return false;
        seen.add("pressed " + id);
        System.out.println("== press " + id + " on the dialog");
        button.performClick();
        return true;
    }

    private String text(Activity a) {
        TextView result = a.findViewById(ResourceUtil.getId(a, "tv_result"));
        return result == null ? "" : result.getText().toString();
    }

    /**
     * Prints the screen and its showing dialog when what they show has changed.
     */
    private void print(Activity a) {
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), 0, sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("  [dialog ").append(dialog.getClass().getSimpleName()).append("]\n");
            dump(dialog.getWindow().getDecorView(), 2, sb);
        }
        // ShadowToast keeps the latest toast's text after it has gone, so once a toast has shown
        // it appears in every later dump.
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // The key is the class name, the finishing mark and the whole dump. Any change in text,
        // dialog, toast or progress therefore prints a new block, while an exact repeat prints
        // once, even if it comes back later.
        String screen = "-- " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : "") + "\n" + sb;
        if (!seen.contains(screen)) {
            seen.add(screen);
            System.out.print(screen);
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // Returning here also drops the whole subtree of a hidden view, since its children are
        // never visited.
        if (v.getVisibility() != View.VISIBLE) return;
        String line = null;
        // Only views that show something get a line: non-empty text, an image with a drawable, or
        // a determinate progress bar. Containers print nothing but still indent their children one
        // level. Newlines in text become " | " so each view stays on one line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = v.getClass().getSimpleName() + " \"" + ((TextView) v).getText().toString().trim().replace("\n", " | ") + "\"";
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            line = "ImageView " + name(v);
        } else if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
            // For example, a bar at 30 of 100 prints "ProgressBar 30/100".
            line = "ProgressBar " + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
        }
        if (line != null) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }

    private static String name(View v) {
        // A view with no id gives an empty name. Otherwise it gives "#" plus the resource entry
        // name of its id.
        return v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
    }
}
