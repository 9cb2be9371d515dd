/*
 * Shows the in-game guide overlay for the activity that was on screen when it opened, and routes
 * each menu choice to return, exit, eject storage, power off, buy or rate. onCreate works out the
 * source component from the "from" extra or the running-task list and may leave at once for a home
 * screen. It then builds the menu from the source package, the default home app and the device
 * type, and decides whether to prompt for a rating. onResume and onPause register and unregister
 * the broadcast receivers and account services as a pair. Key and touch events are filtered to the
 * controller that opened the guide, and the menu, rating and dialog callbacks all act on
 * fromComponent.
 */
package tv.zalvetra.console.launcher.guide;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.ButtonImages;
import tv.zalvetra.console.api.ConsoleType;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.util.OuyaGameChecker;
import tv.zalvetra.console.launcher.BackgroundType;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.console.launcher.guide.survey.GuideDialogListener;
import tv.zalvetra.console.launcher.guide.survey.GuideFragment;
import tv.zalvetra.console.launcher.guide.survey.GuideFragmentListener;
import tv.zalvetra.console.launcher.guide.survey.GuideLegendFragment;
import tv.zalvetra.console.launcher.settings.UpdateActivity;
import tv.zalvetra.console.launcher.store.BuyNowDataListener;
import tv.zalvetra.console.launcher.store.BuyNowHelper;
import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.ui.RateButton;
import tv.zalvetra.console.ui.RatingListener;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.MiscUtil;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.console.util.ToastUtils;
import tv.zalvetra.console.util.unmount.UnmountConfirmDialog;
import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.metrics.MetricsLogger;

public class GuideActivity extends OuyaActivity implements GuideFragmentListener, GuideDialogListener, BuyNowDataListener, MenuItemSelectionListener, RatingListener {

    /**
     * Log tag for every message from this activity and its helpers in the package.
     */
    static final String TAG = GuideActivity.class.getSimpleName();

    /**
     * One-shot hook: the next checkGuideDisabled call runs it, clears it and suppresses that guide
     * without a toast.
     */
    private static GuideCallback sGuideCallback = null;

    /**
     * Replaces any callback not yet consumed; passing null cancels it.
     */
    public static void setGuideCallback(GuideCallback callback) {
        sGuideCallback = callback;
    }

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so they only
     * receive while the guide is in the foreground.
     */
    private ControllerReceiver controllerReceiver;
    private MediaReceiver mediaReceiver;
    private ConnectivityReceiver connectivityReceiver;
    private PackageReceiver packageReceiver;

    /**
     * Holds the guide entries; onItemSelected receives the chosen entry.
     */
    MenuView menuView;

    OuyaTextView buyNowView;
    OuyaTextView returnView;
    OuyaTextView ejectUsbView;

    RateButton rateButton;

    GuideLegendFragment guideFragment;

    /**
     * Input device id the guide accepts events from; -1 lets events from any device through the
     * dispatch filters.
     */
    int controllerId;
    /**
     * Player slot derived from controllerId in onCreate; onResume uses it to find the controller's
     * current device id.
     */
    int playerNumber;
    /**
     * Component the guide was opened over; most menu actions, metrics and rating requests use its
     * package name.
     */
    ComponentName fromComponent;
    /**
     * Device id of the most recent accepted event, used to power off a controller when
     * controllerId is -1.
     */
    private int lastDeviceId;
    private UserServiceConnection billingManager;
    BuyNowHelper storeHelper;
    PurchaseServiceConnection apiClient;
    boolean isOuyaGame;
    /**
     * Set when registering the package receiver returns a sticky intent; while set, the eject
     * entry stays disabled.
     */
    boolean packageReceiverRegistered;
    /**
     * Set in onResume when removable, non-emulated external storage is mounted.
     */
    boolean storageMounted;
    /**
     * Taken from the "show_eject" extra and cleared on the first onResume, which then opens the
     * eject dialog once.
     */
    private boolean showEject;

    /**
     * Binds the account services in onResume and unbinds them in onPause; postSurveyWhenIdle asks
     * it whether they are connected.
     */
    ServiceBinder accountLoader;

    String unusedString;

    /** Runnable run once the account services are connected. */
    private Runnable pendingRunnable;
    /** Handler used to schedule the runnable. */
    private Handler handler;

    /**
     * User rating read from the shared apps provider, 0 when unrated; onRatingChanged compares
     * against it to skip unchanged submits.
     */
    int rating;
    /**
     * Rating in effect before the latest change, saved before a prompt is shown or a new rating is
     * submitted.
     */
    int previousRating;

    /**
     * Set by onNewIntent when a home intent from this guide comes back; onCreate then stops
     * setting up.
     */
    private boolean goingHome;

    AppDescription appDescription = null;

    /**
     * Kiosk mode overrides the requested visibility with GONE, so the rating button and its label
     * can never show there.
     */
    final void setRatingVisible(int visibility) {
        if (ConfigManager.isKioskMode()) {
            visibility = View.GONE;
        }
        rateButton.setVisibility(visibility);
        findViewById(R.id.guide_rate_text).setVisibility(visibility);
    }

    /**
     * Steps run in a fixed order: any early exit (going home, source unknown or self, unsupported
     * hardware, guide disabled, no accounts) returns before the menu state that depends on
     * fromComponent is built.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_guide);

        Intent intent = getIntent();
        // The launch intent goes through onNewIntent so a home intent sent by goHome is recognised
        // here as well.
        onNewIntent(intent);

        // goToHomeActivity has already been started and finish called, so no further setup is
        // needed.
        if (goingHome) {
            MiscUtil.logDebug(TAG, "Ignoring due to mGoingHome");
            return;
        }

        // -1 when the extra is missing, which leaves input from every device accepted.
        controllerId = intent.getIntExtra("controller_id", -1);
        playerNumber = ButtonImages.getPlayerNumber(controllerId);

        fromComponent = intent.getParcelableExtra("from");
        // With no "from" extra on hardware that isOuyaConsole rejects, the source is guessed from
        // the running-task list instead.
        if (fromComponent == null && !ApiSession.getInstance().isOuyaConsole()) {
            MiscUtil.logDebug(TAG, "Doing OE check...");

            sendBroadcast(new Intent("tv.zalvetra.intent.action.OUYA_MENU_APPEARING"));

            // figure out where to go
            Pair<ComponentName, Boolean> topActivity = getTopActivityPair(this);
            // May still be null when fewer than two tasks are running or the resolver had no task
            // behind it.
            fromComponent = topActivity.first;
            // Hands off to another home app only when the source is unsupported and such an app
            // was started; otherwise setup goes on.
            if (isFromUnsupported(topActivity.second) && launchOtherHome()) {
                finish();
                return;
            }
        }

        // Without a known source, or when the guide sits over itself, there is nothing to return
        // to, so the guide sends the user home.
        if (fromComponent == null || fromComponent.getClassName().equals(GuideActivity.class.getName())) {
            if (fromComponent == null) {
                Log.e(TAG, "No component, going home.");
            } else {
                Log.e(TAG, "Component is self, going home.");
            }
            goHome();
            return;
        }

        // Debug configuration lets the guide run on hardware that isSupportedDevice rejects.
        if (!ApiSession.getInstance().isSupportedDevice() && !ConfigManager.isDebug()) {
            Log.d(TAG, "Unsupported hardware");
            goHome();
            return;
        }

        showEject = intent.getBooleanExtra("show_eject", false);

        // Shared service connections used by submitRating and submitSurvey.
        apiClient = PurchaseServiceConnection.getInstance(this);
        billingManager = UserServiceConnection.getInstance(this);

        controllerReceiver = new ControllerReceiver(this);
        mediaReceiver = new MediaReceiver(this);
        packageReceiver = new PackageReceiver(this);
        connectivityReceiver = new ConnectivityReceiver(this);

        menuView = (MenuView) findViewById(R.id.guide_menu);
        buyNowView = (OuyaTextView) findViewById(R.id.guide_buy_now);
        returnView = (OuyaTextView) findViewById(R.id.guide_return);
        OuyaTextView exitToOuyaView = (OuyaTextView) findViewById(R.id.guide_exit_to_ouya);
        OuyaTextView exitGameView = (OuyaTextView) findViewById(R.id.guide_exit_game);
        ejectUsbView = (OuyaTextView) findViewById(R.id.guide_eject_usb);
        OuyaTextView powerOffControllerView = (OuyaTextView) findViewById(R.id.guide_power_off_controller);
        OuyaTextView powerOffConsoleView = (OuyaTextView) findViewById(R.id.guide_power_off_console);
        OuyaTextView exitLauncherView = (OuyaTextView) findViewById(R.id.guide_exit_ouya_launcher);
        rateButton = (RateButton) findViewById(R.id.guide_rate);

        // The legend fragment is created up front; onFinished swaps it into the fragment
        // container, and onBackPressed checks whether it is visible.
        guideFragment = GuideLegendFragment.newInstance(fromComponent, this);

        menuView.setItemClickedListener(this);
        menuView.activate();
        menuView.setOnFocusChangeListener(new GuideFocusListener(this));

        // Resolves the default home activity so the menu can offer an exit to this launcher when
        // another app holds the home role.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveHomeInfo = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Example: source is a game, default home is another launcher's package, so the
        // exit-to-launcher entry is shown; it stays hidden when the source is HomeActivity or this
        // package is the default home.
        if ((!fromComponent.getClassName().equals(HomeActivity.class.getName())) &&
                ((resolveHomeInfo != null) && (resolveHomeInfo.activityInfo != null)) &&
                (!resolveHomeInfo.activityInfo.packageName.equals(getPackageName()))) {
            exitToOuyaView.setVisibility(View.VISIBLE);
        }

        rateButton.setOnRatingChangedListener(this);

        showLegend();
        getControllerLegend().fadeIn();

        // Power-off entries appear only outside kiosk mode and on hardware that isOuyaConsole
        // accepts.
        if (ConfigManager.isKioskMode() || !ApiSession.getInstance().isOuyaConsole()) {
            powerOffConsoleView.setVisibility(View.GONE);
            powerOffControllerView.setVisibility(View.GONE);
        }

        // Eject only makes sense for real removable media; emulated storage never enables it here,
        // and onResume re-checks the state.
        if (!Environment.isExternalStorageEmulated() && Environment.isExternalStorageRemovable()) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                ejectUsbView.setEnabled(true);
            }
        }

        // Run after the views are set up but before the account check; when it returns true the
        // activity finishes without going home.
        if (checkGuideDisabled()) {
            Log.d(TAG, "Not showing guide for component: " + fromComponent.toString());
            finish();
            return;
        }

        // Go home if there are no OUYA accounts
        AccountManager accountManager = AccountManager.get(this);
        // Counts accounts of the type this launcher uses; with none, the guide goes home.
        Account[] allAccounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (allAccounts.length == 0) {
            Log.d(TAG, "No OUYA accounts, going home.");
            goHome();
            return;
        }

        // The guide was opened from the default home activity's package
        boolean isSameComponent = fromComponent.getPackageName().equals(resolveHomeInfo.activityInfo.packageName);
        // Source belongs to the default home app's package: a different activity of that package
        // gets an exit-home label, the home activity itself hides the exit entry, and rating and
        // buy entries are hidden.
        if (isSameComponent) {
            if (!fromComponent.getClassName().equals(resolveHomeInfo.activityInfo.name)) {
                exitGameView.setText(R.string.guide_exit_home);
            }
            else {
                exitGameView.setVisibility(View.GONE);
            }
            powerOffControllerView.requestFocus();
            setRatingVisible(View.GONE);
            buyNowView.setVisibility(View.INVISIBLE);

            if (!ApiSession.getInstance().isOuyaConsole()) {
                ejectUsbView.setVisibility(View.GONE);
            }

            // The exit-launcher entry is offered only on supported devices whose console type is
            // not OUYA.
            if (ApiSession.getInstance().isSupportedDevice()
                    && ApiSession.getInstance().getDeviceInfo().getConsoleType() != ConsoleType.OUYA) {
                exitLauncherView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Over another app the eject entry is always hidden; the labels depend on
            // OuyaGameChecker.
            ejectUsbView.setVisibility(View.GONE);

            String endString = fromComponent.getPackageName();
            // Stored in a field because onResume and the rating prompt also depend on it.
            isOuyaGame = OuyaGameChecker.isOuyaGame(this, endString);
            if (isOuyaGame) {
                // Chooses game or app wording for the return and exit labels from
                // OuyaGameChecker.isGame.
                if (OuyaGameChecker.isGame(this, endString, true)) {
                    returnView.setText(R.string.guide_return_game);
                    exitGameView.setText(R.string.guide_exit_game);
                }
                else {
                    returnView.setText(R.string.guide_return_app);
                    exitGameView.setText(R.string.guide_exit_app);
                }
            }
            else {
                buyNowView.setVisibility(View.INVISIBLE);
                setRatingVisible(View.GONE);
            }
        }

        // The return entry starts selected, so pressing select at once goes back to the source.
        menuView.select(menuView.findChildIndex(returnView), false);

        // AgeGateLoader runs once the account services bind; services bind in onResume.
        accountLoader = new ServiceBinder(this, new AgeGateLoader(this), ServiceType.ACCOUNTS);
        handler = new Handler();
        // Runnable that postSurveyWhenIdle runs once the account services are connected.
        pendingRunnable = new FragmentSwapTask(this);

        // Load user rating
        rating = 0;

        // The rating lookup is skipped entirely in kiosk mode, leaving rating at 0 and no prompt.
        boolean ratePrompt = false;
        if (!ConfigManager.isKioskMode()) {
            // Column order matters: the indices read below (0 to 4) follow this projection.
            Cursor c = getContentResolver().query(SharedAppsUtils.getVersionUri(fromComponent.getPackageName()), new String[] { "rating_user", "last_launched_at", "last_rate_prompt", "launch_count", "rating_prompt_count" }, null, null, null);
            if (null != c) {
                try {
                    // Only the first row is read; with no row rating stays 0 and no prompt is
                    // considered.
                    if (c.moveToNext()) {
                        rating = c.getInt(0);
                        // An already rated app never gets a prompt.
                        if (rating == 0) {
                            Date lastLaunchedAt = AppVersionStore.parseDate(c.getString(1));
                            Date lastRatePrompt = AppVersionStore.parseDate(c.getString(2));
                            // Prompts again only if the app was launched after the last prompt, or
                            // was never prompted.
                            if (lastRatePrompt == null || lastLaunchedAt.after(lastRatePrompt)) {
                                int launchCount = c.getInt(3);
                                int ratePromptCount = c.getInt(4);

                                // Config strings are parsed as ints; defaults are delay 0,
                                // frequency 5 and max 0, where max 0 or less means no limit on
                                // prompts.
                                int delay = Integer.parseInt(ConfigManager.getString(ConfigKey.RATING_PROMPT_DELAY, "0"));
                                int frequency = Integer.parseInt(ConfigManager.getString(ConfigKey.RATING_PROMPT_FREQ, "5"));
                                int max = Integer.parseInt(ConfigManager.getString(ConfigKey.RATING_PROMPT_MAX, "0"));
                                // A frequency of 0 or less turns prompting off, which also keeps
                                // the modulo below from dividing by zero.
                                if (frequency > 0 && launchCount > delay && (max <= 0 || ratePromptCount <= max)) {
                                    // Prompts on every frequency-th launch after the delay.
                                    // Example: delay 0, frequency 5 gives (0+1)%5 = 1, so launches
                                    // 1, 6, 11; delay 2 gives 3, so launches 3, 8, 13.
                                    if (launchCount % frequency == ((delay + 1) % frequency)) {
                                        ratePrompt = true;
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }

        // Only positive stored ratings are drawn; 0 leaves the button empty.
        if (rating > 0) {
            rateButton.setStars(rating);
        }

        // The prompt also needs the source to be a game known to OuyaGameChecker; the prompt time
        // is recorded first so the next open compares launches against it.
        if (ratePrompt && isOuyaGame) {
            // Mark down that we've shown a rate prompt
            new AppVersionStore(this).recordRatePrompt(fromComponent.getPackageName(), new Date());
            showRatingPrompt();
        }

        // Records each guide that gets past every early exit.
        MetricsLogger.logMetric(this, "guide_opened",
                "from_package", fromComponent.getPackageName(), "from_class",
                fromComponent.getShortClassName());
    }

    /**
     * Also called by onCreate with the launch intent, so both a fresh start and a reused instance
     * handle the home intent sent by goHome.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Only a home intent carrying the from_guide extra counts; any other intent is ignored.
        if (intent.hasCategory(Intent.CATEGORY_HOME) && intent.getBooleanExtra("from_guide", false)) {
            goToHomeActivity();
            goingHome = true;

            MiscUtil.logDebug(TAG, "Got home intent, setting mGoingHome");
        }
    }


    /**
     * Starts the first home activity the package manager lists outside this app's package and
     * returns true; returns false if none is found or the list is null.
     */
    private boolean launchOtherHome() {
        PackageManager packageManager = getPackageManager();

        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(homeIntent, 0);
        if (homeActivities != null) {
            for (ResolveInfo homeActivity : homeActivities) {
                // Skips this app's own home activity so the user leaves this launcher.
                if (!homeActivity.activityInfo.packageName.equals(getPackageName())) {
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_HOME);
                    // Starting it in a new task keeps the other launcher from landing in the
                    // guide's task.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    launchIntent.setComponent(new ComponentName(
                            homeActivity.activityInfo.packageName, homeActivity.activityInfo.name));
                    startActivity(launchIntent);
                    MiscUtil.logDebug(TAG, "Started other launcher: " + homeActivity.activityInfo.packageName);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the guide should hand off to another launcher: no source known, or a
     * source that is neither one of the listed packages nor a game known to OuyaGameChecker. A
     * resolver-chosen source always counts as supported.
     */
    private boolean isFromUnsupported(boolean isResolver) {
        if (isResolver) {
            MiscUtil.logDebug(TAG, "Chosen from resolver...");
            return false;
        } else if (fromComponent == null) {
            MiscUtil.logDebug(TAG, "Unknown from component...");
            return true;
        }

        String packageName = fromComponent.getPackageName();
        // Packages always treated as supported, even though OuyaGameChecker would not list them as
        // games.
        List<String> ouyaPackages = Arrays.asList(
                "tv.zalvetra.console",
                "tv.zalvetra",
                "tv.zalvetra.oobe");

        if (ouyaPackages.contains(packageName)) {
            MiscUtil.logDebug(TAG, packageName + " is an OUYA application...");
            return false;
        } else {
            // Any other package is supported only if OuyaGameChecker reports it as a game.
            if (!OuyaGameChecker.isOuyaGame(this, packageName)) {
                MiscUtil.logDebug(TAG, packageName + " is not an OUYA game...");
                return true;
            }
            MiscUtil.logDebug(TAG, packageName + " is an OUYA game...");
        }

        return false;
    }

    /**
     * Returns the source component and whether the system resolver dialog sat between the guide
     * and it. The first task in the list is skipped and the second is read.
     */
    private static Pair getTopActivityPair(Context context) {
        // query the most recent top-level tasks
        final int MAX_NUM_TASKS = 3;
        final String DIALOG_ACTIVITY = "android/com.android.internal.app.ResolverActivity";
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Three tasks are enough for the second task plus one fallback task.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(MAX_NUM_TASKS);

        // grab second task's top activity
        boolean isResolver = false;
        ComponentName topActivity = null;
        int numTasks = taskInfo.size();
        // With fewer than two tasks the component stays null and isResolver false.
        if (numTasks >= 2) {
            // found at least two tasks
            RunningTaskInfo secondTask = taskInfo.get(1);
            // When the resolver is on top, the real source is the third task, if one exists.
            if (secondTask.topActivity.flattenToShortString().equals(DIALOG_ACTIVITY)) {
                // is resolver
                isResolver = true;
                // now grab the third task
                if (numTasks > 2) {
                    RunningTaskInfo thirdTask = taskInfo.get(2);
                    topActivity = thirdTask.topActivity;
                }
            } else {
                topActivity = secondTask.topActivity;
                // If the second task is itself a guide, look one task further, if available.
                if (topActivity.getClassName().equals(GuideActivity.class.getName())) {
                    if (numTasks > 2) {
                        MiscUtil.logDebug(TAG, "Skipping GuideActivity in task list...");
                        topActivity = taskInfo.get(2).topActivity;
                    }
                }
            }
        }

        // Raw Pair: first is the component, possibly null; second is the resolver flag.
        return new Pair(topActivity, isResolver);
    }

    /**
     * Increments the stored prompt count, then shows the rating dialog; RatePromptListener gets
     * the new count.
     */
    private void showRatingPrompt() {
        // Increment the rating prompt counter
        final String packageName = fromComponent.getPackageName();

        int ratingPromptCount = new AppVersionStore(this).incrementRatingPrompt(packageName);

        RateGameDialog dialog = new RateGameDialog();
        // Saved so the previous value is known once the dialog reports back.
        previousRating = rating;
        dialog.setRatingListener(new RatePromptListener(this, ratingPromptCount));
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Negative values are only stored locally; zero or higher is sent to the ratings API and
     * RatingSubmitCallback handles the result.
     */
    final void submitRating(int rating) {
        // A negative rating never reaches the server.
        if (rating < 0) {
            saveRatingLocally(rating);

        } else {
            try {
                JSONObject path = new JSONObject();
                path.put("path", "/api/v1/ratings");

                JSONObject productList = new JSONObject();
                productList.put("game", fromComponent.getPackageName());
                productList.put("score", rating);

                // The first object carries the API path and the second the body (game package and
                // score); a JSON build failure is only logged and nothing is sent.
                apiClient.queryPurchaseInfo(path, productList, new RatingSubmitCallback(this, rating));
            } catch (JSONException e) {
                Log.e(TAG, "Unable to create request", e);
            }
        }
    }

    /**
     * Writes the rating to the app version store under the source package.
     */
    final void saveRatingLocally(int rating) {
        final String packageName = fromComponent.getPackageName();
        new AppVersionStore(this).setUserRating(packageName, rating);
    }

    /**
     * No background type; the guide draws over the activity beneath it.
     */
    @Override
    public BackgroundType getBackgroundType() {
        return null;
    }

    /**
     * Transparent background keeps the source activity visible behind the menu.
     */
    @Override
    public int getBackgroundResId() {
        return android.R.color.transparent;
    }

    /**
     * Receivers registered here are always removed in onPause; storage, controller and buy-now
     * state is refreshed on each resume because it can change while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("tv.zalvetra.controller.added");
        filter.addAction("tv.zalvetra.controller.removed");
        // Tracks controllers being added or removed.
        registerReceiver(controllerReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry file: URIs, so the filter needs this scheme to match them.
        filter.addDataScheme("file");
        registerReceiver(mediaReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("tv.zalvetra.PACKAGE_INSTALLING");
        filter.addAction("tv.zalvetra.PACKAGE_UNINSTALLING");
        filter.addAction("tv.zalvetra.PACKAGE_MOVING");
        filter.addAction("tv.zalvetra.PACKAGE_INSTALLED");
        filter.addAction("tv.zalvetra.PACKAGE_UNINSTALLED");
        filter.addAction("tv.zalvetra.PACKAGE_MOVED");
        filter.addAction("tv.zalvetra.PACKAGE_INSTALL_FAILED");
        filter.addAction("tv.zalvetra.PACKAGE_UNINSTALL_FAILED");
        filter.addAction("tv.zalvetra.PACKAGE_MOVE_FAILED");
        // registerReceiver returns a sticky broadcast if one matches, read here as a package
        // operation in progress, so eject is disabled.
        if (registerReceiver(packageReceiver, filter) != null) {
            packageReceiverRegistered = true;
            ejectUsbView.setEnabled(false);
        }

        // Sent again on each resume, not only in onCreate.
        sendBroadcast(new Intent("tv.zalvetra.intent.action.OUYA_MENU_APPEARING"));
        // Mounted storage enables eject unless a package operation was seen; otherwise eject is
        // disabled and its selection moves to return.
        if (!Environment.isExternalStorageEmulated() && Environment.isExternalStorageRemovable()) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                storageMounted = true;
                ejectUsbView.setEnabled(!packageReceiverRegistered);
            } else {
                ejectUsbView.setEnabled(false);
                if (menuView.getCurrentSelection() == ejectUsbView) {
                    menuView.select(menuView.findChildIndex(returnView), false);
                }
            }
        }

        // Matches the player slot to the controller now assigned to it; if none is found,
        // controllerId becomes -1 and input from any device is accepted.
        ButtonImages controllerInfo = ButtonImages.getByPlayerNumber(playerNumber);
        boolean controllerFound = ButtonImages.getByPlayerNumber(playerNumber) != null;
        if (!controllerFound) {
            controllerId = -1;
        }
        else if (controllerId != controllerInfo.getDeviceId()) {
            // Adopts the device id now mapped to this player slot.
            controllerId = controllerInfo.getDeviceId();
        }

        // For games the buy entry shows a checking state and is disabled until onBuyNowData
        // answers; a selection on it moves to return.
        if (isOuyaGame) {
            buyNowView.setText(R.string.guide_buy_checking);
            buyNowView.setEnabled(false);
            if (menuView.getCurrentSelection() == buyNowView) {
                menuView.select(menuView.findChildIndex(returnView), false);
            }
        }

        // Cleared before use so the eject dialog opens only on the first resume.
        if (showEject) {
            showEject = false;
            onItemSelected(ejectUsbView);
        }

        // Binding starts AgeGateLoader; onPause unbinds.
        accountLoader.bindServices();
    }

    /**
     * Left empty so downloads are not resumed while the guide is showing.
     */
    @Override
    protected void resumeDownloads()
    {
        // We do not resume downloads while guide active
    }

    /**
     * Mirrors onResume: every receiver registered there and the account services are released
     * here.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(controllerReceiver);
        unregisterReceiver(mediaReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(packageReceiver);

        accountLoader.unbindServices();
    }

    /**
     * storeHelper may be null; it is detached only if one exists.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (null != storeHelper)
            storeHelper.detach();
    }

    /**
     * Returns true when the guide must not open over fromComponent; a toast explains why unless a
     * pending callback took over.
     */
    private boolean checkGuideDisabled() {
        boolean guideDisabled = false;
        boolean showMessage = true;
        // The callback wins over every package rule and is used only once.
        if (sGuideCallback != null) {
            sGuideCallback.perform();
            sGuideCallback = null;
            guideDisabled = true;
            showMessage = false;
        } else if (fromComponent.getPackageName().equals("tv.zalvetra")) {
            if (!fromComponent.getClassName().equals("tv.zalvetra.console.service.iap.ui.IapPurchaseActivity")) {
                guideDisabled = true;
            }
        } else if (fromComponent.getPackageName().equals("tv.zalvetra.oobe") ||
                fromComponent.getClassName().equals(UpdateActivity.class.getName()) ||
                fromComponent.getClassName().equals(GuideActivity.class.getName())) {
            guideDisabled = true;
        }

        // A toast is shown only for rule-based blocks, not for callback blocks.
        if (guideDisabled && showMessage) {
            ToastUtils.showToastResource(this, R.string.guide_disabled);
        }

        return guideDisabled;
    }

    /**
     * Shows only the A and B buttons, labelled select and back.
     */
    final void showLegend() {
        ControllerButtonLegend legend = getControllerLegend();
        legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
        legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps);
        legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);
    }

    /**
     * Broadcasts an exit request naming the source component, then leaves for home.
     */
    final void exitGame() {
        Intent intent = new Intent("tv.zalvetra.intent.action.EXIT_GAME");
        intent.putExtra("component", fromComponent);

        sendBroadcast(intent);

        goHome();
    }

    /**
     * In debug builds the log includes a stack trace of the caller.
     */
    final void goHome() {
        if(ConfigManager.isDebug()) {
            Log.d(TAG, "goHome called! ", new RuntimeException());
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.putExtra("from_guide", true);

        // The from_guide extra lets onNewIntent recognise this intent if it comes back to the
        // guide and switch to HomeActivity.
        startActivity(intent);

        finish();
    }

    /**
     * Clears the task so HomeActivity starts in a fresh task.
     */
    final void goToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        finish();
    }

    /**
     * Posts a survey answer keyed by the source package to the survey API; a JSON error is logged
     * and nothing is sent.
     */
    final void submitSurvey() {
        try {
            JSONObject path = new JSONObject();
            path.put("path", "/api/v1/survey_answers");

            JSONObject productList = new JSONObject();
            productList.put("uuid", this.fromComponent.getPackageName());

            apiClient.queryPurchaseInfo(path, productList, new SurveyCallback(this));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create request", e);
        }
    }

    /**
     * Does nothing in kiosk mode; otherwise runs pendingRunnable now or posts it once, one second
     * later, if the account services are not all connected.
     */
    final void postSurveyWhenIdle() {
        // Wait for the account services to be connected.
        if (!ConfigManager.isKioskMode()) {
            if (!accountLoader.isAllConnected()) {
                handler.postDelayed(pendingRunnable, 1000);
            } else {
                pendingRunnable.run();
            }
        }
    }

    /**
     * Events from devices other than controllerId are consumed without dispatch; accepted ones
     * record their device id.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (controllerId >= 0 && event.getDeviceId() != controllerId) {
            return true;
        } else {
            lastDeviceId = event.getDeviceId();
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Same device filter for touch and motion events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (controllerId >= 0 && event.getDeviceId() != controllerId) {
            return true;
        } else {
            lastDeviceId = event.getDeviceId();
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Same device filter for key-down events.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controllerId >= 0 && event.getDeviceId() != controllerId) {
            return true;
        } else {
            lastDeviceId = event.getDeviceId();
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Same device filter; a menu key release from the accepted device closes the guide.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controllerId >= 0 && event.getDeviceId() != controllerId) {
            return true;
        } else {
            lastDeviceId = event.getDeviceId();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                finish();
            }
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Logs the return, then uses the default back behaviour, which closes the guide.
     */
    private void returnToGame() {
        MetricsLogger.logMetric(this, "guide_returned_to_game",
                "from_package", fromComponent.getPackageName(), "from_class",
                fromComponent.getShortClassName());
        super.onBackPressed();
    }

    /**
     * From the menu or the legend the guide returns to the source; in a guide fragment back only
     * returns when canSubmit is false, otherwise the press is swallowed.
     */
    @Override
    public void onBackPressed() {
        // Menu focus or a visible legend means no survey step is in progress.
        if (menuView.hasFocus() || guideFragment.isVisible()) {
            returnToGame();
            return;
        }

        // Looks up whatever fragment is in the guide's fragment container.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.guide_fragment);
        if (fragment instanceof GuideFragment) {
            if (!((GuideFragment)fragment).canSubmit()) {
                returnToGame();
            }
        }
    }

    /**
     * Entries that open a dialog or hand off return early and keep the guide open; every case that
     * breaks reaches finish at the end.
     */
    @Override
    public void onItemSelected(OuyaTextView selectedView) {
        Intent intent = new Intent();

        switch (selectedView.getId()) {
            // Hands the purchase to storeHelper and keeps the guide open.
            case R.id.guide_buy_now:
                storeHelper.onBuyNowResponse("GuideActivity");
                return;

            // Over this app's own activities the guide goes home directly; over another app
            // ExitAction runs only after confirmation.
            case R.id.guide_exit_game: {
                if (fromComponent.getPackageName().equals(getPackageName())) {
                    goHome();
                }
                else {
                    ExitConfirmDialog dialog = new ExitConfirmDialog();
                    dialog.setAction(new ExitAction(this));
                    dialog.show(getFragmentManager(), "dialog");
                    return;
                }
                break;
            }

            // The guide closes only when another launcher was started.
            case R.id.guide_exit_ouya_launcher: {
                if (launchOtherHome()) {
                    finish();
                }
                return;
            }

            // Over this app goes straight to HomeActivity; otherwise ContinueAction waits for
            // confirmation.
            case R.id.guide_exit_to_ouya: {
                if (fromComponent.getPackageName().equals(getPackageName())) {
                    goToHomeActivity();
                }
                else {
                    ExitConfirmDialog dialog = new ExitConfirmDialog();
                    dialog.setAction(new ContinueAction(this));
                    dialog.show(getFragmentManager(), "dialog");
                    return;
                }
                break;
            }

            // The menu is disabled while the unmount dialog is open; EnableCallback gets the
            // dialog's result.
            case R.id.guide_eject_usb: {
                UnmountConfirmDialog dialog = new UnmountConfirmDialog();
                dialog.show(getFragmentManager(), "dialog");
                dialog.setListener(new EnableCallback(this));
                menuView.setEnabled(false);
                return;
            }

            // Powers off the controller that opened the guide, or the last device that sent input
            // when none was assigned.
            case R.id.guide_power_off_controller:
                intent.setAction("tv.zalvetra.controller.action.TURN_OFF");
                if (controllerId >= 0) {
                    intent.putExtra("INPUT_DEVICE_ID", controllerId);
                } else {
                    intent.putExtra("INPUT_DEVICE_ID", lastDeviceId);
                }
                sendBroadcast(intent);
                break;

            // The shared intent goes to PowerOffAction, which runs only after the user confirms.
            case R.id.guide_power_off_console: {
                PowerOffConfirmDialog dialog = new PowerOffConfirmDialog();
                dialog.setAction(new PowerOffAction(this, intent));
                dialog.show(getFragmentManager(), "dialog");
                return;
            }

            // Any other entry, such as return, counts as returning to the game.
            default:
                MetricsLogger.logMetric(this, "guide_returned_to_game",
                        "from_package", fromComponent.getPackageName(), "from_class",
                        fromComponent.getShortClassName());
                break;
        }

        // Reached after every case that breaks, closing the guide.
        finish();
    }

    /**
     * Enables buy now with or without the price, depending on config; a purchased app gets a gold
     * label and stays disabled.
     */
    @Override
    public void onBuyNowData(boolean isNotBought, String buyNowPrice) {
        if (isNotBought) {
            String text;

            // buyNowPrice is used only when the price setting is on.
            if (ConfigManager.isBuyNowPriceGuideEnabled()) {
                text = getString(R.string.buy_now_with_price_allcaps, buyNowPrice);
            }
            else {
                text = getString(R.string.buy_now_allcaps);
            }

            buyNowView.setText(text);
            buyNowView.setEnabled(true);
        }
        else {
            buyNowView.setText(R.string.guide_buy_purchased);
            buyNowView.setTextColor(getResources().getColor(R.color.guide_gold));
            buyNowView.setEnabled(false);
        }
    }

    /**
     * Preparing to launch another title first closes the source game.
     */
    @Override
    public void onPrepareLaunch() {
        exitGame();
    }

    /**
     * Once launched, the guide only needs to close.
     */
    @Override
    public void onLaunch() {
        finish();
    }

    /**
     * Swaps the legend fragment back into the container once a guide fragment step ends.
     */
    @Override
    public void onFinished() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.guide_fragment, guideFragment);
        transaction.commit();
    }
    
    /**
     * Submits the stars shown on the rate button when it stops being active.
     */
    @Override
    public void onActiveChanged(boolean active) {
        if (!active) {
            onRatingChanged(rateButton.getStars());
        }
    }

    /**
     * Submits the stars the user confirmed.
     */
    @Override
    public void onStarsConfirmed(int stars) {
        onRatingChanged(stars);
    }

    /**
     * Submits only when the value differs from the stored rating, then makes it the stored rating.
     */
    private void onRatingChanged(int rating) {
        if (rating != this.rating) {
            // Saved before submitting so callbacks can restore or compare it.
            previousRating = this.rating;
            submitRating(rating);

            // Logged before this.rating changes, so previous_rating holds the old value. Example:
            // 3 becomes 5, logged as rating 5 and previous 3.
            MetricsLogger.logMetric(this, "rating_guide_rated",
                    "package", fromComponent.getPackageName(), "rating", "" + rating, "previous_rating", "" + this.rating);

            this.rating = rating;
        }
    }

    /**
     * A null star count clears the label; otherwise setRateText picks the wording.
     */
    @Override
    public void onStarsChanged(Integer stars) {
        if (stars != null) {
            setRateText(stars);
        } else {
            TextView rateText = (TextView) findViewById(R.id.guide_rate_text);
            rateText.setText("");
        }
    }

    /**
     * Zero or negative stars leave the label unchanged.
     */
    private void setRateText(int stars) {
        if (stars > 0) {
            // Defaults to the one-star text, which also covers any value above five, since the
            // switch has no case for them.
            int descId = R.string.guide_rate_1;
            switch (stars) {
                case 2:
                    descId = R.string.guide_rate_2;
                    break;

                case 3:
                    descId = R.string.guide_rate_3;
                    break;

                case 4:
                    descId = R.string.guide_rate_4;
                    break;

                case 5:
                    descId = R.string.guide_rate_5;
                    break;
            }

            TextView rateText = (TextView) findViewById(R.id.guide_rate_text);
            rateText.setText(descId);
        }
    }
}
