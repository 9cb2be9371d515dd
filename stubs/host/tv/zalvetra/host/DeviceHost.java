// Stand-in for the console device: runs the launcher under Robolectric, starts its MAIN/HOME activity and presses the controller keys named in -Dkeys, printing the screen after each.
package tv.zalvetra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.stubs.Downloader;

/**
 * Keys: UP DOWN LEFT RIGHT CENTER, A/O (KEYCODE_BUTTON_A), U/X (BUTTON_X), Y, B, MENU, HOME, BACK,
 * L1 R1 L2 R2, WAIT (no key, time passes), or any KEYCODE_ name without its prefix. -Dstep.ms sets
 * the device time that passes after each key (default 1000). -Dpng=DIR writes DIR/step-NN.png after
 * each step (-Dpng=FILE.png: the last screen).
 */
@RunWith(HostRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-television-mdpi", application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    private final PrintStream out = System.out;
    private Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        launch(home);
        settle();
        report("start");
        String keys = System.getProperty("keys", "").trim();
        int step = 0;
        for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            step++;
            if (!key.equalsIgnoreCase("WAIT")) {
                press(keyCode(key));
            }
            settle();
            report(step + " " + key);
            png(step);
        }
        if (step == 0) {
            png(0);
        }
    }

    static int keyCode(String name) {
        String k = name.toUpperCase(Locale.US);
        if (k.equals("A") || k.equals("O")) return KeyEvent.KEYCODE_BUTTON_A;
        if (k.equals("U") || k.equals("X")) return KeyEvent.KEYCODE_BUTTON_X;
        if (k.equals("Y")) return KeyEvent.KEYCODE_BUTTON_Y;
        if (k.equals("B")) return KeyEvent.KEYCODE_BUTTON_B;
        if (k.equals("L1") || k.equals("R1") || k.equals("L2") || k.equals("R2")) return KeyEvent.keyCodeFromString("KEYCODE_BUTTON_" + k);
        if (k.equals("UP") || k.equals("DOWN") || k.equals("LEFT") || k.equals("RIGHT") || k.equals("CENTER")) {
            return KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + k);
        }
        int code = KeyEvent.keyCodeFromString(k.startsWith("KEYCODE_") ? k : "KEYCODE_" + k);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        return code;
    }

    // ---- the device's window manager: keys go to the top window of the resumed activity ----

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The shown windows of the resumed activity, bottom first (its own window, then dialogs and popups). */
    private List<View> windows() {
        List<View> roots = new ArrayList<View>();
        Activity top = top();
        if (top == null) {
            return roots;
        }
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE && activityOf(root.getContext()) == top) {
                roots.add(root);
            }
        }
        if (roots.isEmpty() && top.getWindow() != null) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    private void press(int keyCode) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            List<View> roots = windows();
            if (roots.isEmpty()) {
                return;
            }
            View root = roots.get(roots.size() - 1);
            KeyEvent event = new KeyEvent(now, SystemClock.uptimeMillis(), action, keyCode, 0, 0, 0, 0, 0, android.view.InputDevice.SOURCE_GAMEPAD);
            boolean handled = root.dispatchKeyEvent(event);
            if (!handled && action == KeyEvent.ACTION_DOWN) {
                moveFocus(root, keyCode);
            }
            if (!handled && action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                top().onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the view system does with an unhandled d-pad press: focus moves to the next view that way. */
    private static void moveFocus(View root, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = root.findFocus();
        if (focused == null) {
            root.requestFocus(direction);
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            next.requestFocus(direction);
        }
    }

    // ---- the device's activity manager: started activities and services of the launcher run ----

    private void launch(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                : ri != null ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name) : null;
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            out.println("  [device] activity outside the launcher: " + intent + (cn != null ? " -> " + cn.flattenToShortString() : " (no one answers)"));
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("  [device] no activity class " + cn.getClassName());
            return;
        }
        ActivityController<? extends Activity> existing = null;
        boolean reuse = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0
                || (ri != null && ri.activityInfo.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK);
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == cls && !c.get().isFinishing()) {
                existing = c;
            }
        }
        if (reuse && existing != null) {
            while (top() != existing.get()) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                c.pause().stop().destroy();
            }
            existing.newIntent(intent);
            existing.restart().start().resume();
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        intent.setComponent(cn);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
    }

    /** Finished activities leave; the one below comes back. */
    private boolean reap() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (!c.get().isDestroyed()) {
                    if (wasTop) {
                        c.pause();
                    }
                    c.stop().destroy();
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private boolean drainStarts() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            launch(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            startService(intent);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
            while ((intent = shadowOf(c.get()).getNextStartedActivity()) != null) {
                any = true;
                launch(intent);
            }
        }
        return any;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) {
        if (Host.startService(app, intent)) {
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
            cn = ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            return; // bindings show up here too; unanswered starts of other programs are dropped as on a device without them
        }
        try {
            Class cls = Class.forName(cn.getClassName());
            if (!android.app.Service.class.isAssignableFrom(cls)) {
                return;
            }
            for (ServiceController<?> s : services) {
                if (s.get().getClass() == cls) {
                    s.withIntent(intent).startCommand(0, 0);
                    return;
                }
            }
            ServiceController<?> s = Robolectric.buildService(cls, intent).create();
            services.add(s);
            s.startCommand(0, 0);
        } catch (ClassNotFoundException e) {
            out.println("  [device] no service class " + cn.getClassName());
        }
    }

    private static boolean backgroundBusy() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return Downloader.get(RuntimeEnvironment.getApplication()).busy();
    }

    /** Lets the launcher and the stand-ins work until quiet, then lets step.ms of device time pass. */
    private void settle() throws InterruptedException {
        long stepMs = Long.getLong("step.ms", 1000);
        long deadline = System.currentTimeMillis() + Long.getLong("settle.ms", 5000);
        int quiet = 0;
        long passed = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = drainStarts() | reap();
            if (!changed && !backgroundBusy() && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                if (passed < stepMs) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    passed += 100;
                    quiet = 0;
                } else if (quiet >= 3) {
                    break;
                }
            } else {
                quiet = 0;
            }
            Thread.sleep(20);
        }
    }

    // ---- what the screen shows ----

    private void report(String step) {
        Activity top = top();
        out.println("== " + step + ": " + (top == null ? "(no activity)" : top.getClass().getName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("   dialog: " + dialog.getClass().getName());
        }
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                out.println("   -- window " + roots.get(i).getClass().getSimpleName());
            }
            texts(roots.get(i), "   ", false);
        }
    }

    private void texts(View v, String indent, boolean inFocus) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean focus = inFocus || v.isFocused();
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.println(indent + (focus ? "> " : "  ") + t.toString().replace('\n', ' '));
            } else if (v.isFocused()) {
                out.println(indent + "> [" + name(v) + "]");
            }
        } else if (v.isFocused() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            out.println(indent + "> [" + name(v) + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (v.isFocused() && !hasText(g)) {
                out.println(indent + "> [" + name(v) + "]");
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), indent, focus);
            }
        }
    }

    private static boolean hasText(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof TextView && ((TextView) c).getText().length() > 0) {
                return true;
            }
            if (c instanceof ViewGroup && hasText((ViewGroup) c)) {
                return true;
            }
        }
        return false;
    }

    private static String name(View v) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        return v.getClass().getSimpleName() + id;
    }

    private void png(int step) throws IOException {
        String target = System.getProperty("png");
        if (target == null || target.isEmpty() || top() == null) {
            return;
        }
        File file = target.endsWith(".png") ? new File(target) : new File(target, String.format(Locale.US, "step-%02d.png", step));
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        View decor = top().getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        FileOutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
        out.println("   png: " + file);
    }
}
