/*
 * Replays a click script, read from system properties, against a stack of ActivityControllers kept
 * in screens, whose head is always the current screen. run launches the first activity, then
 * handles each token: find resolves the view in the shown dialog or the current screen, the action
 * is performed, and the main looper and any new threads are waited for. follow then reconciles the
 * services and activities the action started with the stack, pushing, popping or destroying
 * controllers. launch must run before find or follow, because both peek at screens. At the end run
 * prints the visible text, the latest toast and the spoken text, then saves a screenshot.
 */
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
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.contrarywind.view.WheelView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric, its host here.
 *   mvn -q test -Dtest=RunApp -Dactivity=MainActivity -Dclicks=button041_1,button044_a,button042_2,button054_q
 * Starts the named activity through the manifest and works through -Dclicks: "name" clicks the view with that
 * id (or its nearest clickable ancestor), "+name" long-clicks it, "name#N" taps row N of an AdapterView,
 * "name^N" turns a WheelView N items by a drag, "Class:k" names the k-th view of that class, "~N" waits N ms.
 * It follows what the clicks start (an activity becomes the screen, running each screen's lifecycle; an
 * IntentService runs its intent; a shown dialog's views come first), prints each visible TextView as
 * "id: text", the latest toast and the spoken text, and writes target/screenshots/run.png. -Dlocale=zh runs
 * the app in Chinese. Not run by a plain `mvn test` (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /** The screens, the current one first, each with the controller that runs its lifecycle. */
    private final LinkedList<ActivityController<? extends Activity>> screens = new LinkedList<>();

    @Test
    public void run() throws Exception {
        // The "+" adds the locale to the qualifiers set by the class's @Config instead of
        // replacing them.
        if (!System.getProperty("locale", "").isEmpty()) RuntimeEnvironment.setQualifiers("+" + System.getProperty("locale"));
        androidkeystore.AndroidKeyStoreProvider.register();
        // Every player reports a 100 ms duration, so sounds finish within an idle of that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                activityName(System.getProperty("activity", "MainActivity"))));
        // Empty tokens are skipped, so an unset clicks property, which splits to a single empty
        // string, runs nothing.
        for (String s : System.getProperty("clicks", "").split(",")) {
            if (s.isEmpty()) continue;
            if (s.startsWith("~")) {
                idle(Long.parseLong(s.substring(1)));
                continue;
            }
            // Splits an optional "+", a lazily matched name and an optional "#" or "^" suffix with
            // a signed integer; "list#3" gives name "list" and row 3, while "TextView:2" has no
            // suffix and stays whole.
            Matcher m = Pattern.compile("(\\+?)(.+?)(?:([#^])(-?\\d+))?").matcher(s);
            if (!m.matches()) throw new IllegalArgumentException(s);
            String name = m.group(2);
            View view = find(name);
            // Snapshots the live threads so that any thread this action starts can be told apart
            // afterwards.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            if ("#".equals(m.group(3))) {
                AdapterView<?> list = (AdapterView<?>) view;
                int row = Integer.parseInt(m.group(4));
                // The child index is relative to the first visible position (row 5 with row 3
                // first on screen is child 2), so the row must be among the laid-out children.
                System.out.println("row " + row + " of " + name + " -> "
                        + list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row)));
            } else if ("^".equals(m.group(3))) {
                turn((WheelView) view, Integer.parseInt(m.group(4)));
                System.out.println("turned " + name + " to item " + ((WheelView) view).getCurrentItem());
            } else {
                // Group 1 is either "" or "+", and only "+" means a long click.
                boolean longClick = !m.group(1).isEmpty();
                View target = handler(view, longClick);
                System.out.println((longClick ? "long click " : "click ") + name + " -> " + (longClick ? target.performLongClick() : target.performClick()));
            }
            ShadowLooper.idleMainLooper();
            // Waits (10 s at most) for the threads the click started, such as a network check; an idle
            // pool thread (the wheels' scroll executor never ends) is not waited for.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && !t.isDaemon() && !idlePoolThread(t)); ) {
                idle(50);
            }
            // Runs only after the looper and the new threads have settled, so every intent the
            // action started has been recorded.
            follow();
        }
        // After the follow calls, the head of screens is whichever activity ended up current.
        Activity screen = screens.peek().get();
        dump(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text is printed after the screen's, and only while it is still showing.
        if (dialog != null && dialog.isShowing()) dump(dialog.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && shadowOf(tts).getLastSpokenText() != null) System.out.println("spoken: " + shadowOf(tts).getLastSpokenText());
        screenshot(screen, "run");
    }

    private static String activityName(String name) throws Exception {
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // Matches the full class name or a suffix after a dot, so both "MainActivity" and
            // "tool.DateActivity" work; the first match in manifest order wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) return info.name;
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    /** Sleeps ms while the main looper's clock moves on with it, so that delayed posts run. */
    private static void idle(long ms) throws InterruptedException {
        // Runs in 50 ms steps, so the time rounds up: 120 ms runs three steps, 150 ms in all, and
        // 0 runs none.
        for (long i = 0; i < ms; i += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean idlePoolThread(Thread t) {
        // A thread with ThreadPoolExecutor.getTask on its stack is a pool worker waiting for work,
        // which would otherwise keep the wait loop in run going for its full 10 s.
        return Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getMethodName().equals("getTask") && e.getClassName().endsWith("ThreadPoolExecutor"));
    }

    /** The view named by id or as "Class:k" (0-based, in layout order), in the shown dialog or else the screen. */
    private View find(String name) {
        Activity screen = screens.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes precedence, so ids and "Class:k" names resolve inside it first.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        View view;
        if (name.contains(":")) {
            List<View> views = new ArrayList<>();
            collect(root, name.substring(0, name.indexOf(':')), views);
            int k = Integer.parseInt(name.substring(name.indexOf(':') + 1));
            // An index past the matches gives null, which the check below turns into an exception.
            view = k < views.size() ? views.get(k) : null;
        } else {
            // Ids are resolved through the screen's resources even when the root is a dialog.
            view = root.findViewById(id(screen, name));
        }
        if (view == null) throw new IllegalArgumentException("no view " + name + " on " + screen.getLocalClassName());
        return view;
    }

    private static void collect(View v, String type, List<View> views) {
        // Compares the simple name of the class and each superclass, so "TextView" also counts
        // views that extend TextView; the break keeps a view from being added twice.
        for (Class<?> c = v.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(type)) {
                views.add(v);
                break;
            }
        }
        // Depth-first, parent before children, which gives the layout order the "Class:k" index
        // counts in.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, views);
    }

    /** The view a touch on this one reaches: itself when (long-)clickable, else its nearest (long-)clickable ancestor. */
    private static View handler(View view, boolean longClick) {
        // Walks up the parents; a parent that is not a View marks the top of the hierarchy, and
        // there the original view is returned when nothing on the way handled the touch.
        for (View v = view; ; v = (View) v.getParent()) {
            if (longClick ? v.isLongClickable() : v.isClickable()) return v;
            if (!(v.getParent() instanceof View)) return view;
        }
    }

    /** Drags the wheel by n item heights (up for n > 0), slowly enough to be no fling, and waits while it settles. */
    private static void turn(WheelView wheel, int n) throws InterruptedException {
        // The touch runs through the centre of the wheel and moves in steps of one item height.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, h = wheel.getItemHeight();
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Each step is one item height per second, slow enough not to count as a fling; y falls
        // for n > 0, so with h = 40 and n = 2 the touch moves to y-40 and then y-80.
        for (int k = 1; k <= Math.abs(n); k++) touch(wheel, t, t + 1000L * k, MotionEvent.ACTION_MOVE, x, y - Integer.signum(n) * k * h);
        // UP lands one second after the last move, at the final offset n × h.
        touch(wheel, t, t + 1000L * (Math.abs(n) + 1), MotionEvent.ACTION_UP, x, y - n * h);
        // Polls in 50 ms steps while that field of the wheel is set, for at most 3 s.
        for (long end = System.currentTimeMillis() + 3000; wheel.j != null && System.currentTimeMillis() < end; ) idle(50);
        idle(300); // the item-selected notice is posted 200 ms after the wheel settles
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event comes from a shared pool, so it is recycled once it has been dispatched.
        event.recycle();
    }

    /** Builds the activity through its whole start; what it starts by itself (the first-run guide) is named, not followed. */
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the full start through to resumed and pushes the new screen to the head,
        // where it becomes current.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        System.out.println("screen " + type.getSimpleName());
        // Drains what the activity started by itself, so that a later follow does not treat those
        // intents as started by a click.
        for (Intent i; (i = shadowOf(screens.peek().get()).getNextStartedActivity()) != null; ) System.out.println("started at launch: " + i.getComponent());
    }

    /**
     * Runs the services the click started, then moves to the activity it started (the screen is paused and
     * stopped; a single-task activity already open is brought back and the screens above it are closed), or back
     * to the previous screen when this one finished (it is destroyed, the previous one restarted and resumed).
     */
    private void follow() throws Exception {
        Intent service;
        // Each started service is built and run in turn: an IntentService handles its intent, any
        // other service gets onStartCommand, and the looper is drained after each.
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
        ActivityController<? extends Activity> top = screens.peek();
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        // An intent with no component names no activity here, so it is only printed and dropped.
        if (next != null && next.getComponent() == null) {
            System.out.println("intent " + next);
            next = null;
        }
        // Nothing changes when no activity was started and the current screen is either not
        // finishing or is the only one left.
        if (next == null && !(top.get().isFinishing() && screens.size() > 1)) return;
        top.pause();
        ActivityController<? extends Activity> open = null;
        if (next != null && RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode
                == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // screens runs from the current screen down, so the deepest instance of that class is
            // the one kept.
            for (ActivityController<? extends Activity> c : screens) if (c.get().getClass().getName().equals(next.getComponent().getClassName())) open = c;
        }
        if (next != null && open == null) {
            // A new activity is pushed before the old top is stopped; a finishing old top is then
            // removed and destroyed.
            launch(next);
            top.stop();
            if (top.get().isFinishing()) {
                screens.remove(top);
                top.destroy();
            }
            return;
        }
        if (open == top) {
            // The single-task activity is already current, so it only gets the new intent and
            // resumes.
            top.newIntent(next).resume();
            return;
        }
        // Either the top finished or a single-task activity lies below it; the top is popped and
        // every screen above the target is destroyed.
        screens.pop();
        ActivityController<? extends Activity> back = open != null ? open : screens.peek();
        while (screens.peek() != back) screens.pop().destroy();
        back.restart().start();
        // The new intent reaches the returning screen after its restart and before its resume.
        if (next != null) back.newIntent(next);
        back.resume();
        System.out.println("back to " + back.get().getLocalClassName());
        // The left screen is stopped and destroyed only after the screen beneath has resumed.
        top.stop().destroy();
    }

    private static int id(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        // getIdentifier returns 0 when the app has no such id, so platform ids such as content are
        // tried next.
        return id != 0 ? id : a.getResources().getIdentifier(name, "id", "android");
    }

    private static void dump(View v) {
        // A hidden or fully clipped view returns early, which also skips all of its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        // Only TextViews with an id are printed, as their id entry name followed by their text.
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must have a nonzero size;
        // createBitmap rejects a width or height of zero.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The screenshot.dir property overrides the output folder, which is created when missing.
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
