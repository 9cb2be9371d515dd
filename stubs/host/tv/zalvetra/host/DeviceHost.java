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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.shadows.ShadowVideoView;

import tv.zalvetra.stubs.AttractLoop;
import tv.zalvetra.stubs.Downloader;

/**
 * Keys: UP DOWN LEFT RIGHT CENTER, A/O (KEYCODE_BUTTON_A), U/X (BUTTON_X), Y, B, MENU (the system button:
 * opens the guide), HOME, BACK,
 * L1 R1 L2 R2, WAIT (no key, time passes), or any KEYCODE_ name without its prefix; SHIFT+ before such a
 * name sends that key with shift held (SHIFT+Y types a capital Y, not the Y button). -Dstep.ms sets
 * the device time that passes after each key (default 1000), -Dvideo.ms how long a video plays (3000).
 * -Dpng=DIR writes DIR/step-NN.png after
 * each step (-Dpng=FILE.png: the last screen).
 */
@RunWith(HostRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-television-mdpi", application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceHost {
    /**
     * One list holds every launcher activity, whatever its task flags or affinity; a device keeps
     * a separate back stack for each task.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    private final PrintStream out = System.out;
    private Application app;
    /** The input device id of the controller. */
    private static final int PAD = 7;
    /** The meta state of the key being pressed (shift for SHIFT+). */
    private int meta;
    /** The other program in front of the launcher (a game), or null. */
    private ComponentName outside;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        // a console has no touch screen: its windows are out of touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // the system's sticky broadcast: the network is up
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // the controller that presses the keys, connected as a game pad
        shadowOf(app.getSystemService(android.hardware.input.InputManager.class)).addInputDevice(org.robolectric.shadows.InputDeviceBuilder.newBuilder()
                .setId(PAD).setName("Controller").setExternal(true).setSources(android.view.InputDevice.SOURCE_GAMEPAD | android.view.InputDevice.SOURCE_JOYSTICK).build());
        // the controller service's sticky battery report for it, player 1 (slot 0); -Dbattery sets its level (default 80)
        Intent battery = new Intent("tv.zalvetra.controller.battery_levels");
        battery.putIntegerArrayListExtra("BATTERY_LEVELS", new ArrayList<Integer>(java.util.Arrays.asList(Integer.getInteger("battery", 80))));
        battery.putIntegerArrayListExtra("PLAYER_NUMS", new ArrayList<Integer>(java.util.Arrays.asList(0)));
        app.sendStickyBroadcast(battery);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        final boolean[] connected = new boolean[1];
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected[0] = true;
            }
        }, new android.content.IntentFilter("tv.zalvetra.ACTION_CONNECTIVITY_CHANGED"));
        launch(home);
        // the system has started: its boot broadcast
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // the start: the boot video plays to its end, and the launcher's first network check is done
        settle(Long.getLong("step.ms", 1000) + Long.getLong("video.ms", 3000));
        for (int i = 0; i < 50 && !connected[0]; i++) {
            settle(100);
        }
        settle();
        report("start");
        String keys = System.getProperty("keys", "").trim();
        int step = 0;
        for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            step++;
            if (!key.equalsIgnoreCase("WAIT")) {
                boolean shift = key.toUpperCase(Locale.US).startsWith("SHIFT+");
                meta = shift ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
                press(keyCode(shift ? "KEYCODE_" + key.substring(6) : key));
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
        // While another program is in front, no launcher activity takes keys, and that program
        // never runs here, so its keys go nowhere.
        return stack.isEmpty() || outside != null ? null : stack.get(stack.size() - 1).get();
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
        View decor = top.getWindow() == null ? null : top.getWindow().getDecorView();
        android.os.IBinder token = top.getWindow() == null ? null : top.getWindow().getAttributes().token;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // the activity's window and the windows (dialogs, popups) it opened carry its token
            if (root != null && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE
                    && (root == decor || (token != null && root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                            && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).token == token))) {
                roots.add(root);
            }
        }
        if (roots.isEmpty() && top.getWindow() != null) {
            roots.add(top.getWindow().getDecorView());
        }
        // the window manager's layers: the activity's own window under the ones it opened
        java.util.Collections.sort(roots, new java.util.Comparator<View>() {
            public int compare(View a, View b) {
                return Integer.compare(layer(a), layer(b));
            }
        });
        return roots;
    }

    /** The console keymap's fallbacks: an unhandled gamepad key comes again as this key. */
    static int fallback(int keyCode) {
        // This fixed table stands in for the fallback actions of the device's key character map;
        // every other key gets none.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Z:
            case KeyEvent.KEYCODE_BUTTON_START:
                return KeyEvent.KEYCODE_DPAD_CENTER;
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_Y:
                return KeyEvent.KEYCODE_BACK;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                return KeyEvent.KEYCODE_MENU;
            default:
                return KeyEvent.KEYCODE_UNKNOWN;
        }
    }

    private boolean send(long downTime, int action, int keyCode, int flags) {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return false;
        }
        // Only the topmost shown window by layer() gets the key, whichever holds focus; a device
        // routes keys to the focused window.
        View root = roots.get(roots.size() - 1);
        // Every event has repeat count and scan code 0 and comes from PAD as a gamepad source;
        // holding a key never repeats it.
        KeyEvent event = new KeyEvent(downTime, SystemClock.uptimeMillis(), action, keyCode, 0, meta, PAD, 0, flags, android.view.InputDevice.SOURCE_GAMEPAD);
        boolean handled = root.dispatchKeyEvent(event);
        if (!handled && action == KeyEvent.ACTION_DOWN) {
            // Only the four arrows move focus; the platform's view root also moves focus for TAB,
            // which here stays unhandled.
            handled = moveFocus(root, keyCode);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** A press and release as the input system delivers them, with the keymap's fallback for an unhandled press. */
    private static int layer(View root) {
        // Only two layers exist, the activity's base window and then everything else;
        // Collections.sort is stable, so windows of one layer keep getViewRootNames order.
        return root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1;
    }

    private void press(int keyCode) {
        AttractLoop.get(app).keyPressed(); // the input system tells the attract loop of each key
        // the console's system button opens the launcher's guide over whatever is in front; the
        // guide itself gets the key (to close)
        if (keyCode == KeyEvent.KEYCODE_MENU && !(top() != null && top().getClass().getName().endsWith(".GuideActivity"))) {
            Intent guide = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".launcher.guide.GuideActivity");
            guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // it tells the guide what was in front
            guide.putExtra("from", outside != null ? outside : top() != null ? top().getComponentName() : null);
            launch(guide);
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch(home);
            return;
        }
        if (top() == null) {
            out.println("  [device] the key goes to " + (outside != null ? outside.flattenToShortString() : "no window"));
            return;
        }
        long now = SystemClock.uptimeMillis();
        int fallback = fallback(keyCode);
        boolean fallingBack = !send(now, KeyEvent.ACTION_DOWN, keyCode, 0) && fallback != KeyEvent.KEYCODE_UNKNOWN;
        if (fallingBack) {
            send(now, KeyEvent.ACTION_DOWN, fallback, KeyEvent.FLAG_FALLBACK);
        }
        boolean handledUp = send(now, KeyEvent.ACTION_UP, keyCode, 0);
        if (fallingBack) {
            send(now, KeyEvent.ACTION_UP, fallback, KeyEvent.FLAG_FALLBACK | (handledUp ? KeyEvent.FLAG_CANCELED : 0));
        }
    }

    /** What the view system does with an unhandled d-pad press: focus moves to the next view that way. */
    private static boolean moveFocus(View root, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return false;
        }
        View focused = root.findFocus();
        if (focused == null) {
            return root.requestFocus(direction);
        }
        View next = focused.focusSearch(direction);
        return next != null && next != focused && next.requestFocus(direction);
    }

    // ---- the device's activity manager: started activities and services of the launcher run ----

    private void launch(Intent intent) {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                : ri != null ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name) : null;
        // Another program's activity is only recorded as outside and in the task list; none of its
        // code runs and no result comes back from it.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            boolean installed = cn != null && (ri != null || resolves(cn));
            out.println("  [device] " + (installed ? "another program comes to the front: " + cn.flattenToShortString()
                    : "no program answers " + intent));
            if (installed) {
                // the other program covers the launcher
                if (outside == null && !stack.isEmpty()) {
                    toStopped(stack.get(stack.size() - 1));
                }
                outside = cn;
                front(cn);
            }
            return;
        }
        if (outside != null) {
            // the launcher comes back in front of the other program
            outside = null;
            if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
                toResumed(stack.get(stack.size() - 1));
            }
        }
        front(cn);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("  [device] no activity class " + cn.getClassName());
            return;
        }
        ActivityController<? extends Activity> existing = null;
        // Only CLEAR_TOP, CLEAR_TASK or singleTask reuse an instance, and reuse always delivers
        // onNewIntent; the platform recreates a standard activity on CLEAR_TOP without SINGLE_TOP,
        // clears the whole task on CLEAR_TASK, and also reuses a singleTop one on top.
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
                toDestroyed(c);
            }
            existing.newIntent(intent);
            toResumed(existing);
            return;
        }
        if (!stack.isEmpty()) {
            toPaused(stack.get(stack.size() - 1));
        }
        intent.setComponent(cn);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        // as the platform does, an activity that finishes while it is created or started goes no further
        c.create();
        state.put(c, CREATED);
        if (!c.get().isFinishing()) {
            c.start().postCreate(null);
            state.put(c, STARTED);
        }
        if (!c.get().isFinishing()) {
            c.resume().visible().windowFocusChanged(true);
            state.put(c, RESUMED);
        }
        if (stack.size() > 1) {
            toStopped(stack.get(stack.size() - 2));
        }
    }

    private boolean resolves(ComponentName cn) {
        try {
            app.getPackageManager().getActivityInfo(cn, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The running tasks, front first, one a program (the launcher's task is named by its top activity). */
    private final List<ComponentName> tasks = new ArrayList<ComponentName>();

    /** A program's task, except the guide, which the system opens in a task of its own. */
    private static String taskOf(ComponentName cn) {
        return cn.getClassName().endsWith(".GuideActivity") ? cn.getClassName() : cn.getPackageName();
    }

    private void front(ComponentName cn) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (taskOf(tasks.get(i)).equals(taskOf(cn))) {
                tasks.remove(i);
            }
        }
        tasks.add(0, cn);
        publishTasks();
    }

    private void publishTasks() {
        ComponentName launcherTop = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing() && !taskOf(c.get().getComponentName()).endsWith(".GuideActivity")) {
                launcherTop = c.get().getComponentName();
            }
        }
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (launcherTop != null && taskOf(tasks.get(i)).equals(launcherTop.getPackageName())) {
                tasks.set(i, launcherTop);
            } else if (tasks.get(i).getPackageName().equals(app.getPackageName()) && !isRunning(tasks.get(i))) {
                tasks.remove(i);
            }
        }
        List<android.app.ActivityManager.RunningTaskInfo> infos = new ArrayList<android.app.ActivityManager.RunningTaskInfo>();
        for (ComponentName cn : tasks) {
            android.app.ActivityManager.RunningTaskInfo info = new android.app.ActivityManager.RunningTaskInfo();
            info.topActivity = cn;
            info.baseActivity = cn;
            // Each task reports one activity, its top also its base, unlike the platform, which
            // counts the task's activities and names its root.
            info.numActivities = 1;
            infos.add(info);
        }
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(infos);
    }

    private boolean isRunning(ComponentName cn) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getComponentName().equals(cn) && !c.get().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private static final int CREATED = 1, STARTED = 2, RESUMED = 3, PAUSED = 4, STOPPED = 5, DESTROYED = 6;
    private final java.util.Map<ActivityController<? extends Activity>, Integer> state =
            new java.util.IdentityHashMap<ActivityController<? extends Activity>, Integer>();

    private int stateOf(ActivityController<? extends Activity> c) {
        Integer st = state.get(c);
        return st == null ? DESTROYED : st;
    }

    private void toPaused(ActivityController<? extends Activity> c) {
        if (stateOf(c) == RESUMED) {
            c.pause();
            state.put(c, PAUSED);
        }
    }

    private void toStopped(ActivityController<? extends Activity> c) {
        toPaused(c);
        int st = stateOf(c);
        if (st == STARTED || st == PAUSED) {
            c.stop();
            state.put(c, STOPPED);
        }
    }

    private void toDestroyed(ActivityController<? extends Activity> c) {
        toStopped(c);
        if (stateOf(c) != DESTROYED) {
            c.destroy();
            state.remove(c);
        }
    }

    private void toResumed(ActivityController<? extends Activity> c) {
        int st = stateOf(c);
        if (st == STOPPED) {
            c.restart();
            st = CREATED;
        }
        if (st == CREATED) {
            c.start();
        }
        if (st != RESUMED && !c.get().isFinishing()) {
            c.resume();
            state.put(c, RESUMED);
            configure(c);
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
                toDestroyed(c);
                publishTasks();
                if (wasTop && outside == null && !tasks.isEmpty() && !tasks.get(0).getPackageName().equals(app.getPackageName())) {
                    // the task behind (the guide's) is another program's: it comes back to the front
                    outside = tasks.get(0);
                } else if (wasTop && !stack.isEmpty() && outside == null) {
                    toResumed(stack.get(stack.size() - 1));
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The activity manager hands a changed system locale (ConsoleLocalePicker) to the resumed activity; one below gets it when it comes back. */
    private boolean configure(ActivityController<? extends Activity> c) {
        // the configuration an activity was last given (Activity.mCurrentConfig), as the system compares it
        if (c == null || stateOf(c) != RESUMED || app.getResources().getConfiguration().getLocales()
                .equals(((android.content.res.Configuration) org.robolectric.util.ReflectionHelpers.getField(c.get(), "mCurrentConfig")).getLocales())) {
            return false;
        }
        // Only a locale change is handed over; a change of size, font scale or night mode never
        // reaches the activity here.
        Activity before = c.get();
        c.configurationChange();
        if (c.get() != before) {
            c.visible().windowFocusChanged(true); // relaunched: its new window is shown
        }
        return true;
    }

    private boolean drainStarts() {
        boolean any = false;
        Intent intent;
        // Starts are replayed in recorded order; a result set by a finishing activity is never
        // delivered to the one that started it for a result.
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
                    // startId is always 0 and flags 0, whereas the platform numbers each start so
                    // stopSelf(startId) can tell them apart.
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

    // ---- the device's media player: a started VideoView plays its video (video.ms of device time) to the end ----

    private final java.util.Map<VideoView, Long> playing = new java.util.IdentityHashMap<VideoView, Long>();

    private boolean playVideos() {
        boolean changed = false;
        for (View root : windows()) {
            for (VideoView v : videoViews(root, new ArrayList<VideoView>())) {
                ShadowVideoView sv = shadowOf(v);
                // A pause or stop drops the entry, so a later start plays video.ms afresh rather
                // than resuming where a device would.
                if (sv.getCurrentVideoState() != ShadowVideoView.START) {
                    playing.remove(v);
                    continue;
                }
                Long started = playing.get(v);
                if (started == null) {
                    playing.put(v, SystemClock.uptimeMillis());
                    changed = true;
                    if (!playable(v.getContext(), sv.getVideoURIString() != null ? sv.getVideoURIString() : sv.getVideoPath())) {
                        if (sv.getOnErrorListener() != null) {
                            // Listeners get a new, unprepared MediaPlayer, not the view's own
                            // player that a device passes.
                            sv.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    } else if (sv.getOnPreparedListener() != null) {
                        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
                    }
                } else if (SystemClock.uptimeMillis() - started >= Long.getLong("video.ms", 3000) && started >= 0) {
                    playing.put(v, -1L);
                    changed = true;
                    if (sv.getOnCompletionListener() != null) {
                        sv.getOnCompletionListener().onCompletion(new MediaPlayer());
                    }
                }
            }
        }
        return changed;
    }

    // ---- the device's web view: a page it is given to load finishes loading ----

    private final java.util.Map<android.webkit.WebView, String> loaded = new java.util.WeakHashMap<android.webkit.WebView, String>();

    private boolean loadPages() {
        boolean changed = false;
        for (View root : windows()) {
            for (View v : views(root, new ArrayList<View>())) {
                if (!(v instanceof android.webkit.WebView)) {
                    continue;
                }
                android.webkit.WebView web = (android.webkit.WebView) v;
                String url = shadowOf(web).getLastLoadedUrl();
                if (url != null && !url.equals(loaded.get(web)) && shadowOf(web).getWebViewClient() != null) {
                    loaded.put(web, url);
                    // Only onPageFinished fires, with no onPageStarted before it, and loading the
                    // same URL again in the same WebView fires nothing.
                    shadowOf(web).getWebViewClient().onPageFinished(web, url);
                    changed = true;
                }
            }
        }
        return changed;
    }

    private static List<View> views(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<VideoView> videoViews(View v, List<VideoView> into) {
        if (v instanceof VideoView && v.getVisibility() == View.VISIBLE) {
            into.add((VideoView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                videoViews(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /** A resource, asset-free file or loopback URL that exists plays; anything else is a media error. */
    private static boolean playable(Context context, String uri) {
        if (uri == null) {
            return false;
        }
        Uri u = Uri.parse(uri);
        try {
            if ("android.resource".equals(u.getScheme())) {
                // Only a numeric resource id in the last segment works; a type/name path fails
                // parsing and counts as unplayable, though the platform resolves it.
                context.getResources().openRawResource(Integer.parseInt(u.getLastPathSegment())).close();
                return true;
            }
            if ("file".equals(u.getScheme()) || u.getScheme() == null) {
                return new File(u.getPath()).isFile();
            }
            // Any http or https address plays without being fetched, even one that would fail on a
            // device.
            return "http".equals(u.getScheme()) || "https".equals(u.getScheme());
        } catch (RuntimeException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean backgroundBusy() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Only the AsyncTask pool and the Downloader count as busy; work on other threads or
            // executors is not waited for.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return Downloader.get(RuntimeEnvironment.getApplication()).busy();
    }

    /** Lets the launcher and the stand-ins work until quiet, then lets step.ms of device time pass. */
    private void settle() throws InterruptedException {
        settle(Long.getLong("step.ms", 1000));
    }

    private void settle(long stepMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + Long.getLong("settle.ms", 5000) + stepMs / 2;
        int quiet = 0;
        long passed = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = configure(top() != null ? stack.get(stack.size() - 1) : null) | drainStarts() | reap() | playVideos() | loadPages();
            if (changed) {
                publishTasks();
            }
            if (!changed && !backgroundBusy() && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                if (passed < stepMs) {
                    // Device time passes only in 100 ms turns while nothing changed and the looper
                    // is idle, unlike a device's running clock; the start's settle(1000 + 3000)
                    // takes 40 such turns, all within a wall-clock limit of 5000 + 2000 ms.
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
        out.println("== " + step + ": " + (outside != null ? "(another program) " + outside.flattenToShortString()
                : top == null ? "(no activity)" : top.getClass().getName()));
        // Only the latest dialog Robolectric recorded is named; an older one still showing is not,
        // though its texts print with the windows below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && activityOf(dialog.getContext()) == top) {
            out.println("   dialog: " + dialog.getClass().getName());
        }
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                out.println("   -- window " + roots.get(i).getClass().getSimpleName());
            }
            texts(roots.get(i), "   ", false);
        }
        if (Boolean.getBoolean("host.debug")) {
            WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
            for (String name : wm.getViewRootNames()) {
                View r = wm.getRootView(name);
                out.println("   [root] " + name + " attached=" + r.isAttachedToWindow() + " vis=" + r.getVisibility() + " activity=" + activityOf(r.getContext()));
            }
        }
        View focus = roots.isEmpty() ? null : roots.get(roots.size() - 1).findFocus();
        out.println("   focus: " + (focus == null ? "none" : name(focus)));
    }

    /** Each shown text, "> " marking the focused view and what lies inside it. */
    private void texts(View v, String indent, boolean inFocus) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean focus = inFocus || v.isFocused();
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.println(indent + (focus ? "> " : "  ") + t.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), indent, focus);
            }
        }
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
