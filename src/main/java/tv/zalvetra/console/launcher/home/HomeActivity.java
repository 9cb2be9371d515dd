/*
 * Launcher home screen with a four-entry vertical menu and a horizontal featured row filled from
 * the cache tickler service. onStart gates entry on sign-in, the intro video, setup and kiosk
 * mode, and may finish the activity. onResume binds the account and cache tickler services,
 * registers the connectivity and update receivers, starts controller polling and rebuilds the
 * menu; onPause undoes these. When the binder reports ready, onReady reads the age gate and
 * requests the home playlist, whose callbacks write back into the package-visible fields. Focus
 * and selection survive a pause through a Bundle that onPause fills and onResume replays.
 */
package tv.zalvetra.console.launcher.home;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import tv.zalvetra.accounts.AccountsInterface;
import tv.zalvetra.console.R;
import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.ButtonImages;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.BackgroundType;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.developer.MakeActivity;
import tv.zalvetra.console.launcher.discover.DiscoverPresenterSelector;
import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.console.launcher.leanback.GridLayoutManager;
import tv.zalvetra.console.launcher.leanback.GridUtils;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.ItemRowAdapter;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;
import tv.zalvetra.console.launcher.leanback.VerticalGridView;
import tv.zalvetra.console.launcher.settings.DeviceInfoActivity;
import tv.zalvetra.console.launcher.settings.ManageActivity;
import tv.zalvetra.console.launcher.startup.OobeUtils;
import tv.zalvetra.console.launcher.startup.PairControllersActivity;
import tv.zalvetra.console.launcher.startup.PlayVideoActivity;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.ConnectivityUtil;
import tv.zalvetra.console.util.SystemProperties;
import tv.zalvetra.console.util.ToastUtils;

/**
 * Serves as the click listener for menu items and as the ready callback of the service binder.
 */
public class HomeActivity extends OuyaActivity implements View.OnClickListener, ServicesReadyListener {

  static final String TAG = HomeActivity.class.getSimpleName();

  TextView titleView;
  TextView systemMessageView;
  HorizontalGridView featuredGrid;
  ItemRowAdapter featuredAdapter;
  VerticalGridView menuGrid;
  /**
   * Binder for the account and cache tickler services; it is bound in onResume, unbound in
   * onPause, and reports to onReady.
   */
  ServiceBinder tickers;
  private ConnectivityReceiver connectivityReceiver;
  private UpdatesReceiver updatesReceiver;
  /**
   * Content rating read in onReady; it is null until then, and HomeTileListener filters apps by
   * it.
   */
  ContentRating ageGate;
  private CacheTicklerService cacheTickler;
  /**
   * Last known network state, shared with ConnectivityReceiver so that only changes start an
   * update check.
   */
  boolean connected;
  private AccountsInterface session;

  private Handler handler;
  private PurchaseServiceConnection api;
  private SharedPreferences prefs;
  /**
   * Time spent polling without a controller; each miss adds 1000, and 120000 triggers pairing.
   */
  private long controllerWaitMs;
  /**
   * Bundle filled in onPause, or the one given to onCreate after recreation; onResume replays it.
   */
  private Bundle savedState;
  /**
   * Menu position captured when an item is clicked, so the save that follows records the item that
   * started the other screen.
   */
  private Integer savedMenuSelection;
  /**
   * Featured selection from the saved bundle; HomeTileListener.onClear applies it when items
   * arrive.
   */
  int featuredPosition;
  /**
   * Uptime in ms of the last featured refresh. At 0 the 300000 ms staleness test holds only once
   * uptime passes five minutes, so onReady also checks for an empty row.
   */
  long lastUpdateTime;

  @Override
  protected void onCreate(Bundle savedBundle) {
    super.onCreate(savedBundle);
    setContentView(R.layout.activity_home);

    titleView = (TextView) findView(android.R.id.title);
    featuredGrid = (HorizontalGridView) findView(R.id.home_featured);
    menuGrid = (VerticalGridView) findView(R.id.home_menu);
    systemMessageView = (TextView) findView(R.id.home_system_message);

    // The featured row starts empty; HomeTileListener fills this adapter later.
    featuredAdapter = new ItemRowAdapter(new DiscoverPresenterSelector());
    PresenterAdapter adapter = new PresenterAdapter(featuredAdapter);
    featuredGrid.setAdapter(adapter);
    GridUtils.setupFocusHighlight(adapter, 2, false);

    tickers = new ServiceBinder(this, this,
        ServiceType.ACCOUNTS,
        ServiceType.CACHETICKLER);

    api = PurchaseServiceConnection.getInstance(this);
    connectivityReceiver = new ConnectivityReceiver(this);
    updatesReceiver = new UpdatesReceiver(this);
    // The no-argument Handler uses the looper of the thread running onCreate. It carries polling
    // and selection tasks, and onPause clears it.
    handler = new Handler();
    prefs = getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);

    // Keeping the recreation bundle lets onResume restore focus the same way it does after a
    // pause.
    if (savedBundle != null) {
      this.savedState = savedBundle;
    }
  }

  private View findView(int resId) {
    return findViewById(resId);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Without a sign-in outside debug mode, a non-cancelable dialog is shown whose OK finishes the
    // activity, and none of the later checks run.
    if (!ApiSession.getInstance().isSignedIn() && !ConfigManager.isDebug()) {
      NotSupportedDialogFragment.show2(this);
      return;
    }

    /* System requires video played and initial OOBE page set up */
    long videoPlayed = -1;
    // A missing or unparsable preference leaves -1.
    try {
      videoPlayed = Long.parseLong(prefs.getString("video_played", "-1"));
    } catch (NumberFormatException e) {
    }
    long firstBoot = Long.parseLong(SystemProperties.get("ro.runtime.firstboot", "0"));
    // The video counts as played only when the stored value equals the first-boot property. For
    // example, a stored -1 against a property of 0 differs, so the video screen opens.
    if (videoPlayed != firstBoot) {
      Intent playVideo = new Intent(this, PlayVideoActivity.class);
      startActivity(playVideo);
      finish();
    } else if (!OobeUtils.isOobeComplete(this)) {
      OobeUtils.startOobe(this);
      finish();
    } else if (hasOuyaAccount() && ConfigManager.isKioskMode()) {
      /* Kiosk mode: start the attract loop and leave the launcher for the recent games page */
      Intent intent = new Intent("tv.zalvetra.service.action.ATTRACT_LOOP_START");
      startService(intent);
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/play/recent"));
      // Forwards the incoming attract-loop flag; it is false when there is no intent or no extra.
      intent.putExtra("SHOW_ATTRACT_LOOP",
          getIntent() != null && getIntent().getBooleanExtra("SHOW_ATTRACT_LOOP", false));
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Same gate as onStart. Returning here also skips receiver registration, and onPause's
    // matching early returns skip the unregistering.
    if (!ApiSession.getInstance().isSignedIn() && !ConfigManager.isDebug()) {
      return;
    }

    if (!hasOuyaAccount()) {
      return;
    }

    boolean controllerFound = false;
    // Here any non-null entry among the first four controller slots counts; checkControllers also
    // requires a device id of 0 or more.
    for (int i = 0; i < 4; i++) {
      ButtonImages controller = ButtonImages.getController(i);
      if (controller != null) {
        controllerFound = true;
        break;
      }
    }
    if (!controllerFound) {
      ToastUtils.showConnectControllerToast(this);
    }

    /* Get the account and age gate from the service */
    tickers.bindServices();

    ControllerButtonLegend legend = getControllerLegend();
    legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y);
    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, R.string.system_menu);

    /* Fetch the system message */
    api.getSystemMessage(DeviceInfoActivity.getDeviceInfo(), new SystemMessageCallback(this));

    /* Start the cache tickler if it is not running */
    Intent intent = new Intent(this, CacheTicklerService.class);
    startService(intent);

    /* Start checks on system update requirements */
    connected = ConnectivityUtil.isNetworkConnected(this, false);
    if (connected) {
      SystemUpdateDialogs.startFirstCheck(this);
    }

    /* If no controllers found, go to pairing after a while. */
    checkControllers();

    /* Listen for network changes and updates */
    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(connectivityReceiver, filter);
    IntentFilter updatesFilter = new IntentFilter("tv.zalvetra.console.CHECKED_UPDATES");
    registerReceiver(updatesReceiver, updatesFilter);

    // When the menu has focus, its current position overrides the saved one before the adapter is
    // replaced.
    if (menuGrid.hasFocus() && savedState != null) {
      savedState.putInt("menuSelection", menuGrid.getSelectedPosition());
    }
    // The menu is rebuilt on each resume; the actions 0 to 3 are the cases that onClick switches
    // on.
    HomeMenuAdapter menuAdapter = new HomeMenuAdapter();
    PresenterAdapter presenterAdapter = new PresenterAdapter(menuAdapter);
    menuAdapter.addItem(0, R.string.play);
    menuAdapter.addItem(1, R.string.discover_allcaps);
    menuAdapter.addItem(2, R.string.make_allcaps);
    menuAdapter.addItem(3, R.string.manage_allcaps);
    menuAdapter.setClickListener(this);
    menuAdapter.setFocusListener(new FocusLegendListener(this));
    menuGrid.setAdapter(presenterAdapter);
    ((GridLayoutManager) menuGrid.getLayoutManager()).setFocusOptions(true, false);
    GridUtils.setupFocusHighlight(presenterAdapter, 0, false);

    /* Clear stale featured items according to SystemClock uptime, which ignores system clock changes */
    long now = SystemClock.uptimeMillis();
    // Items older than 300000 ms of uptime are dropped. For example, with the last update at
    // 100000 and now at 450000, 100000 < 150000, so the row is cleared and onReady refetches
    // because the row is empty.
    if (lastUpdateTime < now - 300000) {
      featuredAdapter.clear();
    }

    // The restore path posts the menu selection to the handler rather than setting it inside this
    // pass.
    if (savedState != null) {
      onRestoreInstanceState(savedState);
    } else {
      menuGrid.requestFocus();
    }
    // Clears the click-time position so it can't override a later save.
    savedMenuSelection = null;
  }

  @Override
  protected void onPause() {
    // State is saved before any early return, so focus and selection are kept even when the rest
    // of teardown is skipped.
    savedState = new Bundle();
    onSaveInstanceState(savedState);
    super.onPause();

    if (!ApiSession.getInstance().isSignedIn() && !ConfigManager.isDebug()) {
      return;
    }

    if (!hasOuyaAccount()) {
      return;
    }

    // Stops the service that onResume started.
    Intent intent = new Intent(this, CacheTicklerService.class);
    stopService(intent);

    tickers.unbindServices();
    // Stops the controller polling; onResume starts it again.
    handler.removeCallbacksAndMessages(null);
    // The service references go with the binding; onReady sets them again.
    session = null;
    cacheTickler = null;

    unregisterReceiver(connectivityReceiver);
    unregisterReceiver(updatesReceiver);

    /* Make sure we don't try to show the update notifications while not active */
    SystemUpdateDialogs.dismissUpdateDialog(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // focused is 0 for the featured row and 1 otherwise; onRestoreInstanceState treats a missing
    // key as 1.
    if (featuredGrid.hasFocus()) {
      outState.putInt("focused", 0);
    } else {
      outState.putInt("focused", 1);
      // A position captured on click takes precedence over the grid's current selection.
      if (savedMenuSelection != null) {
        outState.putInt("menuSelection", savedMenuSelection);
      } else {
        outState.putInt("menuSelection", menuGrid.getSelectedPosition());
      }
    }
    outState.putInt("featuredSelection", featuredGrid.getSelectedPosition());
    outState.putString("systemMessage", systemMessageView.getText().toString());
    outState.putLong("lastUpdate", lastUpdateTime);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState.getInt("focused", 1) == 1) {
      final int position = savedInstanceState.getInt("menuSelection", 0);
      menuGrid.requestFocus();
      // Selection is posted instead of applied directly, so it runs after this callback returns.
      handler.post(new SelectPositionTask(this, position));
    } else {
      // The row is made focusable before it requests focus, as HomeTileListener also does when
      // items arrive.
      featuredGrid.setFocusable(true);
      featuredGrid.setFocusableInTouchMode(true);
      featuredGrid.requestFocus();
    }
    featuredPosition = savedInstanceState.getInt("featuredSelection", 0);
    systemMessageView.setText(savedInstanceState.getString("systemMessage", ""));
    lastUpdateTime = savedInstanceState.getLong("lastUpdate", 0L);
  }

  /**
   * Back is swallowed, so the home screen stays in front.
   */
  @Override
  public void onBackPressed() {
    /* Do nothing */
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consuming Y on key down keeps default handling away from it; the guide opens on key up.
    if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
    /* Not using the ouya://launcher/ uri mechanism */
      Intent intent = new Intent(this, GuideActivity.class);
      intent.putExtra("from", getComponentName());
      startActivity(intent);
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public BackgroundType getBackgroundType() {
    return BackgroundType.Home;
  }

  @Override
  public void onReady() {
    // Both references are replaced each time the binder reports ready.
    session = tickers.getAccountService();
    cacheTickler = tickers.getCacheTicklerService();
    try {
      // If the call throws RemoteException, the previous age gate stays, which is null on the
      // first run.
      String gate = session.getAccountValue("");
      ageGate = ContentRating.fromLabel(gate);
    } catch (RemoteException e) {
      Log.e(TAG, "Unable to get age gate setting");
    }

    cacheTickler.refreshPremiumPurchases();

    long now = SystemClock.uptimeMillis();
    // Refetches when the items are over five minutes old or the row is empty, for example after
    // onResume cleared it.
    if (lastUpdateTime < now - 300000 || featuredAdapter.size() == 0) {
      clearCurrentActivity();
    }
  }

  /**
   * Requests the home playlist through the cache tickler. It needs cacheTickler, which onReady
   * sets, and RetryLoadTask checks the connection before calling it.
   */
  final void clearCurrentActivity() {
    cacheTickler.requestPlaylist("home", new FeaturedLoadCallback(this));
  }

  @Override
  public void onClick(View view) {
    // The tag is the MenuItem that MenuItemPresenter stores on the view; its action selects how
    // the intent is built.
    MenuItem item = (MenuItem) view.getTag();
    Intent intent = new Intent();
    switch (item.action) {
      case 0:
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("ouya://launcher/play"));
        break;
      case 1:
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("ouya://launcher/discover"));
        break;
      case 2:
        intent.setClass(this, MakeActivity.class);
        break;
      case 3:
        intent.setClass(this, ManageActivity.class);
        break;
    }
    // Recorded because the pause that follows saves state, which keeps the clicked item selected
    // on return.
    savedMenuSelection = menuGrid.getSelectedPosition();
    startActivity(intent);
    Analytics.getInstance(this).track(AnalyticsEvent.BUTTON_CLICK);
  }

  /**
   * Polls via CheckControllersTask every 1000 ms, adding 1000 per miss. Starting at 0, the count
   * reaches 120000 after 120 misses, and the next check opens pairing and stops polling. Finding a
   * controller also stops it.
   */
  final void checkControllers() {
    boolean controllerFound = false;
    for (int i = 0; i < 4; i++) {
      ButtonImages controller = ButtonImages.getController(i);
      if (controller != null && controller.getDeviceId() >= 0) {
        controllerFound = true;
        break;
      }
    }
    if (!controllerFound) {
      if (controllerWaitMs >= 120 * 1000) {
        ToastUtils.showToastResource(this, R.string.no_controllers_found_going_to_pairing_message);
        startActivity(new Intent(this, PairControllersActivity.class));
      } else {
        controllerWaitMs += 1000;
        // Posts no new poll once the activity is finishing.
        if (!isFinishing()) {
          handler.postDelayed(new CheckControllersTask(this), 1000);
        }
      }
    }
  }

  /**
   * Looks for an account of the launcher's type. If there is none, it starts setup and finishes
   * this activity itself, so callers only need to return on false.
   */
  private boolean hasOuyaAccount() {
    AccountManager accountManager = AccountManager.get(this);
    Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
    if (accounts.length == 0 || accounts[0] == null) {
      OobeUtils.startOobeFromHome(this);
      finish();
      return false;
    }

    return true;
  }

}
