package com.example.simplecalculate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the app in Robolectric, its host here.
 *   mvn -q test -Dtest=RunApp -Dactivity=MainActivity -Dclicks=button041_1,button044_a,button042_2,button054_q
 * Starts the named activity through the manifest, clicks the views named in -Dclicks (id names; "+name" is a
 * long click), follows what the clicks start (an activity becomes the screen, an IntentService runs its intent,
 * a shown dialog's views are clickable), prints each visible TextView as "id: text" and writes
 * target/screenshots/run.png. Not run by a plain `mvn test` (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        androidkeystore.AndroidKeyStoreProvider.register();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity screen = start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                activityName(System.getProperty("activity", "MainActivity"))));
        // What the first screen starts by itself (the first-run guide) is named, not followed.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) System.out.println("started at launch: " + i.getComponent());
        java.util.Deque<Activity> back = new java.util.ArrayDeque<>();
        for (String s : System.getProperty("clicks", "").split(",")) {
            if (s.isEmpty()) continue;
            boolean longClick = s.startsWith("+");
            String name = longClick ? s.substring(1) : s;
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
            View view = root.findViewById(id(screen, name));
            if (view == null) throw new IllegalArgumentException("no view " + name + " on " + screen.getLocalClassName());
            java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
            System.out.println((longClick ? "long click " : "click ") + name + " -> " + (longClick ? view.performLongClick() : view.performClick()));
            ShadowLooper.idleMainLooper();
            // Waits (10 s at most) for the threads the click started, such as a network check.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && !t.isDaemon()); ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            screen = follow(screen, back);
        }
        dump(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dump(dialog.getWindow().getDecorView());
        screenshot(screen, "run");
    }

    private static String activityName(String name) throws Exception {
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) return info.name;
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen " + type.getSimpleName());
        return activity;
    }

    /** Runs the services the click started and moves to the activity it started, or back when the screen finished. */
    private static Activity follow(Activity screen, java.util.Deque<Activity> back) throws Exception {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            System.out.println("service " + type.getSimpleName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), service).create().handleIntent();
            } else {
                Robolectric.buildService(type.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper();
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            if (!screen.isFinishing()) back.push(screen);
            return start(next);
        }
        if (next != null) System.out.println("intent " + next);
        while (screen.isFinishing() && !back.isEmpty()) {
            screen = back.pop();
            System.out.println("back to " + screen.getLocalClassName());
        }
        return screen;
    }

    private static int id(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        return id != 0 ? id : a.getResources().getIdentifier(name, "id", "android");
    }

    private static void dump(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + out.getAbsolutePath());
        return out;
    }
}
