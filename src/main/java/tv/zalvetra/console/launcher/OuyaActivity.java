/*
 * Base activity for launcher screens. It loads the wallpaper drawables, which are shared through
 * static fields, and applies them as the window background. It wraps each content layout with a
 * title header, a controller button legend and the status overlays. It also remaps controller and
 * keyboard keys, limits how fast the dpad can move focus, and updates the controller battery
 * icons. setContentView(int) must run before the menu-position saving in onPause and onResume can
 * act, and before setActivityTitle can be called. Receivers registered in onResume are
 * unregistered in onPause.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tv.zalvetra.console.R;
import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;
import tv.zalvetra.console.api.ButtonImages;
import tv.zalvetra.console.api.InputDispatcher;
import tv.zalvetra.console.api.OuyaPlatform;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.settings.BtcController;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.ui.KeyEventHandler;
import tv.zalvetra.console.ui.OuyaActivityInterface;
import tv.zalvetra.console.ui.PseudoLocaleResources;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.KeyRepeater;
import tv.zalvetra.console.widgets.OuyaButton;
import tv.zalvetra.console.widgets.OuyaEditText;
import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.download.DownloadManager2;

public class OuyaActivity extends tv.zalvetra.console.api.OuyaActivity implements OuyaActivityInterface {
    static final String logTag = OuyaActivity.class.getSimpleName();

    /**
     * Shared by every instance. It holds the checksum of the wallpaper whose files are currently
     * loaded into the three static drawables, or null when the bundled drawables are in use.
     */
    static String wallpaperMd5;
    static Drawable defaultBackground;
    static Drawable homeBackground;
    static Drawable detailsBackground;

    private LauncherApplication application;
    private DownloadManager2 downloadManager;

    private KeyEventHandler keyHandler;

    /**
     * Views layered over the content by setContentView. The same list is handed to
     * overlayPresenter, so anything added here is ticked with it.
     */
    private ArrayList overlays = new ArrayList();

    /**
     * True between onResume and onPause; isActivityResumed reports it.
     */
    private boolean resumed = false;

    /**
     * Guards against registering batteryReceiver twice and against unregistering it when it was
     * never registered.
     */
    private boolean batteryReceiverRegistered = false;
    private View headerView;
    /**
     * Layout id last passed to setContentView(int). It doubles as the key under which the menu
     * selection is saved, and stays null for activities that never call that method.
     */
    private Integer menuLayoutId = null;

    private BroadcastReceiver batteryReceiver = new ActivityBroadcastReceiver(this);

    private TickScheduler overlayPresenter = new TickScheduler(overlays);
    private ControllerButtonLegend controllerLegend;
    private SharedPreferences easterEggPreferences;
    private boolean easterEggsEnabled;
    /**
     * Time of the last successful dpad focus move, in milliseconds from System.currentTimeMillis.
     * It starts at 0, so the first move is never throttled.
     */
    private long lastFocusChangeTime = 0;
    private WallpaperReceiver themeReceiver;
    SharedPreferences wallpaperPreferences;
    /**
     * Created on first use by getPseudoLocaleResources and reused afterwards.
     */
    private Resources wrappedResources;
    /**
     * Registered in onResume and unregistered in onPause, but only once setContentView has created
     * it.
     */
    private StatusOverlay safeZoneOverlay;

    /**
     * Calls onActiveChanged. With false nothing new is registered, but the icons are still
     * refreshed from the current sticky battery intent.
     */
    static void access$1400(OuyaActivity activity, boolean active) {
        activity.onActiveChanged(active);
    }

    public OuyaActivity() {
        a(16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application must be a LauncherApplication, or this cast throws.
        application = (LauncherApplication) getApplicationContext();
        // Read from the application instead of through this class's own getSystemService override,
        // which would return the field that is still null at this point.
        downloadManager = (DownloadManager2) application.getSystemService("ouya_app_download_manager");

        overridePendingTransition(0, 0);

        if (ConfigManager.isDebug()) {
            com.a.a.a.a_2.a((Context) this).a(this);
        }

        // Loads the easter-egg flag so onKeyDown has a value before the first onResume.
        refreshSettings();

        themeReceiver = new WallpaperReceiver(this);
        wallpaperPreferences = getSharedPreferences("WallpaperPreferences", Context.MODE_PRIVATE);
        String wpMd5 = wallpaperPreferences.getString("wallpaper_md5", null);
        // Newer wallpaper files are on disk. For example, if the stored checksum is X and the
        // cached one is null or Y, all three drawables are reloaded from the files directory and
        // the cache becomes X.
        if (wpMd5 != null && !wpMd5.equals(wallpaperMd5)) {
            wallpaperMd5 = wpMd5;
            defaultBackground = Drawable.createFromPath(new File(getFilesDir(), "bgdefault.jpg").getAbsolutePath());
            homeBackground = Drawable.createFromPath(new File(getFilesDir(), "bghome.jpg").getAbsolutePath());
            detailsBackground = Drawable.createFromPath(new File(getFilesDir(), "bgdetails.jpg").getAbsolutePath());
        } else if (wpMd5 == null && wallpaperMd5 != null || homeBackground == null) {
            wallpaperMd5 = null;
            Resources resources = getResources();
            homeBackground = resources.getDrawable(R.drawable.bg_home);
            defaultBackground = resources.getDrawable(R.drawable.bg);
            detailsBackground = resources.getDrawable(R.drawable.bg_details);
        }
        applyBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ConfigManager.isDebug()) {
            com.a.a.a.a_2.a((Context) this).b(this);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code running during the pause already sees the activity
        // as not resumed.
        resumed = false;

        clearCurrentActivity();

        super.onPause();
        // Stops any dpad auto-repeat so a held direction does not keep moving focus after the
        // screen leaves.
        KeyRepeater.cancel();

        View view = findViewById(R.id.menu_items);
        // The selected item's text is saved per layout so onResume can select the same item again.
        if (menuLayoutId != null && view != null && view instanceof MenuView) {
            MenuView menuController = (MenuView) view;
            OuyaTextView selectedView = menuController.getCurrentSelection();

            SharedPreferences preferences = getSharedPreferences("MenuPositions", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            // The layout resource id, written as a decimal string, is the preference key.
            // Activities sharing a layout therefore share a saved position.
            String key = Integer.toString(menuLayoutId);

            // With no selection, or a selection without text, the old entry is removed so a stale
            // item is not restored.
            if (selectedView != null && selectedView.getText() != null) {
                editor.putString(key, selectedView.getText().toString());
            } else {
                editor.remove(key);
            }
            editor.apply();
        }

        if (controllerLegend != null) {
            controllerLegend.pause();
        }

        if (safeZoneOverlay != null) {
            safeZoneOverlay.unregister();
        }

        // Only unregisters when onActiveChanged actually registered the receiver. The flag is
        // reset so the next resume registers again.
        if (batteryReceiverRegistered) {
            unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }

        // Registered unconditionally in onResume, so every pause is paired with one registration.
        unregisterReceiver(themeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Cleared again in onPause by clearCurrentActivity, and only if this activity is still the
        // current one.
        application.setCurrentActivity(this);

        // Re-reads the easter-egg toggle, which may have changed on a settings screen.
        refreshSettings();

        PurchaseServiceConnection purchaseService = PurchaseServiceConnection.getInstance(this);

        ButtonImages.showCursor(true);
        // Clears any custom cursor image a previous screen left behind.
        ButtonImages.setCursorBitmap(null, 0f, 0f);

        // Counterpart of the save in onPause; it only runs for layouts set with
        // setContentView(int).
        if (menuLayoutId != null) {
            View view = findViewById(R.id.menu_items);
            if (view != null && view instanceof MenuView) {
                MenuView menuController = (MenuView) view;

                SharedPreferences preferences = getSharedPreferences("MenuPositions", Context.MODE_PRIVATE);
                String key = Integer.toString(menuLayoutId);
                String selectedOption = preferences.getString(key, null);

                if (selectedOption != null) {
                    menuController.selectByText(selectedOption, false);
                }
            }
        }

        if (controllerLegend != null) {
            controllerLegend.resume();
        }

        if (safeZoneOverlay != null) {
            safeZoneOverlay.register();
            safeZoneOverlay.refresh();
        }

        purchaseService.restorePurchases(new UserInfoCallback(this));

        // On OUYA hardware the music stream is set to its maximum volume on every resume, with no
        // flags so no volume UI is shown.
        if (OuyaPlatform.getInstance().isOuya()) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        resumeDownloads();
        // Registers the battery receiver if needed and draws the controller icons from the current
        // battery broadcast.
        onActiveChanged(true);

        if (ConfigManager.isDebug()) {
            com.a.a.a.a_2.a((Context) this).c(this);
        }
        IntentFilter themeFilter = new IntentFilter("tv.zalvetra.console.THEME_UPDATE");
        registerReceiver(themeReceiver, themeFilter);

        // Applied here and again on every focus gain (see onWindowFocusChanged).
        applySystemUiFlags();
    }

    @Override
    public void finish() {
        super.finish();

        // Disable the exit transition animation
        overridePendingTransition(0, 0);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Recorded before any early failure below, so the menu position logic in onPause and
        // onResume has its key.
        menuLayoutId = resId;

        int marginVertical = getResources().getDimensionPixelSize(R.dimen.safe_zone_margin_vertical);
        int marginHorizontal = getResources().getDimensionPixelSize(R.dimen.safe_zone_margin_horizontal);

        FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);

        // Inflated with no parent and added to the content frame below, on top of the activity
        // layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.overlay_header, null, false);

        // Get the name of the activity for the overlay
        int labelRes = 0;
        PackageManager pm = getPackageManager();
        try {
            ActivityInfo aInfo = pm.getActivityInfo(getComponentName(), 0);
            if (aInfo != null) {
                labelRes = aInfo.labelRes;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (labelRes != 0) {
            ((TextView) headerView.findViewById(R.id.activity_title)).setText(labelRes);
        }
        // Subclasses hide the header by overriding shouldShowHeader. The view is still created, so
        // setActivityTitle keeps working.
        headerView.setVisibility(shouldShowHeader() ? View.VISIBLE : View.GONE);

        controllerLegend = new ControllerButtonLegend(this);
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps);
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);

        FrameLayout.LayoutParams clParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        clParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Keeps the legend inside the safe zone by lifting it off the bottom edge by the safe-zone
        // vertical margin.
        clParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.safe_zone_margin_vertical);

        controllerLegend.setLayoutParams(clParams);

        // Views are added after the layout, so the header and legend draw on top of the activity's
        // own content.
        contentView.addView(headerView);
        contentView.addView(controllerLegend);

        safeZoneOverlay = new StatusOverlay(this, contentView);
        // Each call appends three more overlays to the shared list that overlayPresenter ticks.
        overlays.add(safeZoneOverlay);
        overlays.add(new EnvironmentBadge(this, contentView, marginHorizontal, marginVertical));
        overlays.add(new WifiSignalOverlay(this, contentView, marginHorizontal, marginVertical));

        // The pseudo-locale pass runs after the header and legend are added, so their text is
        // included.
        if (PseudoLocaleResources.isEnabled()) {
            PseudoLocaleResources.applyToViews(contentView);
        }

        // One immediate tick so the overlays show current state as soon as the layout appears.
        overlayPresenter.tick();
    }

    protected void resumeDownloads() {
        // Asks the download service to continue paused downloads whenever a launcher screen
        // resumes.
        Intent intent = new Intent("tv.zalvetra.download.ACTION_RESUME_DOWNLOADS");
        sendBroadcast(intent);

        // The controller is created lazily with the application context, so it does not hold on to
        // this activity.
        if (BtcController.getInstance() == null) {
            BtcController.init(getApplicationContext());
        }
        BtcController.getInstance().applyPreferredPackage(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            applySystemUiFlags();
        }
    }

    /**
     * Hides the navigation and status bars and lays content out as if they were absent. The stable
     * flag keeps the layout from shifting as the bars come and go.
     */
    private void applySystemUiFlags() {
        int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // The immersive flags are added only on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These flags are valid with KitKat and newer
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(newUiOptions);
    }

    /**
     * A null background type makes the window use getBackgroundResId as a plain resource.
     * Otherwise one of the three shared wallpaper drawables loaded in onCreate is used.
     */
    protected void applyBackground() {
        BackgroundType bgType = getBackgroundType();
        if (bgType == null) {
            getWindow().setBackgroundDrawableResource(getBackgroundResId());
        } else {
            switch (bgType) {
            case Default:
                getWindow().setBackgroundDrawable(defaultBackground);
                break;
            case Home:
                getWindow().setBackgroundDrawable(homeBackground);
                break;
            case Details:
                getWindow().setBackgroundDrawable(detailsBackground);
                break;
            }
        }
    }

    /**
     * Subclasses override this to pick the home or details wallpaper, or return null to use
     * getBackgroundResId.
     */
    public BackgroundType getBackgroundType() {
        return BackgroundType.Default;
    }

    public int getBackgroundResId() {
        return R.drawable.bg;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The same event object is kept when no remap applies. The identity check below relies on
        // that to avoid dispatching twice.
        int keyCode = remapKeyCode(event);

        boolean remapped = keyCode != event.getKeyCode();

        KeyEvent remappedEvent = event;
        if (remapped) {
            remappedEvent = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
                                 keyCode, event.getRepeatCount(), event.getMetaState(),
                                 event.getDeviceId(), event.getScanCode(), event.getFlags(),
                                 event.getSource());
        }

        boolean handled;

        // On key down the original is sent before the remapped copy; on key up the remapped copy
        // is sent first. So the release order mirrors the press order. The result is true if
        // either dispatch handled the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Dispatch both the original and the remapped key code if we're remapping
            handled = dispatchKeyEventInternal(event);
            if (remappedEvent != event) {
                handled |= dispatchKeyEventInternal(remappedEvent);
            }
        } else {
            if (remappedEvent != event) {
                handled = dispatchKeyEventInternal(remappedEvent);
            } else {
                handled = false;
            }
            handled |= dispatchKeyEventInternal(event);
        }

        return handled;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Gives ButtonImages every joystick and mouse motion event before normal dispatch, without
        // consuming it.
        ButtonImages.onGenericMotionEvent(ev);
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;

        // An installed KeyEventHandler gets first refusal on each key release.
        if (keyHandler != null && keyHandler.handleKey(keyCode, event)) {
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the bumper toggle is on, L1 and R1 presses are recorded in analytics. The key still
        // goes to the normal handling.
        if (easterEggsEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                    Analytics.getInstance(this).track(AnalyticsEvent.EASTER_EGG_OU);
                }
                if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                    Analytics.getInstance(this).track(AnalyticsEvent.EASTER_EGG_YA);
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private int remapKeyCode(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Events with no input device are never remapped.
        if (event.getDevice() != null) {
            String descriptor = event.getDevice().getDescriptor();

            // Keyboard and generic controller keys become the OUYA face buttons: confirm keys
            // become A, and back-like keys become B.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                    || keyCode == KeyEvent.KEYCODE_BUTTON_1) {
                keyCode = KeyEvent.KEYCODE_BUTTON_A;
            } else if (keyCode == KeyEvent.KEYCODE_GUIDE) {
                keyCode = 82;
            } else if (keyCode == KeyEvent.KEYCODE_INFO) {
                keyCode = KeyEvent.KEYCODE_BUTTON_X;
            } else if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL
                    || keyCode == KeyEvent.KEYCODE_BACK) {
                keyCode = KeyEvent.KEYCODE_BUTTON_B;
            } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                keyCode = KeyEvent.KEYCODE_BUTTON_Y;

            } else if ("4fc3e592ab2504890fd161f5229b241b100e0bfd".equals(descriptor)) {
                // remap two scan codes of the input device with this descriptor
                if (event.getScanCode() == 357) {
                    keyCode = KeyEvent.KEYCODE_BUTTON_Y;
                }
                if (event.getScanCode() == 375) {
                    keyCode = KeyEvent.KEYCODE_BUTTON_X;
                }
            }
        }
        return keyCode;
    }

    private boolean dispatchKeyEventInternal(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_UP) {
            // ButtonImages sees every key, handled or not, before views do.
            ButtonImages.onKeyUp(keyCode, event);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ButtonImages.onKeyDown(keyCode, event);
        }

        // Only dpad arrow keys feed the repeater. A press starts or continues repeating; any other
        // action on an arrow stops it.
        if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                KeyRepeater.onKeyEvent(this, event);
            } else {
                KeyRepeater.cancel();
            }
        }

        boolean handled = super.dispatchKeyEvent(event);

        // Focus is moved here only when no view consumed the key and InputDispatcher.isControllerEvent(event) is false.
        if (!handled) {
            if (!InputDispatcher.isControllerEvent(event)) {
                handled = handleFocusNavigation(event);
            }
        }

        return handled;

    }

    /**
     * True only for an arrow key press while some view has focus. Other keys, releases, and having
     * no focused view all give false.
     */
    protected boolean isDpadKey(KeyEvent event) {
        KeyEvent currentEvent = event;

        View v = getCurrentFocus();
        if (v != null && currentEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int direction = -1;

            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            }
            if (direction != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves focus for dpad presses, ignoring focus changes that come faster than the key repeat
     * delay.
     */
    private boolean handleFocusNavigation(KeyEvent event) {
        // Gives the same result for each arrow key: a key press with a focused view, mapped to a
        // focus direction.
        KeyEvent currentEvent = event;

        boolean handled = true;
        View v = getCurrentFocus();
        if (v != null && currentEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int direction = -1;

            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            }
            if (direction != -1) {
                long time = System.currentTimeMillis();

                // Moves closer together than the key repeat delay are dropped, yet still count as
                // handled so the key is consumed. For example, with a 50 ms delay, a press 30 ms
                // after the last move is ignored, and one 60 ms after it moves focus.
                if ((time - lastFocusChangeTime) >= ViewConfiguration.getKeyRepeatDelay()) {
                    View focusTo = v.focusSearch(direction);
                    // If no other view lies in that direction, or the target refuses focus, the
                    // key is reported as unhandled and lastFocusChangeTime stays as it was.
                    if (focusTo != null && focusTo != v && focusTo.requestFocus(direction)) {
                        lastFocusChangeTime = time;
                        // Focus moves onto non-OuyaButton views are tracked as BUTTON_FOCUS in
                        // analytics.
                        if (!(focusTo instanceof OuyaButton)) {
                            Analytics.getInstance(v.getContext()).track(AnalyticsEvent.BUTTON_FOCUS);
                        }
                    } else {
                        handled = false;
                    }
                } else {
                    if (ConfigManager.isDebug())
                        Log.d(logTag,
                                "Ignoring focus change - time since last focus change: "
                                        + (time - lastFocusChangeTime));
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void setKeyHandler(KeyEventHandler handler) {
        this.keyHandler = handler;
    }

    @Override
    public ControllerButtonLegend getControllerLegend() {
        return this.controllerLegend;
    }

    /**
     * In kiosk mode, or without a source, no dialog opens and the caller gets false.
     */
    public boolean showSearchDialog(SearchSource source) {
        if (ConfigManager.isKioskMode() || source == null) {
            return false;
        } else {
            new SearchDialog(this, source).show();
            return true;
        }
    }

    /**
     * Walks the view tree recursively. Every OuyaEditText at any depth gets a listener tied to the
     * given title view; other leaf views are left alone.
     */
    protected static void attachFocusListeners(ViewGroup v, OuyaTextView activityTitle) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View view = v.getChildAt(i);
            if (view instanceof ViewGroup) {
                attachFocusListeners((ViewGroup) view, activityTitle);
            } else if (view instanceof OuyaEditText) {
                view.setOnFocusChangeListener(new FocusTextListener(activityTitle));
            }
        }
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    public Object getSystemService(String name) {
        // Lets views and helpers reach the download manager through this activity's context by its
        // service name. All other names go to the platform.
        if ("ouya_app_download_manager".equals(name)) {
            return downloadManager;
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    public Resources getResources() {
        // The check runs on every call, so changing the pseudo-locale setting takes effect on the
        // next resource lookup.
        return PseudoLocaleResources.isEnabled() ? getPseudoLocaleResources() : super.getResources();
    }

    private Resources getPseudoLocaleResources() {
        if (wrappedResources == null) {
            wrappedResources = new PseudoLocaleResources(this, super.getResources());
        }
        return wrappedResources;
    }

    private void clearCurrentActivity() {
        Activity currentActivity = application.getCurrentActivity();
        // Only clears the registration if it still points at this activity, so another activity
        // that has since made itself current keeps its slot.
        if (currentActivity != null && currentActivity.equals(this)) {
            application.setCurrentActivity(null);
        }
    }

    protected boolean shouldShowHeader() {
        return true;
    }

    /**
     * Requires setContentView(int) to have run first; before that headerView is null and this
     * throws.
     */
    public void setActivityTitle(String title) {
        ((TextView) headerView.findViewById(R.id.activity_title)).setText(title);
    }

    private void onActiveChanged(boolean activityIsActive) {
        // Nothing is updated for an activity that is finishing.
        if (isFinishing()) {
            return;
        }

        Intent intent = null;
        BroadcastReceiver battReceiver = null;
        // A null receiver makes registerReceiver return the current sticky battery intent without
        // registering anything. So on later calls the icons are refreshed without a second
        // registration.
        if (activityIsActive && !batteryReceiverRegistered) {
            battReceiver = batteryReceiver;
            batteryReceiverRegistered = true;
        }

        intent = registerReceiver(battReceiver, new IntentFilter(
                "tv.zalvetra.controller.battery_levels"));

        if (intent != null && intent.hasExtra("BATTERY_LEVELS")
                && intent.hasExtra("PLAYER_NUMS")) {
            final String LOW_BATTERY_THRESHOLD = "38.25";
            ArrayList<Integer> batteryLevels = intent
                    .getIntegerArrayListExtra("BATTERY_LEVELS");
            ArrayList<Integer> playerNums = intent
                    .getIntegerArrayListExtra("PLAYER_NUMS");
            // The two lists are matched by index: entry k of BATTERY_LEVELS belongs to the player
            // numbered at entry k of PLAYER_NUMS. If their lengths differ, no icon is changed.
            if (batteryLevels.size() != playerNums.size()) {
                Log.e(logTag, "Battery info is inconsistent sizes!");
            } else {
                // Always checks four controller slots. A player number missing from the list hides
                // that slot's icon; player numbers outside 0 to 3 are ignored.
                for (int player = 0; player < 4; player++) {
                    int drawableResId = 0;
                    int viewId = -1;
                    int resId = -1;

                    switch (player) {
                    case 0:
                        drawableResId = R.drawable.controller_1;
                        viewId = R.id.overlay_controller1;
                        resId = R.drawable.controller_low_1;
                        break;

                    case 1:
                        drawableResId = R.drawable.controller_2;
                        viewId = R.id.overlay_controller2;
                        resId = R.drawable.controller_low_2;
                        break;

                    case 2:
                        drawableResId = R.drawable.controller_3;
                        viewId = R.id.overlay_controller3;
                        resId = R.drawable.controller_low_3;
                        break;

                    case 3:
                        drawableResId = R.drawable.controller_4;
                        viewId = R.id.overlay_controller4;
                        resId = R.drawable.controller_low_4;
                        break;
                    }

                    ImageView iv = (ImageView) findViewById(viewId);
                    if (iv != null) {
                        int foundIndex = -1;
                        for (int k = 0; k < playerNums.size(); k++) {
                            // Unboxes the list element before comparing, so the values are
                            // compared and not the object references.
                            if (playerNums.get(k) == player) {
                                foundIndex = k;
                                break;
                            }
                        }
                        if (foundIndex >= 0) {
                            iv.setVisibility(View.VISIBLE);

                            int batteryLevel = batteryLevels.get(foundIndex);

                            // Levels above the threshold, or exactly -1, show the normal icon;
                            // everything else shows the low icon. For example, 39 gives the normal
                            // icon, while 38 and 0 give the low one.
                            if (batteryLevel > Double.parseDouble(LOW_BATTERY_THRESHOLD)
                                    || batteryLevel == -1) {
                                iv.setImageResource(drawableResId);
                            } else {
                                iv.setImageResource(resId);
                            }
                        } else {
                            iv.setVisibility(View.GONE);
                        }
                    } else {
                        Log.w(logTag, "Couldn't find view for controller " + player);
                    }
                }
            }

        } else {
            Log.e(logTag, "Missing battery intent!");
        }
    }

    public void refreshSettings() {
        // Both the cached SharedPreferences and the toggle are re-read on each call. The toggle is
        // false when it was never set.
        easterEggPreferences = getEasterEggPrefs(this);

        easterEggsEnabled = getEasterEggPreferences().getBoolean(
                getString(R.string.toggle_ou_ya_bumpers), false);
    }

    public SharedPreferences getEasterEggPreferences() {
        return easterEggPreferences;
    }

    /**
     * Static so other screens can read or write the same preference file without an OuyaActivity
     * instance.
     */
    public static SharedPreferences getEasterEggPrefs(Context context) {
        return context.getSharedPreferences("EasterEggPreferences", Context.MODE_PRIVATE);
    }
}
