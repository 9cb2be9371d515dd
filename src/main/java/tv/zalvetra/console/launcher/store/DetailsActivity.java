/*
 * Runs a store details screen for one app, bundle, developer or generic page, or community mod,
 * picked from the query parameters of the launching URI. onResume sends a single details request
 * through the purchase service connection. onBuyNowData then fills the screen through populateUI
 * on its first call. refreshButtons sends control to the app, bundle or mod state logic, and each
 * of those ends in a set*Buttons call that shows the right buttons and moves focus. Download
 * progress comes from a DownloadMonitorTask and two receivers that are registered in onResume and
 * unregistered in onPause. A media flipper shows screenshots and videos, can be stretched over the
 * whole window and back, and is driven by keys and by an auto-advance runnable on the main-thread
 * handler.
 */
package tv.zalvetra.console.launcher.store;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tv.zalvetra.console.R;
import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;
import tv.zalvetra.console.api.InputDispatcher;
import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.content.ContentService;
import tv.zalvetra.console.api.content.ModProgressListener;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.apps.AppLauncher;
import tv.zalvetra.console.launcher.BackgroundType;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.launcher.store.adapter.AppTileInfo;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;
import tv.zalvetra.console.launcher.store.adapter.DetailsMediaAdapter;
import tv.zalvetra.console.launcher.store.adapter.HighlightView;
import tv.zalvetra.console.launcher.ui.DownloadMonitorTask;
import tv.zalvetra.console.launcher.ui.StarsView;
import tv.zalvetra.console.launcher.ui.VerticalSeekBar;
import tv.zalvetra.console.launcher.ui.VerticalSeekBarListener;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.ui.OuyaVideoView;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.ConnectivityPollService;
import tv.zalvetra.console.util.ConnectivityUtil;
import tv.zalvetra.console.util.CurrencyFormat;
import tv.zalvetra.console.util.DownloadApkTask;
import tv.zalvetra.console.util.DownloadBundleTask;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.console.util.StorageUtils;
import tv.zalvetra.console.util.ToastUtils;
import tv.zalvetra.console.util.MiscUtil;
import tv.zalvetra.console.widgets.OuyaButton;
import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.metrics.MetricsLogger;

/**
 * Acts as its own listener for clicks, focus, keys, video completion, mod download progress,
 * service readiness, buy-now data and scrollbar drags, so every callback below runs on the main
 * thread and shares the fields declared here without locking.
 */
public class DetailsActivity extends OuyaActivity 
        implements MediaPlayer.OnCompletionListener, View.OnClickListener, 
            View.OnFocusChangeListener, View.OnKeyListener, ModProgressListener, ServicesReadyListener,
            BuyNowDataListener, VerticalSeekBarListener
{
    static final String logTag = DetailsActivity.class.getSimpleName();

    private OuyaButton modsButton;
    private OuyaButton flagButton;
    private DetailsMediaAdapter mediaAdapter;
    private View mediaFrameSpacer;
    private ProgressBar mediaSpinner;
    private AdapterViewFlipper mediaFlipper;
    private HighlightView mediaBorder;
    private LinearLayout mediaPages;
    private LinearLayout metaDataContainer;
    private LinearLayout buttonContainer;
    private ProgressBar downloadProgress;
    private OuyaButton developerPageButton;
    OuyaButton removeButton;
    private OuyaButton cancelButton;
    private OuyaButton bundleButton;
    private OuyaTextView titleView;
    private ImageView founderBadge;
    private OuyaTextView iapLabel;
    FrameLayout mediaFrame;
    OuyaButton downloadButton;
    private OuyaButton buyButton;
    private OuyaButton playButton;
    OuyaButton favoriteButton;
    private OuyaButton moveButton;

    private Thread updateThread;
    private Runnable populateRunnable;
    private Runnable animationEndRunnable;
    private Runnable autoAdvanceRunnable;

    private ObjectAnimator slideInNext;
    private ObjectAnimator slideOutNext;
    private ObjectAnimator slideInPrevious;
    private ObjectAnimator slideOutPrevious;

    /**
     * Index of the page dot currently marked selected in mediaPages. moveMedia keeps it equal to
     * the flipper's displayed child so it can clear the old dot before marking the new one.
     */
    private int selectedMediaIndex;

    /**
     * False until the first onBuyNowData call has run populateUI. Later calls only refresh
     * buttons, and updateBundleState treats an unloaded screen as if buy-now were available.
     */
    boolean detailsLoaded;
    DetailsInfo details;
    /**
     * Raw list of bundle member descriptions. It is iterated as AppDescription for install checks
     * and cancel, and handed on as a parcelable list to the bundle contents screen.
     */
    ArrayList bundleTiles = null;
    /**
     * Download ids being watched for this app or bundle, or null when none are recorded.
     * updateAppState, updateDownloadState and updateBundleState rebuild it on every refresh, and
     * the cancel button removes these ids from the download manager.
     */
    long[] downloadIds;
    AppDescription appDescription;
    JSONObject appDetailsJson;
    PackageInfo packageInfo;
    AppVersionStore installedApps;
    String packageName;
    String developerId;
    String pageId;
    String communityContentId;

    private boolean showLatest;
    private Intent launchIntent;
    /**
     * True when an installed version and a known latest version both exist and differ. The
     * download click passes this flag on so the APK download is treated as an update.
     */
    private boolean isUpdate;
    /**
     * Latest version read from the versions content provider by updateAppState. The download click
     * uses it when the app description carries no latest version uuid.
     */
    private String fallbackPackage;
    private ContentRating accountInfo;
    /**
     * String tag of the view that had focus when the screen was paused or saved. doRequestFocus
     * uses it once, to put focus back on that view when it is visible, and then clears it.
     */
    private String focusedViewTag;
    private boolean hasVideoControls;

    /**
     * Remembers that a video was muted before the media frame was stretched, so expandMediaFrame
     * can mute it again when the frame returns inline.
     */
    private boolean resumeMutedVideo;
    private boolean videoMuted;
    /**
     * Start time in ms of the current unmuted viewing interval, or 0 when no interval is open.
     * accumulateVideoTime closes the interval and resets this to 0.
     */
    private long videoStartMillis;
    /**
     * Running total of unmuted video seconds. onPause reports it in a metric and then resets it to
     * zero.
     */
    private float videoWatchedSeconds;
    /**
     * Last state applied by setAppButtons. A call with the same state returns early, so repeated
     * refreshes do not reset visibility or steal focus.
     */
    private AppInstallState buttonState;
    private BundleInstallState bundleButtonState;

    OuyaMod mod;
    Handler handler;
    /**
     * Signed scroll step written from the right trigger axis in onGenericMotionEvent, and 0 when
     * the trigger is inside the dead zone.
     */
    int scrollSpeed;
    int scrollPosition;
    int scrollExtent;
    boolean isDraggingScroll;
    /**
     * When set, the download button is hidden for apps that cannot be launched here, and
     * updateDownloadState also hides play.
     */
    boolean hideDownloadButton;
    private PackageManager packageManager;
    private DownloadManager2 downloadManager2;
    ContentService contentStore;
    BuyNowHelper buyHandler;
    private boolean buyNowAvailable;
    private PurchaseServiceConnection apiClient;
    private ServiceBinder accountHelper;
    /**
     * Set while an install is under way. updateAppState shows INSTALLING instead of DOWNLOADABLE
     * for a package that is not launchable, and cancel clears it.
     */
    boolean installing;
    private DownloadStatusReceiver downloadReceiver;
    private DownloadStatusReceiver installReceiver;
    private DownloadMonitorTask downloadTask;
    private FavoriteReceiver favoriteCallback;
    /**
     * Current favorite status of the app. The favorite click reads it to choose between the add
     * and remove broadcast actions.
     */
    boolean favorited;
    /**
     * True while the media frame is stretched over the window. moveMedia passes !transitioning to
     * setMediaMuted, so a newly shown video plays with sound only in the full-window view.
     */
    private boolean transitioning;
    /**
     * Receives the answer to the details request sent in onResume. It is created once per activity
     * instance.
     */
    private DetailsResponseCallback apiCallback = new DetailsResponseCallback(this);

    ScrollView scrollableContent;
    VerticalSeekBar scrollbar;
    OuyaTextView descriptionView;
    View indicatorContainer;
    ImageView indicator;

    Runnable pendingRunnable;
    /**
     * The most recently posted delayed focus request. doRequestFocus removes it before posting a
     * new one, so only the newest focus target gets the second attempt.
     */
    Runnable pendingFocusRunnable = null;

    /**
     * Tells the full-window state apart from the inline state by size. For example, a frame
     * measured 1920 wide over a spacer 800 wide gives true. Clicks, B and dispatchKeyEvent all
     * branch on this value.
     */
    private boolean isMediaOverflowing()
    {
        return mediaFrame.getMeasuredWidth() > mediaFrameSpacer.getMeasuredWidth();
    }

    /* Fits the media frame back into the area of its spacer */
    final void expandMediaFrame(boolean force)
    {
        // The frame is positioned by margins taken from the spacer's location in the window, so it
        // sits exactly over the spacer's area with the spacer's measured size.
        final int width = mediaFrameSpacer.getMeasuredWidth();
        final int height = mediaFrameSpacer.getMeasuredHeight();

        int[] screenLoc = new int[2];
        mediaFrameSpacer.getLocationInWindow(screenLoc);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = screenLoc[0];
        lp.topMargin = screenLoc[1];

        mediaFlipper.invalidate();
        mediaFrame.setLayoutParams(lp);
        mediaFrame.bringToFront();
        // The border is shown only when it has focus or when the caller forces it. The media pages
        // click and the B key both pass true, because focus returns to the pages after leaving the
        // full view.
        mediaBorder.setVisibility(mediaBorder.isFocused() || force ? FrameLayout.VISIBLE : FrameLayout.INVISIBLE);

        //mute the video again if it was muted before going full screen
        if (mediaAdapter.getItemViewType(mediaFlipper.getDisplayedChild()) == 1)
        {
            if (resumeMutedVideo)
            {
                setMediaMuted(true);
            }
        }
        // The flag is cleared before animationEndRunnable is posted, so anything that runs after
        // the layout change already sees the inline state.
        transitioning = false;

        handler.post(animationEndRunnable);
    }

    /* Stretches the media frame over the whole window */
    private void collapseMediaFrame()
    {
        // The decor root view's current size becomes the frame size, which is what makes
        // isMediaOverflowing return true afterwards.
        FrameLayout rootView = (FrameLayout)getWindow().getDecorView().getRootView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
        mediaFrame.setLayoutParams(lp);
        mediaFrame.bringToFront();
        mediaBorder.setVisibility(FrameLayout.INVISIBLE);

        //unmute a muted video while full screen and remember to mute it again
        if (mediaAdapter.getItemViewType(mediaFlipper.getDisplayedChild()) == 1)
        {
            if (videoMuted)
            {
                setMediaMuted(false);
                resumeMutedVideo = true;
            }
            else
            {
                resumeMutedVideo = false;
            }
        }
        transitioning = true;

        handler.post(animationEndRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Focus tag and mod survive recreation through the saved state. The intent's mod is used
        // further down only when none was restored here.
        if (savedInstanceState != null) 
        {
            focusedViewTag = savedInstanceState.getString("focused_view");
            mod = savedInstanceState.getParcelable("mod"); 
        }

        titleView = (OuyaTextView)findView(R.id.details_title);
        founderBadge = (ImageView)findView(R.id.details_founder);
        metaDataContainer = (LinearLayout)findView(R.id.details_metadata);
        iapLabel = (OuyaTextView)findView(R.id.details_has_iap);
        mediaFrame = (FrameLayout)findView(R.id.details_media_frame);
        mediaFrameSpacer = (View)findView(R.id.details_media_frame_spacer);
        mediaSpinner = (ProgressBar)findView(R.id.details_media_spinner);
        mediaFlipper = (AdapterViewFlipper)findView(R.id.details_media);
        mediaBorder = (HighlightView)findView(R.id.details_media_border);
        mediaPages = (LinearLayout)findView(R.id.details_media_pages);
        descriptionView = (OuyaTextView)findView(R.id.details_description);
        scrollableContent = (ScrollView)findView(R.id.details_description_scroller);
        scrollbar = (VerticalSeekBar)findView(R.id.details_description_scrollbar);
        scrollbar.setOnSeekBarChangeListener(this);
        indicatorContainer = (View)findView(R.id.details_description_scroll_hint_container);
        indicator = (ImageView)findView(R.id.details_description_scroll_hint);

        downloadButton = (OuyaButton)findView(R.id.details_download);
        downloadProgress = (ProgressBar)findView(R.id.details_download_progress);
        buyButton = (OuyaButton)findView(R.id.details_buy);
        playButton = (OuyaButton)findView(R.id.details_play);
        favoriteButton  = (OuyaButton)findView(R.id.details_favorite);
        developerPageButton = (OuyaButton)findView(R.id.details_developer_page);
        moveButton = (OuyaButton)findView(R.id.details_move);
        removeButton = (OuyaButton)findView(R.id.details_remove);
        cancelButton = (OuyaButton)findView(R.id.details_cancel);
        flagButton = (OuyaButton)findView(R.id.details_flag);
        modsButton = (OuyaButton)findView(R.id.details_mods);
        buttonContainer = (LinearLayout)findView(R.id.details_buttons);
        bundleButton = (OuyaButton)findView(R.id.details_bundle_contents);

        // String tags identify the fixed buttons across recreation. getFocusedViewTag saves them
        // and doRequestFocus finds them again with findViewWithTag.
        downloadButton.setTag("DownloadButton");
        downloadProgress.setTag("DownloadProgressButton");
        buyButton.setTag("BuyButton");
        playButton.setTag("PlayButton");
        favoriteButton.setTag("FavoriteButton");
        developerPageButton.setTag("DeveloperPageButton");
        moveButton.setTag("MoveButton");
        removeButton.setTag("RemoveButton");
        cancelButton.setTag("CancelButton");
        flagButton.setTag("FlagButton");
        modsButton.setTag("ModsButton");
        bundleButton.setTag("BundleContentsButton");

        mediaPages.setTag("MediaPages");

        // Every fixed button reports focus and clicks to this activity. onFocusChange and onClick
        // tell them apart by view id.
        downloadButton.setOnFocusChangeListener(this);
        buyButton.setOnFocusChangeListener(this);
        playButton.setOnFocusChangeListener(this);
        favoriteButton.setOnFocusChangeListener(this);
        moveButton.setOnFocusChangeListener(this);
        developerPageButton.setOnFocusChangeListener(this);
        removeButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        flagButton.setOnFocusChangeListener(this);
        modsButton.setOnFocusChangeListener(this);
        bundleButton.setOnFocusChangeListener(this);

        downloadButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        developerPageButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        flagButton.setOnClickListener(this);
        modsButton.setOnClickListener(this);
        bundleButton.setOnClickListener(this);

        // The description scroller never takes focus. It is moved only through the scrollbar
        // listener and the trigger-driven scrollSpeed.
        scrollableContent.setFocusable(false);
        scrollableContent.setFocusableInTouchMode(false);

        final ViewGroup contentView = (ViewGroup)findView(android.R.id.content);
        contentView.requestTransparentRegion(mediaFlipper);

        final View background = new View(this);
        background.setVisibility(View.GONE);
        background.setBackgroundResource(R.color.black);
        background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentView.addView(background);

        // The URI query must exist; without it nothing is loaded and the activity finishes before
        // any services or receivers are set up.
        final Intent intent = getIntent();
        final Uri uri = intent.getData();
        final String query = uri.getQuery();

        if (query == null)
        {
            Log.e(logTag, "Details screen launched without being told what to show!");
            finish();
            return;
        }

        // Each of these may be null. onResume builds the request from the first available one, and
        // refreshButtons branches on packageName, bundle and community content in that order.
        packageName = uri.getQueryParameter("app");
        developerId = uri.getQueryParameter("developer");
        pageId = uri.getQueryParameter("page");
        communityContentId = uri.getQueryParameter("community_content");
        // The missing invocation source only produces a warning in debug builds. The value may
        // still be null and is passed as is to the metrics below.
        if (!intent.hasExtra("invocationSource") && ConfigManager.isDebug())
        {
            Log.w(logTag, "DetailsActivity was launched without specifying " +
                "an invocation source");
        }
        String invocationSource = intent.getStringExtra("invocationSource");

        appDescription = intent.getParcelableExtra("appDescription");
        // showLatest defaults to true. Only an explicit false, together with a description that
        // has a latest version uuid, makes onResume request that uuid instead of the package name.
        showLatest = intent.getBooleanExtra("showLatest", true);

        if (mod == null)
        {
            mod = intent.getParcelableExtra("mod");
        }

        // This activity is passed as the listener; onReady reads the account service from this
        // binder. It is bound in onResume and unbound in onPause.
        accountHelper = new ServiceBinder(this, this, ServiceType.ACCOUNTS);
        packageManager = getPackageManager();
        apiClient = PurchaseServiceConnection.getInstance(this);
        contentStore = ContentService.getInstance(this);
        downloadManager2 = (DownloadManager2)getSystemService("ouya_app_download_manager");
     	installedApps = new AppVersionStore(this);

        mediaAdapter = new DetailsMediaAdapter(this, this, this);
        mediaFlipper.setAdapter(mediaAdapter);
        mediaFlipper.setFocusable(false);
        mediaFlipper.setFocusableInTouchMode(false);

        mediaPages.setOnKeyListener(this);
        mediaPages.setOnFocusChangeListener(this);
        mediaPages.setOnClickListener(this);

        // All posted runnables and ordered broadcast results run on this main-looper handler, so
        // they never race with the UI callbacks.
        handler = new Handler(Looper.getMainLooper());
        populateRunnable = new DetailsLayoutRunnable(this);
        animationEndRunnable = new DetailsUpdateRunnable(this);
        autoAdvanceRunnable = new DetailsHideRunnable(this);
        pendingRunnable = new RatingIconUpdater(this);

        // The entry metric is logged only when a source type is resolved and the config flag is
        // on, which it is by default.
        PurchaseSource source = new PurchaseSource(this).resolveSource();
        if (source.getSourceType() != null && ConfigManager.getBoolean(ConfigKey.METRIC_APP_DETAILS, true))
        {
            MetricsLogger.logMetric(this, "details_entered", "type", 
                source.getSourceType(), "uuid", source.getSourceId(),
                    "invocation_source", invocationSource);
        }

        favoriteCallback = new FavoriteReceiver(this);

        // Posted rather than run, so the overlay runnable runs after onCreate returns and the
        // first layout pass can follow.
        handler.post(new DetailsOverlayRunnable(this));
    }

    @Override
    public void onReady()
    {
        try
        {
            // A RemoteException leaves accountInfo unchanged. setAppButtons shows the mods button
            // only while accountInfo is null.
            accountInfo = ContentRating.fromLabel(accountHelper.getAccountService()
                .getAccountValue(""));
        }
        catch (RemoteException e)
        {
        }

        // The buttons are refreshed only after details exist; before that there is nothing to base
        // the state on.
        if (details != null)
        {
            refreshButtons();
        }
    }

    /**
     * Rebuilds the slide animators with the current flipper width and no target. For example, with
     * width 800 the next item enters from 800 to 0 while the old one leaves from 0 to -800.
     * moveMedia installs them only once they exist.
     */
    final void updateAnimators()
    {
        MiscUtil.logVerbose(logTag, "Updating animator values");
        final int width = mediaFlipper.getWidth();
        slideInNext = ObjectAnimator.ofFloat(null, "translationX", width, 0);
        slideOutNext = ObjectAnimator.ofFloat(null, "translationX", 0, -width);
        slideInPrevious = ObjectAnimator.ofFloat(null, "translationX", -width, 0);
        slideOutPrevious = ObjectAnimator.ofFloat(null, "translationX", 0, width);
    }

    private View findView(int id)
    {
        return findViewById(id);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        accountHelper.bindServices();

        // Package info is reloaded on every resume because the app may have been installed,
        // removed or moved while the screen was paused.
        if(packageName != null)
        {
            loadPackageInfo();
        }

        ControllerButtonLegend controllerLegend = getControllerLegend();
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps);
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.back_allcaps);
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, R.string.pause_allcaps);
        controllerLegend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, R.string.mute_allcaps);
        updateLegend();

        // A fresh scroll thread is started on each resume. The one from the previous resume is
        // interrupted in onPause, so at most one runs while the screen is visible.
        updateThread = new ScrollProgressThread(this);
        updateThread.start();

        // While a system update dialog is shown, no details request is sent and the screen shows
        // only local launch state. Otherwise one request is built with the lookup order: latest
        // version uuid, package name, developer, page, community content.
        if (!SystemUpdateDialogs.isDialogShown())
        {
            final org.json.JSONObject requestJson = new org.json.JSONObject();

            try
            {
                requestJson.put("path", "/api/v1/details");

                if (appDescription != null && appDescription.getLatestVersionUuid() != null && !showLatest)
                {
                    requestJson.put("app", appDescription.getLatestVersionUuid());
                    MiscUtil.logDebug(logTag, "Querying for most recent version: " + requestJson.get("app"));
                }
                else if (packageName != null)
                {
                    requestJson.put("app", packageName);
                    MiscUtil.logDebug(logTag, "Querying for package name: " + requestJson.get("app"));
                }
                else if (developerId != null)
                {
                    requestJson.put("developer", developerId);
                    MiscUtil.logDebug(logTag, "Querying for developer uuid: " + requestJson.get("developer"));
                }
                else if (pageId != null)
                {
                    requestJson.put("page", pageId);
                    MiscUtil.logDebug(logTag, "Querying for generic uuid: " + requestJson.get("page"));
                }
                else if (communityContentId != null)
                {
                    requestJson.put("community_content", communityContentId);
                    MiscUtil.logDebug(logTag, "Querying for mod uuid: " + requestJson.get("community_content"));
                }
                else
                {
                    // Even when nothing matches, the request is still sent with only its path set.
                    Log.w(logTag, "Unable to determine what details to access.");
                }
    
                apiClient.requestPurchases(requestJson, apiCallback);
            }
            catch (JSONException e)
            {
                Log.e(logTag, "Could not build JSON request", e);
                finish();
            }
        }
        else
        {
            refreshLaunchState();
        }

        installReceiver = new DownloadStatusReceiver(this);
        // registerReceiver returns the current sticky intent, if any. Feeding it to onReceive
        // right away applies an install state that was broadcast before this registration.
        Intent pendingIntent = registerReceiver(installReceiver, installReceiver.createIntentFilter());
        if (pendingIntent != null)
        {
            installReceiver.onReceive(this, pendingIntent);
        }

        downloadReceiver = new DownloadStatusReceiver(this);
        // A second receiver of the same type listens with the same filter; its sticky result, if
        // any, is not replayed.
        registerReceiver(downloadReceiver, downloadReceiver.createIntentFilter());

        // The index is reset and the flip animations are set to zero length, so the first item
        // appears without a slide. moveMedia sets them to 300 ms after the first real move.
        selectedMediaIndex = 0;
        mediaFlipper.getInAnimation().setDuration(0);
        mediaFlipper.getOutAnimation().setDuration(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);

        // Only String tags are saved, so the server-defined buttons, which are tagged with
        // DetailsInfo.Button objects, are not restored by this path.
        String tag = getFocusedViewTag();

        if (tag != null) 
        {
            outState.putString("focused_view", tag);
        }

        if (mod != null) 
        {
            outState.putParcelable("mod", mod);
        }
    }

    private String getFocusedViewTag() 
    {
        final View focusedView = getCurrentFocus();
        final Object tag = (focusedView != null) ? focusedView.getTag() : null;

        if (tag instanceof String) 
        {
            return (String)tag;
        } 
        else 
        {
            return null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The focus tag is kept so doRequestFocus can restore focus when the content is rebuilt
        // after resume.
        focusedViewTag = getFocusedViewTag();

        accountHelper.unbindServices();

        // The auto-advance and the scroll thread are stopped here, and the receivers are
        // unregistered to match their registration in onResume.
        handler.removeCallbacks(autoAdvanceRunnable);
        updateThread.interrupt();

        unregisterReceiver(installReceiver);
        unregisterReceiver(downloadReceiver);

        if (downloadTask != null && !downloadTask.isCancelled())
        {
            downloadTask.cancel(true);
        }

        // Outstanding Ion requests started with this activity as context are cancelled, which
        // includes the gallery prefetches and the icon load.
        Ion.getDefault(this).cancelAll(this);

        // An open unmuted interval is closed first so the metric includes it. The total is then
        // reset so the next pause does not report the same seconds again.
        if (videoStartMillis > 0)
        {
            accumulateVideoTime();
        }

        PurchaseSource source = new PurchaseSource(this).resolveSource();
        if (source.getSourceType() != null && videoWatchedSeconds > 0)
        {
            final String invocationSource = getIntent().getStringExtra("invocationSource");
            MetricsLogger.logMetric(this, "video_watched", "type",
                source.getSourceType(), "uuid", source.getSourceId(),
                    "duration", Float.toString(videoWatchedSeconds), 
                        "invocation_source", invocationSource);
            videoWatchedSeconds = 0;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops buy-now answers from reaching this screen once it is gone.
        if (buyHandler != null)
        {
            buyHandler.detach();
        }
        super.onDestroy();
    }

    @Override
    public BackgroundType getBackgroundType()
    {
        return BackgroundType.Details;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        // The right trigger outside a 0.25 dead zone sets scrollSpeed to (int)(5 * value) and
        // consumes the event. For example 0.6 gives 3, 1.0 gives 5 and -0.5 gives -2. Inside the
        // dead zone the speed drops to 0 and the event goes to super.
        float rightTriggerValue = event.getAxisValue(MotionEvent.AXIS_RZ);
        
        if (rightTriggerValue >= 0.25f || rightTriggerValue <= -0.25f)
        {
            scrollSpeed = (int)(5 * rightTriggerValue);
            return true;
        }
        else
        {
            if (scrollSpeed != 0)
            {
                scrollSpeed = 0;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) 
        {
            // Clicking the page dots toggles the media frame: a stretched frame goes back inline
            // with its border forced visible, and an inline frame is stretched.
            case R.id.details_media_pages:
                if (isMediaOverflowing())
                {
                    expandMediaFrame(true);
                }
                else
                {
                    collapseMediaFrame();
                }
                break;
            case R.id.details_download:
                // While the update dialog is shown, the download click only shows that dialog
                // again and starts nothing.
                if (SystemUpdateDialogs.isDialogShown())
                {
                    SystemUpdateDialogs.showUpdateDialog(this, "DetailsActivity");
                    break;
                }
                
                Runnable onSuccess = new DetailsEnableRunnable(this);
                // A bundle download covers every tile in bundleTiles and runs on the thread-pool
                // executor, with the download button disabled until onSuccess runs.
                if (isBundle())
                {
                    downloadButton.setEnabled(false);
                    MiscUtil.logDebug(logTag, "Starting bundle download: " + appDescription.getPackageName());
                    new DownloadBundleTask(appDescription.getPackageName(), this, "DetailsActivity", details, bundleTiles, onSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else if (communityContentId != null)
                {
                    // For a mod, the latest mod record is fetched first and ModResultHandler deals
                    // with the result.
                    loadFavorite(new ModResultHandler(this));
                }
                else
                {
                    downloadButton.setEnabled(false);
                    downloadProgress.setProgress(0);
                    // When appDescription.getLatestVersionUuid() is null, the latest version cached by updateAppState
                    // through getLatestVersion is used.
                    String packageToDownload = appDescription.getLatestVersionUuid();
                    if (packageToDownload == null)
                    {
                        packageToDownload = fallbackPackage;
                    }
    
                    DownloadApkTask.downloadApp(
                        appDescription, 
                        packageToDownload,
                        this, isUpdate, onSuccess, "DetailsActivity");
                }
                break;
            case R.id.details_play:
                // For a mod, play opens the game's details screen: either the URL from details or
                // one built from the local mod's game package. When neither exists, only a warning
                // is logged.
                if (communityContentId != null)
                {
                    String modUrl = null;
                    if (details != null)
                    {
                        modUrl = details.appUrl;
                    }
                    else if (mod != null)
                    {
                        modUrl = "ouya://launcher/details?app=" + mod.getGamePackage();
                    }

                    if (modUrl != null)
                    {
                        Intent launchDetailsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(modUrl));
    
                        launchDetailsIntent.putExtra("invocationSource", DetailsActivity.class.getSimpleName());
    
                        startActivity(launchDetailsIntent);
                    }
                    else
                    {
                        Log.w(logTag, "Couldn't find URL from details or local mod");
                    }
                }
                else
                {
                    AppsUtils.launchApp(this, appDescription);
                }
                break;
            case R.id.details_buy:
                // buyHandler is created in loadAppDescription, and only when no community content
                // id is set.
                buyHandler.onBuyNowResponse("DetailsActivity");
                break;
            case R.id.details_favorite:
                // Favorite changes go out as an ordered broadcast. Removal needs only the package
                // name, while adding sends the whole description. favoriteCallback receives the
                // result on the handler, and the button stays disabled until then.
                final String action = (favorited)
                    ? "tv.zalvetra.console.action.REMOVE_FAVORITE"
                    : "tv.zalvetra.console.action.ADD_FAVORITE";
                Intent intent = new Intent(action);
                if(favorited)
                {
                    intent.putExtra("packageName", packageName);
                }
                else
                {
                    intent.putExtra("appDescription", appDescription);
                }

                sendOrderedBroadcast(intent, null, favoriteCallback, handler, 0, null, null);
                favoriteButton.setEnabled(false);
                break;
            case R.id.details_developer_page:
                Intent developerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(details.developer.url));
                developerIntent.putExtra("invocationSource", DetailsActivity.class.getSimpleName());
                startActivity(developerIntent);
                break;
            case R.id.details_bundle_contents:
                try
                {
                    // Builds a launcher apps URI for this page with the bundle title and tiles as
                    // extras.
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("ouya").authority("launcher").appendPath("apps")
                        .appendQueryParameter("page", URLEncoder.encode(pageId, "UTF-8"));

                    String title = getString(R.string.dev_games_title, details.title);
                    Intent bundleIntent = new Intent(Intent.ACTION_VIEW, builder.build());
                    bundleIntent.putExtra("invocationSource", DetailsActivity.class.getSimpleName());
                    bundleIntent.putExtra("title", title);
                    bundleIntent.putParcelableArrayListExtra("tiles", bundleTiles);
                    startActivity(bundleIntent);
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.e(logTag, "Unable to display bundle contents.", e);
                }
                break;
            case R.id.details_move:
                // DetailsResultCallback receives the result of the move dialog.
                StorageUtils.showMoveDialog(
                    this, packageName, new DetailsResultCallback(this));
                break;
            case R.id.details_remove:
                if (communityContentId != null)
                {
                    //remove mod
                    if (mod != null && mod.isInstalled())
                    {
                        // A mod is removed only after confirmation, and only when a local mod
                        // exists and reports itself installed; otherwise the click does nothing.
                        OuyaAlertBuilder confirmationDialog = new OuyaAlertBuilder(this);
                        confirmationDialog
                            .setTitle(R.string.details_uninstall)
                            .setMessage(R.string.uninstall_mod_message)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.details_uninstall, new DetailsDialogClickListener(this))
                            .show();
                    }
                }
                else
                {
                    //remove game
                    removeButton.setEnabled(false);
                    // The game's remove button is disabled first. LocalModCountCallback then
                    // receives the list of installed mods for this package.
                    contentStore.listInstalled(packageName, new LocalModCountCallback(this));
                }
                break;
            case R.id.details_cancel:
                if (downloadTask != null && !downloadTask.isCancelled())
                {
                    // Cancelling stops the monitor, removes the watched ids from the download
                    // manager and clears the recorded download for each bundle member or for the
                    // single app. The screen is then refreshed in the normal or the update-blocked
                    // way.
                    downloadTask.cancelDownloads();
                    downloadManager2.remove(downloadIds);
                    if (isBundle())
                    {
                        for (AppDescription details : (ArrayList<AppDescription>)bundleTiles)
                        {
                             installedApps.removeDownload(details.getPackageName(), true);
                        }
                    }
                    else
                    {
                         installedApps.removeDownload(packageName, true);
                    }

                    if (!SystemUpdateDialogs.isDialogShown())
                    {
                        refreshButtons();
                        downloadButton.requestFocus();
                        downloadButton.setEnabled(true);
                    }
                    else
                    {
                        refreshLaunchState();
                    }
                    MetricsLogger.logMetric(this, "app_download_canceled", "package", packageName);
                    installing = false;
                }
                break;
            case R.id.details_flag:
                // The flag button fetches the latest mod and hands it to ModDownloadCallback.
                loadFavorite(new ModDownloadCallback(this));
                break;
            case R.id.details_mods:
                Intent modbrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(details.ccUrl));

                modbrowserIntent.putExtra("invocationSource", DetailsActivity.class.getSimpleName());
                modbrowserIntent.putExtra("title", getString(R.string.community_content));
                modbrowserIntent.putExtra("mod_package", packageName);

                startActivity(modbrowserIntent);
                break;
            // Server-defined buttons carry their DetailsInfo.Button as tag. A button with offUrl
            // is a toggle: it calls offUrl when status is on and url otherwise, and stays disabled
            // until ButtonStatusCallback2 answers. Any other button opens its URL, and URLs
            // containing "apps" also get the title and the app tiles.
            default:
                //see if it has a tag
                Object tag = view.getTag();
                if (tag != null && tag instanceof DetailsInfo.Button)
                {
                    DetailsInfo.Button dim = (DetailsInfo.Button)tag;
                    //start request and disable button before hitting server
                    if (dim.offUrl != null)
                    {
                        String url = dim.status ? dim.offUrl : dim.url;
                        view.setEnabled(false);
                        org.json.JSONObject requestJson = new org.json.JSONObject();
                        try
                        {
                            requestJson.put("path", Uri.parse(url).getPath());
                            apiClient.requestPurchasesFiltered(requestJson, true, 
                                new ButtonStatusCallback2(this, dim, view));
                        }
                        catch (JSONException e)
                        {
                            Log.e(logTag, "Unable to construct request");
                        }
                    }
                    else
                    {
                        //open the button's link
                        Intent buttonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dim.url));
    
                        buttonIntent.putExtra("invocationSource", DetailsActivity.class.getSimpleName());
    
                        if (dim.url.contains("apps"))
                        {
                            String title = getString(R.string.dev_games_title, details.title);
                            buttonIntent.putExtra("title", title);
                            buttonIntent.putParcelableArrayListExtra("tiles", DetailsInfo.buildAppDescriptions(details.apps));
                        }
    
                        startActivity(buttonIntent);
                    }
                }
                break;
        }
    }

    final void showRemoveDialog(boolean focusFirst)
    {
        String internalMediaState = StorageUtils.getExternalVolumeId(this);
        String appMediaState = installedApps.getVolume(packageName);
        // The package is treated as removable when its volume is unknown, at most one character
        // long, or equal to the volume id from StorageUtils. For example, a recorded volume equal
        // to that id gives true.
        boolean removable = appMediaState == null || appMediaState.length() <= 1 || appMediaState.equals(internalMediaState);

        UninstallDialogFragment dialog = UninstallDialogFragment.newInstance(packageName, removable, focusFirst, new EnableButtonRunnable(this));
        dialog.show(getFragmentManager(), "dialog");
    }

    final void loadModDetails()
    {
        // Deletes the current mod; UninstallCallback receives the result. mod must be non-null
        // here.
        mod.delete(new UninstallCallback(this));
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
    {
        // Seekbar progress is used directly as the scroll offset in pixels.
        scrollableContent.setScrollY(progress);
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar)
    {
        isDraggingScroll = true;
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar)
    {
        isDraggingScroll = false;
    }

    final void loadPackageInfo()
    {
        try
        {
            // Disabled and uninstalled-but-kept packages are included. On NameNotFoundException
            // the field is left as it was and only a verbose log records the miss.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            MiscUtil.logVerbose(logTag, "Unable to get package info: " + e.getMessage());
        }
    }

    final boolean isBundle()
    {
        return details != null && details.bundle != null;
    }

    /**
     * Rows named with a "key:" prefix come from createDetailRow, which may return null, and the
     * row is then skipped. A separator follows each added row unless its index is the last,
     * maxRows-1. With three rows at indexes 0, 1 and 2, separators follow rows 0 and 1.
     */
    private void addMetaRow(LayoutInflater inflater, String str, int index, int maxRows)
    {
        View row = null;

        if (str.startsWith("key:"))
        {
            row = createDetailRow(str.substring("key:".length()));
        }
        else
        {
            row = inflater.inflate(R.layout.view_details_text, null);
            ((OuyaTextView)row).setText(str);
        }

        if (row != null)
        {
            metaDataContainer.addView(row);
            if (index < (maxRows-1))
            {
                inflater.inflate(R.layout.view_details_separator, metaDataContainer);
            }
        }
    }

    final void populateUI()
    {
        // Nothing is drawn until details exist, so onBuyNowData may call this safely before the
        // response arrives.
        if (details == null)
        {
            return;
        }

        titleView.setText(details.title);

        boolean isABundle = isBundle();

        // build the meta data
        LayoutInflater inflater = LayoutInflater.from(this);

        metaDataContainer.removeAllViews();
        int metaDataIndex = 0;
        // rowCount counts the extra bundle rows: one for the content rating and one more when
        // purchased. The index keeps running into the metadata loop, so the separator rule covers
        // all rows. A purchased bundle with two metadata entries gives rowCount 4 and no separator
        // after index 3.
        int rowCount = details.metaData.length;
        if (isABundle)
        {
            rowCount++;
            if (details.bundle.purchased)
            {
                rowCount++;
                addMetaRow(inflater, "key:purchased", metaDataIndex++, rowCount);
            }
            addMetaRow(inflater, "key:bundle.contentRating", metaDataIndex++, rowCount);
        }
        for (int i = 0; i < details.metaData.length; i++, metaDataIndex++)
        {
            addMetaRow(inflater, details.metaData[i], metaDataIndex, rowCount);
        }
        metaDataContainer.setVisibility(LinearLayout.VISIBLE);

        descriptionView.setText(details.description);
        handler.post(populateRunnable);

        if (details.inAppPurchases)
        {
            if (details.premium)
            {
                iapLabel.setText(R.string.details_premium_with_iap);
            }
            else
            {
                iapLabel.setText(R.string.details_free_with_iap);
            }
        }
        else
        {
            // Without in-app purchases, the label's height and bottom margin are set to zero.
            iapLabel.setHeight(0);
            ((RelativeLayout.LayoutParams)iapLabel.getLayoutParams()).bottomMargin = 0;
        }

        // The media area is built only while the adapter is empty, so later calls do not reset the
        // flipper, the mute state or the video start time.
        if (mediaAdapter.getCount() == 0)
        {
            mediaAdapter.clear();

            // The mute default comes from the server. An unmuted video gets full volume,
            // high-resolution playback and an open watch-time interval; a muted one starts with no
            // interval.
            videoMuted = details.muted;
            mediaAdapter.setDefaultVideoVolume(videoMuted ? 0 : 1);
            mediaAdapter.setForceHighResVideo(!videoMuted);
            videoStartMillis = videoMuted ? 0 : System.currentTimeMillis();

            getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_X,
                videoMuted ? R.string.details_unmute : R.string.mute_allcaps);

            if ((details.mediaTiles != null) && (details.mediaTiles.length > 0))
            {
                mediaAdapter.addAll(details.mediaTiles);

                mediaPages.setFocusable(true);
                mediaPages.removeAllViews();
                // Page dots are added only when there is more than one tile. For image tiles, Ion
                // bitmap loads are started for the thumbnail and the full image without using the
                // result.
                if (details.mediaTiles.length > 1)
                {
                    for (DetailsInfo.MediaTile mediaTile : details.mediaTiles)
                    {
                        inflater.inflate(R.layout.view_details_page, mediaPages, true);

                        // prefetch the images of the gallery
                        if (mediaTile.type.equals("image"))
                        {
                            if (mediaTile.urls.thumbnail != null)
                            {
                                Builders.Any.B builder = Ion.with(this).load(mediaTile.urls.thumbnail);
                                builder.asBitmap();
                            }

                            if (mediaTile.urls.full != null)
                            {
                                Builders.Any.B builder = Ion.with(this).load(mediaTile.urls.full);
                                builder.asBitmap();
                            }
                        }
                    }
                }
            }
            else
            {
                // Without media tiles, the app icon is shown in the frame instead.
                loadAppIcon();
            }

            // The frame is laid inline, the adapter is refreshed, showPrevious is called, and the
            // auto-advance runnable runs at once instead of after a delay.
            expandMediaFrame(false);

            mediaAdapter.notifyDataSetChanged();
            mediaFlipper.showPrevious();

            autoAdvanceRunnable.run();
        }

        if (details != null && details.developer != null && details.developer.founder)
        {
            founderBadge.setVisibility(View.VISIBLE);
        }

        // The focused button's tag is kept across the rebuild. The rebuilt button with an equal
        // tag gets focus back, or the first child when none matches.
        Object savedFocus = null;

        if (buttonContainer.hasFocus())
        {
            savedFocus = getCurrentFocus().getTag();
            MiscUtil.logDebug(logTag, "populateUI, found focus: " + describeView(getCurrentFocus()));
        }

        buttonContainer.removeAllViews();

        if (details.buttons != null && details.buttons.length > 0)
        {
            for (DetailsInfo.Button b : details.buttons)
            {
                OuyaButton buttonView;

                // Buttons without text are skipped and never added.
                if (b.text == null || b.text.isEmpty())
                {
                    continue;
                }

                if ((b.bold!=null) && b.bold)
                {
                    buttonView = (OuyaButton)inflater.inflate(R.layout.view_details_button_bold, null, false);
                }
                else
                {
                    buttonView = (OuyaButton)inflater.inflate(R.layout.view_details_button, null, false);
                }

                buttonView.setTag(b);
                buttonView.setOnClickListener(this);
                buttonView.setOnFocusChangeListener(this);
                buttonView.setText(b.text);

                // Toggle buttons start disabled. Their state is read from the path of statusUrl,
                // and ButtonStatusCallback gets the answer together with the button and its view.
                if (b.offUrl != null)
                {
                    buttonView.setEnabled(false);
                    org.json.JSONObject requestJson = new org.json.JSONObject();
                    try
                    {
                        requestJson.put("path", Uri.parse(b.statusUrl).getPath());
                        apiClient.requestPurchasesFiltered(requestJson, true, new ButtonStatusCallback(this, b, buttonView));
                    }
                    catch (JSONException e)
                    {
                        Log.e(logTag, "Unable to send request", e);
                    }
                }

                buttonContainer.addView(buttonView);
            }

            View toFocus = null;

            if (savedFocus != null)
            {
                toFocus = buttonContainer.findViewWithTag(savedFocus);
            }

            if (toFocus == null)
            {
                toFocus = buttonContainer.getChildAt(0);
            }

            doRequestFocus(toFocus);
        }

        refreshButtons();
    }

    final String describeView(View view)
    {
        if (view instanceof Button)
        {
            return "button \"" + ((Button)view).getText() + "\"";
        }
        else
        {
            return view.getClass().getSimpleName();
        }
    }

    /**
     * A saved focus tag replaces the requested target once, if that view is visible, and is then
     * cleared. A hidden one is kept for a later call. Focus is then requested at once without
     * sound, and again through a posted runnable that replaces any pending one, so the newest
     * target wins.
     */
    public void doRequestFocus(View toFocus)
    {
        if (focusedViewTag != null)
        {
            View findView = getWindow().getDecorView().findViewWithTag(focusedViewTag);

            if (findView != null)
            {
                if (findView.getVisibility() == View.VISIBLE)
                {
                    MiscUtil.logDebug(logTag, "Swapping: " + describeView(toFocus) + " for saved focus: " + focusedViewTag);
                    toFocus = findView;
                    focusedViewTag = null;
                }
                else
                {
                    MiscUtil.logDebug(logTag, "Skipping non-visible saved focus: " + focusedViewTag);
                }
            }
        }

        MiscUtil.logDebug(logTag, "Immediate request focus: " + describeView(toFocus));
        View toFocusIn = toFocus;
        requestFocusSilently(toFocusIn);

        if (pendingFocusRunnable != null)
        {
            handler.removeCallbacks(pendingFocusRunnable);
            pendingFocusRunnable = null;
        }
        pendingFocusRunnable = new DelayedFocusRunnable(this, toFocusIn);
        handler.post(pendingFocusRunnable);
    }

    /**
     * Sets the static sound suppression flag around requestFocus and clears it afterwards; this
     * works because focus requests run on the main thread.
     */
    final boolean requestFocusSilently(final View view)
    {
        OuyaButton.suppressFocusSound = true;

        boolean result = view.requestFocus();

        OuyaButton.suppressFocusSound = false;

        return result;
    }


    /**
     * Used when no details request was sent. The description shows a browser, offline or
     * update-blocked message in that order of priority, and then the launch intent, buttons and
     * download state are worked out from local data only.
     */
    final void refreshLaunchState()
    {
        //update finite details
        if (appDescription != null)
        {
            titleView.setText(appDescription.getTitle());
        }

        if (packageName != null && packageName.equals("com.android.browser"))
        {
            descriptionView.setText(R.string.details_browser);
        }
        else if (!ConnectivityUtil.isNetworkConnected(this, false))
        {
            descriptionView.setText(R.string.details_offline);
        }
        else if (SystemUpdateDialogs.isDialogShown())
        {
            descriptionView.setText(R.string.update_nonrequired_blocked_message);
        }

        // The game launcher is looked up first, and a plain launcher activity in the package is
        // the fallback.
        launchIntent = applySystemUiFlags();

        if (launchIntent == null)
        {
            launchIntent = onActiveChanged(false);
        }

        refreshButtons();

        if (packageName != null)
        {
            updateDownloadState();
        }
    }

    private void updateDownloadState()
    {
        String installedVersion = installedApps.getInstalledVersion(packageName);
        Long downloadable = installedApps.getDownloadId(packageName);

        // A single download id is recorded per package. When one exists, any previous monitor is
        // cancelled and a new one is started for it.
        if (downloadable != null)
        {
            downloadIds = new long[]{ downloadable };
        }
        else
        {
            downloadIds = null;
        }

        //process states
        if (downloadIds != null)
        {
            //create monitor task
            if (downloadTask != null && !downloadTask.isCancelled())
            {
                downloadTask.cancel(true);
            }
            downloadTask = new DownloadMonitorTask(this, downloadProgress, downloadIds, new DownloadCompletionListener(this));
            downloadTask.executeOnExecutor(DownloadMonitorTask.THREAD_POOL_EXECUTOR);
        }

        // Watched downloads show as queued or downloading. Otherwise a package with no launch
        // intent is shown as installed elsewhere, with play hidden when downloads are hidden or no
        // version is installed. A package that can be launched is shown as available.
        boolean queued = isDownloadQueued();
        if (downloadIds != null)
        {
            if (queued)
            {
                setAppButtons(AppInstallState.DOWNLOAD_QUEUED);
            }
            else
            {
                setAppButtons(AppInstallState.DOWNLOADING);
            }
        }
        else if (launchIntent == null)
        {
            setAppButtons(AppInstallState.INSTALLED_ELSEWHERE);
            mediaSpinner.setVisibility(View.GONE);
            if (hideDownloadButton || installedVersion == null)
            {
                playButton.setVisibility(View.GONE);
            }
        }
        else
        {
            setAppButtons(AppInstallState.INSTALLED_AVAILABLE);
        }

        // Focus goes to play after the state change; doRequestFocus may replace it with a saved
        // focus tag.
        doRequestFocus(playButton);
        updateRemoveButton();
        loadAppIcon();
    }

    /**
     * Each call adds a new full-size image view to the media frame. The store image is loaded
     * through Ion when details, connectivity and a description are present; otherwise the icon
     * comes from the APK.
     */
    private void loadAppIcon()
    {
        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //attempt to get launcher icon from store
        if (details != null && ConnectivityPollService.isConnected() && appDescription != null)
        {
            Builders.IV.F future = Ion.with(icon).fadeIn(false);
            future.load(appDescription.getImageUrl());
        }
        //use icon on apk to render fallback image
        else
        {
            icon.setImageDrawable(AppTileInfo.loadImageFromApk(packageName, this));
        }
        mediaFrame.addView(icon);
    }

    final void populateMod()
    {
        titleView.setText(mod.getTitle());
        descriptionView.setText(mod.getDescription());

        // Only the first screenshot is shown, and only when the mod has at least one.
        if (mod.getScreenshots().size() > 0)
        {
            ImageView icon = new ImageView(this);
            icon.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            Bitmap image = ((OuyaModScreenshot)mod.getScreenshots().get(0)).getBitmap();
            BitmapDrawable drawable = new BitmapDrawable(getResources(), image);
            drawable.setBounds(0, 0, image.getWidth(), image.getHeight());
            icon.setImageDrawable(drawable);
            mediaFrame.addView(icon);
        }

        refreshButtons();
    }

    /**
     * A and B are always listed in the legend, while Y and X are added only when a video is on
     * screen.
     */
    private void updateLegend()
    {
        ControllerButtonLegend legend = getControllerLegend();
        ArrayList<Integer> visibleButtons = new ArrayList<Integer>();
        visibleButtons.add(KeyEvent.KEYCODE_BUTTON_A);
        visibleButtons.add(KeyEvent.KEYCODE_BUTTON_B);

        if (hasVideoControls)
        {
            visibleButtons.add(KeyEvent.KEYCODE_BUTTON_Y);
            visibleButtons.add(KeyEvent.KEYCODE_BUTTON_X);
        }

        int[] visibleArray = new int[visibleButtons.size()];
        int i = 0;
        for (Integer item : visibleButtons)
        {
            visibleArray[i++] = item;
        }

        legend.setVisibleButtons(visibleArray);
    }

    /**
     * Copies a list of Long values into a primitive array in order; for example [3, 7] gives {3,
     * 7}.
     */
    public static long[] toLongArray(List list) {
        long[] ret = new long[list.size()];
        for(int i = 0;i < ret.length;i++)
            ret[i] = ((Long)list.get(i)).longValue();
        return ret;
    }

    /**
     * True only when ids exist and the download manager reports every one as active. For example,
     * ids {5, 9} with 5 active and 9 not give false, and a null array gives false.
     */
    private boolean isDownloadQueued()
    {
        boolean queued = (downloadIds != null);

        if (downloadIds != null)
        {
            for (long id : downloadIds)
            {
                queued = queued & downloadManager2.isActive(id);
            }
        }

        return queued;
    }

    /**
     * Picks the state logic by what the screen shows: package first, then bundle, then mod. With
     * none of these set, nothing changes.
     */
    final void refreshButtons()
    {
        if (packageName != null)
        {
            updateAppState();
        }
        else if (isBundle())
        {
            updateBundleState();
        }
        else if (communityContentId != null)
        {
            updateModState();
        }
    }

    /**
     * The lookup key is the package name, otherwise the page id, otherwise null. A buy-now helper
     * is created only for apps and bundles, not for mods.
     */
    final void loadAppDescription()
    {
        String uuid = null;

        if (packageName != null)
        {
            uuid = packageName;
        }
        else if (pageId != null)
        {
            uuid = pageId;
        }

        appDescription = details.getAppDescription(uuid);

        if (communityContentId == null)
        {
            buyHandler = BuyNowHelper.create(this, appDescription, this);
        }
    }

    private void updateAppState()
    {
        Long downloadable = installedApps.getDownloadId(packageName);
        if (downloadable != null)
        {
            downloadIds = new long[]{ downloadable };
        }
        else
        {
            downloadIds = null;
        }

        // Are all of the downloads still queued?
        boolean queued = isDownloadQueued();

        // The latest version comes from the versions provider, not from the server response. For
        // example, installed "a1" with latest "b2" makes isUpdate true, while a missing latest
        // version makes it false.
        fallbackPackage = getLatestVersion();
        String installedVersion = installedApps.getInstalledVersion(packageName);
        String packageMedia = installedApps.getVolume(packageName);
        String internalMedia = StorageUtils.getExternalVolumeId(this);

        isUpdate = installedVersion != null && fallbackPackage != null &&
                !fallbackPackage.equals(installedVersion);

        launchIntent = applySystemUiFlags();

        if (launchIntent == null)
        {
            launchIntent = onActiveChanged(false);
        }

        // Setup an appDescription if the user linked directly to us
        if (appDescription == null && details != null)
        {
            loadAppDescription();
        }

        if (downloadIds != null)
        {
            if (downloadTask != null && !downloadTask.isCancelled())
            {
                downloadTask.cancel(true);
            }
            downloadTask = new DownloadMonitorTask(this, downloadProgress, downloadIds, new DownloadCompletionListener(this));
            downloadTask.executeOnExecutor(DownloadMonitorTask.THREAD_POOL_EXECUTOR);
        }

        if (details != null)
        {
            updatePurchaseButton();

            if (details.developer.url != null)
            {
                developerPageButton.setVisibility(View.VISIBLE);
            }
        }

        // Order of decision: an update that is possible online with no download becomes purchase,
        // installed elsewhere or updateable; active downloads become queued or downloading; a
        // launchable app becomes purchase or available on any volume; anything else is installed
        // elsewhere, purchase, installing or downloadable.
        if (isUpdate && ConnectivityPollService.isConnected() && downloadIds == null)
        {
            if (details!=null && details.premium && buyNowAvailable)
            {
                setAppButtons(AppInstallState.PURCHASE_REQUIRED);
            }
            else if (packageMedia != null && packageMedia.length() > 1 && !packageMedia.equals(internalMedia))
            {
                setAppButtons(AppInstallState.INSTALLED_ELSEWHERE);
            }
            else
            {
                setAppButtons(AppInstallState.UPDATEABLE);
            }
        }
        else if (downloadIds != null)
        {
            if (queued)
            {
                setAppButtons(AppInstallState.DOWNLOAD_QUEUED);
            }
            else
            {
                setAppButtons(AppInstallState.DOWNLOADING);
            }
        }
        else if (launchIntent != null)
        {
            if (packageMedia != null && packageMedia.length() > 1)
            {
                //installed on external, show as installed and only if premium tell users to buy it
                if (details!=null && details.premium && buyNowAvailable)
                {
                    setAppButtons(AppInstallState.PURCHASE_REQUIRED);
                }
                else
                {
                    setAppButtons(AppInstallState.INSTALLED_AVAILABLE);
                }
            }
            else
            {
                if (details!=null && details.premium && buyNowAvailable)
                {
                    setAppButtons(AppInstallState.PURCHASE_REQUIRED);
                }
                else
                {
                    setAppButtons(AppInstallState.INSTALLED_AVAILABLE);
                }
            }
        }
        else
        {
            //not launchable here but installed on another volume: show it is unavailable
            if (packageMedia != null && packageMedia.length() > 1 && !packageMedia.equals(internalMedia))
            {
                setAppButtons(AppInstallState.INSTALLED_ELSEWHERE);
            }
            else
            {
                //if premium, don't allow download
                if (details!=null && details.premium && buyNowAvailable)
                {
                    setAppButtons(AppInstallState.PURCHASE_REQUIRED);
                }
                else
                {
                    if (installing)
                    {
                        setAppButtons(AppInstallState.INSTALLING);
                    }
                    else
                    {
                        setAppButtons(AppInstallState.DOWNLOADABLE);
                    }
                }
            }
        }

        boolean isSystemApp = isSystemApp();

        // Move is offered only when a volume id exists and is not the literal "(null)", the
        // package is installed and it is not a system app.
        if (internalMedia != null && !internalMedia.equals("(null)") && packageInfo != null && !isSystemApp)
        {
            moveButton.setVisibility(View.VISIBLE);
        }
        else
        {
            moveButton.setVisibility(View.GONE);
        }

        updateRemoveButton();

        if (hideDownloadButton && launchIntent == null)
        {
            downloadButton.setVisibility(View.GONE);
        }

        // The favorite button stays disabled until favoriteCallback answers the IS_FAVORITE
        // ordered broadcast on the handler.
        favoriteButton.setVisibility(View.VISIBLE);
        favoriteButton.setEnabled(false);
        Intent intent = new Intent("tv.zalvetra.console.action.IS_FAVORITE");
        intent.putExtra("packageName", packageName);
        sendOrderedBroadcast(intent, null, favoriteCallback, handler, 0, null, null);
    }

    private void updatePurchaseButton()
    {
        // Shown when buy-now is available for a premium app or a promoted product and the config
        // allows buy-now. The price text is taken from the promoted product, and subscriptions use
        // their own label.
        if (((details.premium && buyNowAvailable) || (details.promotedProduct != null && buyNowAvailable)) 
            && ConfigManager.isBuyNowEnabled())
        {
            buyButton.setVisibility(View.VISIBLE);

            if (ConfigManager.isBuyNowPriceEnabled())
            {
                final String priceString = CurrencyFormat.format(
                    details.promotedProduct.currency, details.promotedProduct.localPrice);
                
                int resId = R.string.buy_now_with_price_allcaps;

                switch (details.promotedProduct.getType())
                {
                    case SUBSCRIPTION:
                        resId = R.string.subscribe_with_price_allcaps;
                        break;
                }
                
                buyButton.setText(getString(resId, priceString));
            }
        }
        else
        {
            buyButton.setVisibility(View.GONE);
        }
    }

    private void updateBundleState()
    {
        boolean bundleActive = true;

        // Before the first buy-now data arrives, the bundle counts as active, so an unpurchased
        // bundle starts with the purchase buttons.
        bundleActive &= buyNowAvailable || !detailsLoaded;

        if (!details.bundle.purchased && bundleActive)
        {
            setBundleButtons(BundleInstallState.PURCHASE_REQUIRED);
        }
        else
        {
            boolean isInstalled = true;

            // The bundle counts as installed only when every tile's latest version is installed;
            // an empty tile list counts as installed.
            for (AppDescription details : (ArrayList<AppDescription>)bundleTiles)
            {
                isInstalled = isInstalled & AppVersionStore.isVersionInstalled(details.getPackageName(), details.getLatestVersionUuid(), this);
            }

            if (isInstalled)
            {
                //all installed, create a different set of buttons
                setBundleButtons(BundleInstallState.INSTALLED);
            }
            else
            {
                long[] downloadable = null;

                // Download ids are looked up by the bundle's games and a group derived from its
                // purchase URL. The monitor is also given the game count for its progress.
                String groupId = DownloadBundleTask.getBundleGroup(details.bundle.purchaseUrl);
                List<Long> downloadables = installedApps.queryDownloadIds(details.bundle.games, groupId);
                if (downloadables.size() > 0)
                {
                    downloadable = toLongArray(downloadables);
                    MiscUtil.logDebug(logTag, "Found " + downloadables.size() + " downloads");
                }
                else
                {
                    downloadable = null;
                }
                downloadIds = downloadable;

                boolean queued = isDownloadQueued();
                if (downloadIds != null)
                {
                    if (downloadTask != null && !downloadTask.isCancelled())
                    {
                        downloadTask.cancel(true);
                    }
                    downloadTask = new DownloadMonitorTask(this, downloadProgress, downloadIds, details.bundle.games.length, new DownloadCompletionListener(this));
                    downloadTask.executeOnExecutor(DownloadMonitorTask.THREAD_POOL_EXECUTOR);

                    if (queued)
                    {
                        setBundleButtons(BundleInstallState.DOWNLOAD_QUEUED);
                    }
                    else
                    {
                        setBundleButtons(BundleInstallState.DOWNLOADING);
                    }
                }
                else
                {
                    setBundleButtons(BundleInstallState.DOWNLOADABLE);
                }
            }
        }
    }

    private void updateModState()
    {
        ModDownloadState state;

        // A null mod or an uninstalled one is downloadable. An installed mod whose revision is
        // below the server revision is updateable; for example, revision 2 against server revision
        // 3 gives UPDATEABLE.
        if (mod != null)
        {
            if (mod.isDownloading())
            {
                state = ModDownloadState.DOWNLOADING;
            }
            else
            {
                if (mod.isInstalled())
                {
                    if (details != null && mod.getRevision() < details.revision)
                    {
                        state = ModDownloadState.UPDATEABLE;
                    }
                    else
                    {
                        state = ModDownloadState.INSTALLED;
                    }
                }
                else
                {
                    state = ModDownloadState.DOWNLOADABLE;
                }
            }
        }
        else
        {
            state = ModDownloadState.DOWNLOADABLE;
        }

        setModButtons(state);
    }

    /**
     * Layout params are reset to wrap content each time, so the button resizes to the new label.
     */
    private void setDownloadText(int resid)
    {
        downloadButton.setText(resid);

        final RelativeLayout.LayoutParams downloadButtonLayout =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        downloadButton.setLayoutParams(downloadButtonLayout);
    }

    final void setBundleButtons(BundleInstallState state)
    {
        // Repeating the current state returns at once. Otherwise the download, progress, buy and
        // cancel views are hidden first, and the chosen state turns on only its own views before
        // moving focus.
        if (bundleButtonState == state)
        {
            MiscUtil.logDebug(logTag, "Ignoring duplicate button update");
            return;
        }
        bundleButtonState = state;

        downloadButton.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        // Bundle contents are offered only when the bundle lists apps.
        if(details.bundle.apps != null && details.bundle.apps.length > 0)
            bundleButton.setVisibility(View.VISIBLE);
        else
            bundleButton.setVisibility(View.GONE);

        OuyaButton targetButton = null;

        switch (state)
        {
            case DOWNLOADABLE:
                downloadButton.setVisibility(View.VISIBLE);
                targetButton = downloadButton;
                downloadButton.setEnabled(true);
                setDownloadText(R.string.free_download_allcaps);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case DOWNLOADING:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.downloading_allcaps);
                downloadButton.setEnabled(false);
                targetButton = downloadButton;
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(false);
                cancelButton.setVisibility(View.VISIBLE);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case DOWNLOAD_QUEUED:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.download_in_queue_allcaps);
                downloadButton.setEnabled(false);
                targetButton = downloadButton;
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(true);
                cancelButton.setVisibility(View.VISIBLE);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case PURCHASE_REQUIRED:
                buyButton.setVisibility(View.VISIBLE);
                targetButton = buyButton;
                mediaPages.setNextFocusDownId(R.id.details_buy);

                if (ConfigManager.isBuyNowPriceEnabled())
                {
                    float price = details.bundle.price;
                    String money = CurrencyFormat.format(details.bundle.currency, price);
                    buyButton.setText(getString(R.string.buy_now_with_price_allcaps, money));
                }

                break;
            case INSTALLED:
                targetButton = bundleButton;
                break;
            case INSTALLING:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.installing_allcaps);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(true);
                mediaPages.setNextFocusDownId(R.id.details_download);
                targetButton = downloadButton;
                break;
            default:
                Log.wtf(logTag, "Shouldn't happen.", new RuntimeException());
                break;
        }

        if (targetButton != null)
        {
            doRequestFocus(targetButton);
        }
    }

    final void setAppButtons(AppInstallState status)
    {
        // Repeating the current state is ignored. Otherwise download, progress, play, cancel and
        // mods are reset to hidden, with play re-enabled and relabelled, before the case turns on
        // its own views.
        if(status == buttonState)
        {
            return;
        }

        buttonState = status;

        MiscUtil.logDebug(logTag, "updateAppButtons called with status: " + status);
        downloadButton.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        playButton.setEnabled(true);
        playButton.setText(R.string.play);
        playButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        modsButton.setVisibility(View.GONE);

        OuyaButton targetButton = null;

        switch (status)
        {
            case DOWNLOADABLE:
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setEnabled(true);
                setDownloadText(R.string.free_download_allcaps);
                targetButton = downloadButton;
                moveButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case STARTING_DOWNLOAD:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.starting_allcaps);
                downloadButton.setEnabled(false);
                targetButton = downloadButton;
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(true);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case DOWNLOADING:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.downloading_allcaps);
                downloadButton.setEnabled(false);
                targetButton = downloadButton;
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(false);
                cancelButton.setVisibility(View.VISIBLE);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case DOWNLOAD_QUEUED:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.download_in_queue_allcaps);
                downloadButton.setEnabled(false);
                targetButton = downloadButton;
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(true);
                cancelButton.setVisibility(View.VISIBLE);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case INSTALLED_AVAILABLE:
                // Play is shown only for a free app or when buy-now is unavailable. Its label is
                // "try now" when buy-now is available, play when the launcher check passes, and
                // launch otherwise.
                if ((details != null && !details.premium) || !buyNowAvailable)
                {
                    //show play if we don't have buy buttons
                    playButton.setVisibility(View.VISIBLE);
                    if (buyNowAvailable)
                    {
                        playButton.setText(R.string.try_now_allcaps);
                    }
                    else if ( AppLauncher.isLaunchable(this, packageName, true))
                    {
                        playButton.setText(R.string.play);
                    }
                    else
                    {
                        playButton.setText(R.string.launch_allcaps);
                    }
                    targetButton = playButton;
                    mediaPages.setNextFocusDownId(R.id.details_play);
                }
                break;
            case INSTALLED_ELSEWHERE:
                playButton.setVisibility(View.VISIBLE);
                playButton.setEnabled(false);
                playButton.setText(R.string.installed_elsewhere);
                targetButton = playButton;
                break;
            case INSTALLING:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.installing_allcaps);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(true);
                mediaPages.setNextFocusDownId(R.id.details_download);
                targetButton = downloadButton;
                break;
            case UPDATEABLE:
                //show only download if we don't have buy buttons
                if ((details != null && !details.premium) || !buyNowAvailable)
                {
                    downloadButton.setVisibility(View.VISIBLE);
                    setDownloadText(R.string.update);
                    mediaPages.setNextFocusDownId(R.id.details_download);
                    targetButton = downloadButton;
                }
                break;
            case UPDATING:
                downloadButton.setVisibility(View.VISIBLE);
                setDownloadText(R.string.updating_allcaps);
                downloadButton.setEnabled(false);
                targetButton = downloadButton;
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setIndeterminate(true);
                mediaPages.setNextFocusDownId(R.id.details_download);
                break;
            case PURCHASE_REQUIRED:
                // Only focus and navigation are set here; the buy button's visibility comes from
                // updatePurchaseButton.
                targetButton = buyButton;
                mediaPages.setNextFocusDownId(R.id.details_buy);
                break;
            default:
                break;
        }

        // The mods button appears only when the app has community content and no account content
        // rating was read.
        if (details!=null && details.ccUrl!=null && accountInfo == null)
        {
            modsButton.setVisibility(View.VISIBLE);
        }

        if (targetButton != null)
        {
            doRequestFocus(targetButton);
        }
    }

    private void setModButtons(ModDownloadState status)
    {
        downloadButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        removeButton.setVisibility(View.GONE);
        // Unlike the app and bundle versions, this runs on every call. The flag button follows the
        // mod's flaggable state.
        flagButton.setVisibility(mod != null && mod.isFlaggable() ? View.VISIBLE : View.GONE);

        OuyaButton targetButton = null;

        switch(status)
        {
            case DOWNLOADING:
                downloadButton.setEnabled(false);
                downloadButton.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                // Zero progress reads as queued, and any progress reads as downloading.
                setDownloadText((downloadProgress.getProgress() == 0)
                    ? R.string.download_in_queue_allcaps 
                    : R.string.downloading_allcaps);
                targetButton = downloadButton;
                break;
            case INSTALLED:
                String gameName = details != null
                    ? details.gameTitle
                    : AppLauncher.getAppName(this, mod.getGamePackage());

                playButton.setText(getString(R.string.go_to_game_name, gameName));
                playButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                targetButton = playButton;
                break;
            default:
                downloadButton.setEnabled(true);
                downloadButton.setVisibility(View.VISIBLE);
                if (mod != null && mod.isInstalled())
                {
                    setDownloadText(R.string.update);
                }
                else
                {
                    setDownloadText(R.string.free_download_allcaps);
                }
                targetButton = downloadButton;
                break;
        }

        if (targetButton != null)
        {
            doRequestFocus(targetButton);
        }
    }

    private void updateRemoveButton()
    {
        // Remove is offered only for packages found on the device that are not system apps.
        boolean installedInDevice = (packageInfo != null);
        boolean isSystemApp = isSystemApp();

        if (!isSystemApp && installedInDevice)
        {
            removeButton.setEnabled(true);
            removeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            removeButton.setVisibility(View.GONE);
        }
    }

    /** Builds the launch intent, looking for a game activity first */
    public Intent applySystemUiFlags()
    {
        return onActiveChanged(true);
    }

    /**
     * With true, a launcher activity in the game category is looked up in this package, and the
     * app category is tried when none is found. With false, any launcher activity is used. The
     * returned intent names the resolved class, or is null when nothing resolves.
     */
    public Intent onActiveChanged(boolean needsRunningProcess)
    {
        PackageManager packageManager = getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (needsRunningProcess)
        {
            intent.addCategory("tv.zalvetra.intent.category.GAME");
        }
        else
        {
            intent.setAction(Intent.ACTION_MAIN);
        }

        // make this a package-specific intent
        intent.setPackage(packageName);

        // get the ResolveInfo of the component we're starting
        ResolveInfo rInfo = packageManager.resolveActivity(intent, 0);

        if (rInfo == null && needsRunningProcess)
        {
            //grab first fallback
            intent.removeCategory("tv.zalvetra.intent.category.GAME");
            intent.addCategory("tv.zalvetra.intent.category.APP");
            rInfo = packageManager.resolveActivity(intent, 0);
        }

        if (rInfo != null)
        {
            intent.setClassName(rInfo.activityInfo.applicationInfo.packageName,
                rInfo.activityInfo.name);
        }
        else
        {
            intent = null;
        }
        return intent;
    }

    final void saveAppMetadata()
    {
        // Written only when details include an APK and the versions provider already has a record
        // for the package, so rows are updated and never created here.
        if (details.apk != null && AppVersionStore.hasRecord(packageName, this))
        {
            final ContentValues values = new ContentValues();
            values.put("latest_version", details.version.uuid);
            values.put("latest_version_size", details.apk.fileSize);
            values.put("rating_avg", details.rating.average);
            values.put("rating_count", details.rating.count);
            final Uri uri = SharedAppsUtils.getVersionUri(packageName);
            getContentResolver().update(uri, values, null, null);
        }
    }

    private String getLatestVersion()
    {
        final Uri uri = SharedAppsUtils.getVersionUri(packageName);
        Cursor cursor = getContentResolver().query(
            uri, new String[]{ "latest_version" }, null, null, null);

        String version = null;

        // Returns null when the provider has no row for the package.
        if (cursor.moveToFirst())
        {
            version = cursor.getString(
                cursor.getColumnIndex("latest_version"));
        }
        cursor.close();

        return version;
    }

    final void loadFavorite(ModListener listener)
    {
        // The game package comes from details when present, otherwise from the local mod.
        // LatestModCallback receives the result and passes it on to the listener.
        contentStore.fetchMod(details != null ? details.appPackage : mod.getGamePackage(), communityContentId, new LatestModCallback(this, listener));
    }

    private boolean isSystemApp()
    {
        // True only when package info exists and its application flags include FLAG_SYSTEM.
        return packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    private View createDetailRow(String rowName)
    {
        boolean rowCreated = false;

        LayoutInflater inflater = LayoutInflater.from(this);

        if (rowName.equals("apk.fileSize"))
        {
            OuyaTextView text = (OuyaTextView)inflater.inflate(R.layout.view_details_text, null);
            text.setText(MiscUtil.formatFileSize(this, details.apk.fileSize));
            return text;
        }
        else if (rowName.equals("fileSize"))
        {
            OuyaTextView text = (OuyaTextView)inflater.inflate(R.layout.view_details_text, null);
            text.setText(MiscUtil.formatFileSize(this, details.fileSize));
            return text;
        }
        else if (rowName.equals("twitterHandle"))
        {
            if (details.twitterHandle == null || details.twitterHandle.trim().length() == 0)
            {
                return null;
            }

            final Resources res = getResources();
            final Drawable icon = res.getDrawable(R.drawable.ic_twitter);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                icon.getIntrinsicHeight());

            OuyaTextView text = (OuyaTextView)inflater.inflate(R.layout.view_details_text, null);
            text.setText(String.format("@%s", details.twitterHandle));
            text.setCompoundDrawables(icon, null, null, null);
            return text;
        }
        else
        {
            // rating.average gives a stars view with the count, and purchased gives a gold label.
            // Any other key is looked up in the raw details JSON.
            if (rowName.equals("rating.average"))
            {
                StarsView view = (StarsView)inflater.inflate(R.layout.view_details_stars, null);
                view.setRating(details.rating.average);
                view.setRatingCount(details.rating.count);
                return view;
            }
            if (rowName.equals("purchased"))
            {
                OuyaTextView text = (OuyaTextView)inflater.inflate(R.layout.view_details_text, null);
                text.setText(R.string.guide_buy_purchased);
                text.setTextColor(getResources().getColor(R.color.guide_gold));
                return text;
            }
            else
            {
                // walk the dotted key path through the raw details json
                OuyaTextView text = (OuyaTextView)inflater.inflate(R.layout.view_details_text, null);
                // Walks the dotted key path level by level. For "developer.name", the dot is at 9,
                // so the walk descends into "developer" and continues with "name". With no dot
                // left, the string value is read, and only a non-empty value creates the row. A
                // missing key at any level returns null.
                int i = 0;
                JSONObject jsonObject = appDetailsJson;
                while (i >= 0)
                {
                    i = rowName.indexOf('.');
                    if (i >= 0)
                    {
                        String key = rowName.substring(0, i);
                        if (jsonObject.containsKey(key))
                        {
                            jsonObject = jsonObject.getJSONObject(key);
                            rowName = rowName.substring(i+1);
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        if (jsonObject.containsKey(rowName))
                        {
                            String value = jsonObject.getString(rowName);
                            rowCreated = (value != null && value.length() > 0);
                            if (rowCreated)
                            {
                                text.setText(value);
                            }
                        }
                        break;
                    }
                }

                if (rowCreated)
                {
                    return text;
                }
            }
        }

        return null;
    }

    final void moveMedia(int keycode, boolean action)
    {
        // Nothing happens with one item or none. The leaving video is suspended, the slide
        // direction is picked, the page dots follow the displayed child, and the view type decides
        // the auto-advance and the video controls.
        if (mediaAdapter.getCount() > 1)
        {
            if (action)
            {
                Analytics.getInstance(this).sendEvent(AnalyticsEvent.BUTTON_FOCUS);
            }

            if (mediaAdapter.getItemViewType(mediaFlipper.getDisplayedChild()) == 1) 
            {
                 //pause on all previous media
                 ((OuyaVideoView)((FrameLayout)mediaFlipper.getCurrentView()).getChildAt(0)).suspend();
            }

            if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                if (slideInNext != null)
                {
                    mediaFlipper.setInAnimation(slideInNext);
                    mediaFlipper.setOutAnimation(slideOutNext);
                }
                mediaFlipper.showNext();
            }
            else if(keycode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                if (slideInPrevious != null)
                {
                    mediaFlipper.setInAnimation(slideInPrevious);
                    mediaFlipper.setOutAnimation(slideOutPrevious);
                }
                mediaFlipper.showPrevious();
            }

            final int displayedChild = mediaFlipper.getDisplayedChild();
            mediaPages.getChildAt(selectedMediaIndex).setSelected(false);
            mediaPages.setActivated(false);
            mediaPages.getChildAt(displayedChild).setSelected(true);
            mediaPages.getChildAt(displayedChild).setActivated(mediaPages.isFocused());
            selectedMediaIndex = displayedChild;

            int viewType = mediaAdapter.getItemViewType(displayedChild);
            handler.removeCallbacks(autoAdvanceRunnable);
            // Items of type 0 advance again after 10000 ms, unless the page dots have focus.
            if (viewType == 0)
            {
                if (!mediaPages.isFocused())
                {
                    handler.postDelayed(autoAdvanceRunnable, 10000);
                }
                hasVideoControls = false;
            }
            else if (viewType == 1)
            {
                ((OuyaVideoView)((FrameLayout)mediaFlipper.getSelectedView()).getChildAt(0)).setOnFocusChangeListener(this);
                // A video that just came into view is muted inline and unmuted in the full-window
                // view.
                setMediaMuted(!transitioning);
                updatePlayPauseLegend(true);
                hasVideoControls = true;
            }

            updateLegend();

            // From the second move on, flips animate over 300 ms.
            mediaFlipper.getInAnimation().setDuration(300);
            mediaFlipper.getOutAnimation().setDuration(300);
        }
    }

    /**
     * Works only on a video item. Muting closes the open watch-time interval and unmuting opens a
     * new one, so only audible playback is counted.
     */
    private void setMediaMuted(boolean mute)
    {
        if (mediaAdapter.getItemViewType(mediaFlipper.getDisplayedChild()) == 1)
        {
            videoMuted = mute;
            OuyaVideoView video = (OuyaVideoView)((FrameLayout)mediaFlipper.getSelectedView()).getChildAt(0);
            video.setVolume(videoMuted ? 0 : 1);
            getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_X, videoMuted ? R.string.details_unmute : R.string.mute_allcaps);

            if (mute)
            {
                if (videoStartMillis > 0)
                {
                    accumulateVideoTime();
                }
            }
            else
            {
                videoStartMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * The argument is the current playing state: a playing video is paused and a paused one
     * started. The legend then follows the video's actual state.
     */
    private void toggleMediaPlayback(boolean playing)
    {
        if (mediaAdapter.getItemViewType(mediaFlipper.getDisplayedChild()) == 1)
        {
            OuyaVideoView video = (OuyaVideoView)((FrameLayout)mediaFlipper.getSelectedView()).getChildAt(0);
            if (playing)
            {
                video.pause();
            }
            else
            {
                video.start();
            }
            updatePlayPauseLegend(video.isPlaying());
        }
    }

    private void updatePlayPauseLegend(boolean playing)
    {
        getControllerLegend().setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, playing ? R.string.pause_allcaps : R.string.play_allcaps);
    }

    private void accumulateVideoTime()
    {
        // For example, an interval from 10000 ms to 25500 ms adds 15.5 seconds.
        long duration = System.currentTimeMillis() - videoStartMillis;
        videoWatchedSeconds += duration / 1000f;
        videoStartMillis = 0;
    }

    @Override
    public void onBuyNowData(boolean available, String oauthToken)
    {
        // The first callback finishes the initial load through populateUI. Later callbacks
        // refresh the bundle or app buttons, so Download and Play follow the purchase state.
        buyNowAvailable = available;

        if (detailsLoaded)
        {
            if (isBundle())
            {
                updateBundleState();
            }
            else
            {
                buyButton.setVisibility(buyNowAvailable ? View.VISIBLE : View.GONE);
                updatePurchaseButton();
                refreshButtons();
            }
        }
        else
        {
            populateUI();
            // detailsLoaded is set after populateUI, so code run during the first fill still sees
            // an unloaded screen.
            detailsLoaded = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // At the end of a video the next item is shown, unless the user is browsing the page dots.
        if (!mediaPages.isFocused())
        {
            autoAdvanceRunnable.run();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Events for which InputDispatcher.isControllerEvent returns true go straight to the
        // default handling.
        if (InputDispatcher.isControllerEvent(event))
        {
            return super.dispatchKeyEvent(event);
        }
        else
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                final int code = event.getKeyCode();

                // Y toggles playback and X toggles mute on a video. Both keys are consumed even
                // when no video is shown.
                if (code == KeyEvent.KEYCODE_BUTTON_Y || code == KeyEvent.KEYCODE_BUTTON_X)
                {
                    int mediaIndex = mediaFlipper.getDisplayedChild();

                    if (mediaAdapter.getItemViewType(mediaIndex) == 1)
                    {
                        OuyaVideoView videoView = (OuyaVideoView)((FrameLayout)mediaFlipper.getSelectedView()).getChildAt(0);
                        if (code == KeyEvent.KEYCODE_BUTTON_X)
                        {
                            setMediaMuted(videoView.getVolume() != 0);
                        }
                        else
                        {
                            toggleMediaPlayback(videoView.isPlaying());
                        }
                    }
                    
                    return true;
                }

                // The shoulder buttons move through the media from any focus position.
                if (code == KeyEvent.KEYCODE_BUTTON_L1 || code == KeyEvent.KEYCODE_BUTTON_L2)
                {
                    moveMedia(KeyEvent.KEYCODE_DPAD_LEFT, true);
                    return true;
                }
                if (code == KeyEvent.KEYCODE_BUTTON_R1 || code == KeyEvent.KEYCODE_BUTTON_R2)
                {
                    moveMedia(KeyEvent.KEYCODE_DPAD_RIGHT, true);
                    return true;
                }

                // While the frame is stretched, left and right seek in a video or flip other
                // items, and every key event is consumed so focus does not move behind the full
                // view.
                if (isMediaOverflowing())
                {
                    int mediaIndex = mediaFlipper.getDisplayedChild();

                    if (mediaAdapter.getItemViewType(mediaIndex) == 1)
                    {
                        OuyaVideoView videoView = (OuyaVideoView)((FrameLayout)mediaFlipper.getSelectedView()).getChildAt(0);
                        if (code == KeyEvent.KEYCODE_DPAD_LEFT)
                        {
                            videoView.seekBack();
                        }
                        else if (code == KeyEvent.KEYCODE_DPAD_RIGHT)
                        {
                            videoView.seekForward();
                        }
                    }
                    else
                    {
                        if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT)
                        {
                            moveMedia(code, true);
                        }
                    }
                    return true;
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_UP)
            {
                // Releasing B in the full view returns the frame inline instead of leaving the
                // screen.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B && isMediaOverflowing())
                {
                    expandMediaFrame(true);
                    return true;
                }
            }

            if (isMediaOverflowing())
            {
                return true;
            }

            if (!isFinishing() && super.dispatchKeyEvent(event))
            {
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // Left and right key-down events on the page dots flip the media and are consumed;
        // everything else goes on to normal navigation.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {            
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                handled = true;
                moveMedia(KeyEvent.KEYCODE_DPAD_RIGHT, true);
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                handled = true;
                moveMedia(KeyEvent.KEYCODE_DPAD_LEFT, true);
            }
        }
        return handled;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            MiscUtil.logDebug(logTag, "Focus changed to: " + describeView(v));
        }

        ControllerButtonLegend legend = getControllerLegend();

        switch (v.getId())
        {
            case R.id.details_media_pages:
                // The dot for the shown item lights up while the dots have focus. Gaining focus
                // stops auto-advance and relabels A as zoom. Losing it restarts the 10000 ms timer
                // for items of type 0.
                if (mediaPages.getChildCount() > 0)
                {
                    mediaPages.getChildAt(selectedMediaIndex).setActivated(hasFocus);
                }

                mediaBorder.setVisibility(!hasFocus || isMediaOverflowing() ? FrameLayout.INVISIBLE : FrameLayout.VISIBLE);
                if (hasFocus)
                {
                    handler.removeCallbacks(autoAdvanceRunnable);
                    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.details_zoom);
                }
                else
                {
                    if (mediaAdapter.getCount() > 0 && mediaAdapter.getItemViewType(selectedMediaIndex) == 0)
                    {
                        handler.postDelayed(autoAdvanceRunnable, 10000);
                    }
                    legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.select_allcaps);
                }
                break;
            case R.id.details_download:
                // The progress bar's selected state follows the download button's focus.
                downloadProgress.setSelected(hasFocus);
                break;
        }
    }

    final boolean isInBundle(String packageName)
    {
        boolean inBundle = false;

        if (isBundle())
        {
            // Linear search of the bundle's game packages; false when the screen shows no bundle.
            for (String bundleApp : details.bundle.games)
            {
                if (packageName.equals(bundleApp))
                {
                    inBundle = true;
                    MiscUtil.logDebug(logTag, packageName + " is part of bundle");
                    break;
                }
            }
        }

        return inBundle;
    }


    @Override
    public void onProgress(OuyaMod mod, int progress)
    {
        // Zero progress shows the queued label, and any other value shows downloading.
        setDownloadText((progress == 0) 
            ? R.string.download_in_queue_allcaps 
            : R.string.downloading_allcaps);
        downloadProgress.setProgress(progress);
    }

    @Override
    public void onComplete(OuyaMod mod)
    {
        downloadProgress.setVisibility(View.GONE);
        // After a mod download the record is fetched again, and ModResultsCallback gets the new
        // state.
        contentStore.fetchMod(details != null ? details.appPackage : mod.getGamePackage(), communityContentId, new ModResultsCallback(this));
    }

    @Override
    public void onFailed(OuyaMod mod) 
    {
        downloadProgress.setVisibility(View.GONE);
        ToastUtils.showToastResource(this, R.string.details_download_mod_failed);
        // After the failure toast, the buttons are rebuilt so the download can be retried.
        refreshButtons();
    }

}
