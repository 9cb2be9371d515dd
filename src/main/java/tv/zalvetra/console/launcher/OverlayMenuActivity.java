/*
 * Runs the console's home overlay menu: it decides on start whether to send the user elsewhere
 * (intro video, kiosk play screen, setup, account setup), then shows an animated side menu and a
 * home row of app grids below it. onCreate builds the menu once and animates it only once per
 * boot-property value, then registers a cache callback, or leaves that until the account service
 * is connected. onResume clears and reloads the home row, connects services and starts the idle
 * timer, and onPause undoes each of these. Static fields carry the system message and the
 * easter-egg legend flag across instances.
 */
package tv.zalvetra.console.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.zalvetra.accounts.AccountsInterface;
import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.ApiConfig;
import tv.zalvetra.console.api.ButtonImages;
import tv.zalvetra.console.api.StoreManager;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.analytics.ScrollAnalytics;
import tv.zalvetra.console.analytics.ScrollDirection;
import tv.zalvetra.console.launcher.data.AppDatabase;
import tv.zalvetra.console.launcher.data.LauncherAppEntry;
import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.console.launcher.play.PlayActivity;
import tv.zalvetra.console.launcher.settings.DeviceInfoActivity;
import tv.zalvetra.console.launcher.startup.PlayVideoActivity;
import tv.zalvetra.console.launcher.startup.StartupHelper;
import tv.zalvetra.console.launcher.store.AgeGate;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.adapter.AppTileView;
import tv.zalvetra.console.launcher.store.adapter.OverlayGridFragment;
import tv.zalvetra.console.launcher.store.adapter.TileGridView;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.ControllerPairing;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.HomeRowLoader;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.SystemProperties;
import tv.zalvetra.console.widgets.OuyaTextView;

public class OverlayMenuActivity extends OuyaActivity
{
    private static final String TAG = "OUYAOverlayMenu";
    
    /**
     * Static so that a message set by one instance is shown again by setUpMenu when a later
     * instance builds its layout; null means no message.
     */
    private static String systemMessage;

    private MenuView menuView;
    private View settingsButton;
    View storeButton, gamesButton;
    
    View devsButton;
    /**
     * Read in onCreate before setUpMenu runs, because the static setUpButtonLegend picks its
     * labels from this flag.
     */
    static boolean easterEgg = false;

    AccountHelper accountHelper;
    private StoreManager storeManager;
    private IdleTimer idleTimer;
    private ConnectivityManager connectivityManager;
    /**
     * Holds the last request code from onActivityResult (10 to 13, or 0 for none), which
     * getSelectedButtonView maps to the menu button that should get the selection.
     */
    private int pendingRequest = 0;
    private boolean traceStarted = false;
    
    LinearLayout homeRowLayout;
    private FrameLayout homeGridFragmentHolder;
    
    ApiCallback cacheCallback = null;
    /**
     * Next candidate id for home-row grid frames; nextFreeViewId moves it past any id already used
     * in the view tree.
     */
    private int nextViewId = 1000;
    /**
     * Set when registration of the cache callback has to wait for the account service connection,
     * and set again in onPause after disconnecting.
     */
    boolean pendingServiceConnect = false;
    ConnectionListener connectionListener = new OverlayConnectionListener(this);
    
    /**
     * Stores the title of the grid visited last in the private "GridFragments" preferences;
     * passing null removes the key instead of storing null.
     */
    public void saveLastVisited(String gridTitle) {
    	SharedPreferences.Editor editor = getSharedPreferences("GridFragments", Context.MODE_PRIVATE).edit();
    	
    	if (gridTitle != null) {
    		editor.putString("LastVisited", gridTitle);
    	} else {
    		editor.remove("LastVisited");
    	}
    	
    	editor.apply();
    }

    /**
     * Slides each menu child in from an x offset of -600 while fading it from 0.25 to full alpha,
     * and staggers the children by 150 ms. With four children the starts fall at 0, 150, 300 and
     * 450 ms, and because every animation lasts 800 ms the last one ends at 1250 ms. The end
     * listener goes on the last child's translation animation, since that one ends after all the
     * others.
     */
    private void animateMenuEntrance(Runnable runnable)
    {
        final long animationDelay = 150;
        long animationStartDelay = 0;
        long animationDuration = 800;

        ObjectAnimator lastAnim = null;
        for (int i = 0; i < this.menuView.getChildCount(); i++) {
            View childView = this.menuView.getChildAt(i);

            final float currentX = childView.getX();
            final float offsetX = -600f;
            childView.setX(offsetX);
            lastAnim = ObjectAnimator.ofFloat(childView, "translationX",
                                              offsetX, currentX).setDuration(animationDuration);
            lastAnim.setStartDelay(animationStartDelay);

            childView.setAlpha(0.25f);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(childView, "alpha",
                                                              0.25f, 1f).setDuration(animationDuration);
            alphaAnim.setStartDelay(animationStartDelay);

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(lastAnim, alphaAnim);
            animSet.start();

            animationStartDelay += animationDelay;
        }

        // The button legend is made fully transparent for the length of the entrance animation.
        getButtonLegend().setAlpha(0f);
        
        lastAnim.addListener(new AnimationEndListener(this, runnable));
    }

    /**
     * Inflates the layout and binds the views first, because showSystemMessage and the menu setup
     * below look up views in that layout.
     */
    private void setUpMenu()
    {
        this.setContentView(R.layout.activity_overlay_menu);
        bindViews();

        ScrollAnalytics.getInstance(this).play(ScrollDirection.OUYAMENU_IN);

        showSystemMessage(systemMessage);
        this.menuView.initItems();
        this.menuView.setClickSfx(ScrollDirection.OUYAMENU_CLICK);
        this.menuView.setFocusSfx(ScrollDirection.OUYAMENU_FOCUS);
        this.menuView.setItemClickedListener(new ItemClickListener(this));
    }
    
    /**
     * Builds the apps for a home row: it takes up to count entries from the app database and keeps
     * those whose package is installed and allowed by the user's age gate. Results follow the
     * database order, and each one is the installed app description renamed to its package-manager
     * label. For example, database entries [a, b] with installed apps [b, c] give [b].
     */
    public List loadAppEntries(int count) {
        AccountsInterface ouyaSession = this.accountHelper.getAccountService();
        List loadedApps = new ArrayList();
        
        List launcherApps = new AppDatabase(this).query(count);
        
        if (launcherApps != null && !launcherApps.isEmpty()) {
            /* Get the current user's age gate, if available */
            AgeGate ageGate = null;
            
            // If the account service call fails, ageGate stays null and that null is what
            // AgeGate.isAllowed receives for every entry.
            try {
                ageGate = AgeGate.parse(ouyaSession.getAccountValue(""));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            
            /* Get the installed apps */
            List updatableApps = AppsUtils.loadAppDescriptions(this, false, false);
            
            /* Match each launcher entry with its installed app */
            for (Iterator appEntries = launcherApps.iterator(); appEntries.hasNext();) {
                LauncherAppEntry appEntry = (LauncherAppEntry) appEntries.next();
                
                // Scans the installed apps linearly for each database entry, so the cost is
                // entries times installed apps; break stops the scan at the first package match.
                for (Iterator updatableApps2 = updatableApps.iterator(); updatableApps2.hasNext();) {
                    AppDescription localApp = (AppDescription) updatableApps2.next();
                    
                    if (localApp.getPackageName().equals(appEntry.packageName)) {
                        /* Skip apps that the current user's age gate doesn't allow */
                        if (!AgeGate.isAllowed(ageGate, appEntry.ageRating)) {
                            Log.v(TAG, "Filtering out app due to age gating: " + appEntry.packageName);
                            
                            continue;
                        }
                        
                        String appName = null;
                        try {
                            ApplicationInfo app = getPackageManager().getApplicationInfo(localApp.getPackageName(), 0);
                            CharSequence tempName = getPackageManager().getApplicationLabel(app);
                            if (tempName != null) {
                                appName = tempName.toString();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        // A missing label, or a package that has gone since the list was loaded,
                        // gives an empty name and an error log rather than dropping the app.
                        if (appName == null) {
                            Log.e(TAG, "Error retrieving app name for: " + localApp.getPackageName());
                            appName = "";
                        }
                        
                        localApp.setName(appName);
                        loadedApps.add(localApp);
                        
                        break;
                    }
                }
            }
        }
        
        return loadedApps;
    }
    
    final float getScaleMultiplier() {
        return 1.48f;
    }
    
    /**
     * Registers at once when the account service is connected; otherwise it only sets
     * pendingServiceConnect so that registration can happen after the connection.
     */
    private void tryRegisterCacheTickler() {
        if (!this.accountHelper.isConnected()) {
            this.pendingServiceConnect = true;
        } else {
            registerCacheTickler();
        }
    }
    
    /**
     * Registers the "home" callback with the cache tickler service, at most once per instance,
     * because cacheCallback is checked for null. It throws if the service is not connected, so it
     * must only be reached through a connected check such as the one in tryRegisterCacheTickler.
     */
    final void registerCacheTickler() {
        if (this.cacheCallback == null) {
            this.pendingServiceConnect = false;
            
            if (!this.accountHelper.isConnected()) {
                throw new RuntimeException("Service isn't connected");
            }
            
            CacheTicklerService cacheTickler = this.accountHelper.getCacheTicklerService();
            
            this.cacheCallback = new CacheTicklerCallback(this, cacheTickler);
            cacheTickler.registerCallback("home", this.cacheCallback);
        }
    }
    
    final void retryCacheTickler() {
        tryRegisterCacheTickler();
    }
    
    /**
     * Returns the first id at or after nextViewId that no view in the hierarchy uses, and moves
     * the counter past it. For example, with the counter at 1000 and ids 1000 and 1001 taken, it
     * returns 1002 and leaves the counter at 1003.
     */
    private int nextFreeViewId() {
        while (findViewById(this.nextViewId) != null) {
            this.nextViewId++;
        }
        
        return this.nextViewId++;
    }
    
    /**
     * Adds one grid row to the home layout and returns whether it did; an empty app list changes
     * nothing and returns false. Each row gets its own frame with a unique id, because the
     * fragment transaction places the grid into the container with that id.
     */
    final boolean addGridFragment(List gridApps, String filter, boolean fetchDeviceInstalled, boolean fetchRemoteInstalled, float scaleMultiplier, boolean allowFocusSounds) {
        boolean gridAdded = false;
        
        if (!gridApps.isEmpty()) {
            /* Create a new frame layout and add it to the root layout */
            FrameLayout gridFrame = new FrameLayout(this);
            gridFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            
            int gridId = nextFreeViewId();
            gridFrame.setId(gridId);
            
            this.homeRowLayout.addView(gridFrame);
            
            /* Fade in the new frame layout */
            gridFrame.setAlpha(0f);
            // The new row fades in over 1500 ms, starting from the zero alpha set just above.
            ObjectAnimator animator = ObjectAnimator.ofFloat(gridFrame, "alpha", 0f, 1f);
            animator.setDuration(1500);
            animator.start();
            
            /* Create the new grid fragment */
            OverlayGridFragment gridFragment = new OverlayGridFragment(this);
            // The fragment is fully configured before the transaction is committed.
            gridFragment.clearPadding(fetchDeviceInstalled, fetchRemoteInstalled);
            gridFragment.setScaleMultiplier(scaleMultiplier);
            gridFragment.init(gridApps, filter, allowFocusSounds);
            gridFragment.setUsePlayControllerLegend(false);
            gridFragment.setGrayOutInstalledApps(true);
            
            getFragmentManager().beginTransaction().replace(gridId, gridFragment).commit();
            
            /* Make the row focusable so that the dpad can move into the new grid */
            this.homeRowLayout.setFocusable(true);
            this.homeRowLayout.setFocusableInTouchMode(true);
            
            gridAdded = true;
        }
        
        return gridAdded;
    }

    /**
     * Maps the remembered request code to its menu button: 10 developers, 11 settings, 12 store,
     * 13 games; any other value selects nothing.
     */
    private View getSelectedButtonView()
    {
        switch (pendingRequest)
        {
        case 10:
            return devsButton;

        case 11:
            return settingsButton;

        case 12:
            return storeButton;

        case 13:
            return gamesButton;

        default:
            return null;
        }
    }

    private void bindViews()
    {
        this.menuView = (MenuView) findViewById(R.id.menu_items);

        setUpButtonLegend(getButtonLegend());
        setAButtonAction(ButtonAction.NONE);

        this.devsButton = findViewById(R.id.devs_button);
        this.settingsButton = findViewById(R.id.settings_button);
        this.storeButton = findViewById(R.id.store_button);
        this.gamesButton = findViewById(R.id.games_button);

        // Focus goes to the menu before the remembered button is selected, so a returning user
        // lands back on the option they opened.
        this.menuView.requestFocus();
        View selectedView = getSelectedButtonView();

        if (selectedView != null) {
            this.menuView.selectItem(selectedView);
        }

        // Focusing left from the menu points back to the menu itself, so the dpad cannot leave it
        // on that side.
        this.menuView.setNextFocusLeftId(this.menuView.getId());

        this.homeRowLayout = (LinearLayout) findViewById(R.id.home_row_layout);
        this.homeGridFragmentHolder = (FrameLayout) findViewById(R.id.home_grid_fragment_holder);
        this.homeRowLayout.setOnFocusChangeListener(new HomeRowFocusListener(this));
    }
    
    /**
     * Static so other screens can give their legend the same buttons. Labels depend on the static
     * easterEgg flag. In kiosk mode a button is hidden instead of getting the system-menu label.
     */
    public static void setUpButtonLegend(ControllerButtonLegend cbl)
    {
        cbl.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y);
        cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, easterEgg ? R.string.easter_egg_select_allcaps : R.string.select_allcaps);

        if (ConfigManager.isKioskMode() == false) {
            cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, easterEgg ? R.string.easter_egg_system_menu_allcaps : R.string.system_menu);
        } else {
            cbl.hideButtons(new int[]{100});
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences easterEggPrefs = this.getEasterEggSettings();
        // The flag is loaded here, ahead of setUpMenu, because bindViews calls setUpButtonLegend,
        // which reads it.
        easterEgg = easterEggPrefs.getBoolean(getString(R.string.crazy_button_legend), false);

        if (ConfigManager.getBoolean(ConfigKey.SAFE_ZONE, false)) {
        	Intent intent = new Intent(this, SafeZoneService.class);
        	startService(intent);
        }

        setAButtonAction(ButtonAction.NONE);
        
        // The helper is built for both the accounts and the cache-tickler services; it is
        // connected in onResume and disconnected in onPause.
        this.accountHelper = new AccountHelper(this, this.connectionListener, ServiceType.ACCOUNTS, ServiceType.CACHETICKLER);
        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        this.storeManager = StoreManager.getInstance(this);

        setUpMenu();

        // Animate the menu only once per value of ro.runtime.firstboot
        String firstBootString = SystemProperties.get("ro.runtime.firstboot", "X");
        SharedPreferences prefs = this.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);

        // The stored value is compared with the boot property, so the animation plays once for
        // each distinct value. If the property is missing, "X" is stored after the first run and
        // the animation never plays again. When the animation is skipped, cache registration is
        // attempted straight away.
        if (!firstBootString.equals(prefs.getString("menu_animated", "")))
        {
            animateMenuEntrance(new MenuAnimationRunnable(this));
            prefs.edit().putString("menu_animated", firstBootString).apply();
        } else {
            retryCacheTickler();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // The checks run in a fixed order, and each redirect finishes this activity. Order: intro
        // video not yet played for this boot value, then kiosk mode, then unfinished setup, then
        // no account of the console type. Only a user who passes all of them stays on the menu.
        String firstBootString = SystemProperties.get("ro.runtime.firstboot", "X");
        SharedPreferences prefs = this.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);
        String videoPrefString = prefs.getString("video_played", "");
        
        Log.i(TAG, "Checking video requirements : " + firstBootString + ":" + videoPrefString);
        
        if (!firstBootString.equals(videoPrefString)) {
        	Intent intent = new Intent(this,PlayVideoActivity.class);
        	startActivity(intent);
        	finish();
        } else if (ConfigManager.isKioskMode()) {
            Intent intent = new Intent(this,PlayActivity.class);
            // The attract-loop request is passed on to the play screen only when the launching
            // intent carried that extra.
            if (getIntent() != null && getIntent().hasExtra("SHOW_ATTRACT_LOOP")) {
                intent.putExtra("SHOW_ATTRACT_LOOP", true);
            }
            startActivity(intent);
            finish();
        } else if (!StartupHelper.isSetupComplete(this)) {
        	// Make sure setup is complete.
        	StartupHelper.startSetup((Context) this);
        	finish();
        } else {
        	// Make sure there is actually a user.
        	AccountManager accountManager = AccountManager.get(this);
        	Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        	if (accounts.length == 0 || accounts[0] == null) {
        		// No user.
        		StartupHelper.startAccountSetup(this);
        		finish();
        	} else if (ApiConfig.getInstance().isEnabled() && !ConfigManager.getBoolean(ConfigKey.SKIP_CONTROLLER_CHECK, false)) {
                NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                {
                    boolean foundNetwork = false;
                    for (int i = 0; i < 4; i++)
                    {
                        if (ButtonImages.getControllerByPlayer(i) != null)
                        {
                            foundNetwork = true;
                            break;
                        }
                    }
                    if (!foundNetwork)
                    {
                        ControllerPairing.showPrompt(getApplicationContext());
                    }
                }
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // onStart may already have called finish on a redirect, and onResume still runs in that
        // case, so the guard stops services and the home row from being started for an activity
        // that is closing.
        if (!isFinishing()) {
            // Clears the rows from an earlier resume before reloading them, so rows are not
            // stacked up again on each return to this screen.
            homeRowLayout.removeAllViews();

            accountHelper.connect();
            
            storeManager.requestDeviceInfo(DeviceInfoActivity.getDeviceInfo(), new DeviceInfoCallback(this));

            HomeRowLoader.load(this);
            
            this.startIdleTimer();

            // Kick the cache tickler.
            startService(new Intent(this, CacheTicklerService.class));
            
            /** Force the tiles of the first row to reload their info */
			if (homeRowLayout != null && homeRowLayout.getChildCount() > 0) {
				FrameLayout frame = (FrameLayout) homeRowLayout.getChildAt(0);
				if (frame != null) {
					TileGridView tileView = (TileGridView) frame.findViewById(R.id.store_grid);
					if (tileView != null) {
                        int widgets = tileView.getChildCount();

						for (int i = 0; i < widgets; i ++) {
							AppTileView appTile = (AppTileView) tileView.getChildAt(i);
							if (appTile != null) {
								appTile.updateTileInfo();
							}
						}
					}
				}
			}
			
			if (!traceStarted) {
				ActivityTraceHelper.trace(this);
			}
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        // Any generic motion input stops the idle timer, which is started again only by onResume.
        stopIdleTimer();

        return super.onGenericMotionEvent(event);
    }

    /**
     * Reverses what onResume started: idle timer, cache tickler service, pending store requests
     * and the account connection. It marks the service connection as pending again.
     */
    @Override
    protected void onPause()
    {
        stopIdleTimer();
        
        stopService(new Intent(this, CacheTicklerService.class));
        
        if (this.storeManager != null) {
            this.storeManager.cancelAll();
        }
        
        this.accountHelper.disconnect();
        this.pendingServiceConnect = true;

        super.onPause();
    }

    @Override
    public int getBackgroundResource()
    {
        return R.drawable.overlay;
    }

    /**
     * Non-empty text is stored in the static field and shown; null or empty text clears the field
     * and hides the view. The view may be absent, in which case only the field changes.
     */
    void showSystemMessage(String message)
    {
        OuyaTextView systemMessageView = (OuyaTextView) findViewById(R.id.system_message);

        if(message != null && !message.isEmpty())
        {
            systemMessage = message;
            if(systemMessageView != null) {
                systemMessageView.setVisibility(View.VISIBLE);
                systemMessageView.setText(systemMessage);
            }
        } else {
            systemMessage = null;
            if(systemMessageView != null) systemMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Resetting first means any result other than the four menu requests clears the remembered
        // selection.
        pendingRequest = 0;

        switch (requestCode)
        {
        case 10:
        case 11:
        case 12:
        case 13:
            // Remember the selected menu option so that its button gets the focus.
            pendingRequest = requestCode;
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Does nothing for a null or finishing activity, so no dialog is shown on a window that is
     * going away.
     */
    public static void showNoSpaceDialog(Activity activity) {
    	if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.no_space_for_app_title)
                .setMessage(R.string.no_space_for_app_message)
                .setPositiveButton(R.string.no_space_for_app_button, null)
                .show();
    	}
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        switch (keyCode)
        {
            // Menu and Y both open the guide in a new, cleared task, passing this component and
            // the controller's device id; these keys report handled, and all others go to the
            // superclass.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_Y:
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("from", getComponentName());
                intent.putExtra("controller_id", event.getDeviceId());
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                handled = true;

                break;

        }

        return (handled || super.onKeyUp(keyCode, event));
    }

    /**
     * The timer is created once, when the API is enabled, and reused by later resumes; each call
     * runs it again.
     */
    private void startIdleTimer()
    {
        if (ApiConfig.getInstance().isEnabled()) {
            if (this.idleTimer == null) {
                this.idleTimer = new IdleTimer(this, 1000, 120000, true);
            }

            this.idleTimer.run();
        }
    }

    /**
     * Safe to call before any timer exists, such as from onPause when the API is disabled.
     */
    private void stopIdleTimer()
    {
        if (idleTimer != null) {
            this.idleTimer.stop();
        }
    }
}
